package com.tencent.qcloud.presentation.msg;

import com.tellevia.AppTest;
import com.tellevia.Screens;
import com.tellevia.global.App;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ConversationHandlerTest extends AppTest {

    /** One row per vid+peer: a second save updates it, "admin" is not listed, delete removes only that pair. */
    @Test
    public void keepsOneRowPerVidAndPeer() {
        ConversationHandler ch = new ConversationHandler(App.getInstance());
        ch.saveConversation(conversation("u1", "p1", "甲"));
        ch.saveConversation(conversation("u1", "p1", "乙"));
        ch.saveConversation(conversation("u2", "p1", "丙"));
        ch.saveConversation(conversation("u1", "admin", "系统"));
        List<DBConversation> list = ch.getConversations("u1");
        assertEquals(1, list.size());
        assertEquals("乙", list.get(0).getNickname());
        assertEquals("丙", ch.getConversation("u2", "p1").getNickname());
        ch.delete("u1", "p1");
        assertNull(ch.getConversation("u1", "p1"));
        assertNotNull(ch.getConversation("u2", "p1"));
    }

    /** A key saved again gets the newest timestamp and moves to the top without a second row. */
    @Test
    public void keysAreUpsertedByKey() {
        KeysHandler kh = new KeysHandler(App.getInstance());
        for (String key : new String[]{"a", "b", "a"}) {
            long t = System.currentTimeMillis();
            Screens.waitFor(() -> System.currentTimeMillis() > t, 1000);
            Keys k = new Keys();
            k.setKey(key);
            kh.saveKeys(k);
        }
        List<Keys> list = kh.getKeyList(10);
        assertEquals(2, list.size());
        assertEquals("a", list.get(0).getKey());
        assertEquals("b", list.get(1).getKey());
    }

    private static DBConversation conversation(String vid, String peer, String nickname) {
        DBConversation c = new DBConversation();
        c.setVid(vid);
        c.setPeer(peer);
        c.setNickname(nickname);
        return c;
    }
}
