/*
 * Lets the user pick a contact or group to forward a message to. start passes the message id and
 * the source peer as extras; onCreate reads them, wires the list and asks UsersPresenter for
 * users. The presenter gets the access token and enterprise id through getVid and getEnterpriseId.
 * setUsers, the IUsersView callback, drops the user's own C2C entry and fills the list. A tap
 * saves a conversation record for the chosen target, opens ChatActivity with the message id and
 * finishes this screen.
 */
package com.tellevia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tellevia.adapters.SelectUserAdapter;
import com.tellevia.global.App;
import com.tellevia.global.BaseActivity;
import com.tellevia.ui.bean.ImUser;
import com.tellevia.ui.presenter.UsersPresenter;
import com.tellevia.ui.view.IUsersView;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.presentation.msg.ConversationHandler;
import com.tencent.qcloud.presentation.msg.DBConversation;
import com.tencent.qcloud.presentation.msg.DBMessage;
import com.zstax.android.R;

import java.util.List;

public class SelectUsersActivity extends BaseActivity implements IUsersView {

    @InjectView(R.id.lvUsers)
    ListView lvUsers;
    @InjectView(R.id.tvEmpty)
    TextView tvEmpty;

    SelectUserAdapter usersAdapter;
    UsersPresenter presenter;

    /**
     * Stays null until setUsers gets a non-empty list, and the click listener indexes into it.
     */
    List<ImUser> users;
    String msgId, peer;

    public static void start(Activity context, String msgId, String peer) {
        Intent intent = new Intent(context, SelectUsersActivity.class);
        intent.putExtra("msgId", msgId);
        intent.putExtra("peer", peer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_user);
        ButterKnife.inject(this);

        setTitle("转发");
        setLeft(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        msgId = getIntent().getStringExtra("msgId");
        peer = getIntent().getStringExtra("peer");

        usersAdapter = new SelectUserAdapter();
        lvUsers.setAdapter(usersAdapter);
        lvUsers.setOnItemClickListener(usersItemClickListener);

        presenter = new UsersPresenter(this);
        presenter.getUsers();
    }

    @Override
    public String getVid() {
        return App.getAccessToken();
    }

    @Override
    public String getEnterpriseId() {
        return App.getInstance().getCurrentUser().getEnterpriseId();
    }

    AdapterView.OnItemClickListener usersItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id is used as the index into users, so the adapter's ids must match list
            // positions.
            int num = new Long(id).intValue();

            // C2C targets are keyed by vid with portrait and nickname; groups are keyed by group
            // id with face URL and group name. Any other chat type is ignored.
            if (users.get(num).getChatType().equals("C2C")) {
                // removeChat gets the source peer before the new chat opens, and finish closes
                // this picker afterwards.
                ChatActivity.removeChat(peer);

                ConversationHandler conversationHandler = new ConversationHandler(SelectUsersActivity.this);
                DBConversation conversation = new DBConversation();
                conversation.setVid(App.getAccessToken());
                // The saved conversation record gets the time of the forward as its timestamp.
                conversation.setTimestamp(System.currentTimeMillis());
                conversation.setPeer(users.get(num).getVid());
                conversation.setProtrait(users.get(num).getPortrait());
                conversation.setNickname(users.get(num).getNickname());
                conversation.setType(DBMessage.C2C);
                conversationHandler.saveConversation(conversation);

                ChatActivity.navToChat(SelectUsersActivity.this, users.get(num).getVid(), msgId, TIMConversationType.C2C);
                finish();
            } else if (users.get(num).getChatType().equals("Group")) {
                ChatActivity.removeChat(peer);

                ConversationHandler conversationHandler = new ConversationHandler(SelectUsersActivity.this);
                DBConversation conversation = new DBConversation();
                conversation.setVid(App.getAccessToken());
                conversation.setTimestamp(System.currentTimeMillis());
                conversation.setPeer(users.get(num).getGroupId());
                conversation.setProtrait(users.get(num).getFaceUrl());
                conversation.setNickname(users.get(num).getGroupName());
                conversation.setType(DBMessage.Group);
                conversationHandler.saveConversation(conversation);

                ChatActivity.navToChat(SelectUsersActivity.this, users.get(num).getGroupId(), msgId, TIMConversationType.Group);
                finish();
            }
        }
    };

    @Override
    public void setUsers(final List<ImUser> users) {
        // A null list only sets the empty text; users and the adapter keep their earlier state.
        if (users == null) {
            tvEmpty.setText("暂无用户数据");
            return;
        }
        // Removes the first C2C entry whose vid equals the current access token, which is the
        // current user, from the list passed in. The break ends the for-each right after the
        // removal, which avoids a ConcurrentModificationException from its iterator.
        for (ImUser user : users) {
            if (user.getChatType().equals("C2C") && user.getVid().equals(App.getAccessToken())) {
                users.remove(user);
                break;
            }
        }
        // If the user's own entry was the only one, the list ends up empty and tvEmpty shows the
        // empty text and stays visible.
        if (users.size() == 0)
            tvEmpty.setText("暂无用户数据");
        else {
            this.users = users;
            usersAdapter.setSearchResult(users);
            tvEmpty.setVisibility(View.GONE);
        }

    }
}
