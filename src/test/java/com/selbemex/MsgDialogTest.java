/*
 * Tests ActivityDialog, the one-to-one conversation, opened from the letters list and from another
 * user's page. History arrives as the newest ten, shown oldest at the top. A pull down on
 * SmartListViewDialog loads older letters in front, and a toast reports when none are left.
 * Sending trims the text, adds it as the last row, clears the input and reaches the partner on the
 * server. The letter unread counter drops as the conversation is read, and the system conversation
 * with user "0" has no reply bar.
 */
package com.selbemex;

import static com.selbemex.MsgCentreTest.openCentre;
import static com.selbemex.MsgCentreTest.list;
import static com.selbemex.MsgCentreTest.rows;
import static com.selbemex.MsgPushTest.call;
import static com.selbemex.MsgPushTest.register;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selbemex.view.ActivityDialog;
import com.selbemex.view.ActivityNotificaiton;
import com.selbemex.view.ActivityPersonalOther;
import com.selbemex.view.ui.SmartListViewDialog;
import com.wowsai.crafter4Android.qz.R;

/** A conversation: its history paged from the newest, sending a letter, opened from the letters list or a user's page. */
public class MsgDialogTest extends AppTestBase {

    /** The text of row i (0 = oldest shown). */
    static String text(ListView lv, int i) {
        // The wrapped adapter builds a fresh row view. A row holds either the partner's or the
        // user's text view, so the second is tried when the first is absent.
        View v = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
        TextView t = v.findViewById(R.id.tv_me_message_dialog_he);
        return (t != null ? t : (TextView) v.findViewById(R.id.tv_me_message_dialog_me)).getText().toString();
    }

    /** The user drags the list down to its top and on, then lets go. */
    static void pullDown(SmartListViewDialog lv) throws Exception {
        // All events share one down time. Sixty moves of 40 pixels take y from 10 to 2410, far
        // past the top, and the release happens at that point.
        long t = SystemClock.uptimeMillis();
        lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        float y = 10;
        for (int i = 1; i <= 60; i++) {
            y += 40;
            lv.onTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        lv.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, y, 0));
    }

    static SmartListViewDialog send(Activity dialog, String text) {
        ((EditText) dialog.findViewById(R.id.et_me_message_dialog_editletter)).setText(text);
        dialog.findViewById(R.id.bt_dialog_send_letter).performClick();
        // Returns the conversation list so the caller can wait for the new row.
        return dialog.findViewById(R.id.lv_me_message_dialog_list);
    }

    @Test
    public void conversationFromLettersListPagesAndSends() throws Exception {
        JSONObject x = register("mdx"), p = register("mdp");
        // Twelve letters from p plus the welcome letter leave x with 13 unread.
        for (int i = 0; i < 12; i++) {
            call(p.getString("sid"), "Mobq_User", "setmsg", "uid", x.getString("uid"), "message", "p" + i);
        }
        ActivityNotificaiton centre = openCentre(x.getString("username"));
        ListView letters = list(centre, 0).getRefreshableView();
        waitFor(() -> rows(letters) == 2); // p and the welcome letter, newest first
        assertEquals(13, GloableParams.noReadCountLetter);
        letters.performItemClick(null, 1, 0);
        Intent open = shadowOf(centre).getNextStartedActivity();
        // The clicked row opens the conversation with its correspondent's uid in the userId extra.
        assertEquals(p.getString("uid"), open.getStringExtra("userId"));
        Activity dialog = Robolectric.buildActivity(ActivityDialog.class, open).setup().get();
        SmartListViewDialog lv = dialog.findViewById(R.id.lv_me_message_dialog_list);
        // Of p0..p11, the newest ten are p2..p11, shown oldest first, so row 0 is p2 and row 9 is
        // p11.
        waitFor(() -> rows(lv) == 10); // the newest 10, oldest first
        assertEquals("p2", text(lv, 0));
        assertEquals("p11", text(lv, 9));
        // Reading ten letters takes the counter from 13 to 3.
        assertEquals(3, GloableParams.noReadCountLetter);
        pullDown(lv); // older letters go in front
        waitFor(() -> rows(lv) == 12);
        assertEquals("p0", text(lv, 0));
        // The two older letters are now read too, leaving only the welcome letter unread.
        assertEquals(1, GloableParams.noReadCountLetter);
        pullDown(lv); // nothing older
        waitFor(() -> "已经没有更多".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, rows(lv));
        send(dialog, "  收到，谢谢  ");
        waitFor(() -> rows(lv) == 13);
        // The spaces around the text are gone, and the new row follows the 12 history rows at
        // index 12.
        assertEquals("收到，谢谢", text(lv, 12));
        assertEquals("", ((EditText) dialog.findViewById(R.id.et_me_message_dialog_editletter)).getText().toString());
        // Read back from p's side on the server, the conversation's last entry is the sent text.
        JSONArray theirs = call(p.getString("sid"), "Mobq_notice", "message", "uid", x.getString("uid")).getJSONArray("list");
        assertEquals("收到，谢谢", theirs.getJSONObject(theirs.size() - 1).getString("event"));
    }

    @Test
    public void conversationFromUsersPageStartsEmpty() throws Exception {
        JSONObject x = register("mdy"), p = register("mdq");
        // x is logged in so that the message button on p's page leads to a conversation.
        login(x.getString("username"), "123456");
        Activity home = Robolectric.buildActivity(ActivityPersonalOther.class,
                new Intent().putExtra("userId", p.getString("uid"))).setup().get();
        TextView name = home.findViewById(R.id.tv_personalhome_name);
        // The profile loads asynchronously; the name appearing marks the load as done.
        waitFor(() -> p.getString("username").equals(name.getText().toString()));
        home.findViewById(R.id.img_personal_msg).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityDialog.class.getName(), open.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(ActivityDialog.class, open).setup().get();
        SmartListViewDialog lv = dialog.findViewById(R.id.lv_me_message_dialog_list);
        // The loading dialog closing marks the empty history as loaded.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // "正在加载..." closes
        assertEquals(0, rows(lv));
        send(dialog, "你好");
        waitFor(() -> rows(lv) == 1);
        assertEquals("你好", text(lv, 0));
        // On the server, the first entry of p's note list holds the letter.
        assertEquals("你好", call(p.getString("sid"), "Mobq_notice", "note").getJSONArray("list").getJSONObject(0).getString("event"));
        // the system letters (user "0") can be read but not answered
        Activity system = Robolectric.buildActivity(ActivityDialog.class, new Intent().putExtra("userId", "0")).setup().get();
        SmartListViewDialog sl = system.findViewById(R.id.lv_me_message_dialog_list);
        waitFor(() -> rows(sl) == 1);
        // The bottom bar with the input and send button is hidden for the system conversation.
        assertEquals(View.GONE, system.findViewById(R.id.rl_dialog_bottom).getVisibility());
    }
}
