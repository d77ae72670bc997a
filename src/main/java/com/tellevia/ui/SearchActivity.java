/*
 * Searches stored chat messages by keyword and shows one of three states: saved recent keywords, a
 * list of matching conversations, or the matches inside one chosen conversation. A query comes
 * from the keyboard search action or a tapped history keyword; both set key, save it through
 * KeysHandler and call find, which fills the conversation list from MsgSearch. Tapping a
 * conversation with one hit opens the chat at that message. With more hits it switches to the
 * message list and records the index in select, which onBackPressed uses to step back instead of
 * closing.
 */
package com.tellevia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.tellevia.adapters.SearchKeysAdapter;
import com.tellevia.adapters.SearchMsgAdapter;
import com.tellevia.adapters.SearchResultAdapter;
import com.tellevia.global.App;
import com.tellevia.global.BaseActivity;
import com.tellevia.im.account.Account;
import com.tellevia.im.account.AccountHandler;
import com.tellevia.util.StringHandler;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.presentation.msg.DBMessage;
import com.tencent.qcloud.presentation.msg.Keys;
import com.tencent.qcloud.presentation.msg.KeysHandler;
import com.tencent.qcloud.presentation.msg.MsgSearch;
import com.tencent.qcloud.presentation.msg.SearchResult;
import com.zstax.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity {
    @InjectView(R.id.etKeys)
    EditText etKeys;
    @InjectView(R.id.lvKeys)
    ListView lvKeys;
    @InjectView(R.id.rlKeys)
    RelativeLayout rlKeys;
    @InjectView(R.id.lvConversations)
    ListView lvConversations;
    @InjectView(R.id.lvMsgs)
    ListView lvMsgs;
    @InjectView(R.id.tvEmpty)
    TextView tvEmpty;

    KeysHandler keysHandler;
    SearchKeysAdapter keysAdapter;
    List<Keys> keyList = new ArrayList<>();

    List<SearchResult> results;
    SearchResultAdapter resultAdapter;

    SearchMsgAdapter msgAdapter;

    String key;
    Account account;
    AccountHandler accountHandler;
    /**
     * Peer-to-portrait map handed to msgAdapter. It grows across selections, and a later portrait
     * for the same peer replaces the earlier one.
     */
    Map<String, String> avatars = new HashMap<>();

    /**
     * Index of the conversation whose messages lvMsgs shows, or -1 while the conversation list or
     * keywords are on screen. find and onBackPressed reset it.
     */
    int select = -1;

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.inject(this);

        accountHandler = new AccountHandler(this);
        // The access token goes into MsgSearch's static vid before any search runs. The account
        // for that id is later passed to msgAdapter.
        MsgSearch.vid = App.getAccessToken();
        account = accountHandler.getAccount(MsgSearch.vid);

        // keysHandler is assigned further down in onCreate. Editor actions are only delivered
        // after onCreate returns, so keysHandler is set by then.
        etKeys.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //判断是否是“搜索”键或回车键
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    key = etKeys.getText().toString();
                    // event can be null for IME actions, hence the null check above. An empty
                    // query shows a toast and returns false, so no search runs and the action is
                    // not consumed; only a completed search returns true.
                    if (key.length() == 0) {
                        toastTool.showMessage("搜索关键字不能为空");
                    } else {
                        Keys keys = new Keys();
                        keys.setKey(key);
                        keysHandler.saveKeys(keys);
                        find();
                        return true;
                    }
                }
                return false;
            }
        });

        keysHandler = new KeysHandler(this);
        //获取10个历史记录热词
        keyList = keysHandler.getKeyList(10);
        keysAdapter = new SearchKeysAdapter();
        lvKeys.setAdapter(keysAdapter);
        // Saved history replaces the empty view. With no saved keys the layout's own visibility is
        // kept and the keyword rows get no click listener.
        if (keyList != null && keyList.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
            rlKeys.setVisibility(View.VISIBLE);
            keysAdapter.setKeys(keyList);
            lvKeys.setOnItemClickListener(keysItemClickListener);
        }

        resultAdapter = new SearchResultAdapter();
        lvConversations.setAdapter(resultAdapter);
        lvConversations.setOnItemClickListener(chatItemClickListener);

        msgAdapter = new SearchMsgAdapter();
        lvMsgs.setAdapter(msgAdapter);
        lvMsgs.setOnItemClickListener(msgItemClickListener);
    }

    @OnClick({R.id.ivBack, R.id.ivDelete, R.id.tvRemove})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivDelete:
                // Only clears the text field; results already on screen stay.
                etKeys.setText("");
                break;
            case R.id.tvRemove:
                // keyList is reassigned from getKeyList's result, hence the null guard. When it is
                // null, neither the adapter nor the stored keys are touched.
                if (keyList != null) {
                    keyList.clear();
                    keysAdapter.setKeys(keyList);
                    keysHandler.clearKeys();
                }
                break;
        }
    }

    AdapterView.OnItemClickListener keysItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id is cast to int and used as the index into keyList, which relies on the
            // adapter's ids matching positions.
            int num = new Long(id).intValue();
            key = keyList.get(num).getKey();
            // The tapped entry is saved again through KeysHandler, the same as a typed query.
            // setText does not fire the editor action listener, so find is called directly.
            keysHandler.saveKeys(keyList.get(num));
            etKeys.setText(key);

            find();
        }
    };

    AdapterView.OnItemClickListener chatItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int num = new Long(id).intValue();
            // A conversation with exactly one matching message opens ChatActivity at that message
            // id and passes key along. A message type other than C2C or Group does nothing.
            if (results.get(num).getMessages().size() == 1) {
                DBMessage msg = results.get(num).getMessages().get(0);
                if (msg.getType() == DBMessage.C2C) {
                    ChatActivity.navToChat(SearchActivity.this, msg.getPeer(), TIMConversationType.C2C, msg.getId(), key);
                } else if (msg.getType() == DBMessage.Group) {
                    ChatActivity.navToChat(SearchActivity.this, msg.getPeer(), TIMConversationType.Group, msg.getId(), key);
                }
            } else {
                // Several matches switch to this conversation's message list. select holds its
                // index so Back returns to the conversation list.
                lvConversations.setVisibility(View.GONE);
                lvMsgs.setVisibility(View.VISIBLE);
                msgAdapter.setAccount(account);

                // Only C2C conversations with a non-empty portrait add an avatar for the peer.
                // Group results reuse whatever the map already holds.
                if (results.get(num).getConversation().getType() == DBMessage.C2C && !StringHandler.isEmpty(results.get(num).getConversation().getProtrait())) {
                    avatars.put(results.get(num).getConversation().getPeer(), results.get(num).getConversation().getProtrait());
                    msgAdapter.setAvatars(avatars);
                }
                msgAdapter.setMsgs(results.get(num).getMessages());
                select = num;
            }
        }
    };

    AdapterView.OnItemClickListener msgItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int num = new Long(id).intValue();
            DBMessage msg = msgAdapter.getItem(num);
            // Same routing as the single-match case: the message's type picks the conversation
            // type, and msg.getId() and key are passed on.
            if (msg.getType() == DBMessage.C2C) {
                ChatActivity.navToChat(SearchActivity.this, msg.getPeer(), TIMConversationType.C2C, msg.getId(), key);
            } else if (msg.getType() == DBMessage.Group) {
                ChatActivity.navToChat(SearchActivity.this, msg.getPeer(), TIMConversationType.Group, msg.getId(), key);
            }
        }
    };

    public void find() {
        // Each search hides the keyword panel and the message list and resets select, so a new
        // query always lands on the conversation list or the empty text.
        results = MsgSearch.search(this, key);
        rlKeys.setVisibility(View.GONE);
        lvMsgs.setVisibility(View.GONE);
        // A null or empty result puts the not-found text in tvEmpty and hides the list.
        if (results == null || results.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText("未查到指定内容");
            lvConversations.setVisibility(View.GONE);
        } else {
            lvConversations.setVisibility(View.VISIBLE);
            resultAdapter.setSearchResult(results);
            tvEmpty.setVisibility(View.GONE);
        }
        select = -1;
    }

    @Override
    public void onBackPressed() {
        // While one conversation's messages are shown, Back returns to the conversation list;
        // otherwise the activity closes normally.
        if (select > -1) {
            select = -1;
            lvConversations.setVisibility(View.VISIBLE);
            lvMsgs.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
