/*
 * Checks that KeysHandler stores each key once, ordered by the time it was last saved. It saves
 * "a", "b" and then "a" again, and reads the list back newest first.
 */
package com.tencent.qcloud.presentation.msg;

import com.tellevia.AppTest;
import com.tellevia.Screens;
import com.tellevia.global.App;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class KeysHandlerTest extends AppTest {

    /** A key saved again gets the newest timestamp and moves to the top without a second row. */
    @Test
    public void keysAreUpsertedByKey() {
        KeysHandler kh = new KeysHandler(App.getInstance());
        for (String key : new String[]{"a", "b", "a"}) {
            long t = System.currentTimeMillis();
            // Waits until the clock has passed t, so that each save lands on a later millisecond.
            // Without this, the second "a" could tie with "b", and the order check would depend on
            // luck.
            Screens.waitFor(() -> System.currentTimeMillis() > t, 1000);
            Keys k = new Keys();
            k.setKey(key);
            kh.saveKeys(k);
        }
        // The limit of 10 is above the number of distinct keys, so both keys must come back, with
        // the re-saved "a" first.
        List<Keys> list = kh.getKeyList(10);
        assertEquals(2, list.size());
        assertEquals("a", list.get(0).getKey());
        assertEquals("b", list.get(1).getKey());
    }
}
