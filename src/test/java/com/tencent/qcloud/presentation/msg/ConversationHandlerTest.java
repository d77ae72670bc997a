/*
 * Checks that ConversationHandler keeps at most one stored conversation for each vid and peer
 * pair. Rows are written with saveConversation, read back with getConversations and
 * getConversation, and removed with delete, all on the application that AppTest sets up.
 */
package com.tencent.qcloud.presentation.msg;

import com.tellevia.AppTest;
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
        // This has the same vid and peer as the save above, so the test expects 乙 to replace 甲 in
        // place rather than add a second row.
        ch.saveConversation(conversation("u1", "p1", "乙"));
        // The same peer under another vid must stay a separate row; the checks on u2 after the
        // delete rely on this.
        ch.saveConversation(conversation("u2", "p1", "丙"));
        // This row is saved for u1, yet getConversations still has to return exactly one row, so
        // listing skips the admin peer.
        ch.saveConversation(conversation("u1", "admin", "系统"));
        List<DBConversation> list = ch.getConversations("u1");
        assertEquals(1, list.size());
        assertEquals("乙", list.get(0).getNickname());
        assertEquals("丙", ch.getConversation("u2", "p1").getNickname());
        ch.delete("u1", "p1");
        assertNull(ch.getConversation("u1", "p1"));
        assertNotNull(ch.getConversation("u2", "p1"));
    }

    /**
     * Sets only the three fields the handler is tested on; every other field keeps its default.
     */
    private static DBConversation conversation(String vid, String peer, String nickname) {
        DBConversation c = new DBConversation();
        c.setVid(vid);
        c.setPeer(peer);
        c.setNickname(nickname);
        return c;
    }
}
