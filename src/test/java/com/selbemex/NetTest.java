/*
 * Runs HttpClientAdapter's shared client against the test server's routes. The first test
 * registers a fresh account, uploads a payload while recording each progress value, then fetches
 * the stored file back and checks that the profile points at it. The second test checks the two
 * ways failure shows: GET and POST give null for an unknown route or an unreachable port, while
 * `uploadImage` throws IOException.
 */
package com.selbemex;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.*;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.selbemex.net.HttpClientAdapter;

/** The net layer against the stand-in server: upload, failures. */
public class NetTest extends AppTestBase {

    static final String HOST = "http://www.handcraft.example/index.php?";

    @Test
    public void uploadReportsProgressAndStoresImage() throws Exception {
        HttpClientAdapter net = HttpClientAdapter.getInstanceClient();
        HashMap<String, String> p = new HashMap<>();
        // `nanoTime` keeps the email and nick name unique per run, so registration does not clash
        // with an account made earlier.
        p.put("email", "up" + System.nanoTime() + "@mail.example");
        p.put("password", "123456");
        // The remainder keeps the nick name to at most five digits: nanoTime 123456789 gives
        // "up56789".
        p.put("nick_name", "up" + System.nanoTime() % 100000);
        assertNotNull(net.sendRequestByPost(HOST + "m=Mobq_member&a=register", p));

        // Twenty thousand bytes are enough for more than one progress report, and all-'x' content
        // can be compared as text after the round trip.
        byte[] data = new byte[20000];
        Arrays.fill(data, (byte) 'x');
        final List<Long> progress = new ArrayList<>();
        String body = net.uploadImage(data, "face.jpg", "https://www.handcraft.example/index.php?m=Mobq_member&a=upload",
                null, num -> progress.add(num));
        String url = JSON.parseObject(body).getString("face_pic");
        assertTrue(progress.size() > 1);
        // Progress values must rise strictly, with no repeated or backward report.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
        // This is `>=` and not `==` because the final count may include bytes sent beyond the
        // payload itself.
        assertTrue(progress.get(progress.size() - 1) >= data.length);
        // Decoding as UTF-8 gives a byte-for-byte comparison here, because every byte is ASCII
        // 'x'.
        assertEquals(new String(data, "UTF-8"), net.sendRequestByGet(url));
        assertEquals(url, JSON.parseObject(net.sendRequestByGet(HOST + "m=Mobq_member&a=myinfo")).getString("face_pic"));
    }

    @Test
    public void failuresGiveNull() {
        HttpClientAdapter net = HttpClientAdapter.getInstanceClient();
        assertNull(net.sendRequestByGet(HOST + "m=Mobq_nothing&a=none"));
        // A null parameter map on POST must also end in null and not an exception.
        assertNull(net.sendRequestByPost(HOST + "m=Mobq_nothing&a=none", null));
        GloableParams.PROXY_PORT = 1; // nothing listens there
        // Once the port is unusable, a valid route also gives null, so callers cannot tell an
        // error answer from a connection failure.
        assertNull(net.sendRequestByGet(HOST + "m=Mobq_data&a=cate"));
        assertNull(net.sendRequestByPost(HOST + "m=Mobq_data&a=cate", new HashMap<String, String>()));
        // Unlike the GET and POST calls, an upload that fails surfaces as IOException; the
        // progress callback may be null.
        try {
            net.uploadImage(new byte[10], "a.jpg", HOST + "m=Mobq_member&a=upload", null, null);
            fail("an upload that can't be sent throws");
        } catch (IOException expected) {
        }
    }
}
