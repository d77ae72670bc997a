/*
 * Checks the group-chat mention flow: typing @ in ChatActivity asks AtUserActivity for a member,
 * and the picked member or the everyone choice flows back into the input. Profiles and groups are
 * set up on TIMServer before AppTest.login. AtUserActivity loads members asynchronously, so the
 * tests wait for its empty view to change before reading the list.
 */
package com.tellevia.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tellevia.AppTest;
import com.tellevia.Screens;
import com.tellevia.global.App;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMServer;
import com.zstax.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AtUserActivityTest extends AppTest {
    static final String ME = "u13800000001", HE = "u13800000002";

    /** Job 16: typing @ in a group chat lists the other members; a pick or "@所有人" goes back to the chat. */
    @Test
    public void picksAGroupMemberOrAll() throws Exception {
        TIMServer.setProfile(ME, "张三", "");
        TIMServer.setProfile(HE, "李四", "");
        TIMServer.createGroup("g001", "财税讨论组", "", ME, HE);
        login(ME);
        Activity chat = Screens.launch(new Intent(App.getInstance(), ChatActivity.class)
                .putExtra("peer", "g001").putExtra("type", TIMConversationType.Group));
        EditText input = (EditText) chat.findViewById(R.id.etInput);
        // Appending @ alone, with no click, makes the chat start AtUserActivity for a result with
        // request code 909 and the group id as peer.
        input.append("@");
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(909, request.requestCode);
        assertEquals("g001", request.intent.getStringExtra("peer"));

        AtUserActivity at = (AtUserActivity) Screens.launch(request.intent);
        assertTrue(Screens.waitFor(() -> at.tvEmpty.getVisibility() == View.GONE, 3000));
        // The list leaves out ME, so the two-member group gives one row, HE.
        assertEquals(1, at.lvUsers.getAdapter().getCount());
        at.lvUsers.performItemClick(null, 0, 0);
        assertTrue(at.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(at).getResultCode());
        Intent picked = shadowOf(at).getResultIntent();
        assertEquals(HE, picked.getStringExtra("vid"));
        assertEquals("李四", picked.getStringExtra("nickname"));
        // Feeding the result back inserts the picked nickname after @, followed by a space.
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, picked);
        assertEquals("@李四 ", input.getText().toString());

        AtUserActivity all = (AtUserActivity) Screens.launch(request.intent);
        // tvSubmit picks everyone: vid all with the everyone label as nickname.
        all.findViewById(R.id.tvSubmit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());
        assertEquals("all", shadowOf(all).getResultIntent().getStringExtra("vid"));
        assertEquals("所有人", shadowOf(all).getResultIntent().getStringExtra("nickname"));
    }

    /** Job 16 error paths: a group of only oneself shows "暂无群员信息"; an unknown group lists no one. */
    @Test
    public void showsNoMembers() throws Exception {
        TIMServer.createGroup("g002", "一人群", "", ME);
        login(ME);
        AtUserActivity alone = (AtUserActivity) Screens.launch(new Intent(App.getInstance(), AtUserActivity.class).putExtra("peer", "g002"));
        // A group of only ME yields the no-members text once loading ends.
        assertTrue(Screens.waitFor(() -> alone.tvEmpty.getText().toString().equals("暂无群员信息"), 3000));
        AtUserActivity unknown = (AtUserActivity) Screens.launch(new Intent(App.getInstance(), AtUserActivity.class).putExtra("peer", "g404"));
        // An unknown group gives no change to wait for, so half a second passes before the list is
        // read; it must stay empty with the empty view visible.
        Screens.waitFor(() -> false, 500);
        assertEquals(0, unknown.lvUsers.getAdapter().getCount());
        assertEquals(View.VISIBLE, unknown.tvEmpty.getVisibility());
    }
}
