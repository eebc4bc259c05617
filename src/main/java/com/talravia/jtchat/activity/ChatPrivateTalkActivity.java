/*
 * Runs a one-to-one private talk with a single contact. It first agrees on the talk through
 * ChatHelper.requestPrivateTalk, and then lets the user send text, voice, image, video, file and
 * location messages and open the ones received. Each outgoing message is built by createMessage,
 * appended by addMessageToList, and handed to MsgServer from ChatHelper's executor in sendMessage.
 * EventBus events on the main thread carry message updates and the invite, accept, refuse and
 * leave signals; these move callState and drive the dialogs. onDestroy undoes the registrations
 * made in initView, clears the private directory and deletes every stored message with
 * message_type 7.
 */
package com.talravia.jtchat.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.ATInfo;
import com.talravia.jtchat.bean.ChatAddInfo;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.FileMsgBody;
import com.talravia.jtchat.bean.LocationInfo;
import com.talravia.jtchat.bean.Message;
import com.talravia.jtchat.service.MsgServer;
import com.talravia.jtchat.voip.CallSingleActivity;
import com.talravia.jtchat.widget.RecordButton;
import com.talravia.jtchat.widget.StateButton;
import com.talravia.jtchat.widget.browse.ChatImagePreviewActivity;
import com.talravia.webrtc.SkyEngineKit;
import com.bravinex.filepicker.FilePickerActivity;
import com.bravinex.filepicker.model.FileEntity;
import com.google.gson.Gson;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import common.util.ApiClient;

import inject.ViewInject;
import inject.OnClick;

import app.callback.AtMemberListener;
import app.callback.ChatPrivateTalkPermissionCallback;
import app.callback.FileProgressHandler;
import app.callback.LocationResultListener2;
import app.callback2.DialogCallback;
import app.callback2.ItemEventListener;
import app.callback2.ViewEventListener;
import app.chat.helper.ActionSheet;
import app.chat.helper.KeyboardLayoutAdjuster;
import app.chat.helper.ChatHelper;
import app.chat.helper.DownloadManager;
import app.chat.list.ChatAddAdapter;
import app.chat.list.MessageAdapter2;
import com.talravia.jtchat.base.util.MediaUtils;
import com.talravia.jtchat.base.util.UserSession;
import app.config.SkyEngineConfig;
import app.core.chat.util.crypto.MessageCrypto;
import app.filepicker.core.FilePickResult;
import app.ui.ConfigurableDialogFragment;
import app.ui.ItemViewHolder;
import app.util.AppUtils;
import app.view.misc.AudioPlayer;
import app.dialog.MessageDialog;
import app.chat.emoji.EmojiUtils;
import app.common.FileOpener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class ChatPrivateTalkActivity extends BaseActivity implements ViewEventListener {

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
    public MessageAdapter2 messageAdapter;
    public LinearLayoutManager layoutManager;
    public Contact contact;
    public ActionSheet chatInputHelper;
    /**
     * Request codes passed to the pickers and matched in onActivityResult. PICK_IMAGE is the album
     * picker, which can also return mp4 videos that are then sent as videos.
     */
    public static final int PICK_IMAGE = 4444;
    public static final int REQUEST_FILE = 2222;
    public static final int PICK_VIDEO = 1111;
    /**
     * The value chatType holds on this screen; openFile, both pickers and the send-failure toasts
     * compare chatType against it.
     */
    public static final int CHAT_TYPE = 2;
    /**
     * The voice-bubble icon whose frame animation is running, or null when nothing plays.
     * stopAudioAnimation resets this icon and clears the field.
     */
    public ImageView playingAudioView;
    public RecyclerView addMenuRecycler;
    public ChatAddAdapter addMenuAdapter;
    /**
     * True when this side sent the invite. initView reads it from the "isCall" extra, which
     * defaults to true when absent, and initData uses it to choose the caller or callee path.
     */
    public boolean isCall;
    /** In the talk until the user confirms leaving. */
    public boolean isBusy = true;
    /**
     * The caller's waiting dialog, kept so that the accept and refuse events can change and
     * dismiss it. Only the caller path in initData assigns it.
     */
    public MessageDialog callDialog;

    @ViewInject(R.id.fl_private)
    public LinearLayout flPrivate;

    @ViewInject(R.id.tv_private)
    public TextView tvPrivate;

    /**
     * Progress of the invitation, moved by the dialogs and by EventBus events; onDestroy sends the
     * leave request only while it is ACCEPT.
     */
    private CallState callState = CallState.CALL;

    public enum CallState {
        CALL, ACCEPT, DENY, HANGUP, INVITE
    }

    public int chatType = CHAT_TYPE;

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    public void initView() {

        //防止被录屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        chatType = CHAT_TYPE;
        isCall = getIntent().getBooleanExtra("isCall", true);
        // A missing userId extra yields 0, and the contact row is then looked up by that id
        // converted to a string.
        long target_user_id = getIntent().getLongExtra("userId", 0);
        contact = LitePal.where("user_id = ?", String.valueOf(target_user_id)).findFirst(Contact.class);
        // Calling a getter on the result makes a missing contact throw NullPointerException here,
        // during setup, rather than in a later handler.
        contact.getUser_id();
        // onEvent receives these events on the main thread; the registration is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        EmojiUtils.loadEmojis(this);
        new KeyboardLayoutAdjuster(this);

        // The handler registered here is cleared in onDestroy by nulling progressListener, so only
        // one screen's handler is held at a time.
        DownloadManager.getInstance().setProgressListener(new FileProgressHandler(this));
        // The helper is handed every input view it switches between (text box, emoji panel, extra
        // menu, press-to-talk button) before initEmojiPanel runs.
        chatInputHelper = ActionSheet.create(this);
        chatInputHelper.inputLayout = mLlContent;
        chatInputHelper.sendButton = mBtnSend;
        chatInputHelper.bindEditText(mEtContent);
        chatInputHelper.setAtListener(new AtMemberListener(this));
        chatInputHelper.panelContainer = mRlBottomLayout;
        chatInputHelper.emojiLayout = mLlEmotion;
        chatInputHelper.extraLayout = mLlAdd;
        chatInputHelper.bindExtraButton(mIvAdd);
        chatInputHelper.bindEmojiToggle(mIvEmo);
        chatInputHelper.pressToTalkButton = mBtnAudio;
        chatInputHelper.bindVoiceSwitch(mIvAudio);
        chatInputHelper.initEmojiPanel();

        mRvChat.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {

            // A smaller bottom means the list got shorter, as when the keyboard or a panel opens.
            // The scroll is posted so that it runs after the new layout and keeps the last message
            // in view.
            if (bottom < oldBottom) {
                mRvChat.post(() -> {
                    if (messageAdapter.getDataCount() > 0) {
                        layoutManager.scrollToPositionWithOffset(messageAdapter.getDataCount() - 1, 0);
                    }
                });
            }
        });
        // Touching the list closes the emoji panel and the keyboard. Returning false lets the
        // RecyclerView still handle the touch, so scrolling keeps working.
        mRvChat.setOnTouchListener((v, event) -> {
            chatInputHelper.hideEmojiPanel(false);
            chatInputHelper.hideKeyboard();
            mEtContent.clearFocus();
            mIvEmo.setImageResource(R.mipmap.ic_emoji);
            return false;
        });
        // Voice is message type 2, and the recorder's path and duration go into a FileMsgBody
        // serialised into the content. Nothing is sent if the recorded file does not exist.
        mBtnAudio.setOnFinishedRecordListener((audioPath, audioTime) -> {
            if (AppUtils.fileExists(audioPath)) {
                Message mMessage = createMessage(2);
                FileMsgBody f = new FileMsgBody();
                f.setPath(audioPath);
                f.setDuration(audioTime);
                mMessage.setContent(f.toString());
                sendMessage(mMessage);

            }
        });
        flPrivate.setVisibility(View.GONE);
        mTitle.setText("");
        mRight.setImageResource(R.mipmap.ic_more);
        mRight.setVisibility(View.VISIBLE);
        // The extra-menu grid sits inside mLlAdd; initData attaches its adapter to this recycler.
        addMenuRecycler = mLlAdd.findViewById(R.id.recycler);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns another result code, so nothing is sent.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FILE:
                    // The file picker's selection is read from the shared FilePickResult.Config
                    // holder, not from the returned intent.
                    ArrayList<FileEntity> list = FilePickResult.Config.result.selectedFiles;

                    for (int i = 0; i < list.size(); i++) {
                        String filePath = list.get(i).getPath();

                        // Images are recognised by file suffix and videos by mime type. Each goes
                        // to its own sender and the loop moves on to the next file.
                        if (PictureMimeType.isSuffixOfImage(filePath)) {
                            sendImageMessage(filePath);
                            continue;
                        }
                        // Any mime type other than video/mp4 goes on to the generic file branch.
                        if ("video/mp4".equals(MediaUtils.getMimeType(filePath))) {
                            sendVideoMessage(filePath);
                            continue;
                        }
                        // Anything else becomes a type 3 file message carrying the path, a display
                        // name and the size.
                        Message mMessage = createMessage(3);
                        FileMsgBody f = new FileMsgBody();
                        f.setPath(filePath);
                        f.setFile_name(ApiClient.getFileName(filePath));
                        f.setFile_size(ApiClient.getFileSize(filePath));
                        mMessage.setContent(f.toString());
                        sendMessage(mMessage);
                    }
                    break;
                case PICK_VIDEO:
                    // Each video uses its real path when that is non-null, else the picker path.
                    // An exception on one item ends the rest of the loop and is only logged.
                    List<LocalMedia> mVideoSelectList = PictureSelector.obtainMultipleResult(data);
                    try {
                        for (LocalMedia it : mVideoSelectList) {
                            sendVideoMessage(it.getRealPath() == null ? it.getPath() : it.getRealPath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PICK_IMAGE:
                    List<LocalMedia> mImagePathList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia it : mImagePathList) {
                        // An empty real path falls back to the picker path. mp4 items chosen in
                        // the album go to sendVideoMessage; everything else is sent as an image.
                        String filePath = TextUtils.isEmpty(it.getRealPath()) ? it.getPath() : it.getRealPath();

                        if ("video/mp4".equals(MediaUtils.getMimeType(filePath))) {
                            sendVideoMessage(filePath);
                            continue;
                        }
                        sendImageMessage(filePath);
                    }
                    break;
            }
        }
    }

    /**
     * A type 6 tip is only added to the list and scrolled to. It never goes through sendMessage,
     * so MsgServer does not receive it.
     */
    public final void sendTipMessage(String s) {
        Message mMessage = createMessage(6);
        mMessage.setContent(s);
        messageAdapter.addItem(mMessage);
        layoutManager.scrollToPositionWithOffset(messageAdapter.getDataCount() - 1, 0);
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation. onDialogData closes the screen through the superclass and
        // clears isBusy; onDialogEvent does nothing, so the talk stays open.
        MessageDialog dialog = new MessageDialog(this);
        dialog.setText(R.id.tv_title, "提示");
        dialog.setText(R.id.tv_content, "是否退出私密聊天？");
        dialog.callback = new DialogCallback() {
            @Override
            public void onDialogEvent(ConfigurableDialogFragment fragment) {

            }

            @Override
            public void onDialogData(ConfigurableDialogFragment fragment, Object messageId) {
                ChatPrivateTalkActivity.super.onBackPressed();
                isBusy = false;
            }
        };
        dialog.showInActivity(castSelf());

    }

    /**
     * A missing file shows a toast instead of opening.
     */
    public void openFile(String filePath) {
        if (!AppUtils.fileExists(filePath)) {
            showToastMessage("文件已过期！");
            return;
        }
        System.out.println("文件路径：" + filePath);
        // The third argument is the contact's noscreenshots value when chatType equals CHAT_TYPE,
        // otherwise 0.
        FileOpener.open(this, filePath, chatType == CHAT_TYPE ? contact.getNoscreenshots() : 0);
    }

    /**
     * 发送一个图片消息
     */
    public final void sendImageMessage(String file) {
        // A type 1 image message stores the same local path as both file URL and path.
        Message mMessage = createMessage(1);
        FileMsgBody f = new FileMsgBody();
        f.setFile_url(file);
        f.setPath(file);
        mMessage.setContent(f.toString());
        sendMessage(mMessage);
    }

    public final void sendVideoMessage(String fileUrl) {
        // The message is built before the size check and simply dropped when the file is over 100
        // MB. That limit is 1024 × 1024 × 100 = 104,857,600 bytes, so a file of exactly that
        // length is still sent.
        Message mMessage = createMessage(4);
        if (new File(fileUrl).length() > 1024 * 1024 * 100) {
            Toast.makeText(this, "文件不能超过100M!", Toast.LENGTH_SHORT).show();
            return;
        }
        FileMsgBody f = new FileMsgBody();
        f.setPath(fileUrl);
        f.setFile_url(fileUrl);
        mMessage.setContent(f.toString());
        sendMessage(mMessage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clean-up mirrors initView: it unregisters from EventBus, stops playback and releases the
        // download progress handler. It then clears the private directory, so files kept for this
        // chat do not outlive the screen. Leaving an accepted talk tells the friend (type 5).
        if (callState == CallState.ACCEPT) {
            ChatHelper.getInstance().requestPrivateTalk(5, contact.getUser_id());
        }
        EventBus.getDefault().unregister(this);
        AudioPlayer.stop();
        DownloadManager.getInstance().progressListener = null;
        ChatHelper.getInstance().clearPrivateDir();
        // Nor are its messages kept, those an upload stored included.
        LitePal.deleteAll(Message.class, "message_type = ?", "7");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventMessage messageEvent) {
        if (messageEvent.getData() instanceof Message) {
            // Code 2055 carries a message that replaces the entry holding its old GUID, and 2056 a
            // message to append. Other codes with message data are ignored.
            if (messageEvent.getCode() == 2055) {
                Message item = (Message) messageEvent.getData();

                replaceMessage(item.getOldGuid(), item);

            } else if (messageEvent.getCode() == 2056) {

                addMessageToList((Message) messageEvent.getData());
            }
        } else if (messageEvent.getData() instanceof Long) {

            // Signals carrying a user id are dropped unless the id is this contact's.
            if (((Long) messageEvent.getData()).longValue() != contact.getUser_id()) {
                return;
            }
            switch (messageEvent.getCode()) {
                // 收到私密聊天邀请
                case 2057:
                    // An invite from this contact asks the user to accept or refuse.
                    callState = CallState.INVITE;
                    showInviteDialog();
                    break;
                // 对方同意邀请
                case 2065:
                    callState = CallState.ACCEPT;
                    // callDialog is the caller's waiting dialog from initData. It is dismissed and
                    // cleared, and a local tip marks the start of the talk.
                    callDialog.dismissDialog();
                    callDialog = null;
                    sendTipMessage("对方已同意邀请\n已进入私密会话");
                    break;
                // 对方拒绝邀请
                case 2066:
                    callState = CallState.DENY;
                    // The refusal text stays visible for 1000 ms, through ChatHelper's main-thread
                    // handler, before the dialog closes and the screen finishes.
                    callDialog.setText(R.id.tv_content, "对方已拒绝邀请");
                    ChatHelper.getInstance().mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callDialog.dismissDialog();
                            callDialog = null;
                            finish();
                        }
                    }, 1000);
                    break;

                // 对方离开
                case 32784:
                    // The friend left, so only a tip is shown. Because callState is no longer
                    // ACCEPT, onDestroy will not send the leave request.
                    callState = CallState.HANGUP;
                    sendTipMessage("对方已离开");
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @OnClick({R.id.btn_send})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                // The typed text is sealed with MessageCrypto before it is sent. If that throws,
                // nothing is sent, but the input is still cleared below.
                String input = mEtContent.getText().toString();
                try {
                    String fydata = MessageCrypto.encrypt(input);

                    Message mMessage = createMessage(0);
                    // from_user_id is set to the contact again, the same value createMessage
                    // already gave. The ciphertext serves as both content and title.
                    mMessage.setFrom_user_id(contact.getUser_id());
                    mMessage.setContent(fydata);
                    mMessage.setTitle(fydata);
                    sendMessage(mMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mEtContent.setText("");
                break;
        }

    }

    @Override
    public void initData() {
        // As caller, request code 1 is sent and a waiting dialog is shown; its one button sends
        // code 5 and closes the screen. As callee, the invite dialog appears at once.
        if (isCall) {
            ChatHelper.getInstance().requestPrivateTalk(1, contact.getUser_id());
            MessageDialog dialog = new MessageDialog(this);
            dialog.setText(R.id.tv_title, "提示");
            dialog.setText(R.id.tv_content, "正在邀请" + contact.getUser_name() + "进行私密聊天");
            dialog.setConfirmText("取消");
            dialog.callback = new DialogCallback() {
                @Override
                public void onDialogEvent(ConfigurableDialogFragment fragment) {

                }

                @Override
                public void onDialogData(ConfigurableDialogFragment fragment, Object messageId) {
                    ChatHelper.getInstance().requestPrivateTalk(5, contact.getUser_id());
                    finish();
                }
            };
            callDialog = dialog;
            callDialog.showInActivity(castSelf());
        } else {
            showInviteDialog();
        }
        layoutManager = new LinearLayoutManager(this);
        mRvChat.setLayoutManager(layoutManager);
        messageAdapter = new MessageAdapter2();
        // The adapter receives the chat type and the contact before it is attached to the list.
        messageAdapter.onItemAt(chatType);
        messageAdapter.onContactUpdated(contact);
        mRvChat.setAdapter(messageAdapter);

        mRvChat.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // stackFromEnd is on only while the content is taller than the list, so a full
                // list stays anchored at its newest message and a short one starts at the top.
                // Each branch checks the current flag, so it is changed only when needed.
                boolean isScroll = mRvChat.computeVerticalScrollRange() > mRvChat.computeVerticalScrollExtent();
                if (isScroll && !layoutManager.getStackFromEnd()) {
                    layoutManager.setStackFromEnd(true);
                } else if (!isScroll && layoutManager.getStackFromEnd()) {
                    layoutManager.setStackFromEnd(false);
                }
            }
        });
        // Pull-to-refresh and load-more are both turned off for this list.
        mSwipeRefresh.setEnableLoadMore(false);
        mSwipeRefresh.setEnableRefresh(false);

        //点击添加按钮的item
        ArrayList<ChatAddInfo> fileLists = new ArrayList<ChatAddInfo>() {
            {
                add(new ChatAddInfo(ChatAddInfo.Type.PIC, "相册", R.drawable.selector_ctype_image));
                add(new ChatAddInfo(ChatAddInfo.Type.FILE, "文件", R.drawable.selector_ctype_file));
                add(new ChatAddInfo(ChatAddInfo.Type.LOCATION, "位置", R.drawable.selector_ctype_location));
            }
        };

        addMenuAdapter = new ChatAddAdapter();
        addMenuAdapter.setData(fileLists);
        addMenuAdapter.eventListener = new ItemEventListener() {
            @Override
            public boolean onItemLongClick(Object model, RecyclerView.ViewHolder holder, int position) {
                ChatAddInfo info = (ChatAddInfo) model;
                ItemViewHolder espHolder = (ItemViewHolder) holder;
                return false;
            }

            @Override
            public void onItemClick(Object model, RecyclerView.ViewHolder holder, int position) {
                ChatAddInfo info = (ChatAddInfo) model;
                ItemViewHolder espHolder = (ItemViewHolder) holder;
                // The switch is on the enum ordinal of the entry's type. Only ordinals 0, 2 and 5
                // have a branch, so an entry whose type has another ordinal does nothing when
                // tapped.
                switch (info.getType().ordinal()) {
                    // 相册
                    case 0:
                        // Allows up to 9 items. The last two flags are chatType == CHAT_TYPE and
                        // whether the contact has isfilemsgforward set to 1; a null contact gives
                        // false.
                        ApiClient.openPicker(ChatPrivateTalkActivity.this, 9, PICK_IMAGE, chatType == CHAT_TYPE, contact != null && contact.getIsfilemsgforward() == 1);
                        break;
                    // 文件
                    case 2:
                        // Uses the same limit of 9 and the same two flags as the album picker,
                        // plus the current user's id.
                        FilePickerActivity.start(ChatPrivateTalkActivity.this, 9, UserSession.getCurrentUser().getId(), REQUEST_FILE, chatType == CHAT_TYPE, contact != null && contact.getIsfilemsgforward() == 1);
                        break;
                    // 位置
                    case 5:
                        openLocationPicker(ChatPrivateTalkActivity.this);
                        break;

                }
            }
        };

        addMenuRecycler.setAdapter(addMenuAdapter);

        // Clicks and long clicks on these item views come back through onViewClick and
        // onViewLongClick.
        messageAdapter.addViewListener(R.id.chat_item_fail, this);
        messageAdapter.addViewListener(R.id.bivPic, this);
        messageAdapter.addViewListener(R.id.ivPlay, this);
        messageAdapter.addViewListener(R.id.chat_item_header, this);
        messageAdapter.addViewListener(R.id.chat_item_content_text, this);
        messageAdapter.addViewListener(R.id.rlAudio, this);
        messageAdapter.addViewListener(R.id.rc_message, this);
        messageAdapter.addViewListener(R.id.chat_item_fail, this);

    }

    /**
     * The accept callback (onDialogData) moves callState to ACCEPT and sends code 2. The other
     * callback sends code 3 and closes the screen.
     */
    public final void showInviteDialog() {
        MessageDialog dialog1 = new MessageDialog(this);
        dialog1.setText(R.id.tv_title, "提示");
        dialog1.setText(R.id.tv_content, contact.getUser_name() + "邀请你进行私密会话");
        dialog1.setText(R.id.bt_sure, "同意");
        dialog1.setText(R.id.bt_cancel, "拒绝");
        dialog1.callback = new DialogCallback() {
            @Override
            public void onDialogEvent(ConfigurableDialogFragment fragment) {
                ChatHelper.getInstance().requestPrivateTalk(3, contact.getUser_id());
                finish();
            }

            @Override
            public void onDialogData(ConfigurableDialogFragment fragment, Object data) {
                callState = CallState.ACCEPT;
                ChatHelper.getInstance().requestPrivateTalk(2, contact.getUser_id());

            }
        };
        dialog1.showInActivity(castSelf());
    }

    @Override
    public void onViewClick(View child, Object model, RecyclerView.ViewHolder viewholder, int position) {
        // The casts rely on the adapter's models being Message and its holders being
        // ItemViewHolder.
        onMessageClick(child, (Message) model, (ItemViewHolder) viewholder, position);
    }

    @Override
    public boolean onViewLongClick(View child, Object model, RecyclerView.ViewHolder viewholder, int position) {
        // Long clicks are consumed whatever view was pressed, because onHeaderLongClick always
        // returns true.
        return onHeaderLongClick(child, (Message) model);
    }

    /**
     * 作为被叫方
     *
     * @param context 上下文
     * @param userId  主叫方id
     */
    public static void startAsCallee(Context context, long userId) {
        // With isCall false, initData shows the invite dialog instead of sending an invitation.
        Intent intent = new Intent(context, ChatPrivateTalkActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("isCall", false);
        // The MQTT thread starts it with the application context: it needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * 作为主叫方
     *
     * @param context 上下文
     * @param userId  被叫人id
     */
    public static void startAsCaller(Context context, long userId) {
        // With isCall true, initData sends the invitation (code 1) and shows the waiting dialog.
        Intent intent = new Intent(context, ChatPrivateTalkActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("isCall", true);
        context.startActivity(intent);
    }

    /**
     * Resets the icon to the still frame for its side and stops the player. It then clears
     * playingAudioView, so the next click starts fresh.
     */
    public final void stopAudioAnimation(boolean isSelf) {
        if (playingAudioView != null) {
            if (isSelf) {
                playingAudioView.setBackgroundResource(R.mipmap.audio_animation_list_right_3);
            } else {
                playingAudioView.setBackgroundResource(R.mipmap.audio_animation_list_left_3);
            }
        }
        AudioPlayer.stop();
        playingAudioView = null;
    }

    public void onMessageClick(View view, Message model, ItemViewHolder holder, int position) {
        final Message message = model;

        // The local file comes from ChatHelper.getMessageFilePath. Each branch first checks the
        // message type, so a click on a view that does not match the type is ignored.
        final File file = new File(ChatHelper.getMessageFilePath(message));
        FileMsgBody f = message.getFileMsgBody();
        switch (view.getId()) {
            case R.id.bivPic:
                // 图片
                if (message.getType() != 1) {
                    return;
                }
                try {
                    // With no local file and no URL or path, the image cannot be shown yet, so the
                    // item is redrawn and the user asked to wait. A local file shorter than its
                    // declared size is still downloading; a declared size of 0 skips that check.
                    if (!file.exists()) {
                        if (TextUtils.isEmpty(f.getFile_url_or_path())) {
                            System.out.println("图片路径：" + f.getPath() + " | " + f.getFile_url());
                            showToastMessage("图片加载中，请稍等");
                            messageAdapter.notifyItemChanged(position);
                            return;
                        }
                    } else {
                        if (f.getFile_size() > 0 && file.length() < f.getFile_size()) {
                            showToastMessage("图片下载中，请稍等");
                            return;
                        }
                    }

                    int contactType = chatType;
                    // The preview list keeps the adapter's order. It holds each image message that
                    // has a local file or a non-empty URL or path.
                    List<Message> list = messageAdapter.items;
                    List<Message> listSite = new ArrayList<>();
                    for (Message item : list) {
                        if (item.getType() != 1) {
                            continue;
                        }
                        FileMsgBody itf = item.getFileMsgBody();
                        // Only image messages are previewed, and each item's own file path is
                        // checked for existence.
                        File ifile = new File(ChatHelper.getMessageFilePath(item));
                        if (ifile.exists()) {
                            listSite.add(item);
                        } else if (!TextUtils.isEmpty(itf.getFile_url_or_path())) {
                            listSite.add(item);
                        }
                    }
                    String clickGuid = message.getGuid();
                    // The clicked GUID tells the preview where to start. The last argument is true
                    // when there is no contact or its noscreenshots is 0.
                    ChatImagePreviewActivity.start(castSelf(), listSite, clickGuid, contact == null || contact.getNoscreenshots() == 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ivPlay:
                // 视频
                if (message.getType() != 4) {
                    return;
                }
                // Videos and files open only once fully on disk. A missing file triggers a redraw,
                // and a partial one, such as 3 MB of a declared 5 MB, gets a wait toast.
                if (!file.exists()) {
                    showToastMessage("视频加载中，请稍等");
                    messageAdapter.notifyItemChanged(position);
                    return;
                }
                if (f.getFile_size() > 0 && file.length() < f.getFile_size()) {

                    showToastMessage("文件下载中，请稍等");
                    return;
                }

                openFile(file.getPath());
                break;
            case R.id.rc_message:
                // 文件
                if (message.getType() != 3) {
                    return;
                }
                if (!file.exists()) {
                    showToastMessage("文件加载中，请稍等");
                    messageAdapter.notifyItemChanged(position);
                    return;
                }
                if (f.getFile_size() > 0 && file.length() < f.getFile_size()) {

                    showToastMessage("文件下载中，请稍等");
                    return;
                }
                openFile(file.getPath());
                break;
            case R.id.rlAudio:
                // 语音
                if (message.getType() != 2) {
                    return;
                }
                if (file.exists()) {
                    if (f.getFile_size() > 0 && file.length() < f.getFile_size()) {
                        showToastMessage("语音加载中，请稍等");
                        return;
                    }
                    // Own voice messages use the right-side animation and the contact's messages
                    // the left side.
                    final boolean fromSelf = message.getSenderId() == UserSession.getCurrentUser().getId();
                    // Any voice already playing is stopped first, so only one animation runs at a
                    // time.
                    if (playingAudioView != null) {
                        stopAudioAnimation(fromSelf);
                    }
                    playingAudioView = (ImageView) holder.findView(R.id.ivAudio);
                    AudioPlayer.reset();
                    if (fromSelf) {
                        playingAudioView.setBackgroundResource(R.drawable.chat_audio_animation_right_list);
                    } else {
                        playingAudioView.setBackgroundResource(R.drawable.chat_audio_animation_left_list);
                    }
                    // The background set just above is an animation-list drawable, which is why
                    // this cast holds.
                    AnimationDrawable animation = (AnimationDrawable) playingAudioView.getBackground();
                    animation.start();
                    // When playback completes, stopAudioAnimation resets the icon.
                    AudioPlayer.play(ChatPrivateTalkActivity.this, file.getPath(), new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopAudioAnimation(fromSelf);
                        }
                    });
                } else {
                    showToastMessage("语音加载中，请稍等");
                    messageAdapter.notifyItemChanged(position);
                }


                break;
            case R.id.chat_item_content_text:
                // Types 9 and 8 start a one-to-one call with the contact, with the last flag false
                // for 9 and true for 8. A type 9 click then reaches the location check and returns
                // there, because 9 is not 7.
                if (message.getType() == 9) {
                    SkyEngineKit.init(new SkyEngineConfig());
                    CallSingleActivity.start(this, contact.getUser_id_str(), true, false);
                } else if (message.getType() == 8) {
                    SkyEngineKit.init(new SkyEngineConfig());
                    CallSingleActivity.start(this, contact.getUser_id_str(), true, true);
                    return;
                }
                // 位置
                if (message.getType() != 7) {
                    return;
                }
                // A type 7 message opens the map at the location kept in the body's extra.
                MapActivity.startLocationView(castSelf(), f.getExtraLocationInfo());
                break;
            case R.id.chat_item_fail:
                // The toast and return happen only when the contact is not a friend and chatType
                // differs from CHAT_TYPE.
                if (!contact.isIs_friend() && (chatType != CHAT_TYPE)) {
                    showToastMessage("已被移除,发送失败！");
                    return;
                }

                // The failed message is handed back to MsgServer with its list position. Its sent
                // status is set to 1 and the item redrawn, and its stored row is deleted.
                Intent intent = new Intent(this, MsgServer.class);
                intent.putExtra("MSG", message);
                intent.putExtra("POSTION", position);
                startService(intent);
                message.setSentStatus(1);
                messageAdapter.notifyItemChanged(position);
                message.delete();
                break;
            case R.id.chat_item_header:

                // Tapping your own avatar opens your own profile; any other avatar opens the
                // friend detail by from_user_id.
                if (message.getSenderId() == UserSession.getCurrentUser().getId()) {

                    UserDetailActivity.startMine((FragmentActivity) castSelf());

                } else {
                    startActivity(new Intent(this, FriendDetailActivity.class)
                            .putExtra("userId", message.getFrom_user_id()));
                }

                break;
        }
    }

    /**
     * The message is shown and scrolled to at once on the calling thread, while the hand-off to
     * MsgServer runs on ChatHelper's executor.
     */
    public final void sendMessage(final Message mMessage) {
        String logMessage = "sendMsg() called with: mMessgae = [" + mMessage + "]";
        addMessageToList(mMessage);
        layoutManager.scrollToPositionWithOffset(messageAdapter.getDataCount() - 1, 0);
        final ChatHelper chatHelper = ChatHelper.getInstance();
        chatHelper.executor.submit(new Runnable() {
            @Override
            public void run() {

                // For a friend, the status is set to 1 and file-type messages are registered with
                // DownloadManager for progress tracking. MsgServer then gets the message, with the
                // last position read when this task runs.
                if (contact.isIs_friend()) {
                    mMessage.setSentStatus(1);

                    if (mMessage.getTypeIsFile()) {
                        DownloadManager.getInstance().trackProgress(mMessage);
                    }
                    Intent intent = new Intent(ChatPrivateTalkActivity.this, MsgServer.class);
                    intent.putExtra("MSG", mMessage);
                    intent.putExtra("POSTION", messageAdapter.getDataCount() - 1);
                    startService(intent);
                } else {
                    // For a non-friend, the toast is posted to the UI thread and the status
                    // becomes 2; the message stays in the list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (chatType == CHAT_TYPE) {

                                showToastMessage("已不是好友,发送失败！");
                            } else {

                                showToastMessage("已被移除,发送失败！");
                            }
                        }
                    });
                    mMessage.setSentStatus(2);
                }

            }
        });
    }


    /**
     * Each message gets a random UUID as its GUID, the current user as sender, the contact as
     * target, and the current time as both time and sent time. message_type 7 marks it for the
     * bulk delete in onDestroy. The from_user fields take the contact's id, avatar and name
     * whoever the sender is.
     */
    public final Message createMessage(int type) {
        Message mMessage = new Message();
        mMessage.setGuid(UUID.randomUUID() + "");
        mMessage.setSenderId(UserSession.getCurrentUser().getId());
        mMessage.setTargetId(contact.getUser_id());
        mMessage.setTime(System.currentTimeMillis());
        mMessage.setSentTime(System.currentTimeMillis());
        if (contact.isIs_friend()) {
            mMessage.setSentStatus(1);
        } else {
            mMessage.setSentStatus(2);
        }
        mMessage.setType(type);

        mMessage.setMessage_type(7);

        mMessage.setFrom_user_id(contact.getUser_id());
        mMessage.setFrom_user_avatar(contact.getUser_avatar());
        mMessage.setFrom_user_name(contact.getUser_name());
        // Media types get a bracketed title for previews. Types 0 and 6 get none here; text later
        // sets its title to the ciphertext.
        switch (type) {
            case 1:
                mMessage.setTitle("[图片]");
                break;
            case 4:
                mMessage.setTitle("[视频]");
                break;
            case 3:
                mMessage.setTitle("[文件]");
                break;
            case 2:
                mMessage.setTitle("[语音]");
                break;
            case 7:
                mMessage.setTitle("[位置]");
                break;
        }
        return mMessage;
    }

    public boolean onHeaderLongClick(View view, Message model) {


        switch (view.getId()) {
            case R.id.chat_item_header:
                // Runs only when chatType is 3 and the header is someone else's. "@name " replaces
                // the current selection, or is inserted at the cursor when nothing is selected,
                // and the user is recorded as a mention.
                if (chatType == 3 && model.getSenderId() != UserSession.getCurrentUser().getId()) {
                    mEtContent.getText().replace(mEtContent.getSelectionStart(), mEtContent.getSelectionEnd(), AppUtils.newBuilderFrom("@").append(model.getFrom_user_name()).append(" ").toString());
                    ATInfo atInfo = new ATInfo(model);
                    chatInputHelper.addAtUser(atInfo);
                    chatInputHelper.showKeyboard();
                }
                break;
        }

        return true;
    }

    /**
     * Opens the map picker when fine location is already granted. Otherwise the permission is
     * requested, and ChatPrivateTalkPermissionCallback handles the answer.
     */
    public static void openLocationPicker(ChatPrivateTalkActivity activity) {
        if (XXPermissions.isHasPermission(activity.castSelf(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            MapActivity.startPickLocation(activity, new LocationResultListener2(activity));
        } else {
            // 如果没有定位权限就主动申请权限
            XXPermissions.with(activity.castSelf())
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .request(new ChatPrivateTalkPermissionCallback(activity));
        }
    }

    public final void addMessageToList(final Message mMessage) {

        // position is the current item count, so a negative value would fall back to 0.
        final int position = messageAdapter.getDataCount();

        // 执行添加消息的逻辑
        final List<Message> datas = new ArrayList<Message>() {
            {
                add(mMessage);
            }
        };

        int insertPosition = position < 0 ? 0 : position;

        // 插入到尾部
        if (insertPosition > messageAdapter.getDataCount() - 1) {
            messageAdapter.items.addAll(datas);
            // After appending one message to 5 items the count is 6, so the range starts at 6 - 1
            // = 5 with length 1.
            messageAdapter.notifyItemRangeInserted(messageAdapter.getDataCount() - datas.size(), datas.size());
        } else {
            messageAdapter.insertItems(insertPosition, datas);
        }


    }

    /**
     * Builds a type 7 location message. Its content is the Gson JSON of the body, whereas the
     * other senders use toString. The location is kept as a string in extra, which the click
     * handler reads back with getExtraLocationInfo.
     */
    public static void sendLocationMessage(ChatPrivateTalkActivity activity, String file, LocationInfo save) {
        Message mMessage = activity.createMessage(7);
        FileMsgBody f = new FileMsgBody();
        f.setPath(file);
        f.setFile_url(file);
        f.setFile_name(ApiClient.getFileName(file));
        f.setFile_size(ApiClient.getFileSize(file));
        f.setExtra(save.toString());
        mMessage.setContent(new Gson().toJson(f));
        activity.sendMessage(mMessage);
    }

    /**
     * Searches from the newest message down, first for oldGuid. If nothing matches, it searches
     * again for the new message's own GUID, so an update for an entry already replaced still
     * lands. When neither matches, the list is unchanged, and oldGuid must not be null because
     * equals is called on it.
     */
    public void replaceMessage(String oldGuid, Message newMessage) {
        int count = messageAdapter.getDataCount();
        Message message;
        for (int i = count - 1; i > -1; i--) {
            message = (Message) messageAdapter.getItem(i);
            if (oldGuid.equals(message.getGuid())) {
                messageAdapter.setItem(i, newMessage);
                return;
            }
        }

        for (int i = count - 1; i > -1; i--) {
            message = (Message) messageAdapter.getItem(i);
            if (newMessage.getGuid().equals(message.getGuid())) {
                messageAdapter.setItem(i, newMessage);
                return;
            }
        }
    }
}
