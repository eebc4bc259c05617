/*
 * Runs a one-to-one chat screen with a single contact. initView reads the contact, builds the
 * views and seeds the message adapter with one blank row; initData wires the listeners and input
 * panel, then loads the first page of history. onRefresh pages stored messages in at index 1 after
 * that blank row. Outgoing text and picked images go through createMessage and then sendMessage,
 * which appends the row and hands it to MsgServer on a background executor. EventBus events keyed
 * 2051 to 2054 add, replace or remove rows by guid, and opening a received message schedules a
 * DeleteMessageTask on the main handler.
 */
package com.talravia.jtchat.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.ChatAddInfo;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.FileMsgBody;
import com.talravia.jtchat.bean.Message;
import com.talravia.jtchat.service.MsgServer;
import com.talravia.jtchat.widget.RecordButton;
import com.talravia.jtchat.widget.StateButton;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import common.util.ApiClient;

import app.ui.ItemViewHolder;
import app.callback2.ItemEventListener;
import app.callback2.ViewEventListener;
import app.call2.CallManager;
import app.callback.ChatMessageList;
import app.callback.ChatPrivateClickListener;
import app.chat.helper.ActionSheet;
import app.chat.helper.ChatHelper;
import app.chat.helper.KeyboardLayoutAdjuster;
import app.chat.list.ChatAddAdapter;
import app.chat.list.ChatMessageAdapter;
import app.core.chat.util.crypto.MessageCrypto;
import com.talravia.jtchat.base.util.MediaUtils;
import com.talravia.jtchat.base.util.UserSession;
import app.core.chat.view.ChatItemClickListener;
import app.core.chat.view.MessageItemView;
import app.view.misc.TiledTextDrawable;
import app.popup.menu.ActionPopup;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click, refresh and adapter-view listener, so every callback runs against the
 * shared chatAdapter and layoutManager fields.
 */
public class ChatPrivateActivity extends BaseActivity implements OnRefreshListener, View.OnClickListener, ViewEventListener {

	public RecyclerView messageList;

	public RecyclerView addRecycler;

	public ChatMessageAdapter chatAdapter;

	public ChatAddAdapter addAdapter;

	public LinearLayoutManager layoutManager;

	public StateButton sendButton;

	public Contact contact;

	public ImageView addButton;

	public ImageView emojiButton;

	public ActionSheet inputPanel;

	public LinearLayout contentLayout, emotionLayout, addLayout;

	public RelativeLayout bottomLayout;

	public ImageView audioIcon;
	public RecordButton recordButton;

	public EditText contentEdit;

	 /**
	  * 1-based page of history that onRefresh loads next; it goes up by one after each page that
	  * returns rows.
	  */
	 public int page = 1;
	 /**
	  * Rows per history page; a page shorter than this turns off further pull-to-refresh.
	  */
	 public int pageSize = 99;
	public SmartRefreshLayout refreshLayout;



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_back:
				onBackPressed();
				break;
			case R.id.btn_send:
				// An empty field is still sent, because nothing here checks the text before
				// building the message.
				String content = contentEdit.getText().toString();
				try {
					//加密
					content = MessageCrypto.encrypt(content);
					// Type 0 is the text type that onContentItemClick checks for the decryption
					// state.
					Message mMessgae = createMessage(0);
					mMessgae.setContent(content);
					// The title holds the same ciphertext as the content, unlike the fixed labels
					// that createMessage gives other types.
					mMessgae.setTitle(content);
					sendMessage(mMessgae);
				} catch (Exception e) {
					// If encryption or sending throws, no row is added, but the next line still
					// clears the typed text.
					e.printStackTrace();
				}
				contentEdit.setText("");
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Rows of type 27 (set by remote destroy in onContentItemLongClick) and type 6 are removed
		// from storage when the screen closes.
		boolean isDelete = false;
		if (chatAdapter != null)
		for (Message message : chatAdapter.items) {
			int type = message.getType();
			if (type == 27 || type == 6) {
				message.delete();
				isDelete = true;
			}
		}
		if (isDelete) {
			// The payload is the contact's user id, not a Message, so the 2051 branch of onEvent
			// here ignores it; it only tells other screens to update.
			EventBus.getDefault().post(new EventMessage(2051, contact.getUser_id()));
		}
		// Unregistering happens last, after the optional post, so this object stays subscribed
		// until the event has been sent.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Handlers run on the main thread, so they can change the adapter directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(EventMessage messageEvent) {
		if (messageEvent.getCode() == 2051) {
			// 2051 is also posted with a plain user id (onDestroy, delete paths); the instanceof
			// check makes this branch act only on Message payloads.
			if (messageEvent.getData() instanceof Message) {
				Message message = (Message) messageEvent.getData();
				if (message != null) {
					// from_user_id is set to the contact's id on every message createMessage
					// builds, so this matches rows of this conversation.
					if (message.getFrom_user_id() == contact.getUser_id()) {
						chatAdapter.addItem(message);
						layoutManager.scrollToPositionWithOffset(chatAdapter.getDataCount() - 1, 0);
					}
				}
			}
		} else if (messageEvent.getCode() == 2052) {
			// Replaces the matching row, found by guid, with the updated copy, searching from the
			// newest row down.
			Message message = (Message) messageEvent.getData();
			if (message != null) {
				if (message.getFrom_user_id() == contact.getUser_id()) {
					// The loop stops before index 0, which holds the blank placeholder row set in
					// initView.
					for (int i = chatAdapter.getDataCount() - 1; i > 0; i--) {
						if (chatAdapter.getItem(i).getGuid().equals(message.getGuid())) {
							chatAdapter.setItem(i, message);
							break;
						}
					}
				}
			}
		} else if (messageEvent.getCode() == 2053) {
			// Removes our own message with the same guid; messages from the contact are left
			// alone.
			Message message = (Message) messageEvent.getData();
			if (message != null) {
				if (message.getSenderId_is_mine()) {
					for (int i = chatAdapter.getDataCount() - 1; i > 0; i--) {
						if (chatAdapter.getItem(i).getGuid().equals(message.getGuid())) {
							chatAdapter.removeItem(i);
							break;
						}
					}
				}
			}
		} else if (messageEvent.getCode() == 2054) {
			Message message = (Message) messageEvent.getData();
			if (message != null) {
				if (message.getSenderId_is_mine()) {
					// Matches on getOldGuid, so a row is found and replaced even when the incoming
					// copy carries a new guid.
					for (int i = chatAdapter.getDataCount() - 1; i > 0; i--) {
						if (chatAdapter.getItem(i).getGuid().equals(message.getOldGuid())) {
							chatAdapter.setItem(i, message);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Deletes one opened received message when it runs; onContentItemClick posts it to the main
	 * handler with a delay.
	 */
	public class DeleteMessageTask implements Runnable {
		public Message message;
		public int position;

		public DeleteMessageTask(Message message, int pos) {
			this.message = message;
			position = pos;
		}

		@Override
		public void run() {
			// Only if the store reports a deleted row is the list touched and the event posted.
			if (message.delete() > 0) {
				// The row is looked up again by guid here, since rows may have been added or
				// removed after the task was created.
				for (int i = chatAdapter.getDataCount() - 1; i > 0; i--) {
					if (message.getGuid().equals(chatAdapter.getItem(i).getGuid())) {
						removeMessageAt(ChatPrivateActivity.this, i);
						break;
					}
				}
				// Only received messages post 2051 here; own messages are never scheduled by
				// onContentItemClick.
				if (!message.getSenderId_is_mine()) {
					EventBus.getDefault()
						.post(new EventMessage(2051, contact.getUser_id()));
				}
			}
		}
	}

	/**
	 * Holds only the most recently scheduled task; earlier ones stay queued on the handler and
	 * still run.
	 */
	public DeleteMessageTask pendingTask;

	@Override
	public void initData() {
		// initView returns before creating the adapter when no contact was passed, so this guard
		// skips all wiring in that case.
		if (chatAdapter == null) return;
		mLeft.setOnClickListener(this);
		chatAdapter.addViewListener(R.id.chat_item_content_text, this);

		// A smaller bottom edge means the list shrank, for example when the keyboard or a panel
		// opens; the post waits for layout before jumping to the last row.
		messageList.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
			if (bottom < oldBottom) {
				messageList.post(() -> {
					if (chatAdapter.getDataCount() > 0) {
						layoutManager.scrollToPositionWithOffset(chatAdapter.getDataCount() - 1, 0);
					}
				});
			}
		});
		messageList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				// stackFromEnd is turned on only while the content is taller than the visible
				// area. A short chat stays top-aligned, and a long one stays anchored at the
				// bottom.
				boolean visiable = messageList.computeVerticalScrollRange() > messageList.computeVerticalScrollExtent();
				if (visiable && !layoutManager.getStackFromEnd()) {
					layoutManager.setStackFromEnd(true);
				} else if (!visiable && layoutManager.getStackFromEnd()) {
					layoutManager.setStackFromEnd(false);
				}
			}
		});
		// Any touch on the list closes the emoji panel and keyboard and resets the emoji icon;
		// returning false lets the list still scroll.
		messageList.setOnTouchListener((v, event) -> {
			inputPanel.hideEmojiPanel(false);
			inputPanel.hideKeyboard();
			contentEdit.clearFocus();
			emojiButton.setImageResource(R.mipmap.ic_emoji);
			return false;
		});
		// When scrolling stops less than one screen height from the top, older history is loaded
		// as if the user had pulled to refresh.
		messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				boolean visiable = recyclerView.computeVerticalScrollRange() > recyclerView.computeVerticalScrollExtent();
				// 滑动时不是滚动到底部时才允许刷新
				if (newState == RecyclerView.SCROLL_STATE_IDLE && visiable
					&& recyclerView.computeVerticalScrollOffset() < recyclerView.computeVerticalScrollExtent()) {
					onRefresh(refreshLayout);
				}
			}

			@Override public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});

		// Only the album entry is offered, so ordinal 0 below is the PIC type.
		ArrayList<ChatAddInfo> infoList = new ArrayList<ChatAddInfo>() {{
			add(new ChatAddInfo(ChatAddInfo.Type.PIC, "相册", R.drawable.selector_ctype_image));
		}};
		addAdapter.setData(infoList);
		addAdapter.eventListener = new ItemEventListener() {
			@Override
			public boolean onItemLongClick(Object data, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
			@Override
			public void onItemClick(Object data, RecyclerView.ViewHolder holder, int position) {
				ChatAddInfo info = (ChatAddInfo) data;
				// Opens the picker with request code 4444, which onActivityResult handles; the 9
				// is passed as given.
				if (info.getType().ordinal() == 0) {
					ApiClient.openPicker(castSelf(), 9, 4444, false, false, true);
				}

			}
		};

		sendButton.setOnClickListener(this);
		// The panel is created here rather than in initView, so the touch listener above must not
		// fire before initData has run.
		inputPanel = ActionSheet.create(this);
		inputPanel.inputLayout = contentLayout;
		inputPanel.sendButton = sendButton;
		inputPanel.bindEditText(contentEdit);
		inputPanel.panelContainer = bottomLayout;
		inputPanel.emojiLayout = emotionLayout;
		inputPanel.extraLayout = addLayout;
		inputPanel.bindExtraButton(addButton);
		inputPanel.bindEmojiToggle(emojiButton);
		inputPanel.pressToTalkButton = recordButton;
		inputPanel.bindVoiceSwitch(audioIcon);
		inputPanel.initEmojiPanel();
		addButton.setImageResource(R.mipmap.ic_add_img);
		// The add button opens the picker directly instead of the extra layout bound just above.
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				ApiClient.openPicker(castSelf(), 9, 4444, false, false, true);
			}

		});
		//加载消息
		onRefresh(refreshLayout);
	}

	/**
	 * Static helper that lets DeleteMessageTask remove a row by index through the owning activity.
	 */
	public static void removeMessageAt(ChatPrivateActivity activity, int position) {
		activity.chatAdapter.removeItem(position);
	}

	public final void sendMessage(final Message message) {
		String log = "sendMsg() called with: mMessgae = [" + message + "]";
		// start is the row count before the new rows are added, the placeholder row included.
		int start = chatAdapter.getDataCount();
		// The list is built from the activity and the message; its size gives the number of rows
		// inserted.
		List<Message> messages = new ChatMessageList(this, message);
		// With the count unchanged, index is always past the end: 5 rows gives index 6 > 4, so the
		// rows are appended.
		int index = start + 1;
		if (index < 0) {
			index = 0;
		}
		if (index > chatAdapter.getDataCount() - 1) {
			chatAdapter.items.addAll(messages);
			chatAdapter.notifyItemRangeInserted(chatAdapter.getDataCount() - messages.size(), messages.size());
		} else {
			chatAdapter.insertItems(index, messages);
		}
		// Jumps to the newest row so the sent message is visible.
		layoutManager.scrollToPositionWithOffset(chatAdapter.getDataCount() - 1, 0);
		// The friendship check and service start run off the UI thread. The toast for a failed
		// send is posted back with runOnUiThread.
		ChatHelper.getInstance().executor.submit(new Runnable() {
			@Override public void run() {
				// Friendship is read again when the task runs, so it can differ from the status
				// createMessage set.
				if (contact.isIs_friend()) {
					message.setSentStatus(1);
					if(message.getTypeIsFile()){
						Intent msgServer = new Intent(ChatPrivateActivity.this, MsgServer.class);
						msgServer.putExtra("MSG", message);
						// The extra key is spelled POSTION, as the service reads it; the value is
						// the last index at the time the task runs.
						msgServer.putExtra("POSTION",chatAdapter.getDataCount() - 1);
						ChatPrivateActivity.this.startService(msgServer);
					}else{
						Intent msgServer = new Intent(ChatPrivateActivity.this, MsgServer.class);
						msgServer.putExtra("MSG", message);
						msgServer.putExtra("POSTION",chatAdapter.getDataCount() - 1);
						ChatPrivateActivity.this.startService(msgServer);
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override public void run() {
							showToastMessage("已不是好友,发送失败！");
						}
					});
					// Status 2 is the same value createMessage gives to non-friends.
					message.setSentStatus(2);
				}
			}
		});
	}

	/**
	 * Builds an outgoing private message to the contact with a fresh random guid and the current
	 * time for both time fields.
	 */
	public final Message createMessage(int type) {
		Message message = new Message();
		message.setGuid(UUID.randomUUID() + "");
		message.setSenderId(UserSession.getCurrentUser().getId());
		message.setTargetId(contact.getUser_id());
		message.setTime(System.currentTimeMillis());
		message.setIsreaddel(false);
		message.setReadDelLocal(false);
		message.setSentTime(System.currentTimeMillis());
		// The initial sent status depends only on whether the contact is still a friend: 1 if so,
		// otherwise 2.
		if (contact.isIs_friend()) {
			message.setSentStatus(1);
		} else {
			message.setSentStatus(2);
		}
		message.setType(type);
		// message_type 2 and is_private true are the values onRefresh filters on.
		message.setMessage_type(2);
		// The sender fields hold the contact's id, name and avatar even for our own messages, so
		// the history query by from_user_id returns both directions.
		message.setFrom_user_id(contact.getUser_id());
		message.setFrom_user_avatar(contact.getUser_avatar());
		message.setFrom_user_name(contact.getUser_name());
		message.setIs_private(true);
		// Types not listed, such as 0 for text, keep whatever title the caller sets.
		switch (type) {
			case 3:
				message.setTitle("[文件]");
				break;
			case 7:
				message.setTitle("[位置]");
				break;
			case 2:
				message.setTitle("[语音]");
				break;
			case 1:
				message.setTitle("[图片]");
				break;
			case 4:
				message.setTitle("[视频]");
				break;
		}
		return message;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_chat_private;
	}

	@Override
	public void initView() {
		// FLAG_SECURE keeps the window out of screenshots and non-secure displays.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		// Registration comes before the contact check; onDestroy unregisters it on every exit
		// path.
		EventBus.getDefault().register(this);
		contact = (Contact) getIntent().getSerializableExtra("contact");
		// Without a contact the screen finishes at once, leaving chatAdapter null for initData.
		if (contact == null) {
			finish();
			return;
		}
		mTitle.setText("");
		new KeyboardLayoutAdjuster(this);
		refreshLayout = findViewById(R.id.refresh_layout);
		messageList = findViewById(R.id.rv_list);
		refreshLayout.setEnableLoadMore(false);
		refreshLayout.setOnRefreshListener(this);
		layoutManager = new LinearLayoutManager(this);
		messageList.setLayoutManager(layoutManager);
		chatAdapter = new ChatMessageAdapter();
		// The single blank Message at index 0 is why history goes in at index 1 and the guid
		// searches stop before index 0.
		chatAdapter.setData(new ArrayList<Message>() {{
			add(new Message());
		}});
		messageList.setAdapter(chatAdapter);

		audioIcon = findViewById(R.id.ivAudio);

		LinearLayout rootLayout = findViewById(R.id.rl_inout_rootview);
		contentEdit = findViewById(R.id.et_content);
		recordButton = findViewById(R.id.btnAudio);

		emojiButton = findViewById(R.id.ivEmo);
		addButton = findViewById(R.id.ivAdd);
		sendButton = findViewById(R.id.btn_send);
		emotionLayout = findViewById(R.id.rlEmotion);
		addLayout = findViewById(R.id.llAdd);
		bottomLayout = findViewById(R.id.bottom_layout);
		RecyclerView gridView = (RecyclerView) findViewById(R.id.recycler_emoji);
		ImageView deleteIcon = findViewById(R.id.iv_delete);
		addRecycler = findViewById(R.id.recycler);

		contentLayout = findViewById(R.id.llContent);
		// Starts with a space, so the watermark reads nick name, space, masked mobile; if masking
		// throws, only the space follows the name.
		String tel = " ";
		try {
			tel += MediaUtils.maskPhone(UserSession.getCurrentUser().getMobile());
		} catch (Exception e) {
			e.printStackTrace();
		}
		emotionLayout.setBackgroundColor(getResources().getColor(R.color.white));

	 	// The whole content background is drawn from the current user's nick name and masked
	 	// mobile.
	 	findViewById(R.id.ll_parentview).setBackground(new TiledTextDrawable(
		 UserSession.getCurrentUser().getNick_name() + tel, getResources().getColor(R.color.text_color_hint), 14, -30f));
		addAdapter = new ChatAddAdapter();
		addRecycler.setAdapter(addAdapter);

	}

	/**
	 * super runs first; any other request code falls through to the default branch.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// 4444 is the code both picker buttons in initData pass.
			case 4444: {
				List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
				LocalMedia media;
				for (int i = 0, l = selectList.size(); i < l; i++) {
					media = selectList.get(i);
					String path = null;
					// The real path is preferred, and the picker's path is used only when the real
					// path is empty.
					if (TextUtils.isEmpty(media.getRealPath())) {
						path = media.getPath();
					} else {
						path = media.getRealPath();
					}
					// Each picked file becomes its own type 1 message: three images give three
					// messages, each sent in pick order.
					Message message = createMessage(1);
					FileMsgBody fileMessage = new FileMsgBody();
					fileMessage.setFile_url(path);
					fileMessage.setPath(path);
					message.setContent(fileMessage.toString());
					sendMessage(message);
				}
				break;
			}
			default:
				break;
		}
	}

	    /**
	     * Opens the chat for a contact; initView reads it back under the same "contact" key.
	     */
	    public static void start(BaseActivity act, Contact os, ActivityResultCallback callback) {
	    	Intent chat = new Intent(act, ChatPrivateActivity.class);
	    	chat.putExtra("contact", os);
		act.startActivityWithCallback(chat, callback);
	}
	/**
	 * Reads one page of this contact's stored private messages, newest first by id, and prepends
	 * it above the loaded rows.
	 */
	@Override public void onRefresh(RefreshLayout r) {
		// The offset is (page - 1) * pageSize: page 3 skips 198 rows and reads rows 199 to 297.
		List<Message> messages = LitePal.where("from_user_id = ? and message_type = ? and is_private = 1",
			"" + contact.getUser_id(), "2").order("id desc").limit(pageSize).offset((page - 1) * pageSize).find(Message.class);
		// Refresh is finished before the result is checked, so the spinner stops even when nothing
		// is found.
		r.finishRefresh(true);
		// The raw count is kept before duplicates are dropped, so the page-full test below uses
		// the stored row count.
		int read = messages.size();
		// Rows stored since the first page shift the offset, so rows already shown are left out.
		messages.removeIf(m -> chatAdapter.items.stream().anyMatch(s -> m.getGuid().equals(s.getGuid())));
		if (read > 0) {
			Collections.reverse(messages);
			// The page is reversed to oldest-first and placed after the placeholder, above the
			// rows already shown.
			chatAdapter.insertItems(1, messages);
			if (page == 1) {
				layoutManager.scrollToPositionWithOffset(chatAdapter.getDataCount() - 1, 0);
			} else {
				// On later pages the view is positioned at index n - 1 for n new rows, near the
				// start of the older block.
				layoutManager.scrollToPositionWithOffset(messages.size() - 1, 0);
			}
			page++;
			// A short page means no older rows remain: 40 rows read against 99 disables refresh.
			if (pageSize != read) {
				r.setEnableRefresh(false);
			}
		} else {
			// An empty page also turns off further refresh.
			r.setEnableRefresh(false);
		}
	}
	/**
	 * Both adapter callbacks pass the bound Message and position on to the content handlers below.
	 */
	@Override public void onViewClick(View view, Object data, RecyclerView.ViewHolder holder, int position) {
		Message msg = (Message) data;
		ItemViewHolder viewHolder = (ItemViewHolder) holder;
		onContentItemClick(view, (Message) data, position);
	}
	@Override public boolean onViewLongClick(View view, Object data, RecyclerView.ViewHolder holder, int position) {
		Message msg = (Message) data;
		ItemViewHolder viewHolder = (ItemViewHolder) holder;
		return onContentItemLongClick(view, (Message) data, position);
	}

	/**
	 * Tapping a message's text either asks the user to wait while content loads, or opens it and,
	 * for received messages, starts the delete timer.
	 */
	public void onContentItemClick(View v, Message data, int position) {
		switch (v.getId()) {
			case R.id.chat_item_content_text:
				// && binds before ||, so this is either a file with no url or path, or a type 0
				// text not yet decrypted.
				if (data.getTypeIsFile() && data.getFileMsgBody().getFile_url_or_path_isEmpty()
						|| data.getType() == 0 && !data.isContentDcrptyed()) {
					// The row is redrawn so the adapter can try again to show the content.
					chatAdapter.notifyItemChanged(position);
					showToastMessage("消息正在加载中，请稍等");
				} else {
					//删除消息
					pendingTask = new DeleteMessageTask(data, position);
					// A separate item view is built and bound for the tapped message, with
					// ChatPrivateClickListener handling bubble taps.
					MessageItemView messageItemView = new MessageItemView(castSelf(), data);
					ChatPrivateClickListener mOnItemClickListener = new ChatPrivateClickListener(this, data);
					ChatItemClickListener chatItemClickListener = new ChatItemClickListener(messageItemView, mOnItemClickListener);
					messageItemView.bubbleView.setOnClickListener(chatItemClickListener);
					messageItemView.bind(castSelf());
					if (!data.getSenderId_is_mine()) {
						// Received messages are deleted automatically 20 seconds (20000 ms) after
						// they are opened, and the sender is told to delete its copy. Our own sent
						// messages are kept.
						ChatHelper.getInstance().mainHandler.postDelayed(pendingTask, 20000);
						// Sends the contact a receipt JSON carrying the opened message's guid.
						CallManager.InstanceHolder.instance.publishToUser("{\"eventName\":\"receipt\",\"guid\":\"" + data.getGuid() + "\"}", contact.getUser_id() + "");
					}
				}
				break;
		}
	}

	/**
	 * A long press on the text opens a popup menu, and the handler consumes the event by returning
	 * true.
	 */
	public boolean onContentItemLongClick(View v, Message data, int position) {
		switch (v.getId()) {
			case R.id.chat_item_content_text:
				// Captured once, so the menu and its handler use the same ownership value.
				final boolean senderId_is_mine = data.getSenderId_is_mine();
				List<String> contents = new ArrayList<>();
				contents.add("删除");
				// Only our own messages get the second item, so position 1 can only be chosen for
				// them.
				if (senderId_is_mine) {
					contents.add("远程销毁");
				}
				ActionPopup popup = new ActionPopup(v.getContext());
				popup.attach(v);
				popup.setItems(contents);
				popup.setCancelable(true);
				popup.setOnItemSelectedListener((adapterView, view1, position1, id) -> {
					// Delete removes the stored row and the list row at the position from the long
					// press.
					if (position1 == 0) {
						data.delete();
						//本地消息
						chatAdapter.removeItem(position);
						//通知其它界面更新
						if (!senderId_is_mine) {
							EventBus.getDefault()
								.post(new EventMessage(2051, contact.getUser_id()));
						}
					} else if (position1 == 1) {
						// Asks the contact's side to withdraw the message by guid and adds our
						// user id to the JSON.
						CallManager.InstanceHolder.instance.publishToUser("{\"eventName\":\"withdrawal\",\"guid\":\"" + data.getGuid()
								+ "\",\"user_id\":" + UserSession.getCurrentUser().getId() + "}", contact.getUser_id() + "");

						// The row turns into a local type 27 notice, which onDestroy then deletes
						// from storage.
						data.setType(27);
						data.setTitle("你销毁了一条密信消息");
						data.setContent("你销毁了一条密信消息");
						//本地消息
						chatAdapter.notifyItemChanged(position);

					}
					popup.dismiss();
				});
				popup.show();
				return true;
		}
		return false;
	}


}
