/*
 * Drives SelectUsersActivity end to end against TIMServer and the app's local message store. One
 * test forwards a stored message to a group and follows the chain from ChatActivity to
 * SelectUsersActivity to a new group ChatActivity that sends the copy. The other test checks the
 * presenter's error dialogs, the empty-list text and avatar recycling. Both tests share the App
 * singleton and its access token, which the error helper rewrites before each launch. They rely on
 * Screens to launch intents and to poll for results within a timeout.
 */
package com.tellevia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellevia.AppTest;
import com.tellevia.Screens;
import com.tellevia.global.App;
import com.tellevia.ui.bean.ImUser;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMServer;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.presentation.msg.ConversationHandler;
import com.tencent.qcloud.presentation.msg.DBConversation;
import com.tencent.qcloud.presentation.msg.MessageHandler;
import com.zstax.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectUsersActivityTest extends AppTest {
    /**
     * Two account ids, used both as IM user ids and as the app's token through login and
     * setAccessToken. ME is the signed-in user, and the pick list must never contain ME.
     */
    static final String ME = "u13800000001", HE = "u13800000002";

    /** Job 17: forwarding a stored message to a group from the server's list sends a copy to the group. */
    @Test
    public void forwardsAMessageToAGroup() throws Exception {
        App app = App.getInstance();
        TIMServer.setProfile(HE, "李四", "");
        TIMServer.createGroup("g001", "财税讨论组", "", ME, HE);
        login(ME);
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText("请查收发票");
        msg.addElement(elem);
        // HE sends to ME over C2C so the message reaches ME's local store; the returned id is what
        // SelectUsersActivity.start receives later.
        String msgId = TIMServer.sendAs(HE, TIMConversationType.C2C, ME, msg).getMsgId();
        MessageHandler mh = new MessageHandler(app);
        // Delivery is asynchronous, so the test polls the local MessageHandler until the message
        // is stored before any step looks it up by this id.
        assertTrue(Screens.waitFor(() -> mh.getMessage(msgId) != null, 3000));

        Activity chat = Screens.launch(new Intent(app, ChatActivity.class)
                .putExtra("peer", HE).putExtra("type", TIMConversationType.C2C));
        SelectUsersActivity.start(chat, msgId, HE);
        SelectUsersActivity select = (SelectUsersActivity) Screens.launch(Screens.nextStarted(1000));
        // users stays null until the server's list arrives, so polling it marks the end of
        // loading.
        assertTrue(Screens.waitFor(() -> select.users != null, 10000));
        // There are two rows, and the loop asserts that neither is ME. It finds the group's index
        // by chat type instead of assuming a position, so the test does not depend on row order.
        assertEquals(2, select.lvUsers.getAdapter().getCount());
        int group = -1;
        for (int i = 0; i < select.users.size(); i++) {
            assertTrue(!ME.equals(select.users.get(i).getVid()));
            if ("Group".equals(select.users.get(i).getChatType())) group = i;
        }
        // A click on the group row must finish both the chat screen and the selector. It must also
        // save a local conversation for g001 with the group's name and the type value asserted
        // below.
        select.lvUsers.performItemClick(null, group, group);
        assertTrue(chat.isFinishing() && select.isFinishing());
        DBConversation con = new ConversationHandler(app).getConversation(ME, "g001");
        assertEquals("财税讨论组", con.getNickname());
        assertEquals(3, con.getType());

        // The selector then starts a ChatActivity for the group that carries the forwarded message
        // id; launching it is what sends the copy.
        Intent next = Screens.nextStarted(1000);
        assertEquals("g001", next.getStringExtra("peer"));
        assertEquals(TIMConversationType.Group, next.getSerializableExtra("type"));
        assertEquals(msgId, next.getStringExtra("msgId"));
        Screens.launch(next);
        assertTrue(Screens.waitFor(() -> {
            // The group history is read as HE sees it on the server, so a pass means the copy left
            // the device. The last message must come from ME with the same text.
            List<TIMMessage> got = TIMServer.messages(HE, TIMConversationType.Group, "g001");
            TIMMessage last = got.get(got.size() - 1);
            return ME.equals(last.getSender()) && last.getElement(0) instanceof TIMTextElem
                    && "请查收发票".equals(((TIMTextElem) last.getElement(0)).getText());
        }, 3000));
    }

    /** UsersPresenter error paths and the empty list: server error, error status, no connection, only oneself; a recycled row without portrait keeps the placeholder. */
    @Test
    public void showsLoadErrors() throws Exception {
        // error() returns the dialog text. An unknown user id as token gives the server's failure
        // message behind the presenter's load-failure prefix.
        assertEquals("加载失败：用户不存在", error("u19900000000"));
        // A token of ".." yields the not-found text for the path /api/portal/im/ itself, shown
        // without the prefix; this covers the error-status branch.
        assertEquals("Not found: GET /api/portal/im/", error(".."));
        // Pointing https.proxyPort at port 1 makes the request fail to connect, so the dialog
        // shows the connection-failure text that starts with "getUsers :".
        System.setProperty("https.proxyPort", "1");
        assertTrue(error(ME).startsWith("getUsers :"));
        // From here on, lists are handed straight to setUsers, so no load result is awaited.
        StandInServer.start();

        SelectUsersActivity select = (SelectUsersActivity) Screens.launch(new Intent(App.getInstance(), SelectUsersActivity.class));
        // A list holding only ME counts as empty once ME is filtered out, so the empty-list text
        // appears.
        ImUser[] self = new Gson().fromJson("[{chatType:C2C,vid:" + ME + "}]", ImUser[].class);
        select.setUsers(new ArrayList<>(Arrays.asList(self)));
        assertEquals("暂无用户数据", select.tvEmpty.getText().toString());

        ImUser[] two = new Gson().fromJson("[{chatType:C2C,vid:a,portrait:'http://api.example/files/avatar/u13800000002.png'},"
                + "{chatType:C2C,vid:b}]", ImUser[].class);
        select.setUsers(new ArrayList<>(Arrays.asList(two)));
        ListAdapter a = select.lvUsers.getAdapter();
        // Row 0's view is recycled for row 1. Row 0 has a portrait URL whose image starts loading
        // into that view, and row 1 has none. The avatar must keep the placeholder, so a late load
        // for row 0 must not land in a view that now shows row 1.
        ImageView avatar = a.getView(1, a.getView(0, null, select.lvUsers), select.lvUsers).findViewById(R.id.avatar);
        // The condition is never true, so this waits the full three seconds and gives any pending
        // image load time to finish.
        Screens.waitFor(() -> false, 3000);
        assertEquals(R.drawable.friend, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    /**
     * Sets vid as the access token, launches a fresh selector and waits for a dialog newer than
     * the one shown before. Comparing with the earlier latest dialog stops a dialog from a
     * previous call from counting.
     */
    private static String error(String vid) throws Exception {
        App.getInstance().setAccessToken(vid);
        Dialog before = ShadowDialog.getLatestDialog();
        Screens.launch(new Intent(App.getInstance(), SelectUsersActivity.class));
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != before, 10000));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
    }
}
