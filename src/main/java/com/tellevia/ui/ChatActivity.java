/*
 * Runs one conversation screen. onCreate loads the stored messages oldest first into the list that
 * ChatAdapter draws, sets Message's shared statics, and subscribes to MessageEvent and the revoke
 * broadcast; onDestroy undoes these. New messages and revokes arrive through update and the reread
 * runnable, and every send goes through send. send shows the message at once and lets MessageEvent
 * store it. add is the single way into the list, dropping duplicates and custom types that are not
 * shown.
 */
package com.tellevia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.tellevia.adapters.ChatAdapter;
import com.tellevia.global.App;
import com.tellevia.global.BaseActivity;
import com.tellevia.im.account.AccountHandler;
import com.tellevia.model.CustomMessage;
import com.tellevia.model.FileMessage;
import com.tellevia.model.GroupSystemMessage;
import com.tellevia.model.GroupTipMessage;
import com.tellevia.model.Message;
import com.tellevia.model.MessageFactory;
import com.tellevia.model.TextMessage;
import com.tellevia.model.UGCMessage;
import com.tellevia.util.StringHandler;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.msg.ConversationHandler;
import com.tencent.qcloud.presentation.msg.DBMessage;
import com.tencent.qcloud.presentation.msg.MessageHandler;
import com.zstax.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 单聊/群聊界面：显示本地保存的消息，接收新消息，发送文字和@消息
 */
public class ChatActivity extends BaseActivity implements Observer {

	/**
	 * The chat on screen, so removeChat can close it.
	 */
	private static ChatActivity current;

	ListView lvMessages;
	EditText etInput;
	ChatAdapter adapter;
	/**
	 * Backing list of the adapter. add appends to it, reread swaps rebuilt entries in place, and
	 * the delete menu item removes entries.
	 */
	List<Message> messages = new ArrayList<>();

	String peer, vid, name;
	TIMConversationType type;
	TIMConversation conversation;
	MessageHandler messageHandler;
	/**
	 * atVids and atNames are parallel: index i of each describes the same mentioned member. addAt
	 * fills them and the send button clears them.
	 */
	List<String> atVids = new ArrayList<>();
	List<String> atNames = new ArrayList<>();
	/**
	 * Main-thread handler for the reread and showName runnables; onDestroy clears all of its
	 * pending callbacks.
	 */
	Handler handler = new Handler();
	/** When this side last sent its typing status (uptime millis). */
	long typingSent;

	/** Puts the peer's name back in place of the typing status. */
	Runnable showName = new Runnable() {
		@Override
		public void run() {
			setTitle(name);
		}
	};

	/** Re-reads the shown messages from the store, so a revoked stored message shows its revoke line. */
	Runnable reread = new Runnable() {
		@Override
		public void run() {
			// Walks only the messages already on screen; one whose stored row is missing or not at
			// status 6 stays as it is.
			for (int i = 0; i < messages.size(); i++) {
				DBMessage d = messageHandler.getMessage(messages.get(i).getMsgId());
				Message revoked = d != null && d.getStatus() == 6 ? MessageFactory.getMessage(d) : null;
				if (revoked != null)
					messages.set(i, revoked);
			}
			adapter.notifyDataSetChanged();
		}
	};

	/** MessageEvent sends android.intent.action.REVOKE as it updates the revoked row, so the rows are re-read shortly after, as ChatListFragment does. */
	BroadcastReceiver revokeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.postDelayed(reread, 300);
		}
	};

	public static void navToChat(Context context, String peer, TIMConversationType type) {
		context.startActivity(intent(context, peer, type));
	}

	/**
	 * Opens the chat at the stored message dbMsgId (DBMessage.getId()) and highlights key.
	 */
	public static void navToChat(Context context, String peer, TIMConversationType type, int dbMsgId, String key) {
		context.startActivity(intent(context, peer, type).putExtra("dbMsgId", dbMsgId).putExtra("key", key));
	}

	/**
	 * Opens the chat and forwards the stored message msgId to it.
	 */
	public static void navToChat(Context context, String peer, String msgId, TIMConversationType type) {
		context.startActivity(intent(context, peer, type).putExtra("msgId", msgId));
	}

	private static Intent intent(Context context, String peer, TIMConversationType type) {
		// Shared by all three navToChat overloads, each of which adds its own extras on top of
		// peer and type.
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("peer", peer);
		intent.putExtra("type", type);
		return intent;
	}

	/**
	 * Compares only the peer, and only against the chat most recently kept in current.
	 */
	public static void removeChat(String peer) {
		if (current != null && current.peer.equals(peer))
			current.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Set before anything else so removeChat can close this screen as soon as it exists.
		current = this;
		peer = getIntent().getStringExtra("peer");
		type = (TIMConversationType) getIntent().getSerializableExtra("type");
		// The user's own id, used with peer to query the stored messages and mark them read.
		vid = App.getAccessToken();
		conversation = TIMManager.getInstance().getConversation(type, peer);

		// These are statics on Message, so each chat that opens overwrites them for every Message.
		Message.account = new AccountHandler(this).getLastAccount();
		Message.messageHandler = messageHandler = new MessageHandler(this);
		Message.conversation = new ConversationHandler(this).getConversation(vid, peer);
		// The title falls back to the peer id when there is no stored conversation or nickname.
		name = Message.conversation != null && !StringHandler.isEmpty(Message.conversation.getNickname())
				? Message.conversation.getNickname() : peer;
		setTitle(name);
		setLeft(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvMessages = (ListView) findViewById(R.id.lvMessages);
		etInput = (EditText) findViewById(R.id.etInput);

		// Stored messages come newest first; the hit of a search is remembered by its row id.
		int dbMsgId = getIntent().getIntExtra("dbMsgId", -1);
		String key = getIntent().getStringExtra("key");
		int hit = -1;
		// Time 0 asks for the whole stored history; after reversal, the oldest message sits at
		// index 0 and the newest at the bottom.
		List<DBMessage> list = messageHandler.getMessagesAfterTime(vid, peer, 0);
		if (list != null) {
			Collections.reverse(list);
			for (DBMessage d : list) {
				// hit takes the size before add, which is the index this message gets: with two
				// messages already added, a match lands at index 2.
				if (d.getId() == dbMsgId)
					hit = messages.size();
				add(MessageFactory.getMessage(d));
			}
		}
		// Every message gets the search key, so TextMessage rows color each occurrence.
		if (key != null) {
			for (Message m : messages)
				m.setKey(key);
		}
		adapter = new ChatAdapter(this, R.layout.item_message, messages);
		lvMessages.setAdapter(adapter);
		// Scrolls to the search hit when one was found, else to the newest message.
		lvMessages.setSelection(hit > -1 ? hit : messages.size() - 1);
		// Marks the conversation read once its messages are shown, and again after each message
		// received in update.
		messageHandler.readMessages(vid, peer);
		MessageEvent.getInstance().addObserver(this);
		registerReceiver(revokeReceiver, new IntentFilter("android.intent.action.REVOKE"));
		registerForContextMenu(lvMessages);

		// Typing @ in a group picks a member; in a one-to-one chat the peer is told, at most every 5
		// seconds, that this side is typing.
		etInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count 1 with '@' at start means a single '@' was just entered; pasting "@bob"
				// has count 4 and opens no picker. For the typing status, keystrokes at 0 s, 3 s
				// and 6 s send it at 0 s and 6 s only.
				if (type == TIMConversationType.Group && count == 1 && s.charAt(start) == '@')
					AtUserActivity.start(ChatActivity.this, peer);
				else if (type == TIMConversationType.C2C && s.length() > 0
						&& (typingSent == 0 || SystemClock.uptimeMillis() - typingSent > 5000)) {
					typingSent = SystemClock.uptimeMillis();
					conversation.sendMessage(new CustomMessage(CustomMessage.Type.TYPING).getMessage(), null);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		if (type == TIMConversationType.Group) {
			// A long press on a member's avatar mentions that member.
			Message.setOnUserQuote(new Message.OnUserQuote() {
				@Override
				public void onQuote(String id, String nickname) {
					// The '@' is added here because a long press puts none in the field, unlike
					// the picker path in onActivityResult.
					addAt(id, nickname, "@" + nickname);
				}
			});
		}

		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable text = etInput.getText();
				if (text.toString().trim().length() == 0)
					return;
				// Any mention turns the whole text into a CustomMessage carrying the mentioned ids
				// and names; otherwise a plain TextMessage is sent.
				if (atVids.size() > 0)
					send(new CustomMessage(text, atVids, atNames).getMessage());
				else
					send(new TextMessage(text.toString()).getMessage());
				etInput.setText("");
				// Cleared along with the text so the next message starts without mentions.
				atVids.clear();
				atNames.clear();
			}
		});

		// A forward is sent once, not again when the activity is recreated.
		String msgId = getIntent().getStringExtra("msgId");
		if (msgId != null && savedInstanceState == null) {
			DBMessage d = messageHandler.getMessage(msgId);
			// The stored elements are copied into a fresh TIMMessage, so the forward goes out as a
			// new message in this conversation.
			TIMMessage copy = new TIMMessage();
			for (TIMElem elem : d.getElems())
				copy.addElement(elem);
			send(copy);
		}
	}

	/**
	 * Shows the message as Sending at once. A failed send shows the error icon. A sent message
	 * goes through MessageEvent, which stores it, creates a missing conversation row and
	 * refreshes the observers, this screen among them.
	 */
	private void send(final TIMMessage msg) {
		conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
				// No list change is needed: the message added below is already shown, so a redraw
				// is all its row needs.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onSuccess(TIMMessage timMessage) {
				// Because MessageEvent passes this message back to update, add's msgId check is
				// what keeps it to a single row.
				MessageEvent.getInstance().onNewMessages(Collections.singletonList(msg));
			}
		});
		// Added before the callback can run, so the row appears immediately.
		add(MessageFactory.getMessage(msg));
		adapter.notifyDataSetChanged();
		lvMessages.setSelection(messages.size() - 1);
	}

	/**
	 * Appends a message once. Custom messages other than @/quote ones (typing status, pushes)
	 * are not shown.
	 */
	private void add(Message m) {
		// && binds tighter than ||, so the type check applies only when m is a CustomMessage.
		if (m == null || m instanceof CustomMessage && ((CustomMessage) m).getType() != CustomMessage.Type.ATUSER)
			return;
		for (Message old : messages) {
			// A message with no msgId is never treated as a duplicate.
			if (m.getMsgId() != null && m.getMsgId().equals(old.getMsgId()))
				return;
		}
		// The first message always gets a time header; later ones decide from the previous
		// message's TIMMessage.
		if (messages.isEmpty())
			m.setHasTime();
		else
			m.setHasTime(messages.get(messages.size() - 1).getMessage());
		messages.add(m);
	}

	private void addAt(String id, String name, String text) {
		atVids.add(id);
		atNames.add(name);
		// Inserted at the cursor with a trailing space, so the name is separated from what
		// follows.
		etInput.getText().insert(etInput.getSelectionStart(), text + " ");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with RESULT_OK inserts only the nickname, since the '@' the user typed is
		// already in the field.
		if (requestCode == 909 && resultCode == RESULT_OK)
			addAt(data.getStringExtra("vid"), data.getStringExtra("nickname"), data.getStringExtra("nickname"));
	}

	/** A long press offers 转发, 保存 (files and short videos) and 删除; revoked messages and tip lines get none. */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// position indexes messages directly because the adapter is backed by that same list.
		Message m = messages.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		if (m.getRevokeSummary() != null || m instanceof GroupTipMessage || m instanceof GroupSystemMessage)
			return;
		// Item ids 1, 2 and 3 are the cases handled in onContextItemSelected.
		menu.add(0, 1, 0, R.string.chat_forward);
		if (m instanceof FileMessage || m instanceof UGCMessage)
			menu.add(0, 2, 0, R.string.chat_save);
		menu.add(0, 3, 0, R.string.chat_remove);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Message m = messages.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		switch (item.getItemId()) {
			case 1:
				// Opens the user picker with this message's id and the current peer.
				SelectUsersActivity.start(this, m.getMsgId(), peer);
				break;
			case 2:
				m.save();
				break;
			case 3:
				// A received message also has a stored row, which remove() leaves when it goes through the IM.
				m.remove();
				// Looked up by msgId; a message with no stored row skips the store removal.
				DBMessage d = messageHandler.getMessage(m.getMsgId());
				if (d != null)
					messageHandler.removeMessage(d);
				// Removed from the list only after both deletions.
				messages.remove(m);
				adapter.notifyDataSetChanged();
				break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof TIMMessage) {
			TIMMessage msg = (TIMMessage) data;
			// Only messages for this exact type and peer are taken; all others are ignored here.
			if (msg.getConversation().getType() == type && msg.getConversation().getPeer().equals(peer)) {
				Message m = MessageFactory.getMessage(msg);
				// The peer's typing status shows in the title for 5 seconds or until their next message.
				if (m instanceof CustomMessage && ((CustomMessage) m).getType() == CustomMessage.Type.TYPING) {
					setTitle(getString(R.string.chat_typing));
					// Removing the pending run first restarts the 5-second timer, so a status
					// arriving every 3 seconds keeps the title from flipping back.
					handler.removeCallbacks(showName);
					handler.postDelayed(showName, 5000);
				} else if (!msg.isSelf())
					showName.run();
				// A typing status still passes through add, which drops it, so it never becomes a
				// row.
				add(m);
				adapter.notifyDataSetChanged();
				messageHandler.readMessages(vid, peer);
			}
		} else if (data instanceof TIMMessageLocator) {
			// A revoked message now reports HasRevoked: redraw it as the revoke line.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Unsubscribing here means no new message or revoke broadcast reaches a destroyed screen;
		// the next line cancels pending reread and showName runs.
		MessageEvent.getInstance().deleteObserver(this);
		unregisterReceiver(revokeReceiver);
		handler.removeCallbacksAndMessages(null);
		// A chat opened from this one (forward) may already be current.
		if (current == this) {
			current = null;
			// The quote listener is a static on Message, so it is cleared only together with
			// current, leaving a newer chat's listener in place.
			Message.setOnUserQuote(null);
		}
		super.onDestroy();
	}
}
