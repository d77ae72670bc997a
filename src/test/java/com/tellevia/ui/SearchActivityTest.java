/*
 * Tests SearchActivity on messages and keys stored beforehand. The peer sends four texts (three
 * one-to-one, one to a group), and eleven search keys are saved at distinct times. The test then
 * checks the recent-keys list, the empty-key toast, results grouped per conversation, opening a
 * hit in the chat, showing a conversation's hits, the empty state, and clearing the text and keys.
 */
package com.tellevia.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;

import com.tellevia.AppTest;
import com.tellevia.Screens;
import com.tellevia.global.App;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMServer;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.presentation.msg.ConversationHandler;
import com.tencent.qcloud.presentation.msg.Keys;
import com.tencent.qcloud.presentation.msg.KeysHandler;
import com.tencent.qcloud.presentation.msg.MessageHandler;
import com.tencent.qcloud.presentation.msg.SearchResult;
import com.zstax.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTest {
    /**
     * ME is the logged-in user; HE sends every message.
     */
    static final String ME = "u13800000001", HE = "u13800000002";

    /** Job 15: the 10 newest keys, empty key, a search grouped per conversation, opening hits, clearing. */
    @Test
    public void searchesStoredMessagesWithSavedKeys() throws Exception {
        App app = App.getInstance();
        TIMServer.setProfile(HE, "李四", "");
        TIMServer.createGroup("g001", "财税讨论组", "", ME, HE);
        login(ME);
        send(TIMConversationType.C2C, ME, "发票开好了");
        send(TIMConversationType.C2C, ME, "发票已寄出");
        send(TIMConversationType.Group, "g001", "谁要发票");
        send(TIMConversationType.C2C, ME, "你好");
        MessageHandler mh = new MessageHandler(app);
        ConversationHandler ch = new ConversationHandler(app);
        // An empty pattern matches all four stored messages. The wait also needs both
        // conversations to be stored.
        assertTrue(Screens.waitFor(() -> mh.getMessagesLike(ME, "").size() == 4
                && ch.getConversation(ME, HE) != null && ch.getConversation(ME, "g001") != null, 5000));
        KeysHandler kh = new KeysHandler(app);
        // Keys k0 to k10 make eleven, so the list's limit of 10 drops k0.
        for (int i = 0; i <= 10; i++) {
            long t = System.currentTimeMillis();
            // Each key is saved at a strictly later millisecond, so ordering by time is
            // unambiguous and k10 comes first.
            Screens.waitFor(() -> System.currentTimeMillis() > t, 1000);
            Keys k = new Keys();
            k.setKey("k" + i);
            kh.saveKeys(k);
        }

        SearchActivity a = (SearchActivity) Screens.launch(new Intent(app, SearchActivity.class));
        assertEquals(View.VISIBLE, a.rlKeys.getVisibility());
        assertEquals(10, a.lvKeys.getAdapter().getCount());
        assertEquals("k10", ((Keys) a.lvKeys.getAdapter().getItem(0)).getKey());

        // A search with an empty field must be refused with a toast.
        a.etKeys.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());

        a.etKeys.setText("发票");
        a.etKeys.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The key just searched becomes the newest saved key.
        assertEquals("发票", kh.getKeyList(10).get(0).getKey());
        ListAdapter results = a.lvConversations.getAdapter();
        // "发票" matches two one-to-one messages and one group message, but not "你好", so there are
        // two conversation results.
        assertEquals(2, results.getCount());
        // The order of the two results is not fixed, so the group's index is looked up.
        int group = ((SearchResult) results.getItem(0)).getConversation().getPeer().equals("g001") ? 0 : 1;
        assertEquals("谁要发票", ((SearchResult) results.getItem(group)).getText());
        // With two hits, the one-to-one row shows a count instead of the text.
        assertEquals("查到2条相关消息", ((SearchResult) results.getItem(1 - group)).getText());

        a.lvConversations.performItemClick(null, group, group);
        Intent chat = Screens.nextStarted(1000);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g001", chat.getStringExtra("peer"));
        assertEquals(TIMConversationType.Group, chat.getSerializableExtra("type"));
        // dbMsgId must be the stored id of the single group hit, so the chat can jump to that
        // message.
        assertEquals(mh.getMessagesLike(ME, "谁要").get(0).getId(), chat.getIntExtra("dbMsgId", -1));
        assertEquals("发票", chat.getStringExtra("key"));

        // Clicking the one-to-one result lists its two hits in lvMsgs instead of opening the chat.
        a.lvConversations.performItemClick(null, 1 - group, 1 - group);
        assertEquals(View.VISIBLE, a.lvMsgs.getVisibility());
        assertEquals(2, a.lvMsgs.getAdapter().getCount());

        a.etKeys.setText("无此内容");
        a.etKeys.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, a.tvEmpty.getVisibility());
        assertEquals("未查到指定内容", a.tvEmpty.getText().toString());

        // ivDelete clears the search text. The looper is idled so the key list is back before
        // tvRemove clears every saved key.
        a.findViewById(R.id.ivDelete).performClick();
        assertEquals("", a.etKeys.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.tvRemove).performClick();
        assertEquals(0, a.lvKeys.getAdapter().getCount());
        assertTrue(kh.getKeyList(10).isEmpty());
    }

    /**
     * Builds a message with one text element and sends it as HE. For one-to-one chats the peer is
     * ME, the receiver.
     */
    private static void send(TIMConversationType type, String peer, String text) {
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        TIMServer.sendAs(HE, type, peer, msg);
    }
}
