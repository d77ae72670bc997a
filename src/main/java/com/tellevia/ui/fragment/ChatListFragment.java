/*
 * Shows the IM conversation list for the logged-in account, built from local conversation and
 * message stores through MsgSearch and sorted newest first. init rebuilds the list on every
 * resume, 200 ms after new IM messages arrive and 300 ms after a REVOKE broadcast; the delayed
 * runs go through the shared Runnable init on the fragment's Handler. Shortcut rows open web pages
 * in BrowserActivity, the search icon opens SearchActivity, tapping a row opens ChatActivity, and
 * a long press offers deletion. The static chatListFragment points to this instance only between
 * onResume and onPause.
 */
package com.tellevia.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.tellevia.adapters.ConversionsAdapter;
import com.tellevia.global.App;
import com.tellevia.global.BaseFragment;
import com.tellevia.im.account.Account;
import com.tellevia.im.account.AccountHandler;
import com.tellevia.im.account.AccountSetting;
import com.tellevia.ui.BrowserActivity;
import com.tellevia.ui.ChatActivity;
import com.tellevia.ui.SearchActivity;
import com.tellevia.util.StringHandler;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.qcloud.presentation.msg.ConversationHandler;
import com.tencent.qcloud.presentation.msg.DBMessage;
import com.tencent.qcloud.presentation.msg.MessageHandler;
import com.tencent.qcloud.presentation.msg.MsgSearch;
import com.tencent.qcloud.presentation.msg.SearchResult;
import com.zstax.android.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatListFragment extends BaseFragment implements TIMMessageListener {
    @InjectView(R.id.layout_znzx)
    RelativeLayout layout_znzx;
    @InjectView(R.id.layout_wdby)
    RelativeLayout layout_wdby;
    @InjectView(R.id.layout_wdk)
    RelativeLayout layout_wdk;
    @InjectView(R.id.ivRight)
    ImageView ivRight;
    @InjectView(R.id.lvConversations)
    ListView lvConversations;
    @InjectView(R.id.tvEmpty)
    TextView tvEmpty;
    /**
     * Registered in onCreateView and unregistered in onDestroy; it only schedules init.
     */
    RevokeReceiver receiver = new RevokeReceiver();
    /**
     * The three handlers are created together on the first logged-in init and reused afterwards.
     */
    AccountHandler accountHandler;
    ConversationHandler conversationHandler;
    MessageHandler messageHandler;
    Account account;
    /**
     * Backs both the adapter and the context menu; onCreateContextMenu indexes it by row position,
     * so it must keep the sorted order it was handed to the adapter in.
     */
    List<SearchResult> results;
    ConversionsAdapter adapter;
    public static ChatListFragment chatListFragment = null;
    private String param;
    /**
     * Row whose context menu was opened last. The delete action removes that row, even if the list
     * was refreshed while the menu was open.
     */
    SearchResult select;
    Handler handler = new Handler();
    /**
     * init starts an IM message sync on an empty list only while this is false.
     */
    boolean retry = false;

    public ChatListFragment() {
    }

    public static ChatListFragment newInstance(String param1) {
        ChatListFragment fragment = new ChatListFragment();
        Bundle args = new Bundle();
        args.putString("arg1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        ButterKnife.inject(this, view);
        param = getArguments().getString("arg1");
        IntentFilter intentFilter = new IntentFilter(); // 撤回消息
        intentFilter.addAction("android.intent.action.REVOKE"); // 撤回消息
        // Paired with unregisterReceiver on the same receiver in onDestroy.
        getActivity().registerReceiver(receiver, intentFilter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only while resumed; onPause removes the listener, so messages that arrive in the
        // background cause no refresh until the next onResume rebuilds the list.
        TIMManager.getInstance().addMessageListener(this); // 消息
        init();
        chatListFragment = this;

    }

    @Override
    public void onPause() {
        chatListFragment = null;
        super.onPause();
        TIMManager.getInstance().removeMessageListener(this); // 消息
    }

    public void init() {
        // Peers are synced before the token check, so this runs even when no one is logged in.
        AccountSetting.sysPeers(getActivity());
        // Without an access token the search icon and the list are hidden and only the empty text
        // shows.
        if (StringHandler.isEmpty(App.getAccessToken())) {
            ivRight.setVisibility(View.GONE);
            lvConversations.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            ivRight.setVisibility(View.VISIBLE);
            // accountHandler also serves as the marker that all three handlers exist.
            if (accountHandler == null) {
                accountHandler = new AccountHandler(getActivity());
                conversationHandler = new ConversationHandler(getActivity());
                messageHandler = new MessageHandler(getActivity());
            }
            account = accountHandler.getAccount(App.getAccessToken());
            if (account == null || StringHandler.isEmpty(account.getVid())) {
                lvConversations.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                // The vid goes into MsgSearch's static field before getConversions runs.
                MsgSearch.vid = account.getVid();
                results = MsgSearch.getConversions(conversationHandler, messageHandler);
                if (results != null && results.size() > 0) {
                    // Sorted in place before setSearchResult, which is the order
                    // onCreateContextMenu assumes when it indexes results by position.
                    Collections.sort(results, newestFirst);
                    lvConversations.setVisibility(View.VISIBLE);
                    tvEmpty.setVisibility(View.GONE);

                    // Each rebuild creates a new adapter and registers the listener and context
                    // menu again; the previous adapter is dropped.
                    adapter = new ConversionsAdapter();
                    lvConversations.setAdapter(adapter);
                    lvConversations.setOnItemClickListener(msgItemClickListener);
                    registerForContextMenu(lvConversations);
                    adapter.setSearchResult(results);
                } else {
                    lvConversations.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                    // With no stored conversations, asks AccountSetting to sync IM messages, but
                    // only while retry is false.
                    if (!retry) {
                        AccountSetting.sysChatMsg(getContext()); // IM消息同步
                    }
                }
            }
        }
    }

    @OnClick({R.id.layout_znzx, R.id.layout_wdby, R.id.layout_wdk, R.id.ivRight})
    public void onClick(View view) {
        Intent intent;
        // A missing token becomes an empty string, so the vid parameter is present but blank;
        // enterId likewise stays empty when there is no current user.
        String vid = App.getInstance().getAccessToken();
        vid = StringHandler.isEmpty(vid)?"":vid;
        String enterId = "";
        if (App.getInstance().getCurrentUser() != null){
            enterId = App.getInstance().getCurrentUser().getEnterpriseId();
        }

        // Each shortcut opens BrowserActivity with a page address whose query carries the vid and
        // enterpriseId values.
        switch (view.getId()){
            case R.id.layout_znzx:
                intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("url", "https://m.service.example/apph5/pages/IntelligentConsulting/Intelligent-consulting.html?callChannel=1&vid="+vid+"&enterpriseId="+enterId);
                startActivity(intent);
                break;
            case R.id.layout_wdby:
                intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("url", "https://m.service.example/apph5/pages/myFriends/my-friends.html?callChannel=1&vid="+vid+"&enterpriseId="+enterId);
                startActivity(intent);
                break;
            case R.id.layout_wdk:
                intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("url", "https://m.service.example/apph5/pages/askAnswerLibrary/ask-answer-library.html?callChannel=1&vid="+vid+"&enterpriseId="+enterId);
                startActivity(intent);
                break;
            case R.id.ivRight:
                SearchActivity.start(getActivity());
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity() is still available here, since onDestroy runs before onDetach.
        getActivity().unregisterReceiver(receiver); // 撤回消息
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        // 延迟刷新会话列表
        handler.postDelayed(init, 200);
        return false;
    }

    Runnable init = new Runnable() {
        @Override
        public void run() {
            init();
        }
    };

    /**
     * The intent's contents are ignored; only the action filter decides what triggers the rebuild.
     */
    public class RevokeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 延迟刷新会话列表
            handler.postDelayed(init, 300);
        }
    }

    Comparator<SearchResult> newestFirst = new Comparator<SearchResult>() {
        @Override
        public int compare(SearchResult t1, SearchResult t2) {
            // Sorts by descending timestamp: for items stamped 100 and 200, compare returns 1, so
            // the 200 item comes first. Long.compare avoids the overflow that subtracting and
            // casting to int could cause.
            return Long.compare(t2.getTimestamp(), t1.getTimestamp());
        }
    };

    AdapterView.OnItemClickListener msgItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The row id, narrowed to int, is used as the adapter index, so it must equal the row
            // position for the lookup to find the tapped row.
            int num = new Long(l).intValue();
            SearchResult msg = adapter.getItem(num);
            // Conversation types other than C2C and Group do nothing on tap.
            if (msg.getConversation().getType() == DBMessage.C2C) {
                // C2C
                ChatActivity.navToChat(getActivity(), msg.getConversation().getPeer(), TIMConversationType.C2C);
            } else if (msg.getConversation().getType() == DBMessage.Group) {
                // GROUP
                ChatActivity.navToChat(getActivity(), msg.getConversation().getPeer(), TIMConversationType.Group);
            }
        }
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The position comes from the list view, so results must be the same list, in the same
        // order, that the adapter shows.
        select = results.get(info.position);
        // Item id 1 is the only one onContextItemSelected handles.
        menu.add(0, 1, 0, getString(R.string.chat_del));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // The local stores and the IM SDK all read the peer through select. The row is
                // removed from results after those deletions.
                conversationHandler.delete(App.getAccessToken(), select.getConversation().getPeer());
                messageHandler.delete(App.getAccessToken(), select.getConversation().getPeer());
                if (select.getConversation().getType() == DBMessage.C2C) {
                    // C2C
                    TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(
                            TIMConversationType.C2C, select.getConversation().getPeer());
                } else if (select.getConversation().getType() == DBMessage.Group) {
                    // GROUP
                    TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(
                            TIMConversationType.Group, select.getConversation().getPeer());
                }
                if (!results.remove(select)) {
                    init(); // the list was reloaded while the menu was open
                }
                // Notifies whichever adapter is current, which is the newly built one after the
                // init fallback.
                adapter.notifyDataSetChanged();
                toastTool.showMessage("删除成功！");
                break;
        }
        // Returns the superclass result whether or not a deletion ran.
        return super.onContextItemSelected(item);
    }
}
