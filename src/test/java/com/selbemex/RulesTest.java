/*
 * Unit checks of the time text, the length check on input and the mapping from level strings to
 * icons.
 */
package com.selbemex;

import static org.junit.Assert.*;

import org.junit.Test;

import com.selbemex.util.CheckUtil;
import com.selbemex.util.TimeUtil;
import com.selbemex.util.Utils;
import com.wowsai.crafter4Android.qz.R;

/** The rules the jobs rest on: time and input checks, level icons. */
public class RulesTest extends AppTestBase {

    @Test
    public void timeChecksAndLevels() {
        long now = System.currentTimeMillis();
        // Time 0 gets its own fixed text instead of a relative time.
        assertEquals("从未刷新", TimeUtil.getLasttime(0));
        // 30 s, 5 min 1 s, 3 h 1 s and 3 days ago fall into the four time bands, and the oldest
        // shows a full date and time.
        assertEquals("刚刚", TimeUtil.getLasttime(now - 30 * 1000));
        assertEquals("5分钟前", TimeUtil.getLasttime(now - 5 * 60 * 1000 - 1000));
        assertEquals("3小时前", TimeUtil.getLasttime(now - 3 * 3600 * 1000 - 1000));
        assertTrue(TimeUtil.getLasttime(now - 3 * 24 * 3600 * 1000L).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // nickname 1..16, signature 0..80
        assertFalse(CheckUtil.isStringValid("", 1, 16));
        // 16 characters pass the 1..16 check and 17 fail, so the maximum is inclusive.
        assertTrue(CheckUtil.isStringValid("手作人十六个字的昵称昵称昵称昵称", 1, 16));
        assertFalse(CheckUtil.isStringValid("手作人十七个字的昵称昵称昵称昵称昵", 1, 16));
        // null passes when the minimum is 0.
        assertTrue(CheckUtil.isStringValid(null, 0, 80));

        assertEquals(R.drawable.lv1, Utils.getUserLevelRes("1"));
        // " 10" maps to lv10, so leading spaces are ignored.
        assertEquals(R.drawable.lv10, Utils.getUserLevelRes(" 10"));
        // Out-of-range, empty, non-numeric and null levels all give -1.
        for (String none : new String[]{"0", "11", "", "高", null}) {
            assertEquals(-1, Utils.getUserLevelRes(none));
        }
    }
}
