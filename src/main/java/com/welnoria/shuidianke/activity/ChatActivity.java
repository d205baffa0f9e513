/*
 * Shows one conversation and sends new messages through a bound ChatService. On creation it
 * downloads pending messages, loads the stored history into msgList, marks the conversation read,
 * subscribes to EventBus and binds the service. chatService stays null until the binding connects.
 * Sending goes through the service's AIDL call. A ChatEvent that involves this partner rebuilds
 * msgList from the local store and scrolls to the end. onDestroy undoes both the subscription and
 * the binding.
 */
package com.welnoria.shuidianke.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.adapter.MessageAdapter;
import com.welnoria.shuidianke.aidl.IChatService;
import com.welnoria.shuidianke.bean.Msg;
import com.welnoria.shuidianke.bean.UserBean;
import com.welnoria.shuidianke.dataprocess.ChatDP;
import com.welnoria.shuidianke.dataprocess.UserDP;
import com.welnoria.shuidianke.eventbean.ChatEvent;
import com.welnoria.shuidianke.service.ChatService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 类描述：聊天 with the user toUid (extras toUid, toAvatar, nickname from the chat list): the history,
 * sending (button1) through the bound ChatService, new messages as their ChatEvent arrives.
 */
public class ChatActivity extends HeaderScreen {
	ListView listChat;
	EditText editContent;
	private String toUid;
	private UserBean user;
	private final List<Msg> msgList = new ArrayList<Msg>();
	private MessageAdapter adapter;
	private IChatService chatService;

	/**
	 * Keeps chatService in step with the binding: it is set when the service connects and cleared
	 * when it drops, so submit can tell whether sending is possible.
	 */
	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			chatService = IChatService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			chatService = null;
		}
	};

	public ChatActivity() {
		super(R.layout.chat, "聊天");
	}

	@Override
	protected void ViewInit() {
		listChat = (ListView) findViewById(R.id.list_chat);
		editContent = (EditText) findViewById(R.id.edit_chat_content);
		textTitle.setText(getIntent().getStringExtra("nickname"));
		findViewById(R.id.button1).setOnClickListener(listener);
		toUid = getIntent().getStringExtra("toUid");
		user = UserDP.getUserInfo(this);
		ChatDP.downloadNewMsg(this, toUid);
		// A null result leaves msgList empty. The adapter below still receives this same list
		// object, which onEvent later refills.
		List<Msg> history = ChatDP.getHistoryMsg(this, user.getUid(), toUid, null);
		if (history != null) {
			msgList.addAll(history);
		}
		// MessageAdapter is given msgList itself; onEvent clears and refills that list and then
		// calls refresh rather than creating a new adapter.
		adapter = new MessageAdapter(this, user, getIntent().getStringExtra("toAvatar"), msgList);
		listChat.setAdapter(adapter);
		ChatDP.readMsg(this, toUid);
		// Registered only after adapter and toUid are set, because onEvent uses both.
		EventBus.getDefault().register(this);
		// Binding is asynchronous: until onServiceConnected runs, chatService is null and submit
		// shows 发送失败.
		bindService(new Intent(this, ChatService.class), connection, BIND_AUTO_CREATE);
	}

	@Override
	protected void submit() {
		String content = editContent.getText().toString().trim();
		// The content was trimmed first, so a message of only spaces is refused here as well.
		if (content.isEmpty()) {
			Toast.makeText(this, "请输入消息内容", Toast.LENGTH_SHORT).show();
			return;
		}
		boolean sent = false;
		try {
			// Short-circuits on a null chatService. No service, a false result or a
			// RemoteException all end in the failure toast and keep the typed text.
			sent = chatService != null && chatService.sendMessage(ChatService.message(toUid, content));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (sent) {
			editContent.setText("");
		} else {
			Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Subscribe
	public void onEvent(ChatEvent chatEvent) {
		Msg msg = chatEvent.getMsg();
		// Accepts messages in either direction between the user and toUid and ignores all others;
		// e.g. with toUid "7", a message from "7" or to "7" passes.
		if (toUid.equals(msg.getFromUid()) || toUid.equals(msg.getToUid())) {
			ChatDP.downloadNewMsg(this, toUid);
			// A conversation with no local rows yet downloads its history, this message among it.
			ChatDP.getHistoryMsg(this, user.getUid(), toUid, null);
			msgList.clear();
			// The list is rebuilt from getAllMsg instead of appending the event's msg, so the view
			// shows what is stored.
			msgList.addAll(ChatDP.getAllMsg(this, user.getUid(), toUid));
			adapter.refresh();
			// Scrolls to the newest message, which is the last row.
			listChat.setSelection(msgList.size() - 1);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register and bind in ViewInit.
		EventBus.getDefault().unregister(this);
		unbindService(connection);
		super.onDestroy();
	}
}
