/*
 * Shows one task fetched by id and lets the user discuss it in a paged log of text, voice, image,
 * video and file entries, and approve or reject the task and its sub-tasks. The screen is built in
 * three steps: initView reads the task id and wires the input panel and lists, initData wires the
 * adapters' click handling and then calls loadTaskDetail, and each detail response goes through
 * showTaskDetail, which reloads the log from page one. Every new entry from the keyboard, the
 * recorder or a picker becomes a TaskLogInfo and goes through addTaskLog. The server's saved copy
 * is appended to taskLogs, and the log adapter is rebuilt from that whole list. Voice playback and
 * attachment downloads cache files on local storage and keep the view that is playing or
 * downloading in activity fields.
 */
package com.talravia.jtchat.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talravia.fileviewer.tbs.TBSFileViewActivity;
import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.ChatAddInfo;
import com.talravia.jtchat.bean.TaskChildInfo;
import com.talravia.jtchat.bean.TaskDetailInfo;
import com.talravia.jtchat.bean.TaskLogInfo;
import com.talravia.jtchat.bean.TaskUserInfo;
import com.talravia.jtchat.widget.RecordButton;
import com.talravia.jtchat.widget.StateButton;
import com.bravinex.filepicker.FilePickerActivity;
import com.bravinex.filepicker.model.FileEntity;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.dalvanix.common.widget.CheckBoxView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import app.core.document.PdfViewer;
import app.core.image.GlideEngine;
import app.chat.list.AttachmentAdapter;
import app.chat.list.ChatAddAdapter;
import app.chat.list.ChildTaskAdapter;
import app.chat.list.TaskLabelAdapter;
import app.chat.list.TaskLogAdapter;
import com.talravia.jtchat.base.BaseFragment;
import com.talravia.jtchat.base.util.MediaUtils;
import com.talravia.jtchat.base.util.UserSession;
import app.callback.TaskCheckCallback;
import app.callback.TaskCommentInputCallback;
import app.callback.TaskDetailCallback;
import app.callback.TaskDetailInputCallback;
import app.callback.TaskDetailTouchListener;
import app.callback.TaskFileDownloadCallback;
import app.chat.helper.ActionSheet;
import app.chat.helper.ApiCallback;
import app.chat.helper.KeyboardLayoutAdjuster;
import app.chat.helper.ParamsTreeMap;
import app.view.misc.AudioPlayer;
import app.dialog.InputDialog;
import app.core.net.callback.ProgressCallback;
import com.talravia.http.error.HttpError;
import app.core.net.request.DownloadRequest;
import app.callback2.DialogCallback;
import app.callback2.ItemEventListener;
import app.callback2.ViewEventListener;
import app.ui.ConfigurableDialogFragment;
import app.ui.ItemViewHolder;
import app.filepicker.core.FilePickResult;

import inject.OnClick;
import inject.ViewInject;

import okhttp3.FormBody;

import support.list.decor.DividerDecoration;
import common.util.ApiClient;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Screen for one task; the fields below the injected views hold the loaded task, the log pages
 * fetched so far and the state of playback and downloads.
 */
public class TaskDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_name)
    public TextView tvTitle;
    @ViewInject(R.id.tv_des)
    public TextView tvDes;
    @ViewInject(R.id.tv_state)
    public TextView tvState;
    @ViewInject(R.id.tv_starttime)
    public TextView tvStarttime;
    @ViewInject(R.id.tv_endtime)
    public TextView tvEndtime;
    @ViewInject(R.id.et_planwork)
    public TextView etPlanwork;
    @ViewInject(R.id.tv_priority)
    public TextView tvPriority;
    @ViewInject(R.id.recycler)
    public RecyclerView recyclerLabel;
    @ViewInject(R.id.recycler_childtask)
    public RecyclerView recyclerChildtask;
    @ViewInject(R.id.tv_leader)
    public TextView tvLeader;
    @ViewInject(R.id.tv_reviewer)
    public TextView tvReviewer;
    @ViewInject(R.id.tv_partcipant)
    public TextView tvPartcipant;
    @ViewInject(R.id.recycler_attachment)
    public RecyclerView attachment;
    @ViewInject(R.id.ll_rootview)
    public LinearLayout rootview;
    @ViewInject(R.id.scrollview)
    public NestedScrollView scrollview;

    @ViewInject(R.id.et_content)
    public EditText etContent;
    @ViewInject(R.id.ivAdd)
    public ImageView ivAdd;
    @ViewInject(R.id.ivEmo)
    public ImageView ivEmo;
    @ViewInject(R.id.btn_send)
    public StateButton btnSend;
    @ViewInject(R.id.ivAudio)
    public ImageView ivAudio;
    @ViewInject(R.id.btnAudio)
    public RecordButton btnAudio;

    /**
     * These repeat some injected views and add a few more; initView looks them up with
     * findViewById and hands them to the input panel, and the send, picker and record code reads
     * them.
     */
    public EditText contentInput;
    public RelativeLayout bottomLayout;
    public ImageView addButton;
    public ImageView emoButton;
    public StateButton sendButton;
    public ImageView audioIcon;
    public RecordButton recordButton;
    public LinearLayout emotionLayout;
    public LinearLayout addLayout;

    @ViewInject(R.id.ll_review)
    public LinearLayout llReview;
    @ViewInject(R.id.tv_review)
    public TextView tvReview;
    @ViewInject(R.id.bt_review_pass)
    public Button btReviewPass;
    @ViewInject(R.id.bt_review_refuse)
    public Button btReviewRefuse;
    public RecyclerView addRecycler;

    @ViewInject(R.id.ll_showlog)
    public LinearLayout llShowlog;
    @ViewInject(R.id.cb_showlog)
    public CheckBoxView cbShowlog;
    @ViewInject(R.id.recycler_tasklog)
    public RecyclerView recyclerTasklog;
    @ViewInject(R.id.refresh_tasklog)
    public SmartRefreshLayout refreshTasklog;

    @ViewInject(R.id.iv_expand)
    public ImageView ivExpand;
    @ViewInject(R.id.ll_childtask)
    public LinearLayout llChildtask;
    @ViewInject(R.id.ll_partcipant)
    public LinearLayout llPartcipant;
    @ViewInject(R.id.ll_label)
    public LinearLayout llLabel;
    @ViewInject(R.id.ll_leader)
    public LinearLayout llLeader;
    @ViewInject(R.id.ll_reviewer)
    public LinearLayout llReviewer;
    @ViewInject(R.id.ll_priority)
    public LinearLayout llPriority;
    @ViewInject(R.id.iv_attachment_expand)
    public ImageView ivAttachmentExpand;
    @ViewInject(R.id.ll_attachment)
    public LinearLayout llAttachment;

    /**
     * When true, loadTaskDetail, loadTaskLog and addTaskLog parse JSON literals held in the code
     * instead of posting to the server, and the rest of the screen runs unchanged.
     */
    public boolean useMockData = false;
    /**
     * Set by each successful detail load. isApprover and showTaskDetail read it without a null
     * check, so they must not run before the first load succeeds.
     */
    public TaskDetailInfo taskDetail;
    public TaskLabelAdapter labelAdapter;
    public ChildTaskAdapter childTaskAdapter;
    public AttachmentAdapter attachmentAdapter;
    public TaskLogAdapter taskLogAdapter;
    public ChatAddAdapter fileAddAdapter;
    /**
     * Read from the TASK_ID extra in initView; it is sent with every detail, log and new-entry
     * request.
     */
    public long taskId;
    /**
     * pageSize is both the page size asked of the server and the test for a full page; pageNumber
     * is the next page to request and is reset to 1 by resetTaskLog.
     */
    public int pageSize = 20;
    public int pageNumber = 1;
    public boolean enabled;
    /**
     * Raw log entries from every page loaded so far, plus entries added here. The adapter never
     * gets this list directly, only the result of TaskLogInfo.parse over all of it.
     */
    public List<TaskLogInfo> taskLogs = new ArrayList<>();
    /**
     * -1 means showTaskDetail has not run yet, which triggers the one-time adapter and listener
     * setup; after that it holds the latest selectable state of the task.
     */
    public int taskState = -1;

    /**
     * Both starters put the id under TASK_ID, the key initView reads, and open the screen through
     * startActivityWithCallback so the caller gets a result callback.
     */
    public static void startFromFragment(BaseFragment fragment, long taskId, BaseActivity.ActivityResultCallback callback) {
        Intent intent = new Intent(fragment.getContext(), TaskDetailActivity.class);
        intent.putExtra("TASK_ID", taskId);
        fragment.startActivityWithCallback(intent, callback);
    }

    public static void start(BaseActivity fragment, long taskId, BaseActivity.ActivityResultCallback callback) {
        Intent intent = new Intent(fragment, TaskDetailActivity.class);
        intent.putExtra("TASK_ID", taskId);
        fragment.startActivityWithCallback(intent, callback);
    }

    /**
     * Opens the task of a task notice (SysMessageActivity).
     */
    public static void start3(BaseActivity activity, long taskId, BaseActivity.ActivityResultCallback callback) {
        // Same intent and callback path as start.
        start(activity, taskId, callback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_view_task;
    }

    /**
     * 处理任务状态
     *
     * @param type                type
     * @param taskId              父任务id
     * @param taskChildId         子任务id
     * @param reason              备注
     */
    public static void handleTask(TaskDetailActivity fragment, int type, long taskId,  long taskChildId,String reason) {
        // The loading dialog shown here is not dismissed in this method; the form goes to
        // TaskHandle with the user's nick name, the action type, the task id, the sub-task id and
        // the remark. The main-task review buttons pass type 1 to approve and 2 to reject, with
        // sub-task id 0. TaskDetailCallback receives the sub-task id and type so it can tell which
        // action the response belongs to.
        fragment.showLoadingDialog();
        FormBody.Builder params = new FormBody.Builder();
        params.add("user_name", UserSession.getCurrentUser().getNick_name());
        params.addEncoded("type", type + "");
        params.addEncoded("task_id", taskId + "");
        params.addEncoded("task_child_id", taskChildId + "");
        params.add("content", reason);
        ApiClient.post("/TaskApi/TaskHandle", params.build(), new TaskDetailCallback(fragment,taskChildId,type).callback);
    }


    @Override
    public void initView() {
        Intent intent = getIntent();
        // A missing extra yields -1, and any id of zero or less closes the screen.
        taskId = intent.getLongExtra("TASK_ID", -1);
        if (taskId <= 0) {
            finish();
        }
        contentInput = (EditText) findViewById(R.id.et_content);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        addButton = (ImageView) this.findViewById(R.id.ivAdd);
        emoButton = (ImageView) this.findViewById(R.id.ivEmo);
        sendButton = (StateButton) this.findViewById(R.id.btn_send);
        audioIcon = (ImageView) this.findViewById(R.id.ivAudio);
        recordButton = (RecordButton) this.findViewById(R.id.btnAudio);
        emotionLayout = (LinearLayout) this.findViewById(R.id.rlEmotion);
        addLayout = (LinearLayout) this.findViewById(R.id.llAdd);

        // The input panel gets the root layout, send button, text box, bottom container, emoji and
        // extra panels, the add, emoji and voice toggles and the record button; initEmojiPanel is
        // called only after all of them are set.
        KeyboardLayoutAdjuster adapter = new KeyboardLayoutAdjuster(this);
        ActionSheet inputPanel = ActionSheet.create(this);
        inputPanel.inputLayout = rootview;
        inputPanel.sendButton = sendButton;
        inputPanel.bindEditText(contentInput);
        inputPanel.panelContainer = bottomLayout;
        inputPanel.emojiLayout = emotionLayout;
        inputPanel.extraLayout = addLayout;
        inputPanel.bindExtraButton(addButton);
        inputPanel.bindEmojiToggle(emoButton);
        inputPanel.pressToTalkButton = recordButton;
        inputPanel.bindVoiceSwitch(audioIcon);
        inputPanel.initEmojiPanel();

        // One touch listener, which also holds the input panel, serves both the scroll view and
        // the log list, so touches on either area reach the same handler.
        TaskDetailTouchListener taskDetailTouchListener = new TaskDetailTouchListener(this, inputPanel);
        scrollview.setOnTouchListener(taskDetailTouchListener);
        recyclerTasklog.setOnTouchListener(taskDetailTouchListener);

        // Runs when a recording ends. Only a file that still exists becomes an entry, and a
        // duration under one shows a "too short" toast and sends nothing.
        recordButton.setOnFinishedRecordListener((audioFilePath, time) -> {
            if (new File(audioFilePath).exists()) {
                String log = "sendAudioMessage() called with: audioFilePath = [" + audioFilePath + "], time = [" + time + "]";
                if (time < 1) {
                    showToastMessage("时间过短");
                    return;
                }
                File file = new File(audioFilePath);
                if (TextUtils.isEmpty(audioFilePath) || file.isDirectory() || !file.exists()) {
                    return;
                }
                TaskLogInfo entity = new TaskLogInfo();
                // Voice entry: msg_type 2, content is the whole clip as Base64, and file_size
                // carries the recorded duration, not a byte count.
                entity.setContent(MediaUtils.fileToBase64(audioFilePath));
                entity.setFile_name(file.getName());
                entity.setFile_size(time);
                entity.setMsg_type(2);
                entity.setType(1);
                addTaskLog(entity);
            }
        });

        mTitle.setText(R.string.task_detail);
        mRight.setVisibility(View.INVISIBLE);

        labelAdapter = new TaskLabelAdapter(R.layout.item_task_label);

        childTaskAdapter = new ChildTaskAdapter();
        taskLogAdapter = new TaskLogAdapter();

        // Each adapter starts with an empty list. The log, child and label adapters are attached
        // to their RecyclerViews only in the first showTaskDetail call.
        labelAdapter.setData(new ArrayList<>());
        childTaskAdapter.setData(new ArrayList<>());
        taskLogAdapter.setData(new ArrayList<>());

        // Flexbox lets the label chips wrap across lines, while child tasks and log entries stack
        // vertically.
        recyclerLabel.setLayoutManager(new FlexboxLayoutManager(this));
        recyclerChildtask.setLayoutManager(new LinearLayoutManager(this));
        recyclerTasklog.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and each request code matches one picker started
        // from initData: 4444 is the album, 2222 the file picker and 1111 the video gallery.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 图片选择结果回调
                case 4444:
                    List<LocalMedia> selectList1 = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectList1) {
                        // The real path is used when it is non-empty, otherwise the selector's
                        // path. An mp4 MIME type is sent as video and everything else from the
                        // album as an image.
                        String filePath = TextUtils.isEmpty(media.getRealPath()) ? media.getPath() : media.getRealPath();
                        if ("video/mp4".equals(MediaUtils.getMimeType(filePath))) {//发送视频
                            sendVideoMessage2(filePath);
                        } else {//发送图片
                            sendImageMessage2(filePath);
                        }
                    }
                    break;
                case 1111://视频
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    try {
                        for (LocalMedia media : result) {
                            //获取视频的路径
                            String path = (media.getRealPath() == null ? media.getPath() : media.getRealPath());
                            sendVideoMessage2(path);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2222://文件
                    // The file picker's selection is read from the static
                    // FilePickResult.Config.result rather than from the intent. An image suffix is
                    // checked first, then the mp4 MIME type, and anything else is sent as a
                    // document.
                    ArrayList<FileEntity> compressPic = FilePickResult.Config.result.selectedFiles;
                    for (int index = 0; index < compressPic.size(); index++) {
                        String filePath = compressPic.get(index).getPath();
                        if (PictureMimeType.isSuffixOfImage(filePath)) {
                            sendImageMessage2(filePath);
                        } else if ("video/mp4".equals(MediaUtils.getMimeType(filePath))) {
                            sendVideoMessage2(filePath);
                        } else {//文档
                            sendFileMessage(filePath);
                        }
                    }
                    break;
            }
        }
    }

    private void sendFileMessage(String filePath) {
        String log = "sendFileMessage() called with: filePath = [" + filePath + "]";
        File file = new File(filePath);
        // Empty paths, directories and missing files are skipped without a message.
        if (TextUtils.isEmpty(filePath) || file.isDirectory() || !file.exists()) {
            return;
        }
        // A name with no dot, such as "README", is rejected with a toast before the file is read.
        if (file.getName().lastIndexOf(".") == -1) {
            showToastMessage(getString(R.string.cannot_support_format));
            return;
        }
        TaskLogInfo entity = new TaskLogInfo();
        // Document entry: msg_type 3, content is the whole file as Base64, and file_size is its
        // length in bytes.
        entity.setContent(MediaUtils.fileToBase64(filePath));
        entity.setFile_name(file.getName());
        entity.setFile_size(file.length());
        entity.setMsg_type(3);
        entity.setType(1);
        addTaskLog(entity);
    }

    public final void sendImageMessage2(String filePath) {
        String log = "sendImageMessage() called with: filePath = [" + filePath + "]";
        File file = new File(filePath);
        // Same guards as sendFileMessage, but with no extension check.
        if (TextUtils.isEmpty(filePath) || file.isDirectory() || !file.exists()) {
            return;
        }
        TaskLogInfo entity = new TaskLogInfo();
        // Image entry: msg_type 1, with the file read fully into memory as Base64 before the
        // upload.
        entity.setContent(MediaUtils.fileToBase64(filePath));
        entity.setFile_name(file.getName());
        entity.setFile_size(file.length());
        entity.setMsg_type(1);
        entity.setType(1);
        addTaskLog(entity);
    }

    public final void sendVideoMessage2(String filePath) {
        String log = "sendVideoMessage() called with: filePath = [" + filePath + "]";
        File file = new File(filePath);
        if (TextUtils.isEmpty(filePath) || file.isDirectory() || !file.exists()) {
            return;
        }
        TaskLogInfo entity = new TaskLogInfo();
        // Video entry: msg_type 4, encoded the same way, so a long video is held in memory as a
        // Base64 string.
        entity.setContent(MediaUtils.fileToBase64(filePath));
        entity.setFile_name(file.getName());
        entity.setFile_size(file.length());
        entity.setMsg_type(4);
        entity.setType(1);
        addTaskLog(entity);
    }

    @OnClick({R.id.ll_showlog, R.id.btn_send, R.id.ll_childtask_title, R.id.ll_attachment_title})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                // 发送文本
                String msg = contentInput.getText().toString();
                String log = "sendTextMessage() called with: msg = [" + msg + "]";
                TaskLogInfo entity = new TaskLogInfo();
                entity.setContent(msg);
                entity.setType(1);
                entity.setMsg_type(0);
                addTaskLog(entity);
                contentInput.setText("");
                break;
            case R.id.ll_showlog:
                // Checking the box reloads the log from page one before the list is shown;
                // unchecking only hides it and keeps the loaded pages.
                cbShowlog.toggle();
                if (cbShowlog.isChecked()) {
                    resetTaskLog();
                }
                recyclerTasklog.setVisibility(cbShowlog.isChecked()?View.VISIBLE:View.GONE);
                break;
            case R.id.ll_childtask_title:
                // Both section headers toggle their list between visible and gone and swap the
                // arrow icon: right when collapsed, down when expanded.
                if (recyclerChildtask.getVisibility() == View.VISIBLE) {
                    recyclerChildtask.setVisibility(View.GONE);
                    ivExpand.setImageResource(R.mipmap.ic_right);
                } else {
                    recyclerChildtask.setVisibility(View.VISIBLE);
                    ivExpand.setImageResource(R.mipmap.ic_down);
                }
                break;
            case R.id.ll_attachment_title:
                if (attachment.getVisibility() == View.VISIBLE) {
                    attachment.setVisibility(View.GONE);
                    ivAttachmentExpand.setImageResource(R.mipmap.ic_right);
                } else {
                    attachment.setVisibility(View.VISIBLE);
                    ivAttachmentExpand.setImageResource(R.mipmap.ic_down);
                }
                break;
        }
    }

    @Override
    public void initData() {

        // addLayout and the log adapter are created in initView, so initView must have run before
        // this method.
        addRecycler = addLayout.findViewById(R.id.recycler);
        fileAddAdapter = new ChatAddAdapter();
        // The extra panel offers two actions, album and file; the VIDEO branch below runs only for
        // a ChatAddInfo of that type.
        fileAddAdapter.setData(new ArrayList<ChatAddInfo>() {{
            add(new ChatAddInfo(ChatAddInfo.Type.PIC, "相册", R.drawable.selector_ctype_image));
            add(new ChatAddInfo(ChatAddInfo.Type.FILE, "文件", R.drawable.selector_ctype_file));
        }});
        addRecycler.setAdapter(fileAddAdapter);
        fileAddAdapter.eventListener = new ItemEventListener<ChatAddInfo, ItemViewHolder>() {
            @Override
            public boolean onItemLongClick(ChatAddInfo item, ItemViewHolder holder, int position) {
                return false;
            }

            @Override
            public void onItemClick(ChatAddInfo item, ItemViewHolder holder, int position) {
                switch (item.getType()) {
                    case FILE:
                        // The file picker gets the current user's id and returns under request
                        // code 2222; the album allows up to 9 items and returns under 4444.
                        FilePickerActivity.start(TaskDetailActivity.this, 1, UserSession.getCurrentUser().getId(), 2222);
                        break;
                    case PIC:
                        ApiClient.openPictureSelector(TaskDetailActivity.this.castSelf(), 9, 4444);
                        break;
                    case VIDEO:
                        // Single-select video gallery with camera recording of up to 15 seconds;
                        // its result returns under 1111 to onActivityResult.
                        PictureSelector.create(castSelf())
                                .openGallery(PictureMimeType.ofVideo())
                                .loadImageEngine(GlideEngine.getInstance())
                                .minSelectNum(1)
                                .imageSpanCount(3)
                                .selectionMode(PictureConfig.SINGLE)
                                .previewImage(true)// 是否可预览图片
                                .previewVideo(true)// 是否可预览视频
                                .enablePreviewAudio(true) // 是否可播放音频
                                .isCamera(true)
                                .isZoomAnim(true)
                                .enableCrop(false)// 是否裁剪
                                .compress(true)// 是否压缩
                                .synOrAsy(true)// 同步压缩
                                .hideBottomControls(true)
                                .isGif(true)// 是否显示gif图片
                                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                                .previewEggs(true)
                                .minimumCompressSize(100)// 小于多少kb的图片不压缩
                                .recordVideoSecond(15) //视频秒数录制
                                .forResult(1111);//结果回调onActivityResult code
                        break;

                }
            }
        };

        attachmentAdapter = new AttachmentAdapter(this,false);

        // Attachments get a vertical list with dividers; the AttachmentAdapter is created with
        // false as its second argument.
        attachment.setLayoutManager(new LinearLayoutManager(this));
        attachment.setAdapter(attachmentAdapter);
        attachment.addItemDecoration(new DividerDecoration(this, 1));

        refreshTasklog.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more fetches pageNumber as it stands, and pull-to-refresh clears everything
                // and starts again at page one.
                loadTaskLog();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                resetTaskLog();
            }
        });

        taskLogAdapter.listener = new TaskLogCallback() {
            @Override
            public void onImageClick(TaskLogInfo data, int position, String path) {
                // Builds the preview list from all loaded items whose item type is 3, each given
                // the fixed file-host prefix. The tapped image's position is its index in this
                // list, not in the adapter. For example, with items typed [3, 0, 3] and the tap on
                // the second image, previewPosition becomes 1; if no URL matches, the preview
                // opens at 0.
                List<LocalMedia> selectList = new ArrayList<>();
                int previewPosition = 0;
                for (int i = 0; i < taskLogAdapter.items.size(); i++) {
                    if (taskLogAdapter.getItem(i).getItemType() == 3) {
                        String localUri = "http://files.example:9011" + taskLogAdapter.getItem(i).getContent();
                        if (TextUtils.isEmpty(localUri)) {
                            continue;
                        }
                        if (localUri.equals(path)) {
                            previewPosition = selectList.size();
                        }
                        LocalMedia media = new LocalMedia();
                        media.setPath(localUri);
                        selectList.add(media);
                    }
                }
                previewPosition = Math.max(previewPosition, 0);
                PictureSelector.create(castSelf())
                        .themeStyle(R.style.picture_default_style)
                        .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                        .loadImageEngine(GlideEngine.getInstance())
                        .openExternalPreview(previewPosition, selectList);
            }
        };

        taskLogAdapter.eventListener = new ItemEventListener<TaskLogInfo, ItemViewHolder>() {
            @Override
            public boolean onItemLongClick(TaskLogInfo item, ItemViewHolder holder, int position) {
                // Only item type 5 is handled. If a local path can be worked out, the press is
                // consumed, and a toast shows the saved path only when the file is already on
                // disk; other types return false and are not consumed.
                boolean handled = false;
                int type = taskLogAdapter.items.get(position).getItemType();
                switch (type) {
                    case 5://文档
                        String[] fileLocalPath = taskLogAdapter.items.get(position).getFileLocalPath(castSelf());
                        if (fileLocalPath != null) {
                            File file = new File(fileLocalPath[0], fileLocalPath[1]);
                            if (file.exists()) {
                                showToastMessage(String.format("文件已保存在%s目录下", file.getPath()));
                            }
                            handled = true;
                        }
                        break;
                }
                return handled;
            }

            @Override
            public void onItemClick(TaskLogInfo item, ItemViewHolder holder, int position) {

            }
        };


        // The first detail load starts only after every adapter and listener above is in place.
        loadTaskDetail();
    }

    public final boolean isApprover() {
        // Compares the current user's id with each approver's user_id; a null approver list means
        // the user is not an approver.
        if (taskDetail.getTask_approvals() == null) {
            return false;
        }
        for (TaskUserInfo taskUserInfo : taskDetail.getTask_approvals()) {
            if (taskUserInfo.getUser_id()==UserSession.getCurrentUser().getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化加载
     */
    public final void loadTaskDetail() {
        // Parses a fixed detail response and goes straight to showTaskDetail, showing and
        // dismissing the same dialogs as the network path.
        if (useMockData) {
            showDialogHints();
            Gson gson = new Gson();
            String json = "{\"code\":200,\"msg\":\"获取数据成功\",\"data\":{\"id\":1,\"task_no\":20001,\"task_type\":0," +
                    "\"task_title\":\"测试任务\",\"describe\":\"副标题\",\"begin_time\":\"2020/5/21 13:49\",\"end_time\":\"2020/5/23 20:49\"," +
                    "\"task_time\":1,\"priority\":0,\"charge_user\":71,\"charge_name\":\"小周\",\"charge_avatar\":\"" +
                    "http://files.example:9011/avatar/20200209/7a243501535843aabcbe48bc533fcc60.png\"," +
                    "\"publish_user\":71,\"publish_name\":\"小周\",\"publish_avatar\":\"http://files.example:9011/avatar/20200209/7a243501535843aabcbe48bc533fcc60.png\"," +
                    "\"publish_time\":\"2020/5/21 13:49:28\",\"task_state\":0,\"task_child\":[{\"id\":1,\"title\":\"子任务\"," +
                    "\"duetime\":\"2020-05-19 15:39:51\",\"describe\":\"这是一个子任务\",\"handle_name\":\"test\",\"handle_user\":105,\"handle_state\":0,\"handle_avatar\":null}]," +
                    "\"task_label\":[{\"id\":1,\"user_id\":0,\"label_title\":\"设计\",\"label_color\":\"#E4007F\"}],\"task_approvals\":[{\"id\":22,\"user_id\":105,\"user_name\":\"test\",\"user_avatar\":null}," +
                    "{\"id\":23,\"user_id\":71,\"user_name\":\"小周\",\"user_avatar\":\"http://files.example:9011/avatar/20200209/7a243501535843aabcbe48bc533fcc60.png\"}]," +
                    "\"task_participants\":[{\"id\":22,\"user_id\":105,\"user_name\":\"test\",\"user_avatar\":null},{\"id\":23,\"user_id\":71,\"user_name\":\"小周\"," +
                    "\"user_avatar\":\"http://files.example:9011/avatar/20200209/7a243501535843aabcbe48bc533fcc60.png\"}],\"task_file\":[{\"id\":1,\"type\":0,\"file_name\":\"头像\",\"file_path\":\"http://files.example:9011/avatar/20200209/7a243501535843aabcbe48bc533fcc60.png\",\"file_type\":\".png\"}]}}";
            Type type = new TypeToken<BaseResult<TaskDetailInfo>>() {
            }.getType();
            BaseResult<TaskDetailInfo> entity = gson.fromJson(json, type);
            taskDetail = entity.getData();
            showTaskDetail();
            dismissAllDialogs();
            return;
        }
        showDialogHints();
        // ParamsTreeMap holds the token and the task id. onFinish dismisses the hint dialog
        // whether the call succeeded, failed or returned an error code.
        TreeMap<String, String> params = new ParamsTreeMap();
        params.put("token", UserSession.getCurrentUser().getToken());
        params.put("id", taskId + "");
        ApiClient.post("/TaskApi/GetTaskInfoById", params, new ApiCallback<BaseResult<TaskDetailInfo>>() {
            @Override
            public void onSuccess(BaseResult<TaskDetailInfo> object) {
                if (object.isSuccess()) {
                    taskDetail = object.getData();
                    showTaskDetail();
                } else {
                    showToastMessage(object.getMsg());
                }
            }

            @Override
            public void onError(HttpError error) {
                showToastMessage(error.message);
            }

            @Override
            public void onFinish() {
                dismissAllDialogs();
            }
        }.callback);
    }

    /**
     * 分页加载任务日志
     */
    public final void loadTaskLog() {
        // Parses a fixed page, appends it and marks the list as having no more data, so load-more
        // stops after this one page.
        if (useMockData) {
            showDialogHints();
            Gson gson = new Gson();
            String json = "{\"code\":200,\"msg\":\"获取数据成功\",\"data\":[{\"id\":1,\"task_id\":1,\"user_id\":72,\"user_name\":\"张三\"," +
                    "\"user_avatar\":\"http://files.example:9011/avatar/20200218/c493c22022344f6badf54870218dbcdb.jpeg\"," +
                    "\"content\":\"添加任务\",\"remark\":\"初步添加测试数据\",\"time\":\"2020/5/23 17:14:32\"," +
                    "\"type\":0,\"msg_type\":0,\"file_name\":\"\",\"file_size\":100}," +
                    "{\"id\":1,\"task_id\":1,\"user_id\":72,\"user_name\":\"张三\"," +
                    "\"user_avatar\":\"http://files.example:9011/avatar/20200218/c493c22022344f6badf54870218dbcdb.jpeg\"," +
                    "\"content\":\"发布任务\",\"remark\":\"再次添加测试数据，并正式发布任务\",\"time\":\"2020/5/23 19:14:32\"," +
                    "\"type\":0,\"msg_type\":0,\"file_name\":\"\",\"file_size\":100}," +
                    "{\"id\":1,\"task_id\":1,\"user_id\":72,\"user_name\":\"李四\"," +
                    "\"user_avatar\":\"http://files.example:9011/avatar/20200218/c493c22022344f6badf54870218dbcdb.jpeg\"," +
                    "\"content\":\"接受任务\",\"remark\":\"提交了数据\",\"time\":\"2020/5/24 10:14:32\"," +
                    "\"type\":0,\"msg_type\":0,\"file_name\":\"\",\"file_size\":100}," +
                    "{\"id\":1,\"task_id\":1,\"user_id\":72,\"user_name\":\"李四\"," +
                    "\"user_avatar\":\"http://files.example:9011/avatar/20200218/c493c22022344f6badf54870218dbcdb.jpeg\"," +
                    "\"content\":\"完成任务\",\"remark\":\"完成了所有任务\",\"time\":\"2020/5/24 18:14:32\"," +
                    "\"type\":0,\"msg_type\":0,\"file_name\":\"\",\"file_size\":100}," +
                    "{\"id\":1,\"task_id\":1,\"user_id\":72,\"user_name\":\"王五\"," +
                    "\"user_avatar\":\"http://files.example:9011/avatar/20200218/c493c22022344f6badf54870218dbcdb.jpeg\"," +
                    "\"content\":\"审核任务\",\"remark\":\"开始审核\",\"time\":\"2020/5/24 19:14:32\"," +
                    "\"type\":0,\"msg_type\":0,\"file_name\":\"\",\"file_size\":100}," +
                    "{\"id\":1,\"task_id\":1,\"user_id\":72,\"user_name\":\"王五\"," +
                    "\"user_avatar\":\"http://files.example:9011/avatar/20200218/c493c22022344f6badf54870218dbcdb.jpeg\"," +
                    "\"content\":\"审核任务\",\"remark\":\"审核完成\",\"time\":\"2020/5/24 22:14:32\"," +
                    "\"type\":0,\"msg_type\":0,\"file_name\":\"\",\"file_size\":100}," +
                    "{\"id\":1,\"task_id\":1,\"user_id\":72,\"user_name\":\"王五\"," +
                    "\"user_avatar\":\"http://files.example:9011/avatar/20200218/c493c22022344f6badf54870218dbcdb.jpeg\"," +
                    "\"content\":\"关闭任务\",\"remark\":\"任务完成，关闭任务\",\"time\":\"2020/5/29 9:14:32\"," +
                    "\"type\":0,\"msg_type\":0,\"file_name\":\"\",\"file_size\":100}]}";
            Type type = new TypeToken<BaseResult<List<TaskLogInfo>>>() {
            }.getType();
            BaseResult<List<TaskLogInfo>> log = gson.fromJson(json, type);
            taskLogs.addAll(log.getData());
            taskLogAdapter.setData(TaskLogInfo.parse(taskLogs));
            dismissAllDialogs();
            refreshTasklog.finishLoadMoreWithNoMoreData();
            refreshTasklog.finishRefresh();
            return;
        }
        // Asks for page pageNumber of size pageSize, with type fixed at "2". This method shows no
        // loading dialog and does not clear earlier pages.
        FormBody.Builder params = new FormBody.Builder();
        params.add("task_id", taskId + "");
        params.add("type", "2");
        params.add("pageSize", pageSize + "");
        params.add("page", pageNumber + "");
        ApiClient.post("/TaskApi/GetTaskLog", params.build(), new ApiCallback<BaseResult<List<TaskLogInfo>>>() {
            @Override
            public void onSuccess(BaseResult<List<TaskLogInfo>> object) {
                if (object.isSuccess()) {
                    // New entries are added after those already loaded, and the adapter is rebuilt
                    // from the whole accumulated list.
                    taskLogs.addAll(object.getData());
                    taskLogAdapter.setData(TaskLogInfo.parse(taskLogs));
                    refreshTasklog.finishRefresh();
                    refreshTasklog.finishLoadMore();
                    // A full page means there may be more, so the next request asks for the
                    // following page; a short page ends paging. For example, 20 of 20 moves page 1
                    // to 2, while 7 of 20 calls finishLoadMoreWithNoMoreData and leaves pageNumber
                    // unchanged.
                    if (object.getData().size()==pageSize) {
                        pageNumber++;
                    } else {
                        refreshTasklog.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    showToastMessage(object.getMsg());
                    // On a server error or a failed request both the refresh and load-more
                    // indicators are stopped, so neither spinner is left running.
                    refreshTasklog.finishRefresh();
                    refreshTasklog.finishLoadMore();
                }
            }

            @Override
            public void onError(HttpError error) {
                showToastMessage(error.message);
                refreshTasklog.finishRefresh();
                refreshTasklog.finishLoadMore();
            }

            @Override
            public void onFinish() {
            }
        }.callback);
    }

    public final void resetTaskLog() {
        // The page is reset and the adapter and raw list are both cleared before fetching, so the
        // first page is not appended to stale entries.
        pageNumber = 1;
        taskLogAdapter.clearItems();
        taskLogs.clear();
        loadTaskLog();
    }

    public final void showTaskDetail() {
        // The first call attaches the adapters and, in states 1 or 3, registers the sub-task
        // listeners once; later calls only rebind data, so the listeners are not added twice.
        if (taskState ==-1) {
            taskState = taskDetail.getTask_state2SelectState();
            boolean handle = taskState ==  1 || taskState ==  3 ;
            if (handle) {
                // 子任务同意行为
                childTaskAdapter.addViewListener(R.id.bt_review_pass, new ChildActionListener() {
                    @Override
                    public void onViewClick(View view, TaskChildInfo item, ItemViewHolder holder, int position) {
                        // Approve flow: the remark dialog hands its result to
                        // TaskCommentInputCallback, which gets this listener and the row position.
                        // Inside the anonymous class, this is the ChildActionListener, whose
                        // activity field leads back to the screen.
                        InputDialog dialog = new InputDialog(castSelf());
                        dialog.setText(R.id.tv_title, "子任务审核");
                        dialog.setText(R.id.tv_hint, "是否通过子任务审核请求？");
                        dialog.setHint(R.id.tv_content, "备注");
                        dialog.callback = new TaskCommentInputCallback(this,position);
                        dialog.show(getSupportFragmentManager());
                    }
                    @Override
                    public boolean onViewLongClick(View view, TaskChildInfo item, ItemViewHolder holder, int position) {
                        return false;
                    }
                });
                // 子任务拒绝行为
                childTaskAdapter.addViewListener(R.id.bt_review_refuse, new ChildReplyListener() {
                    @Override
                    public void onViewClick(View view, TaskChildInfo item, ItemViewHolder holder, int position) {
                        // Reject flow: the same remark dialog, with TaskDetailInputCallback
                        // sending the result.
                        InputDialog dialog = new InputDialog(castSelf());
                        dialog.setText(R.id.tv_hint, "是否驳回子任务审核请求？");
                        dialog.setText(R.id.tv_title, "子任务审核");
                        dialog.setHint(R.id.tv_content, "备注");
                        dialog.callback = new TaskDetailInputCallback(this,position);
                        dialog.show(getSupportFragmentManager());
                    }
                    @Override
                    public boolean onViewLongClick(View view, TaskChildInfo item, ItemViewHolder holder, int position) {
                        return false;
                    }
                });
                childTaskAdapter.addViewListener(R.id.iv_restart, new ChildCheckListener() {
                    @Override
                    public void onViewClick(View view, TaskChildInfo item, ItemViewHolder holder, int position) {
                        // The clicked view is cast to CheckBoxView. If it is checked, the prompt
                        // asks to restart the sub-task, otherwise to complete it, and
                        // TaskCheckCallback gets the box and the row so it can act on that state.
                        CheckBoxView checkBoxView = (CheckBoxView)view;
                        InputDialog dialog = new InputDialog(castSelf());
                        dialog.setText(R.id.tv_hint, checkBoxView.isChecked()?"是否重启子任务？":"是否完成子任务？");
                        dialog.setText(R.id.tv_title, "子任务");
                        dialog.setHint(R.id.tv_content, "备注");
                        dialog.callback = new TaskCheckCallback(this,checkBoxView,position);
                        dialog.show(getSupportFragmentManager());
                    }
                    @Override
                    public boolean onViewLongClick(View view, TaskChildInfo item, ItemViewHolder holder, int position) {
                        return false;
                    }
                });

            }
            recyclerTasklog.setAdapter(taskLogAdapter);
            recyclerChildtask.setAdapter(childTaskAdapter);
            recyclerLabel.setAdapter(labelAdapter);
        }
        // The state is read again on every load because a review or handle action can change it.
        // The child adapter's mode follows it, and the log is reloaded from page one.
        taskState = taskDetail.getTask_state2SelectState();
        childTaskAdapter.mode = taskState;
        resetTaskLog();
        boolean handle = taskState ==  1 || taskState ==  3 ;
        // Per-row review is enabled only for approvers while the state is 1 or 3. canReview is
        // never set back to false here, so once set it stays on for later loads.
        if (handle && isApprover()) {
            // 子任务审核单个操作
            childTaskAdapter.canReview = true;
        }
        // State 2 together with approver rights shows the main-task review bar. Its two buttons
        // open a remark dialog and then call handleTask with type 2 to reject or 1 to approve,
        // with sub-task id 0.
        if (taskState ==  2 && isApprover()) {
            llReview.setVisibility(View.VISIBLE);
            //绑定数据
            tvReview.setText(String.format("%s 提交了完成任务审核申请",taskDetail.getComplete_name()));
            // 绑定事件
            btReviewRefuse.setOnClickListener(v -> {
                InputDialog dialog = new InputDialog(castSelf());
                dialog.setText(R.id.tv_hint, "是否驳回主任务审核请求？");
                dialog.setText(R.id.tv_title, "主任务审核");
                dialog.setHint(R.id.tv_content, "备注");
                dialog.callback = new DialogCallback() {
                    @Override
                    public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
                        String reason = (String)data;
                        handleTask(TaskDetailActivity.this,2, taskDetail.getId(),0,reason);
                    }
                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment dialog) {

                    }
                };
                dialog.show(getSupportFragmentManager());
            });
            btReviewPass.setOnClickListener(v -> {
                InputDialog dialog = new InputDialog(castSelf());
                dialog.setText(R.id.tv_hint, "是否通过主任务审核请求？");
                dialog.setText(R.id.tv_title, "主任务审核");
                dialog.setHint(R.id.tv_content, "备注");
                dialog.callback = new DialogCallback() {
                    @Override
                    public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
                        String reason = (String)data;
                        handleTask(TaskDetailActivity.this,1, taskDetail.getId(),0,reason);
                    }
                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment dialog) {

                    }
                };
                dialog.show(getSupportFragmentManager());
            });
        } else {
            llReview.setVisibility(View.GONE);
        }
        tvTitle.setText(taskDetail.getTask_title());
        tvDes.setText(taskDetail.getDescribe());
        // The description row is hidden only when the text is empty; nothing makes it visible
        // again on a later load.
        if (TextUtils.isEmpty(taskDetail.getDescribe())) {
            tvDes.setVisibility(View.GONE);
        }
        tvStarttime.setText(taskDetail.getBegin_time());
        tvEndtime.setText(taskDetail.getEnd_time());
        etPlanwork.setText(taskDetail.getTask_time() + "");
        int priority = taskDetail.getPriority();
        // The priority number is used directly as an index into TaskDetailInfo.prioritys.
        tvPriority.setText(TaskDetailInfo.prioritys[priority]);

        // label
        boolean hasLabel = taskDetail.getTask_label() != null ;
        // A null label list hides the whole label section. An empty, non-null list keeps the
        // section visible with no chips, and the child-task and attachment sections below follow
        // the same rule.
        if (hasLabel) {
            labelAdapter.setData(taskDetail.getTask_label());
        } else {
            llLabel.setVisibility(View.GONE);
        }
        boolean hasChildTask = taskDetail.getTask_child() != null ;
        if (hasChildTask) {
            childTaskAdapter.setData(taskDetail.getTask_child());
        } else {
            llChildtask.setVisibility(View.GONE);
        }
        // leader
        List<TaskUserInfo> leaderList = new ArrayList<TaskUserInfo>() {{
            TaskUserInfo taskUserInfo = new TaskUserInfo();
            taskUserInfo.setUser_name(taskDetail.getCharge_name());
            taskUserInfo.setUser_avatar(taskDetail.getCharge_name());
            taskUserInfo.setUser_id(taskDetail.getCharge_user());
            add(taskUserInfo);
        }};
        tvLeader.setText(this.joinUserNames(leaderList));
        // When the approver or participant list is null, the matching text view keeps whatever it
        // showed before.
        boolean hasApprover = taskDetail.getTask_approvals() != null ;
        if (hasApprover) {
            List<TaskUserInfo> approvers = taskDetail.getTask_approvals();
            tvReviewer.setText(this.joinUserNames(approvers));
        }
        boolean hasParticipant = taskDetail.getTask_participants() != null ;
        if (hasParticipant) {
            List<TaskUserInfo> participants = taskDetail.getTask_participants();
            tvPartcipant.setText(this.joinUserNames(participants));
        }
        if (taskDetail.getTask_file() != null ) {
            attachmentAdapter.setData(taskDetail.getTask_file());
        } else {
            llAttachment.setVisibility(View.GONE);
        }
    }


    public final void addTaskLog(TaskLogInfo entity) {
        // Takes the first entry of a fixed response, overwrites its type, msg_type, content, file
        // name and size with the new entry's, and appends it locally without posting anything.
        if (useMockData) {
            Gson gson = new Gson();
            String json = "{\"code\":200,\"msg\":\"获取数据成功\",\"data\":[{\"id\":1,\"task_id\":1,\"user_id\":72,\"user_name\":\"小林\",\"user_avatar\":\"http://files.example:9011/avatar/20200218/c493c22022344f6badf54870218dbcdb.jpeg\",\"content\":\"发布任务\",\"remark\":\"其他备注信息\",\"time\":\"2020/5/22 17:14:32\",\"type\":0,\"msg_type\":0,\"file_name\":\"\",\"file_size\":100}]}";
            Type type = new TypeToken<BaseResult<List<TaskLogInfo>>>() {
            }.getType();
            BaseResult<List<TaskLogInfo>> log = gson.fromJson(json, type);
            if (log.isSuccess()) {
                TaskLogInfo l = log.getData().get(0);
                l.setType(1);
                l.setMsg_type(entity.getMsg_type());
                l.setContent(entity.getContent());
                l.setFile_name(entity.getFile_name());
                l.setFile_size(entity.getFile_size());
                taskLogs.addAll(log.getData());
                taskLogAdapter.setData(TaskLogInfo.parse(taskLogs));
            } else {
                showToastMessage(log.getMsg());
            }
            return;
        }
        showDialogHints();
        // The form sends the task id, the poster's nick name and avatar, and the entry's msg_type,
        // content, file name and file size; the entry's own type field is not sent.
        FormBody.Builder params = new FormBody.Builder();
        params.add("task_id", taskId + "");
        params.add("user_name", UserSession.getCurrentUser().getNick_name());
        params.add("user_avatar", UserSession.getCurrentUser().getAvatar());
        params.add("msg_type", entity.getMsg_type() + "");
        params.add("content", entity.getContent());
        params.add("file_name",  entity.getFile_name());
        params.add("file_size", entity.getFile_size()+"");
        ApiClient.post("/TaskApi/AddTaskLog", params.build(), new ApiCallback<BaseResult<TaskLogInfo>>() {
            @Override
            public void onSuccess(BaseResult<TaskLogInfo> object) {
                if (object.isSuccess()) {
                    // The server's saved copy, not the local entity, is appended, and the adapter
                    // is rebuilt from the full list so the new entry shows in place.
                    taskLogs.add(object.getData());
                    taskLogAdapter.setData(TaskLogInfo.parse(taskLogs));
                } else {
                    showToastMessage(object.getMsg());
                }
            }

            @Override
            public void onError(HttpError error) {
                showToastMessage(error.message);
            }

            @Override
            public void onFinish() {
                dismissAllDialogs();
            }
        }.callback);
    }

    public final String joinUserNames(List<TaskUserInfo> partcipantsNames) {
        // Joins the names with commas and no trailing comma. For example, names A, B and C become
        // "A,B,C", one name becomes just that name, and an empty list gives "".
        String n = "";
        int size = partcipantsNames.size();
        for (int i = 0; i < size; i++) {
            n = n + partcipantsNames.get(i).getUser_name();
            if (i != size - 1) {
                n = n + ",";
            }
        }
        return n;
    }


    /**
     * The icon whose animation is playing; null when no clip is playing. playAudio uses it to stop
     * the previous clip or toggle off the same one.
     */
    public ImageView playingAudioView;

    public final void playAudio(ImageView view, TaskLogInfo info,int position) {
        // The entry's content is a server path joined to the fixed file-host prefix, and the
        // cached file is named after the last path segment. For example, "/dir/clip" becomes
        // "clip" under the music files directory, in the current user's id folder and then
        // tasklog.
        String path = "http://files.example:9011" + info.getContent();
        if (path.equals("") && path.length() < 6) {
            return;
        }
        String baseMusic = getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath()
                + File.separator + UserSession.getCurrentUser().getId() + "/tasklog/";
        String name =path.substring(path.lastIndexOf("/")+1);
        File file = new File(baseMusic,name);
        // When the clip is cached, tapping the icon that is already playing stops it and resets
        // that icon. Tapping another icon stops the current one first, then starts the frame
        // animation and playback on the new view; completion resets the icon and clears
        // playingAudioView.
        if (file.exists() && file.isFile()) {
            if (playingAudioView != null) {
                if (playingAudioView == view) {
                    view.setImageResource(R.mipmap.audio_animation_list_left_3);
                    AudioPlayer.release();
                    playingAudioView = null;
                    return;
                } else {
                    AudioPlayer.stop();
                    playingAudioView.setImageResource(R.mipmap.audio_animation_list_left_3);
                    playingAudioView = null;
                }
            }
            playingAudioView = view;
            AudioPlayer.stop();
            view.setImageResource(R.drawable.chat_audio_animation_left_list);
            AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();
            animationDrawable.start();
            AudioPlayer.play(this, baseMusic+name, mp -> {
                view.setImageResource(R.mipmap.audio_animation_list_left_3);
                AudioPlayer.release();
                playingAudioView = null;
            });
        } else {
            // Without a cached copy only http URLs are fetched. The clip is saved to the same
            // directory and name that the cache check looks for, and a successful download calls
            // playAudio again, which then finds the file and plays it.
            if (!path.startsWith("http")) {
                return;
            }
            view.setImageResource(R.drawable.chat_audio_animation_play);
            DownloadRequest request = new DownloadRequest(path);
            request.saveDir =baseMusic ;
            request.fileName = name;
            request.execute(new ProgressCallback<String>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onProgress(long current, long total, boolean isUploading) {
                    long progress = current * 100 / total;
                }

                @Override
                public void onSuccess(String data) {
                    view.setImageResource(R.mipmap.audio_animation_list_left_3);
                    playAudio(view,info,position);
                }

                @Override
                public void onError(HttpError error) {
                    view.setImageResource(R.mipmap.audio_animation_list_left_3);
                    Toast.makeText(TaskDetailActivity.this, "获取消息失败：" + error.message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Lets TaskLogCallback start playback through the same playAudio toggle.
     */
    public static void playAudioIn(TaskDetailActivity activity, ImageView view, TaskLogInfo info, int position) {
        activity.playAudio(view,info,position);

    }
    /**
     * The progress bar of the attachment being downloaded. While it is non-null, openAttachment
     * refuses new downloads with a toast; it is set here when a download starts.
     */
    public ProgressBar downloadingBar;
    public static void openAttachment(TaskDetailActivity activity, TaskLogInfo item, ProgressBar pgLoading) {

        if (activity.downloadingBar != null) {
            activity.showToastMessage("请稍等再试，已有下载任务");
            return;
        }
        // A null local path does nothing. A missing file is downloaded into that path with the
        // row's progress bar shown, and TaskFileDownloadCallback receives the activity, bar and
        // entry to finish the job. An existing file opens at once, in PdfViewer for a ".pdf" name
        // (in any case) and in TBSFileViewActivity for anything else.
        String[] fileLocalPath = item.getFileLocalPath(activity);
        if (fileLocalPath != null) {
            File file2 = new File(fileLocalPath[0], fileLocalPath[1]);
            if (!file2.exists()) {
                pgLoading.setVisibility(View.VISIBLE);
                activity.downloadingBar = pgLoading;
                //下载、打开文档
                String fileUrl =item.getFileUrlPath();
                DownloadRequest request = new DownloadRequest(fileUrl);
                request.saveDir = fileLocalPath[0];
                request.fileName = fileLocalPath[1];
                request.execute(new TaskFileDownloadCallback(activity, pgLoading, item));
            } else {
                if (file2.getName().toLowerCase().endsWith(".pdf")) {
                    PdfViewer.open(activity, Uri.fromFile(file2),0);
                } else {
                    TBSFileViewActivity.start(activity, file2.getPath(),0);
                }
            }
        }
    }

    /**
     * Approve button of a sub-task under review; TaskCommentInputCallback sends the approval.
     */
    public abstract class ChildActionListener implements ViewEventListener<TaskChildInfo, ItemViewHolder> {
        /**
         * Gives the approve callback a path from the listener instance back to this screen.
         */
        public final TaskDetailActivity activity = TaskDetailActivity.this;
    }

    /**
     * Reject button of a sub-task under review; TaskDetailInputCallback sends the rejection.
     */
    public abstract class ChildReplyListener implements ViewEventListener<TaskChildInfo, ItemViewHolder> {
        /**
         * The same outer reference for the reject callback.
         */
        public final TaskDetailActivity activity = TaskDetailActivity.this;
    }

    /**
     * Check box of the sub-task's handler: complete or restart, sent by TaskCheckCallback.
     */
    public abstract class ChildCheckListener implements ViewEventListener<TaskChildInfo, ItemViewHolder> {
        /**
         * The same outer reference for the complete-or-restart callback, which also receives the
         * check box.
         */
        public final TaskDetailActivity activity = TaskDetailActivity.this;
    }

    /**
     * Clicks on the task log's media: a voice entry plays, a file entry downloads and opens; the
     * screen supplies the image preview.
     */
    public abstract class TaskLogCallback implements TaskLogAdapter.TaskLogListener {
        /**
         * The screen that download and voice clicks are sent to; onImageClick is left for the
         * subclass built in initData.
         */
        public final TaskDetailActivity activity = TaskDetailActivity.this;

        @Override
        public void onDownloadClick(TaskLogInfo taskLog, ProgressBar progressBar, String url) {
            // Goes through openAttachment, so only one download runs at a time, and the URL passed
            // by the adapter is ignored in favour of the entry's own paths.
            openAttachment(activity, taskLog, progressBar);
        }

        @Override
        public void onVoiceClick(TaskLogInfo taskLog, ImageView voiceView, int position, String url) {
            // The URL passed here is ignored; playAudio builds the path from the entry's content.
            playAudioIn(activity, voiceView, taskLog, position);
        }
    }
}
