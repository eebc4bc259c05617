package com.talravia.jtchat.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinex.filepicker.FilePickerActivity;
import com.bravinex.filepicker.model.FileEntity;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.base.util.MediaUtils;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.ATInfo;
import com.talravia.jtchat.bean.ChatAddInfo;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.FileMsgBody;
import com.talravia.jtchat.bean.GroupInfo;
import com.talravia.jtchat.bean.LocationInfo;
import com.talravia.jtchat.bean.Message;
import com.talravia.jtchat.service.MsgServer;
import com.talravia.jtchat.voip.CallSingleActivity;
import com.talravia.jtchat.widget.RecordButton;
import com.talravia.jtchat.widget.StateButton;
import com.talravia.jtchat.widget.browse.ChatImagePreviewActivity;
import com.talravia.webrtc.SkyEngineKit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import app.callback.AtMemberClickListener;
import app.callback.ChatTouchListener;
import app.callback.FileProgressListener;
import app.callback.FriendDetailCallback;
import app.callback.GroupInfoCallback;
import app.callback.LocationPermissionListener;
import app.callback.LocationResultListener;
import app.callback.MessageList;
import app.callback.MessageWithdrawHandler;
import app.callback.PermissionSettingsListener;
import app.callback.PrivateChatOpenListener;
import app.callback.VoicePermissionHandler;
import app.callback.WithdrawMessagesTask;
import app.callback2.ItemEventListener;
import app.callback2.ViewEventListener;
import app.chat.emoji.EmojiUtils;
import app.chat.helper.ActionSheet;
import app.chat.helper.ChatHelper;
import app.chat.helper.DownloadManager;
import app.chat.helper.KeyboardLayoutAdjuster;
import app.chat.list.ChatAddAdapter;
import app.chat.list.MessageAdapter;
import app.common.FileOpener;
import app.config.SkyEngineConfig;
import app.dialog.MessageDialog;
import app.filepicker.core.FilePickResult;
import app.popup.menu.ActionPopup;
import app.ui.ItemViewHolder;
import app.util.AppUtils;
import app.view.misc.AudioPlayer;
import common.util.ApiClient;
import inject.OnClick;
import inject.ViewInject;
import okhttp3.FormBody;

/**
 * The chat with one friend (chatType 2) or one group (chatType 3), opened with the friend's or
 * group's id ("userId") or its stored row ("Contact" / "GroupInfo"), and "chatType". It pages
 * through the stored history, sends text, emoji, voice, pictures, videos, files and locations
 * through MsgServer, starts calls, secret messages and private talks, destroys messages, and takes
 * new, destroyed and cleared messages as they arrive.
 */
public class ChatActivity extends BaseActivity implements ViewEventListener {

    /** The friend or group of the open chat; 0 when none is open. */
    public static long currentUserId;

    public static final int PICK_IMAGE = 4444;
    public static final int REQUEST_FILE = 2222;
    public static final int PAGE_SIZE = 20;

    @ViewInject(R.id.rv_chat_list)
    public RecyclerView mRvChat;

    @ViewInject(R.id.swipe_chat)
    public SmartRefreshLayout mSwipeRefresh;

    @ViewInject(R.id.et_content)
    public EditText mEtContent;

    @ViewInject(R.id.btn_send)
    public StateButton mBtnSend;

    @ViewInject(R.id.btnAudio)
    public RecordButton mBtnAudio;

    @ViewInject(R.id.rlEmotion)
    public LinearLayout mLlEmotion;

    @ViewInject(R.id.llContent)
    public LinearLayout mLlContent;

    @ViewInject(R.id.bottom_layout)
    public RelativeLayout mRlBottomLayout;

    @ViewInject(R.id.llAdd)
    public LinearLayout mLlAdd;

    @ViewInject(R.id.ivAudio)
    public ImageView mIvAudio;

    @ViewInject(R.id.ivEmo)
    public ImageView mIvEmo;

    @ViewInject(R.id.ivAdd)
    public ImageView mIvAdd;

    @ViewInject(R.id.fl_private)
    public LinearLayout flPrivate;

    @ViewInject(R.id.tv_private)
    public TextView tvPrivate;

    /** The bar of the multi-select mode. */
    @ViewInject(R.id.ll_select)
    public LinearLayout selectBar;

    public MessageAdapter messageAdapter;
    public LinearLayoutManager layoutManager;
    public ActionSheet inputPanel;
    public ChatAddAdapter addMenuAdapter;
    public int chatType = 2;
    /** The friend (chatType 2). */
    public Contact contact;
    /** The group (chatType 3). */
    public GroupInfo groupInfo;
    public ImageView playingAudioView;
    /** The next page of stored history to load. */
    public int page = 1;

    /** New, destroyed and cleared messages, and a friend or group that went away. */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "RECEIVER_NEW_MESSAGE":
                case "RECEIVER_WITHDRAW_MESSAGE":
                    Message message = (Message) intent.getSerializableExtra("MSG");
                    long target = message.getMessage_type() == 3 ? message.getGroup_id() : message.getFrom_user_id();
                    if (message.getMessage_type() == chatType && target == currentUserId) {
                        receiveMessage(message);
                    }
                    break;
                case "RECEIVER_CLEAR_MESSAGE":
                    if (intent.getLongExtra("userId", 0) == currentUserId) {
                        messageAdapter.clearItems();
                    }
                    break;
                case "RECEIVER_DEL_FRUEBD":
                    if (intent.getLongExtra("userId", 0) == currentUserId) {
                        finish();
                    }
                    break;
            }
        }
    };

    /** Holds the screen for the private-talk invitation dialog. */
    public static class ChatOwner {
        public final ChatActivity activity;

        public ChatOwner(ChatActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Camera and microphone for a call: with both granted the call starts; when they are refused
     * for good, a dialog offers the permission settings.
     */
    public static class PermissionListener implements OnPermission {
        public final ChatActivity chatActivity;
        public final boolean audioOnly;

        public PermissionListener(ChatActivity chatActivity, boolean audioOnly) {
            this.chatActivity = chatActivity;
            this.audioOnly = audioOnly;
        }

        @Override
        public void hasPermission(List<String> granted, boolean all) {
            if (all) {
                chatActivity.startCall(audioOnly);
            }
        }

        @Override
        public void noPermission(List<String> denied, boolean quick) {
            if (!quick) {
                chatActivity.showToastMessage("没有相机或麦克风权限，无法通话");
                return;
            }
            MessageDialog dialog = new MessageDialog(chatActivity.castSelf());
            dialog.setText(R.id.tv_title, "提示");
            dialog.setText(R.id.tv_content, "相机或麦克风权限已被禁止，无法通话，是否打开？");
            dialog.setText(R.id.bt_sure, "去设置");
            dialog.callback = new PermissionSettingsListener(this);
            dialog.showInActivity(chatActivity.castSelf());
        }
    }

    /** Opens the chat of a friend (chatType 2) or a group (3). */
    public static void startChat(FragmentActivity activity, long id, int chatType) {
        if (chatType == 3) {
            ChatHelper.openGroupChat(activity, id);
        } else {
            ChatHelper.openChat(activity, id);
        }
    }

    public static void start2(FragmentActivity activity, long id, int chatType) {
        startChat(activity, id, chatType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_room;
    }

    @Override
    public void initView() {
        new KeyboardLayoutAdjuster(this);
        EventBus.getDefault().register(this);
        EmojiUtils.loadEmojis(this);
        chatType = getIntent().getIntExtra("chatType", 2);
        contact = (Contact) getIntent().getSerializableExtra("Contact");
        groupInfo = (GroupInfo) getIntent().getSerializableExtra("GroupInfo");
        long id = getIntent().getLongExtra("userId", 0);
        if (contact != null) {
            id = contact.getUser_id();
        } else if (groupInfo != null) {
            // A group fresh from the server carries its id in id; a stored one in group_id.
            id = groupInfo.getGroup_id() != 0 ? groupInfo.getGroup_id() : groupInfo.getId();
            groupInfo.setGroup_id(id);
        }
        currentUserId = id;
        ChatHelper helper = ChatHelper.getInstance();
        helper.chatActivity = this;
        helper.currentTarget = id;
        helper.currentMessageType = chatType;
        // Until the stored or fetched row is there, a bare one keeps the screen usable.
        if (chatType == 3 && groupInfo == null) {
            groupInfo = new GroupInfo();
            groupInfo.setGroup_id(id);
        } else if (chatType != 3 && contact == null) {
            contact = new Contact();
            contact.setUser_id(id);
        }

        DownloadManager.getInstance().setProgressListener(new FileProgressListener(this));
        inputPanel = ActionSheet.create(this);
        inputPanel.inputLayout = mLlContent;
        inputPanel.sendButton = mBtnSend;
        inputPanel.bindEditText(mEtContent);
        inputPanel.setAtListener(new AtMemberClickListener(this));
        inputPanel.panelContainer = mRlBottomLayout;
        inputPanel.emojiLayout = mLlEmotion;
        inputPanel.extraLayout = mLlAdd;
        inputPanel.bindExtraButton(mIvAdd);
        inputPanel.bindEmojiToggle(mIvEmo);
        inputPanel.pressToTalkButton = mBtnAudio;
        inputPanel.bindVoiceSwitch(mIvAudio);
        inputPanel.initEmojiPanel();

        // The list scrolls to the newest message when the keyboard or a panel makes it shorter.
        mRvChat.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (bottom < oldBottom) {
                mRvChat.post(() -> {
                    if (messageAdapter.getDataCount() > 0) {
                        layoutManager.scrollToPositionWithOffset(messageAdapter.getDataCount() - 1, 0);
                    }
                });
            }
        });
        mRvChat.setOnTouchListener(new ChatTouchListener(this));
        // Voice input needs the microphone: asked for when the voice button is tapped.
        mIvAudio.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && !XXPermissions.isHasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                XXPermissions.with(this).permission(Manifest.permission.RECORD_AUDIO).request(new VoicePermissionHandler(this));
            }
            return false;
        });
        // A recording is sent only when its file is there.
        mBtnAudio.setOnFinishedRecordListener((audioPath, audioTime) -> {
            if (AppUtils.fileExists(audioPath)) {
                Message message = createMessage(2);
                FileMsgBody f = new FileMsgBody();
                f.setPath(audioPath);
                f.setDuration(audioTime);
                message.setContent(f.toString());
                sendMessage(message);
            }
        });
        mRight.setImageResource(R.mipmap.ic_more);
        mRight.setVisibility(View.VISIBLE);
        mRight.setOnClickListener(v -> {
            if (chatType == 3) {
                startActivity(new Intent(this, GroupDetailActivity.class).putExtra("userId", currentUserId));
            } else if (currentUserId != UserSession.getCurrentUser().getId()) {
                FriendDetailActivity.launchById(this, currentUserId);
            }
        });
        flPrivate.setOnClickListener(v -> ChatPrivateActivity.start(this, contact, (resultCode, data) -> refreshPrivateTip()));
        findViewById(R.id.tv_select_withdraw).setOnClickListener(v -> withdrawSelected());
        findViewById(R.id.tv_select_del).setOnClickListener(v -> deleteSelected());

        IntentFilter filter = new IntentFilter();
        filter.addAction("RECEIVER_NEW_MESSAGE");
        filter.addAction("RECEIVER_WITHDRAW_MESSAGE");
        filter.addAction("RECEIVER_CLEAR_MESSAGE");
        filter.addAction("RECEIVER_DEL_FRUEBD");
        MyApplication.appHelper.registerReceiver(receiver, filter);
    }

    @Override
    public void initData() {
        layoutManager = new LinearLayoutManager(this);
        mRvChat.setLayoutManager(layoutManager);
        messageAdapter = new MessageAdapter();
        mRvChat.setAdapter(messageAdapter);
        // Short chats stay at the top; once the list overflows it sticks to the newest message.
        mRvChat.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean isScroll = mRvChat.computeVerticalScrollRange() > mRvChat.computeVerticalScrollExtent();
                if (isScroll != layoutManager.getStackFromEnd()) {
                    layoutManager.setStackFromEnd(isScroll);
                }
            }
        });
        mSwipeRefresh.setEnableLoadMore(false);
        mSwipeRefresh.setOnRefreshListener(refreshLayout -> loadMessages());

        ArrayList<ChatAddInfo> addItems = new ArrayList<>();
        addItems.add(new ChatAddInfo(ChatAddInfo.Type.PIC, "相册", R.drawable.selector_ctype_image));
        addItems.add(new ChatAddInfo(ChatAddInfo.Type.FILE, "文件", R.drawable.selector_ctype_file));
        addItems.add(new ChatAddInfo(ChatAddInfo.Type.LOCATION, "位置", R.drawable.selector_ctype_location));
        if (chatType == 2 && currentUserId != UserSession.getCurrentUser().getId()) {
            addItems.add(new ChatAddInfo(ChatAddInfo.Type.VOICE_CALL, "语音通话", R.mipmap.ic_audio));
            addItems.add(new ChatAddInfo(ChatAddInfo.Type.VIDEO_CALL, "视频通话", R.mipmap.ic_camera));
            addItems.add(new ChatAddInfo(ChatAddInfo.Type.PRIVATE_TALK, "私密会话", R.mipmap.ic_chat_private_tip));
        }
        addMenuAdapter = new ChatAddAdapter();
        addMenuAdapter.setData(addItems);
        addMenuAdapter.eventListener = new ItemEventListener() {
            @Override
            public void onItemClick(Object model, RecyclerView.ViewHolder holder, int position) {
                onAddItemClick((ChatAddInfo) model);
            }

            @Override
            public boolean onItemLongClick(Object model, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        };
        ((RecyclerView) mLlAdd.findViewById(R.id.recycler)).setAdapter(addMenuAdapter);

        messageAdapter.addViewListener(R.id.chat_item_fail, this);
        messageAdapter.addViewListener(R.id.bivPic, this);
        messageAdapter.addViewListener(R.id.ivPlay, this);
        messageAdapter.addViewListener(R.id.chat_item_header, this);
        messageAdapter.addViewListener(R.id.chat_item_content_text, this);
        messageAdapter.addViewListener(R.id.rlAudio, this);
        messageAdapter.addViewListener(R.id.rc_message, this);
        // In the multi-select mode a tap on a row picks or drops it.
        messageAdapter.eventListener = new ItemEventListener() {
            @Override
            public void onItemClick(Object model, RecyclerView.ViewHolder holder, int position) {
                if (messageAdapter.selectMode && !messageAdapter.selectedMessages.remove(model)) {
                    messageAdapter.selectedMessages.add((Message) model);
                }
                messageAdapter.notifyItemChanged(position);
            }

            @Override
            public boolean onItemLongClick(Object model, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        };

        loadChatTargetOf(this);
        // The stored row is shown at once and replaced by the server's when that comes.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("id", String.valueOf(currentUserId));
        if (chatType == 3) {
            ApiClient.post("/GroupApi/GetGroupInfo", params, new GroupInfoCallback(this));
        } else if (currentUserId != UserSession.getCurrentUser().getId()) {
            ApiClient.get("/FriendApi/GetFriendIndex", params, new FriendDetailCallback(this).callback);
        }
        loadMessages();
        // Opening the chat reads its messages and brings back the unsent draft.
        Conversation conversation = findConversation();
        if (conversation != null) {
            if (!conversation.getTempSaveMsgIsEmpty()) {
                mEtContent.setText(conversation.getTempSaveMsg());
            }
            if (conversation.getUnread() > 0) {
                conversation.setUnread(0);
                conversation.save();
                EventBus.getDefault().post(new EventMessage(1282, conversation));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        currentUserId = groupOrFriendId();
        ChatHelper helper = ChatHelper.getInstance();
        helper.chatActivity = this;
        helper.currentTarget = currentUserId;
        helper.currentMessageType = chatType;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        MyApplication.appHelper.unregisterReceiver(receiver);
        AudioPlayer.stop();
        ChatHelper helper = ChatHelper.getInstance();
        // What is left in the input stays as the chat's draft.
        long target = groupOrFriendId();
        helper.saveTempMessage(target, chatType, mEtContent.getText().toString());
        Conversation conversation = LitePal.where("target = ? and message_type = ?", String.valueOf(target), String.valueOf(chatType)).findFirst(Conversation.class);
        if (conversation != null) {
            EventBus.getDefault().post(new EventMessage(1281, conversation));
        }
        if (helper.chatActivity == this) {
            helper.chatActivity = null;
            helper.currentTarget = 0;
            helper.currentMessageType = 0;
            currentUserId = 0;
            DownloadManager.getInstance().progressListener = null;
        }
    }

    /** The id of this screen's friend or group, whichever chat is open now. */
    public final long groupOrFriendId() {
        return chatType == 3 ? groupInfo.getGroup_id() : contact.getUser_id();
    }

    /**
     * 2050 the friend or group changed, 2049 messages came in a burst (reload), 2051 a secret
     * message of this friend came or went.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        if (event.getCode() == 2050) {
            loadChatTargetOf(this);
        } else if (event.getCode() == 2049) {
            page = 1;
            messageAdapter.clearItems();
            mSwipeRefresh.setEnableRefresh(true);
            loadMessages();
        } else if (event.getCode() == 2051 && event.getData() instanceof Long) {
            refreshPrivateTip();
        }
    }

    /** Shows the friend's or group's stored row: title, read-after-burn setting, secret messages. */
    public static void loadChatTargetOf(ChatActivity activity) {
        if (activity.chatType == 3) {
            GroupInfo group = LitePal.where("group_id = ?", String.valueOf(activity.groupOrFriendId())).findFirst(GroupInfo.class);
            if (group != null) {
                activity.groupInfo = group;
            }
            activity.mTitle.setText(TextUtils.isEmpty(activity.groupInfo.getName()) ? "群聊" : activity.groupInfo.getName());
        } else {
            Contact stored = LitePal.where("user_id = ?", String.valueOf(activity.groupOrFriendId())).findFirst(Contact.class);
            if (stored != null) {
                activity.contact = stored;
            }
            Contact c = activity.contact;
            activity.mTitle.setText(TextUtils.isEmpty(c.getFriend_nick()) ? c.getUser_name() : c.getFriend_nick());
            activity.messageAdapter.contact = c;
            activity.refreshPrivateTip();
        }
    }

    /** The bar to the secret messages: shown in a friend's chat, with the count of unread ones. */
    public final void refreshPrivateTip() {
        if (chatType == 3 || !contact.isIs_friend() || contact.getUser_id() == UserSession.getCurrentUser().getId()) {
            flPrivate.setVisibility(View.GONE);
            return;
        }
        int count = ChatHelper.countPrivateMessages(contact.getUser_id());
        tvPrivate.setText(count > 0 ? "你有" + count + "条未读密信，点击查看" : "密信");
        flPrivate.setVisibility(View.VISIBLE);
    }

    /** The next page of stored history, put above what is shown. */
    public final void loadMessages() {
        String where = chatType == 3 ? "group_id = ? and message_type = 3" : "from_user_id = ? and message_type = 2 and is_private = 0";
        List<Message> messages = LitePal.where(where, String.valueOf(currentUserId)).order("time desc")
                .limit(PAGE_SIZE).offset((page - 1) * PAGE_SIZE).find(Message.class);
        mSwipeRefresh.finishRefresh();
        if (messages.size() < PAGE_SIZE) {
            mSwipeRefresh.setEnableRefresh(false);
        }
        if (messages.isEmpty()) {
            return;
        }
        // Rows stored since the first page shift the offset, so rows already shown are left out.
        messages.removeIf(m -> messageAdapter.items.stream().anyMatch(s -> m.getGuid().equals(s.getGuid())));
        Collections.reverse(messages);
        messageAdapter.insertItems(0, messages);
        layoutManager.scrollToPositionWithOffset(page == 1 ? messageAdapter.getDataCount() - 1 : messages.size() - 1, 0);
        page++;
    }

    public final Conversation findConversation() {
        return LitePal.where("target = ? and message_type = ?", String.valueOf(currentUserId), String.valueOf(chatType)).findFirst(Conversation.class);
    }

    /** A message of this chat that arrived, or one that changed (destroyed, synced). */
    public final void receiveMessage(Message message) {
        for (int i = messageAdapter.getDataCount() - 1; i > -1; i--) {
            if (messageAdapter.getItem(i).getGuid().equals(message.getGuid())) {
                messageAdapter.setItem(i, message);
                return;
            }
        }
        addMessageToList(message);
        layoutManager.scrollToPositionWithOffset(messageAdapter.getDataCount() - 1, 0);
    }

    @OnClick({R.id.btn_send})
    public void onViewClicked(View view) {
        String input = mEtContent.getText().toString();
        if (input.trim().isEmpty()) {
            return;
        }
        Message message = createMessage(0);
        message.setContent(input);
        message.setTitle(input);
        // The members mentioned in a group go with the message.
        if (chatType == 3 && !inputPanel.atUsers.isEmpty()) {
            message.setExtend(inputPanel.buildAtIdsJson());
            inputPanel.atUsers.clear();
        }
        sendMessage(message);
        mEtContent.setText("");
    }

    public final void onAddItemClick(ChatAddInfo info) {
        switch (info.getType()) {
            case PIC:
                ApiClient.openPicker(this, 9, PICK_IMAGE, true, chatType == 2 && contact.getIsfilemsgforward() == 1);
                break;
            case FILE:
                FilePickerActivity.start(this, 9, UserSession.getCurrentUser().getId(), REQUEST_FILE, chatType == 2, chatType == 2 && contact.getIsfilemsgforward() == 1);
                break;
            case LOCATION:
                pickLocation(this);
                break;
            case VOICE_CALL:
            case VIDEO_CALL:
                boolean audioOnly = info.getType() == ChatAddInfo.Type.VOICE_CALL;
                XXPermissions.with(this).permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                        .request(new PermissionListener(this, audioOnly));
                break;
            case PRIVATE_TALK:
                MessageDialog dialog = new MessageDialog(this);
                dialog.setText(R.id.tv_title, "提示");
                dialog.setText(R.id.tv_content, "是否邀请" + contact.getUser_name() + "进行私密会话？");
                dialog.callback = new PrivateChatOpenListener(new ChatOwner(this));
                dialog.showInActivity(castSelf());
                break;
            default:
                break;
        }
    }

    /** A voice or video call with the friend. */
    public final void startCall(boolean audioOnly) {
        if (!contact.isIs_friend()) {
            showToastMessage("已不是好友,无法通话！");
            return;
        }
        SkyEngineKit.init(new SkyEngineConfig());
        CallSingleActivity.start(this, contact.getUser_id_str(), true, audioOnly);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_FILE) {
            // The picked files come in the picker's shared holder: pictures, mp4 videos, the rest
            // as files.
            for (FileEntity entity : FilePickResult.Config.result.selectedFiles) {
                String filePath = entity.getPath();
                if (PictureMimeType.isSuffixOfImage(filePath)) {
                    sendImageMessage(filePath);
                } else if ("video/mp4".equals(MediaUtils.getMimeType(filePath))) {
                    sendVideoMessage(filePath);
                } else {
                    Message message = createMessage(3);
                    FileMsgBody f = new FileMsgBody();
                    f.setPath(filePath);
                    f.setFile_name(ApiClient.getFileName(filePath));
                    f.setFile_size(ApiClient.getFileSize(filePath));
                    message.setContent(f.toString());
                    sendMessage(message);
                }
            }
        } else if (requestCode == PICK_IMAGE) {
            for (LocalMedia media : PictureSelector.obtainMultipleResult(data)) {
                String filePath = TextUtils.isEmpty(media.getRealPath()) ? media.getPath() : media.getRealPath();
                if ("video/mp4".equals(MediaUtils.getMimeType(filePath))) {
                    sendVideoMessage(filePath);
                } else {
                    sendImageMessage(filePath);
                }
            }
        }
    }

    public final void sendImageMessage(String file) {
        Message message = createMessage(1);
        FileMsgBody f = new FileMsgBody();
        f.setFile_url(file);
        f.setPath(file);
        message.setContent(f.toString());
        sendMessage(message);
    }

    public final void sendVideoMessage(String file) {
        // At most 100 MiB.
        if (new File(file).length() > 1024 * 1024 * 100) {
            Toast.makeText(this, "文件不能超过100M!", Toast.LENGTH_SHORT).show();
            return;
        }
        Message message = createMessage(4);
        FileMsgBody f = new FileMsgBody();
        f.setPath(file);
        f.setFile_url(file);
        message.setContent(f.toString());
        sendMessage(message);
    }

    public static void pickLocation(ChatActivity activity) {
        if (XXPermissions.isHasPermission(activity.castSelf(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            MapActivity.startPickLocation(activity, new LocationResultListener(activity));
        } else {
            XXPermissions.with(activity.castSelf())
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .request(new LocationPermissionListener(activity));
        }
    }

    public static void sendLocationMessage(ChatActivity activity, String file, LocationInfo location) {
        Message message = activity.createMessage(7);
        FileMsgBody f = new FileMsgBody();
        f.setPath(file);
        f.setFile_url(file);
        f.setFile_name(ApiClient.getFileName(file));
        f.setFile_size(ApiClient.getFileSize(file));
        f.setExtra(location.toString());
        message.setContent(new Gson().toJson(f));
        activity.sendMessage(message);
    }

    /**
     * A new message of this chat: text 0, image 1, voice 2, file 3, video 4, location 7. In a
     * friend's chat from_user_* name the friend, so the conversation and the history key on him;
     * in a group they name me and the group fields the group.
     */
    public final Message createMessage(int type) {
        Message message = new Message();
        message.setGuid(UUID.randomUUID() + "");
        message.setSenderId(UserSession.getCurrentUser().getId());
        message.setTargetId(currentUserId);
        message.setTime(System.currentTimeMillis());
        message.setSentTime(System.currentTimeMillis());
        message.setType(type);
        message.setMessage_type(chatType);
        if (chatType == 3) {
            message.setSentStatus(groupInfo.isIs_join() ? 1 : 2);
            message.setGroup_id(currentUserId);
            message.setGroup_name(groupInfo.getName());
            message.setGroup_avatar(groupInfo.getAvatar());
            message.setFrom_user_id(UserSession.getCurrentUser().getId());
            message.setFrom_user_avatar(UserSession.getCurrentUser().getAvatar());
            message.setFrom_user_name(TextUtils.isEmpty(groupInfo.getUser_nick_name()) ? UserSession.getCurrentUser().getShowName() : groupInfo.getUser_nick_name());
        } else {
            message.setSentStatus(contact.isIs_friend() ? 1 : 2);
            message.setFrom_user_id(contact.getUser_id());
            message.setFrom_user_avatar(contact.getUser_avatar());
            message.setFrom_user_name(contact.getUser_name());
            // With read-after-burn on for this friend, both copies go 20 s after reading.
            message.setIsreaddel(contact.getIsreaddel());
            message.setReadDelLocal(contact.getIsreaddel());
        }
        switch (type) {
            case 1:
                message.setTitle("[图片]");
                break;
            case 2:
                message.setTitle("[语音]");
                break;
            case 3:
                message.setTitle("[文件]");
                break;
            case 4:
                message.setTitle("[视频]");
                break;
            case 7:
                message.setTitle("[位置]");
                break;
        }
        return message;
    }

    /**
     * Shows the message at once and hands it to MsgServer; a friend who is gone, or a group left,
     * fails it at once.
     */
    public final void sendMessage(final Message message) {
        addMessageToList(message);
        layoutManager.scrollToPositionWithOffset(messageAdapter.getDataCount() - 1, 0);
        final int position = messageAdapter.getDataCount() - 1;
        ChatHelper.getInstance().executor.submit(() -> {
            boolean allowed = chatType == 3 ? groupInfo.isIs_join() : contact.isIs_friend();
            if (!allowed) {
                message.setSentStatus(2);
                runOnUiThread(() -> {
                    showToastMessage(chatType == 3 ? "已被移除,发送失败！" : "已不是好友,发送失败！");
                    messageAdapter.notifyItemChanged(position);
                });
                return;
            }
            message.setSentStatus(1);
            if (message.getTypeIsFile()) {
                DownloadManager.getInstance().trackProgress(message);
            }
            Intent intent = new Intent(ChatActivity.this, MsgServer.class);
            intent.putExtra("MSG", message);
            intent.putExtra("POSTION", position);
            startService(intent);
        });
    }

    public final void addMessageToList(Message message) {
        messageAdapter.insertItems(messageAdapter.getDataCount(), new MessageList(this, message));
    }

    /** MsgServer's answer for a sent message: the row with the old guid takes the new copy. */
    public void updateMessage(String oldGuid, Message message) {
        for (int i = messageAdapter.getDataCount() - 1; i > -1; i--) {
            String guid = messageAdapter.getItem(i).getGuid();
            if (oldGuid.equals(guid) || message.getGuid().equals(guid)) {
                messageAdapter.setItem(i, message);
                return;
            }
        }
    }

    /**
     * A sent read-after-burn message whose local copy was destroyed: its row goes, and the
     * conversation shows the message before it (or goes when none is left).
     */
    public void removeLocalMessage(String oldGuid, Message message) {
        for (int i = messageAdapter.getDataCount() - 1; i > -1; i--) {
            String guid = messageAdapter.getItem(i).getGuid();
            if (oldGuid.equals(guid) || message.getGuid().equals(guid)) {
                boolean last = i == messageAdapter.getDataCount() - 1;
                messageAdapter.removeItem(i);
                if (last && messageAdapter.getDataCount() == 0) {
                    ChatHelper.getInstance().deleteConversationWithMessages(currentUserId, chatType);
                } else if (last) {
                    ChatHelper.getInstance().updateConversation(messageAdapter.getItem(messageAdapter.getDataCount() - 1));
                }
                return;
            }
        }
    }

    @Override
    public void onViewClick(View child, Object model, RecyclerView.ViewHolder holder, int position) {
        if (messageAdapter.selectMode) {
            messageAdapter.eventListener.onItemClick((Message) model, (ItemViewHolder) holder, position);
            return;
        }
        onMessageClick(child, (Message) model, (ItemViewHolder) holder, position);
    }

    @Override
    public boolean onViewLongClick(View child, Object model, RecyclerView.ViewHolder holder, int position) {
        if (messageAdapter.selectMode) {
            return true;
        }
        Message message = (Message) model;
        if (child.getId() == R.id.chat_item_header) {
            // In a group a long press on someone's head mentions him.
            if (chatType == 3 && !message.getSenderId_is_mine()) {
                mEtContent.getText().replace(mEtContent.getSelectionStart(), mEtContent.getSelectionEnd(), "@" + message.getFrom_user_name() + " ");
                inputPanel.addAtUser(new ATInfo(message));
                inputPanel.showKeyboard();
            }
            return true;
        }
        showMessageMenu(child, message, position);
        return true;
    }

    /** Long press on a message: delete it here, destroy an own one on both sides, or pick several. */
    public final void showMessageMenu(View view, final Message message, final int position) {
        final List<String> items = new ArrayList<>();
        items.add("删除");
        if (message.getSenderId_is_mine() && message.getType() != 27 && message.getSentStatus() == 3) {
            items.add("销毁");
        }
        items.add("多选");
        final ActionPopup popup = new ActionPopup(view.getContext());
        popup.attach(view);
        popup.setItems(items);
        popup.setCancelable(true);
        popup.setOnItemSelectedListener((adapterView, itemView, index, id) -> {
            popup.dismiss();
            switch (items.get(index)) {
                case "删除":
                    message.delete();
                    messageAdapter.removeItem(position);
                    break;
                case "销毁":
                    withdrawMessage(message, position);
                    break;
                case "多选":
                    messageAdapter.setSelectMode(true);
                    messageAdapter.selectedMessages.add(message);
                    messageAdapter.notifyDataSetChanged();
                    selectBar.setVisibility(View.VISIBLE);
                    break;
            }
        });
        popup.show();
    }

    /**
     * Destroys one own message on both sides: in a friend's chat the server confirms and the friend
     * is told over MQTT; in a group the server tells the members.
     */
    public final void withdrawMessage(Message message, int position) {
        if (chatType == 2) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("eventName", "__withdrawal");
            params.add("data", "{\"user_id\":" + UserSession.getCurrentUser().getId()
                    + ",\"group_id\":" + currentUserId + ",\"guid\":\"" + message.getGuid() + "\"}");
            ApiClient.post("http://chat.example:9013/ChatApi/ChatCall", params.build(), new MessageWithdrawHandler(this, position));
        } else {
            messageAdapter.selectedMessages.clear();
            messageAdapter.selectedMessages.add(message);
            showLoadingDialog();
            ChatHelper.getInstance().executor.submit(new WithdrawMessagesTask(this));
        }
    }

    /** The select bar's "销毁": the picked messages of mine are destroyed on both sides. */
    public final void withdrawSelected() {
        messageAdapter.selectedMessages.removeIf(message -> !message.getSenderId_is_mine());
        if (messageAdapter.selectedMessages.isEmpty()) {
            showToastMessage("只能销毁自己发送的消息");
            return;
        }
        showLoadingDialog();
        ChatHelper.getInstance().executor.submit(new WithdrawMessagesTask(this));
    }

    /** The select bar's "删除": the picked messages go from this device. */
    public final void deleteSelected() {
        for (Message message : messageAdapter.selectedMessages) {
            message.delete();
            messageAdapter.items.remove(message);
        }
        messageAdapter.setSelectMode(false);
        selectBar.setVisibility(View.GONE);
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (messageAdapter.selectMode) {
            messageAdapter.setSelectMode(false);
            selectBar.setVisibility(View.GONE);
            messageAdapter.notifyDataSetChanged();
            return;
        }
        super.onBackPressed();
    }

    public void openFile(String filePath) {
        if (!AppUtils.fileExists(filePath)) {
            showToastMessage("文件已过期！");
            return;
        }
        FileOpener.open(this, filePath, chatType == 2 ? contact.getNoscreenshots() : 0);
    }

    /**
     * A tap on a part of a message row: pictures, videos and files open once fully downloaded,
     * voice plays, a location shows on the map, a call bubble calls back, a failed message is sent
     * again and a head opens that user.
     */
    public void onMessageClick(View view, Message message, ItemViewHolder holder, int position) {
        File file = new File(ChatHelper.getMessageFilePath(message));
        FileMsgBody f = message.getFileMsgBody();
        switch (view.getId()) {
            case R.id.bivPic:
                if (message.getType() == 4) {
                    openDownloaded(file, f, position, "视频");
                    return;
                }
                if (!file.exists() && TextUtils.isEmpty(f.getFile_url_or_path())) {
                    showToastMessage("图片加载中，请稍等");
                    messageAdapter.notifyItemChanged(position);
                    return;
                }
                List<Message> images = new ArrayList<>();
                for (Object item : messageAdapter.items) {
                    Message m = (Message) item;
                    if (m.getType() == 1 && (new File(ChatHelper.getMessageFilePath(m)).exists() || !TextUtils.isEmpty(m.getFileMsgBody().getFile_url_or_path()))) {
                        images.add(m);
                    }
                }
                ChatImagePreviewActivity.start(castSelf(), images, message.getGuid(), chatType != 2 || contact.getNoscreenshots() == 0);
                break;
            case R.id.ivPlay:
                openDownloaded(file, f, position, "视频");
                break;
            case R.id.rc_message:
                openDownloaded(file, f, position, "文件");
                break;
            case R.id.rlAudio:
                if (!file.exists() || (f.getFile_size() > 0 && file.length() < f.getFile_size())) {
                    showToastMessage("语音加载中，请稍等");
                    messageAdapter.notifyItemChanged(position);
                    return;
                }
                final boolean fromSelf = message.getSenderId_is_mine();
                stopAudioAnimation();
                playingAudioView = holder.findView(R.id.ivAudio);
                playingAudioView.setBackgroundResource(fromSelf ? R.drawable.chat_audio_animation_right_list : R.drawable.chat_audio_animation_left_list);
                ((AnimationDrawable) playingAudioView.getBackground()).start();
                AudioPlayer.play(this, file.getPath(), mp -> stopAudioAnimation());
                break;
            case R.id.chat_item_content_text:
                if (message.getType() == 8 || message.getType() == 9) {
                    XXPermissions.with(this).permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                            .request(new PermissionListener(this, message.getType() == 8));
                } else if (message.getType() == 7) {
                    MapActivity.startLocationView(castSelf(), f.getExtraLocationInfo());
                }
                break;
            case R.id.chat_item_fail:
                boolean allowed = chatType == 3 ? groupInfo.isIs_join() : contact.isIs_friend();
                if (!allowed) {
                    showToastMessage(chatType == 3 ? "已被移除,发送失败！" : "已不是好友,发送失败！");
                    return;
                }
                // The failed copy is sent again from its row.
                message.setSentStatus(1);
                messageAdapter.notifyItemChanged(position);
                message.delete();
                Intent intent = new Intent(this, MsgServer.class);
                intent.putExtra("MSG", message);
                intent.putExtra("POSTION", position);
                startService(intent);
                break;
            case R.id.chat_item_header:
                if (message.getSenderId_is_mine()) {
                    UserDetailActivity.startMine(castSelf());
                } else {
                    // In a friend's chat from_user_id is the friend; in a group, the sender.
                    FriendDetailActivity.launchById(this, message.getFrom_user_id());
                }
                break;
        }
    }

    /** Opens a video or file once it is on the device in full. */
    public final void openDownloaded(File file, FileMsgBody f, int position, String what) {
        if (!file.exists()) {
            showToastMessage(what + "加载中，请稍等");
            messageAdapter.notifyItemChanged(position);
            return;
        }
        if (f.getFile_size() > 0 && file.length() < f.getFile_size()) {
            showToastMessage("文件下载中，请稍等");
            return;
        }
        openFile(file.getPath());
    }

    /** Stops the voice being played and puts its row back to the still picture. */
    public final void stopAudioAnimation() {
        if (playingAudioView != null) {
            Object drawable = playingAudioView.getBackground();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
                ((AnimationDrawable) drawable).selectDrawable(((AnimationDrawable) drawable).getNumberOfFrames() - 1);
            }
        }
        AudioPlayer.stop();
        playingAudioView = null;
    }
}
