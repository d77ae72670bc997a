/*
 * Exercises MessageHandler end to end: LI sends messages through TIMServer, they reach the handler
 * asynchronously, and each test polls with Screens.waitFor until its last message is stored before
 * it asserts anything. login() must run first, because its success callback calls
 * App.initMessageEvent and sets MessageEvent.vid to ME; until then nothing is stored for ME. The
 * tests cover @-mention envelopes built by CustomMessage, queries by peer, unread counts, soft
 * deletion, state kept when a message is delivered again, and the rewrite of a revoked message.
 */
package com.tencent.qcloud.presentation.msg;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.google.gson.Gson;
import com.tellevia.AppTest;
import com.tellevia.Screens;
import com.tellevia.global.App;
import com.tellevia.model.CustomMessage;
import com.tellevia.model.MessageFactory;
import com.tellevia.model.TextMessage;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMServer;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.MessageEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MessageHandlerTest extends AppTest {
    /**
     * ME is the logged-in user, whose vid every query below uses, and LI is the sender of every
     * incoming message.
     */
    private static final String ME = "u13800000001", LI = "u13800000002";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test method, so each test gets its own handler on the
     * Robolectric application.
     */
    private final MessageHandler mh = new MessageHandler(app);

    /** The @ envelope built from an Editable with emoticons and users, stored and read back by MessageEvent/DBMessage. */
    @Test
    public void atMessage() {
        login();
        // Sets up group g001 with LI and ME, which every group() send targets.
        TIMServer.createGroup("g001", "财税讨论组", "", LI, ME);
        // The text 你好12@张三 5 has indices 你0 好1 12 at 2-3, @4, 张三 at 5-6, a space at 7 and 5 at 8.
        // The image spans cover "12" (2-4) and "5" (8-9).
        SpannableStringBuilder input = new SpannableStringBuilder("你好12@张三 5");
        Bitmap face = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        input.setSpan(new ImageSpan(app, face), 8, 9, 0);
        // The spans are added out of order, yet the envelope must list the image at 2-4 before the
        // one at 8-9. Each image's index is the number its span covers, 12 and 5, and getText
        // replaces each covered range with [表情].
        input.setSpan(new ImageSpan(app, face), 2, 4, 0);
        // Mentions ME by vid, so the stored row must be flagged as at-me.
        TIMMessage toMe = group(new CustomMessage(input, asList(ME), asList("张三")));
        // The vid "all" must count as a mention of every member, ME included.
        TIMMessage toAll = group(new CustomMessage(new SpannableStringBuilder("@所有人"), asList("all"), asList("所有人")));
        // Mentions only u3, so the row must not be at-me, and its summary is the plain text.
        TIMMessage toOther = group(new CustomMessage(new SpannableStringBuilder("@王五"), asList("u3"), asList("王五")));
        // A typing notice is delivered like the others but must never be stored; its type is still
        // readable from the TIMMessage.
        TIMMessage typing = group(new CustomMessage(CustomMessage.Type.TYPING));
        // toOther is the last stored send, so the test relies on the earlier messages being stored
        // by the time it appears.
        assertTrue(Screens.waitFor(() -> mh.getMessage(toOther.getMsgId()) != null, 5000));

        DBMessage d = mh.getMessage(toMe.getMsgId());
        assertEquals("你好[表情]@张三 [表情]", d.getText());
        assertTrue(d.isAtMe());
        assertTrue(mh.getMessage(toAll.getMsgId()).isAtMe());
        assertFalse(mh.getMessage(toOther.getMsgId()).isAtMe());
        assertEquals("@王五", new CustomMessage(toOther).getSummary());
        assertNull(mh.getMessage(typing.getMsgId()));
        assertEquals(CustomMessage.Type.TYPING, new CustomMessage(typing).getType());
        // MessageFactory must be able to rebuild an ATUSER CustomMessage from the stored DBMessage
        // alone.
        assertEquals(CustomMessage.Type.ATUSER, ((CustomMessage) MessageFactory.getMessage(d)).getType());
        Gson gson = new Gson();
        // The envelope has two JSON layers: the custom element's bytes parse as QuoteData, and its
        // actionParam string is parsed again as CustomMsg.
        String data = new String(((TIMCustomElem) d.getElems().get(0)).getData());
        CustomMsg cm = gson.fromJson(gson.fromJson(data, QuoteData.class).getActionParam(), CustomMsg.class);
        // Unlike getText, the envelope keeps the characters the images cover, not [表情].
        assertEquals("你好12@张三 5", cm.getContent());
        assertEquals(asList(12, 2, 4, 5, 8, 9), asList(cm.getImages().get(0).getIndex(), cm.getImages().get(0).getStartIndex(),
                cm.getImages().get(0).getEndIndex(), cm.getImages().get(1).getIndex(), cm.getImages().get(1).getStartIndex(),
                cm.getImages().get(1).getEndIndex()));
        // Joins vid and name so that one assertion checks both fields of the first mentioned user.
        assertEquals(ME + "张三", cm.getUsers().get(0).getVid() + cm.getUsers().get(0).getName());

        assertNotNull(mh.getMessagesAtMe(ME, "g001"));
        mh.readMessages(ME, "g001");
        // Once readMessages has run for the group, getMessagesAtMe returns null, not an empty
        // result.
        assertNull(mh.getMessagesAtMe(ME, "g001"));
    }

    /** Queries by peer, unread counts, soft delete, and read/deleted state kept on a re-delivery. */
    @Test
    public void queries() {
        // Sends three C2C messages from LI to ME, checks the queries and unread counts,
        // soft-deletes one, then marks all read and delivers them again.
        login();
        // One message made of text, face and text elements; its stored text must join them with
        // the face replaced, giving hi[表情]yo.
        TIMMessage mixed = new TIMMessage();
        mixed.addElement(text("hi"));
        mixed.addElement(new TIMFaceElem());
        mixed.addElement(text("yo"));
        TIMMessage a = TIMServer.sendAs(LI, TIMConversationType.C2C, ME, mixed);
        TIMMessage b = TIMServer.sendAs(LI, TIMConversationType.C2C, ME, new TextMessage("第二条").getMessage());
        TIMMessage c = TIMServer.sendAs(LI, TIMConversationType.C2C, ME, new TextMessage("第三条").getMessage());
        assertTrue(Screens.waitFor(() -> mh.getMessage(c.getMsgId()) != null, 5000));

        assertEquals("hi[表情]yo", mh.getMessage(a.getMsgId()).getText());
        // Time 0 is before every message, so all three are returned.
        assertEquals(3, mh.getMessagesAfterTime(ME, LI, 0).size());
        assertEquals(3, mh.countMessagesUnread(ME, LI));

        // removeMessage only marks the row deleted: b can still be fetched afterwards, but it
        // leaves the unread count, the time queries and the text search.
        mh.removeMessage(mh.getMessage(b.getMsgId()));
        assertEquals(2, mh.countMessagesUnread(ME, LI));
        assertEquals(2, mh.getMessagesAfterTime(ME, LI, 0).size());
        // The last argument bounds the messages from above. c's timestamp plus 1 still includes c,
        // so the two remaining messages, a and c, come back.
        assertEquals(2, mh.getMessages(ME, LI, 10, mh.getMessage(c.getMsgId()).getTimestamp() + 1).size());
        assertTrue(mh.getMessagesLike(ME, "第二").isEmpty());
        mh.readMessages(ME, LI);
        // Delivering all three messages again must not undo the earlier state: b keeps status 4
        // and the unread count stays 0.
        MessageEvent.getInstance().onNewMessages(TIMServer.messages(ME, TIMConversationType.C2C, LI));
        assertEquals(4, mh.getMessage(b.getMsgId()).getStatus());
        assertEquals(0, mh.countMessagesUnread(ME, LI));
    }

    /** A message the user revoked is rewritten to status 6 with the second-person notice. */
    @Test
    public void ownRevoke() {
        login();
        TIMMessage mine = new TextMessage("发错了").getMessage();
        // Sends as ME to LI without a callback, then passes the sent message to MessageEvent
        // itself, which is how it gets stored in this test.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, LI).sendMessage(mine, null);
        MessageEvent.getInstance().onNewMessages(Collections.singletonList(mine));
        // ME revokes the message; the handler must rewrite the stored row to status 6 with the
        // second-person notice.
        TIMServer.revoke(ME, mine, null);
        assertTrue(Screens.waitFor(() -> mh.getMessage(mine.getMsgId()).getStatus() == 6, 5000));
        assertEquals("你撤回了一条消息", mh.getMessage(mine.getMsgId()).getText());
    }

    /**
     * Logs in as ME and blocks until onSuccess has run. onError does nothing, so a login that does
     * not succeed shows up only as later waitFor timeouts.
     */
    private static void login() {
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda can
        // read, since captured locals must be effectively final.
        boolean[] done = {false};
        LoginBusiness.loginIm(ME, "s", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
                App.getInstance().initMessageEvent();
                MessageEvent.vid = ME;
                done[0] = true;
            }
        });
        Screens.waitFor(() -> done[0], 5000);
    }

    /**
     * Sends a CustomMessage from LI into group g001 and returns the delivered TIMMessage, whose id
     * the tests look up.
     */
    private static TIMMessage group(CustomMessage m) {
        return TIMServer.sendAs(LI, TIMConversationType.Group, "g001", m.getMessage());
    }

    private static TIMTextElem text(String s) {
        TIMTextElem e = new TIMTextElem();
        e.setText(s);
        return e;
    }
}
