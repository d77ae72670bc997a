/*
 * Tests the conversation list and the chat screen against TIMServer. Messages are sent as the
 * peer, the app syncs them into ConversationHandler and MessageHandler, and the assertions read
 * both the rows on screen and those stores. loginMain prepares a peer profile, a shared group and
 * a first message. It then logs in through the page's dealLogin bridge method and waits until both
 * conversations are stored, so each test starts with two rows. Every screen opened through open is
 * kept and torn down after the test, and row helpers reduce list rows to "name|text|unread"
 * strings for comparison.
 */
package com.tellevia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellevia.AppTest;
import com.tellevia.Screens;
import com.tellevia.model.CustomMessage;
import com.tellevia.model.TextMessage;
import com.tellevia.model.UGCMessage;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMFileElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMServer;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.ugc.TIMUGCElem;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.msg.ConversationHandler;
import com.tencent.qcloud.presentation.msg.MessageHandler;
import com.zstax.android.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatActivityTest extends AppTest {
    /**
     * ME is the logged-in user, and LI is the peer whose messages are injected.
     */
    private static final String ME = "u13800000001", LI = "u13800000002";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the controllers of the screens opened by open, kept in the order they were opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The first message from LI is kept so chat() can revoke it later.
     */
    private TIMMessage hello;

    @After
    public void close() {
        // Screens are paused, stopped and destroyed newest first, as a back stack would close
        // them.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
    }

    /** Job 13: sync from the IM, rows with name, last text, unread and [有人@我], delete from the context menu (also after a refresh while it is open). */
    @Test
    public void conversationList() throws Exception {
        MainActivity main = loginMain();
        Thread.sleep(1100);
        // The message mentions ME in its @ list, which makes the group row start with "[有人@我]".
        TIMServer.sendAs(LI, TIMConversationType.Group, "g001", new CustomMessage(new SpannableStringBuilder("@张三 开会"),
                Collections.singletonList(ME), Collections.singletonList("张三")).getMessage());
        ListView lv = main.findViewById(R.id.lvConversations);
        boolean ok = Screens.waitFor(() -> rows(lv).contains("财税讨论组|[有人@我]@张三 开会|1"), 10000);
        // If the check fails, the message shows the rows that were actually on screen.
        assertTrue(rows(lv).toString(), ok);
        assertTrue(rows(lv).toString(), rows(lv).contains("李四|你好|1"));

        // A long click opens the context menu, which stays open while a new message arrives.
        lv.getChildAt(rows(lv).indexOf("李四|你好|1")).performLongClick();
        Thread.sleep(1100);
        TIMServer.sendAs(LI, TIMConversationType.C2C, ME, new TextMessage("在吗").getMessage());
        // The new message moves this conversation to the top of the list while the menu is still
        // open.
        assertTrue(Screens.waitFor(() -> rows(lv).get(0).startsWith("李四|在吗"), 5000));
        // Item 0 of the menu opened before the refresh must still delete the conversation that was
        // long-pressed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(Screens.waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()), 2000));
        assertEquals(Collections.singletonList("财税讨论组|[有人@我]@张三 开会|1"), rows(lv));
        // Deleting must remove the local conversation, its stored messages and the server-side
        // conversation, leaving only the group.
        assertNull(new ConversationHandler(app).getConversation(ME, LI));
        assertTrue(new MessageHandler(app).getMessagesAfterTime(ME, LI, 0).isEmpty());
        assertEquals(1, TIMServer.conversations(ME).size());
    }

    /** Job 14: stored, sent, received and revoked messages in the chat (also from history); typing status both ways; file and video open and save; long-press delete and forward; the sender's page over https. */
    @Test
    public void chat() throws Exception {
        MainActivity main = loginMain();
        ListView list = main.findViewById(R.id.lvConversations);
        assertTrue(Screens.waitFor(() -> rows(list).contains("李四|你好|1"), 5000));
        int pos = rows(list).indexOf("李四|你好|1");
        // The click needs the row's child view and position to open the chat for that
        // conversation.
        list.performItemClick(list.getChildAt(pos), pos, pos);
        ChatActivity chat = open(Screens.nextStarted(1000));
        assertTrue(Screens.visibleText(chat).contains("你好"));

        EditText input = chat.findViewById(R.id.etInput);
        input.setText("在");
        // Two edits in a row must send only one TYPING message to the peer, as the count of 1
        // below checks.
        input.setText("在吗");
        assertEquals(1, TIMServer.messages(LI, TIMConversationType.C2C, ME).stream().filter(m -> m.getElement(0) instanceof TIMCustomElem
                && new CustomMessage(m).getType() == CustomMessage.Type.TYPING).count());
        chat.findViewById(R.id.btnSend).performClick();
        MessageHandler mh = new MessageHandler(app);
        assertTrue(Screens.waitFor(() -> mh.getMessagesAfterTime(ME, LI, 0).stream()
                .anyMatch(d -> d.isSelf() && d.getStatus() == 2 && "在吗".equals(d.getText())), 5000));
        assertTrue(Screens.visibleText(chat).contains("在吗"));

        TextView title = chat.findViewById(R.id.title);
        TIMServer.sendAs(LI, TIMConversationType.C2C, ME, new CustomMessage(CustomMessage.Type.TYPING).getMessage());
        // While the peer is typing, the title shows "对方正在输入...". A real message from the peer
        // restores the name.
        assertTrue(Screens.waitFor(() -> "对方正在输入...".equals(title.getText().toString()), 2000));
        TIMMessage reply = TIMServer.sendAs(LI, TIMConversationType.C2C, ME, new TextMessage("在的").getMessage());
        assertTrue(Screens.waitFor(() -> Screens.visibleText(chat).contains("在的"), 5000));
        assertEquals("李四", title.getText().toString());
        TIMServer.sendAs(LI, TIMConversationType.C2C, ME, new CustomMessage(CustomMessage.Type.TYPING).getMessage());
        assertTrue(Screens.waitFor(() -> "对方正在输入...".equals(title.getText().toString()), 2000));
        // With no further message, the title must go back to the name within 10 seconds.
        assertTrue(Screens.waitFor(() -> "李四".equals(title.getText().toString()), 10000));

        TIMServer.revoke(LI, reply, null);
        // After a revoke, the stored message gets status 6 and its text is replaced by the notice.
        assertTrue(Screens.waitFor(() -> mh.getMessage(reply.getMsgId()).getStatus() == 6, 5000));
        assertEquals("李四 撤回了一条消息", mh.getMessage(reply.getMsgId()).getText());
        assertTrue(Screens.visibleText(chat).contains("李四 撤回了一条消息"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The revoke must also be announced as the last broadcast.
        assertEquals("android.intent.action.REVOKE", sent.get(sent.size() - 1).getAction());
        TIMServer.revoke(LI, hello, null);
        assertTrue(Screens.waitFor(() -> !Screens.visibleText(chat).contains("你好"), 2000));
        // After both revokes, two notices are shown and the original "你好" is gone.
        assertEquals(2, Collections.frequency(Screens.visibleText(chat), "李四 撤回了一条消息"));
        ListView lv = chat.findViewById(R.id.lvMessages);
        // Row 0 is now a revoke notice, and a long press on it must not be handled.
        assertFalse(row(lv, 0).performLongClick());

        File doc = new File(app.getFilesDir(), "报告.txt");
        Files.write(doc.toPath(), "季度报告".getBytes("UTF-8"));
        TIMFileElem elem = new TIMFileElem();
        elem.setPath(doc.getPath());
        elem.setFileName("报告.txt");
        TIMMessage file = new TIMMessage();
        file.addElement(elem);
        TIMServer.sendAs(LI, TIMConversationType.C2C, ME, file);
        // The video and cover files only need to exist with known sizes. The 4096 bytes are later
        // checked on the played and saved copies.
        File video = new File(app.getFilesDir(), "v.mp4"), cover = new File(app.getFilesDir(), "v.png");
        Files.write(video.toPath(), new byte[4096]);
        Files.write(cover.toPath(), new byte[16]);
        TIMMessage ugc = TIMServer.sendAs(LI, TIMConversationType.C2C, ME, new UGCMessage(video.getPath(), cover.getPath(), 3000).getMessage());
        assertTrue(Screens.waitFor(() -> Screens.visibleText(chat).contains("报告.txt"), 5000));

        // Rows 0 to 2 hold the two notices and the sent text, so the file is row 3 and the video
        // is row 4.
        bubble(lv, 3).performClick();
        Intent view = Screens.nextStarted(5000);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent must point to a file that holds the same content that was sent.
        assertEquals("季度报告", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));
        bubble(lv, 4).performClick();
        Intent play = Screens.nextStarted(1000);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(4096, new File(play.getStringExtra("path")).length());

        // External storage is mounted so saving to the tax folder is allowed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File tax = new File(Environment.getExternalStorageDirectory(), "tax");
        menu(lv, 3, "保存");
        assertTrue(Screens.waitFor(() -> "已保存到内存卡tax文件夹".equals(ShadowToast.getTextOfLatestToast()), 2000));
        assertEquals("季度报告", new String(Files.readAllBytes(new File(tax, "报告.txt").toPath()), "UTF-8"));
        menu(lv, 4, "保存");
        // A saved video is named after its UGC file id with ".mp4".
        File savedVideo = new File(tax, ((TIMUGCElem) ugc.getElement(0)).getFileId() + ".mp4");
        assertTrue(Screens.waitFor(() -> savedVideo.length() == 4096, 2000));
        menu(lv, 3, "删除");
        // Deleting the file row leaves 4 rows and removes the message from the store.
        assertEquals(4, lv.getCount());
        assertTrue(mh.getMessagesAfterTime(ME, LI, 0).stream().noneMatch(d -> d.getMsgId().equals(file.getMsgId())));

        // addUser returns the new user's vid, which is then used as the forward target.
        String wang = StandInServer.addUser("13800000003", "", "王五", "财务部");
        TIMMessage note = TIMServer.sendAs(LI, TIMConversationType.C2C, ME, new TextMessage("请查收").getMessage());
        assertTrue(Screens.waitFor(() -> Screens.visibleText(chat).contains("请查收"), 5000));
        // After the deletion, the new "请查收" text is row 4. Its sender avatar must open a page over
        // https.
        row(lv, 4).findViewById(R.id.leftAvatar).performClick();
        assertTrue(Screens.nextStarted(1000).getStringExtra("url").startsWith("https://m.app-host.example/"));
        menu(lv, 4, "转发");
        SelectUsersActivity select = open(Screens.nextStarted(1000));
        assertTrue(Screens.waitFor(() -> select.users != null, 10000));
        int to = 0;
        while (!wang.equals(select.users.get(to).getVid())) to++;
        select.lvUsers.performItemClick(null, to, to);
        Intent forward = Screens.nextStarted(1000);
        assertEquals(wang, forward.getStringExtra("peer"));
        // The forward intent carries the target peer and the id of the message to resend, and
        // opening it must deliver that text to the new user.
        assertEquals(note.getMsgId(), forward.getStringExtra("msgId"));
        open(forward);
        assertTrue(Screens.waitFor(() -> TIMServer.messages(wang, TIMConversationType.C2C, ME).stream()
                .anyMatch(m -> m.getElement(0) instanceof TIMTextElem && "请查收".equals(((TIMTextElem) m.getElement(0)).getText())), 3000));
    }

    private MainActivity loginMain() throws Exception {
        TIMServer.setProfile(LI, "李四", "");
        TIMServer.createGroup("g001", "财税讨论组", "", ME, LI);
        hello = TIMServer.sendAs(LI, TIMConversationType.C2C, ME, new TextMessage("你好").getMessage());
        MainActivity main = open(new Intent(app, MainActivity.class));
        // The WebView is found by walking the decor view tree, and its bridge is taken from the
        // shadow.
        Object js = shadowOf(find(main.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("localMethds");
        Method login = js.getClass().getMethod("dealLogin", String.class, String.class);
        login.setAccessible(true);
        // The static vid is cleared so the wait below sees this login and not a value left from an
        // earlier test.
        MessageEvent.vid = null;
        // The first argument is the login JSON with vid, nickname and usersig; the second is
        // passed empty.
        login.invoke(js, "{\"vid\":\"" + ME + "\",\"nickname\":\"张三\",\"usersig\":\"s\"}", "");
        assertTrue(Screens.waitFor(() -> ME.equals(MessageEvent.vid)
                && new ConversationHandler(app).getConversations(ME).size() == 2, 10000));
        // The chat tab must be showing, because rows() returns nothing while the list is hidden.
        main.findViewById(R.id.tabChat).performClick();
        return main;
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the intent's component, and T is chosen by the caller, so a
        // mismatch fails with a ClassCastException where the result is used.
        ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        opened.add(c);
        // Idling the main looper runs work the screen posted during setup before it is used.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<>();
        // Only rows currently laid out as children are read, not the whole adapter. A hidden list
        // gives an empty list.
        for (int i = 0; lv.isShown() && i < lv.getChildCount(); i++) {
            View r = lv.getChildAt(i);
            rows.add(text(r, R.id.tvName) + "|" + text(r, R.id.tvText) + "|" + text(r, R.id.tvUnread));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView lv, int pos) {
        // Scrolling to pos and waiting 200 ms lets the row be laid out. The adapter position is
        // then turned into a child index.
        lv.setSelection(pos);
        Screens.waitFor(() -> false, 200);
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    private static View bubble(ListView lv, int pos) {
        return row(lv, pos).findViewById(R.id.leftMessage);
    }

    /** Long-presses the message row and picks the menu item with that title. */
    private static void menu(ListView lv, int pos, String item) {
        // The long click must be handled, or the menu below would be a stale dialog.
        assertTrue(row(lv, pos).performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++)
            if (item.equals(menu.getListView().getAdapter().getItem(i).toString())) shadowOf(menu).clickOnItem(i);
    }

    private static <T> T find(View v, Class<T> type) {
        // The search is depth-first in child order and returns the first match, or null if nothing
        // matches.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }
}
