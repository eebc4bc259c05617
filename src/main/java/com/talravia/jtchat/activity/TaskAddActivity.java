/*
 * Collects a task form (title, description, planned hours, start and end times, leader, reviewers,
 * participants, priority, labels, child tasks and attachments) and posts it as a form body. A
 * positive TASK_ID extra puts the screen in edit mode: the leader row is disabled, initData
 * fetches the existing task, and submit sends UpdateTask with the id instead of PublishTask with
 * the leader fields. Member pickers and the label picker return through onActivityResult under
 * request codes 1 to 4, and the file picker returns under 2222. The child-task handler picker
 * instead uses a per-call result callback so it knows which row to update. Validation, encoding
 * and the choice of endpoint all happen in the bt_issue branch of onViewClicked.
 */
package com.talravia.jtchat.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.TaskChildInfo;
import com.talravia.jtchat.bean.TaskDetailInfo;
import com.talravia.jtchat.bean.TaskFileInfo;
import com.talravia.jtchat.bean.TaskLabelInfo;
import com.talravia.jtchat.bean.TaskUserInfo;
import com.bravinex.filepicker.FilePickerActivity;
import com.bravinex.filepicker.model.FileEntity;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

import common.util.ApiClient;

import inject.OnClick;
import inject.ViewInject;

import app.chat.list.AttachmentAdapter;
import app.chat.list.ChildTaskAdapter;
import app.chat.list.TaskLabelAdapter;
import com.talravia.jtchat.base.BaseFragment;
import com.talravia.jtchat.base.decoration.DividerItemDecoration;
import com.talravia.jtchat.base.util.MediaUtils;
import com.talravia.jtchat.base.util.UserSession;
import app.callback.TaskAddCallback;
import app.callback.TaskAddCallback2;
import app.callback.TaskChildListType;
import app.callback.TaskDescribeEditListener;
import app.callback.TaskFileSelectCallback;
import app.callback.TaskTitleEditListener;
import app.view.misc.BottomPickerDialog;
import app.chat.helper.ParamsTreeMap;
import app.core.image.GlideEngine;
import app.filepicker.core.FilePickResult;
import app.ui.ConfigurableDialogFragment;
import app.ui.ItemViewHolder;
import app.callback2.DialogCallback;
import app.callback2.DialogItemCallback;
import app.callback2.ItemEventListener;
import app.dialog.InputDialog;
import app.dialog.TimerDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import okhttp3.FormBody;

/**
 * 发布任务
 */
public class TaskAddActivity extends BaseActivity {

    @ViewInject(R.id.tv_starttime)
    public TextView tvStarttime;
    @ViewInject(R.id.tv_endtime)
    public TextView tvEndtime;
    @ViewInject(R.id.ll_leader)
    public LinearLayout llLeader;
    @ViewInject(R.id.ll_reviewer)
    public LinearLayout llReviewer;
    @ViewInject(R.id.ll_partcipant)
    public LinearLayout llPartcipant;
    @ViewInject(R.id.tv_leader)
    public TextView tvLeader;
    @ViewInject(R.id.tv_reviewer)
    public TextView tvReviewer;
    @ViewInject(R.id.tv_partcipant)
    public TextView tvPartcipant;
    @ViewInject(R.id.et_planwork)
    public EditText etPlanwork;
    @ViewInject(R.id.et_des)
    public EditText etDes;
    @ViewInject(R.id.et_title)
    public EditText etTitle;
    @ViewInject(R.id.bt_issue)
    public Button btIssue;
    @ViewInject(R.id.recycler)
    public RecyclerView labelRecycler;

    /**
     * Item 0 is the "添加标签" placeholder chip that opens the label picker; the items after it are
     * the chosen labels.
     */
    public TaskLabelAdapter labelAdapter;
    public ChildTaskAdapter childTaskAdapter;
    public AttachmentAdapter attachmentAdapter;

    @ViewInject(R.id.ll_priority)
    public LinearLayout llPriority;
    @ViewInject(R.id.tv_priority)
    public TextView tvPriority;
    /**
     * Index into TaskDetailInfo.prioritys; the index itself is sent as the "priority" form field.
     */
    public int priority = 0;

    @ViewInject(R.id.recycler_childtask)
    public RecyclerView recyclerChildtask;
    @ViewInject(R.id.recycler_attachment)
    public RecyclerView attachment;

    /**
     * These stay null until a picker returns; the submit check treats null and empty the same way.
     */
    public List<TaskUserInfo> leaders;
    public List<TaskUserInfo> participants;
    public List<TaskUserInfo> reviewers;

    @ViewInject(R.id.ll_label)
    public LinearLayout llLabel;

    @ViewInject(R.id.ll_childtask)
    public LinearLayout llChildtask;

    /**
     * -1 when the TASK_ID extra is absent, so only a positive value means editing.
     */
    public int taskId;
    /**
     * Read on submit in edit mode for the task id and to look up attachments that already exist on
     * the server.
     */
    public TaskDetailInfo taskDetail;

    @Override
    public void initView() {
        // Launching through start() puts no extra, so the default -1 selects create mode.
        taskId = getIntent().getIntExtra("TASK_ID", -1);
        if (taskId > 0) {
            // The leader cannot be changed while editing; the edit submit also leaves out the
            // charge_user fields.
            llLeader.setEnabled(false);
        }


        mTitle.setText(R.string.issue_task);
        mRight.setVisibility(View.INVISIBLE);

        labelAdapter = new TaskLabelAdapter(R.layout.item_task_label);
        childTaskAdapter = new ChildTaskAdapter();

        // Seeds the list with the placeholder so that position 0 exists for the label click
        // handler.
        labelAdapter.setData(new ArrayList<TaskLabelInfo>() {
            {
                add(newDefaultLabel());
            }
        });

        childTaskAdapter.setData(new ArrayList<>());
        // Flexbox lets the label chips wrap across several lines.
        labelRecycler.setLayoutManager(new FlexboxLayoutManager(this));
        recyclerChildtask.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        attachmentAdapter = new AttachmentAdapter(this, true);

        // Draws a 1-unit divider in #ececec between attachment rows.
        attachment.addItemDecoration(new DividerItemDecoration(this, 1, "#ececec"));
        attachment.setLayoutManager(new LinearLayoutManager(this));
        attachment.setAdapter(attachmentAdapter);

        labelAdapter.eventListener = new ItemEventListener<TaskLabelInfo, ItemViewHolder>() {
            @Override
            public void onItemClick(TaskLabelInfo taskLabelInfo, ItemViewHolder vh, int position) {
                // Tapping position 0 opens the label picker (request code 4) with the labels after
                // the placeholder preselected. For items [placeholder, A, B] it passes [A, B];
                // with only the placeholder it passes null. The subList view is copied into a new
                // ArrayList before it is handed over.
                if (position == 0) {
                    List<TaskLabelInfo> data = labelAdapter.items;
                    SelectorLabelActivity.start(TaskAddActivity.this, 4, data.size() > 1 ? new ArrayList<>(data.subList(1, data.size())) : null);
                } else {
                    // Tapping any other chip removes that label.
                    labelAdapter.removeItem(position);
                }
            }

            @Override
            public boolean onItemLongClick(TaskLabelInfo taskLabelInfo, ItemViewHolder vh, int position) {
                return false;
            }
        };

        childTaskAdapter.listener = new ChildTaskCallback() {
            @Override
            public void onHandlerClick(int position, TaskChildInfo childInfo) {

                ArrayList<Long> selectIds = new ArrayList<>();

                // A handle_user of -1 means no handler has been chosen yet, so nothing is
                // preselected.
                if (childInfo.getHandle_user() != -1) {
                    selectIds.add(childInfo.getHandle_user());
                }

                BaseActivity activity = castSelf();
                // The result comes back through this callback rather than onActivityResult, so
                // childInfo and position still refer to the row that was tapped.
                activity.startActivityWithCallback(SelectorMemberActivity.buildIntent(activity, true,
                        1, true, false, selectIds, null), new ActivityResultCallback() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (resultCode != RESULT_OK) {
                            return;
                        }
                        if (data == null) return;
                        List<Long> userIds = (List<Long>) data.getSerializableExtra("MEMBERS");
                        List<Contact> selectGroupMembers = (List<Contact>) data.getSerializableExtra("FRIENDS");

                        // Both lists must be present and non-empty; only the first member becomes
                        // the handler.
                        if (userIds == null || selectGroupMembers == null)
                            return;

                        if (userIds.size() == 0 || selectGroupMembers.size() == 0)
                            return;

                        childInfo.setHandle_user(userIds.get(0));
                        childInfo.setHandle_name(selectGroupMembers.get(0).getUser_name());
                        // Only the edited row is redrawn.
                        childTaskAdapter.notifyItemChanged(position);
                    }
                });
            }
        };

        labelRecycler.setAdapter(labelAdapter);
        recyclerChildtask.setAdapter(childTaskAdapter);

        // Starts on the first priority label, the same as the field's initial value.
        setPriority(0);

        if (taskId > 0) {
            // Shows the hint dialog, then loads the existing task by id; TaskAddCallback2 handles
            // the response.
            showDialogHints();
            TreeMap map = new ParamsTreeMap();
            map.put("token", UserSession.getCurrentUser().getToken());
            map.put("id", taskId + "");
            ApiClient.post("/TaskApi/GetTaskInfoById", map, new TaskAddCallback2(this).callback);
        }
    }

    @OnClick({R.id.left_back, R.id.ll_leader, R.id.tv_starttime,
            R.id.tv_endtime, R.id.ll_reviewer, R.id.ll_partcipant,
            R.id.ll_priority, R.id.iv_addattachment,
            R.id.iv_add_childtask,
            R.id.bt_issue, 2131296716})
    public void onViewClicked(View view) {
        // Handles every click bound above; the end-time branch needs the start time, and the
        // submit branch reads all form state.
        switch (view.getId()) {
            case R.id.left_back:
                onBackPressed();
                break;
            case R.id.ll_leader:
                // The request code must match the onActivityResult case (1 leaders, 3 reviewers, 2
                // participants), and the current ids are passed as the preselection.
                SelectorMemberActivity.startSelect(this, 1, true, toUserIdList(leaders));
                break;
            case R.id.ll_reviewer:
                SelectorMemberActivity.startSelect(this, 3, false, toUserIdList(reviewers));
                break;
            case R.id.ll_partcipant:
                SelectorMemberActivity.startSelect(this, 2, false, toUserIdList(participants));
                break;
            case R.id.tv_endtime:
                // End time uses the start time as its lower bound, so a start time must be chosen
                // first.
                if (TextUtils.isEmpty(tvStarttime.getText())) {
                    showToastMessage("请先选择开始时间");
                    return;
                }
                // If the start text fails to parse, the lower bound falls back to the current
                // time.
                long selectMsec = System.currentTimeMillis();
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date date = format.parse(tvStarttime.getText().toString());
                    selectMsec = date.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                TimerDialog dg = new TimerDialog(this);
                dg.showSeconds = false;
                // Prevents an end date earlier than the start.
                dg.datePicker.setMinDate(selectMsec);
                dg.callback = new DialogCallback() {
                    @Override
                    public void onDialogData(ConfigurableDialogFragment f, Object data) {
                        String timer = (String) data;
                        ((TextView) view).setText(timer);
                    }

                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment f) {

                    }
                };
                dg.show(getSupportFragmentManager());
                break;
            case R.id.tv_starttime:
                dg = new TimerDialog(this);
                dg.showSeconds = false;
                // A start time cannot be before the current moment.
                dg.datePicker.setMinDate(System.currentTimeMillis());
                dg.callback = new DialogCallback() {
                    @Override
                    public void onDialogData(ConfigurableDialogFragment f, Object data) {
                        String sel = (String) data;
                        ((TextView) view).setText(sel);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                        // Both default to now; end is only parsed when the end field has text.
                        long select = System.currentTimeMillis();
                        long end = System.currentTimeMillis();
                        try {

                            Date startDate = format.parse(sel);
                            select = startDate.getTime();
                            if (!TextUtils.isEmpty(tvEndtime.getText().toString())) {
                                Date endDate = format.parse(tvEndtime.getText().toString());
                                end = endDate.getTime();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // 结束时间在开始时间之后
                        if (TextUtils.isEmpty(tvEndtime.getText().toString()) || end - select < 0) {
                            // Sets end to start plus 86,400,000 ms (one day). For example, a start
                            // of 09:30 gives an end of 09:30 the next day, written in the same
                            // pattern.
                            tvEndtime.setText(format.format(select + 86400000L));
                        }
                    }

                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment f) {

                    }
                };
                dg.show(getSupportFragmentManager());
                break;
            // 更换优先级
            case R.id.ll_priority:
                BottomPickerDialog ab = new BottomPickerDialog(this);
                // Row positions match prioritys indices one to one, so the tapped position is
                // stored as the priority.
                ab.adapter.setData(Arrays.asList(TaskDetailInfo.prioritys));
                ab.setText(R.id.tv_title, "选择优先级");
                ab.listener = new DialogItemCallback<String>() {
                    @Override
                    public void onItemAction(ConfigurableDialogFragment f, int position, String data) {
                        priority = position;
                        tvPriority.setText(TaskDetailInfo.prioritys[position]);
                    }
                };
                ab.show(getSupportFragmentManager());
                break;
            // 发布任务
            case R.id.bt_issue:
                boolean pass = true;

                // The hint dialog appears before validation and is dismissed again if any check
                // fails.
                showDialogHints();


                // Checks run in order and only the first failure is shown. Times, description and
                // labels are not required.
                if (TextUtils.isEmpty(etTitle.getText())) {
                    showToastMessage("请输入标题");
                    pass = false;
                } else if (leaders == null || leaders.size() == 0) {
                    showToastMessage("请选择负责人");
                    pass = false;
                } else if (reviewers == null || reviewers.size() == 0) {
                    showToastMessage("请选择完成审核人");
                    pass = false;
                } else if (participants == null || participants.size() == 0) {
                    showToastMessage("请选择参与人");
                    pass = false;
                } else if (TextUtils.isEmpty(etPlanwork.getText())) {
                    showToastMessage("请选择计划工时");
                    pass = false;
                }
                if (!pass) {
                    dismissAllDialogs();
                    return;
                }
                FormBody.Builder params = new FormBody.Builder();
                params.add("task_type", "0");
                params.add("task_title", etTitle.getText().toString());
                params.add("describe", etDes.getText().toString());
                params.add("begin_time", tvStarttime.getText().toString());
                params.add("end_time", tvEndtime.getText().toString());
                params.add("task_time", etPlanwork.getText().toString());
                // Participant and reviewer ids are sent as comma-joined strings, e.g. "3,8".
                params.add("task_participants", joinUserIds(participants));
                params.add("task_approval", joinUserIds(reviewers));
                params.add("priority", (this.priority) + "");

                List<TaskLabelInfo> label = labelAdapter.items;
                String boards = "";
                // Labels whose id is 0 are skipped. For ids [0, 5, 7] the loop builds "5,7".
                for (int i = 0, size = label.size(); i < size; i++) {
                    if (labelAdapter.getItem(i).getId() != 0) {
                        boards += labelAdapter.getItem(i).getId();
                        if (i != size - 1)
                            boards += ",";
                    }
                }
                params.add("task_label", boards);

                List<TaskChildInfo> listCatalog = childTaskAdapter.items;
                Gson gson = new Gson();
                TaskChildListType type = new TaskChildListType(this);
                // TaskChildListType supplies Gson with the generic list type for the child task
                // rows.
                String listCatalogStr = gson.toJson(listCatalog, type.getType());
                params.add("task_child", listCatalogStr);

                List<TaskFileInfo> origin = attachmentAdapter.items;
                List<TaskFileInfo> apiNeed = new ArrayList<>();
                // Local files are sent as Base64 content with their name and extension. A
                // directory or missing file is skipped, and a file without a dot is sent with an
                // empty extension.
                for (TaskFileInfo info : origin) {
                    TaskFileInfo reap = new TaskFileInfo();
                    if (info.isLocalFile()) {
                        File file = new File(info.getFile_path());
                        if (file.isDirectory() || !file.exists()) {
                            continue;
                        }
                        reap.setFile_path(MediaUtils.fileToBase64(info.getFile_path()));
                        // The extension keeps its dot. For "report.pdf", index is 6 and the suffix
                        // is ".pdf".
                        int index = file.getName().lastIndexOf(".");
                        if (index == -1) {
                            index = file.getName().length();
                        }
                        String suffix = file.getName().substring(index);
                        reap.setFile_name(file.getName());
                        reap.setFile_type(suffix);
                    } else {
                        // A server-side file is replaced by the matching record from taskDetail by
                        // id, and id 0 never matches. Without a match, the blank TaskFileInfo
                        // created above is sent.
                        for (TaskFileInfo old : taskDetail.getTask_file()) {
                            if (old.getId() == info.getId() && old.getId() != 0) {
                                reap = old;
                                break;
                            }
                        }
                    }
                    apiNeed.add(reap);
                }
                params.add("task_file", new Gson().toJson(apiNeed));
                String api = "/TaskApi/PublishTask";
                // Editing sends the task's id to UpdateTask. Creating sends the leader ids and
                // names to PublishTask.
                if (taskId > 0) {
                    params.add("id", taskDetail.getId() + "");
                    api = "/TaskApi/UpdateTask";
                } else {
                    params.add("charge_user", joinUserIds(leaders));
                    params.add("charge_user_name", joinUserNames(leaders));
                }
                // TaskAddCallback handles the server reply for both endpoints.
                ApiClient.post(api, params.build(), new TaskAddCallback(this).callback);
                break;
            // 添加子任务
            case R.id.iv_add_childtask:
                // A new blank child row is added only when the list is empty or the last row
                // already has a title, which stops blank rows from piling up.
                if (childTaskAdapter.items.size() == 0
                        || (childTaskAdapter.items.size() != 0
                        && !TextUtils.isEmpty(childTaskAdapter.getItem(childTaskAdapter.items.size() - 1).getTitle()))) {
                    childTaskAdapter.insertItems(childTaskAdapter.items.size(), new ArrayList<TaskChildInfo>() {
                        {
                            add(new TaskChildInfo());
                        }
                    });
                }
                break;
            // 添加附件
            case R.id.iv_addattachment:
                // At most 9 attachments; the pickers below are limited to the slots that remain.
                if (attachmentAdapter.getDataCount() >= 9) {
                    showToastText("附件已经足够多了");
                    return;
                }

                BottomPickerDialog da = new BottomPickerDialog(this);
                da.setText(R.id.tv_title, "添加附件");
                da.listener = new FileSelectListener() {
                    @Override
                    public void onItemAction(ConfigurableDialogFragment f, int position, String data) {
                        switch (position) {
                            case 0:
                                if (attachmentAdapter.getDataCount() < 9) {
                                    BaseActivity activity = castSelf();
                                    // With 6 attachments present, maxCount is 3. It limits the
                                    // selection and picks the selection mode, and results go to
                                    // TaskFileSelectCallback.
                                    int maxCount = 9 - attachmentAdapter.getDataCount();
                                    TaskFileSelectCallback callback = new TaskFileSelectCallback(this);
                                    PictureSelector.create(activity)
                                            .openGallery(PictureMimeType.ofImage() & PictureMimeType.ofVideo())
                                            .loadImageEngine(GlideEngine.getInstance()).isWeChatStyle(true)
                                            .setPictureStyle(ApiClient.getPictureStyle(activity)).maxSelectNum(maxCount).minSelectNum(1)
                                            .imageSpanCount(3).selectionMode(maxCount > 1 ? 2 : 1).previewImage(true)
                                            .previewVideo(true).enablePreviewAudio(true).isCamera(true).isZoomAnim(true)
                                            .enableCrop(false).compress(true).synOrAsy(true)
                                            .withAspectRatio(1, 1).hideBottomControls(true).isGif(true)
                                            .freeStyleCropEnabled(false).previewEggs(true).minimumCompressSize(100)
                                            .videoQuality(0).forResult(callback);
                                }
                                break;
                            case 1:
                                // Request code 2222 is handled in onActivityResult; the remaining
                                // slot count caps the pick.
                                FilePickerActivity.start(TaskAddActivity.this, (9 - attachmentAdapter.getDataCount()), UserSession.getCurrentUser().getId(), 2222);
                                break;
                        }
                    }
                };
                // The order of these entries matches positions 0 and 1 in the listener above.
                da.adapter.setData(Arrays.asList("图片/视频", "其他文件"));
                da.show(getSupportFragmentManager());
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for pickers opened by startActivityWithCallback are handled in their own
        // callbacks; this method serves the request codes below.
        super.onActivityResult(requestCode, resultCode, data);
        List<Long> users = null;
        List<Contact> members = null;

        // Member pickers 1 to 3 share the extraction; a missing or empty result leaves the current
        // selection unchanged.
        if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
            if (data == null)
                return;

            users = (List<Long>) data.getSerializableExtra("MEMBERS");
            members = (List<Contact>) data.getSerializableExtra("FRIENDS");

            if (users == null || members == null
                    || users.size() == 0 || members.size() == 0) {
                return;
            }
        }

        switch (requestCode) {
            case 1:
                // Only one leader is kept, e.g. three picked users become the first one.
                if (users.size() > 1) {
                    users = users.subList(0, 1);
                    members = members.subList(0, 1);
                }
                // TaskUserInfo.parse combines the id list and contact list; both have been trimmed
                // to the same length here.
                setLeaders(TaskUserInfo.parse(users, members));
                break;
            case 2:
                setParticipants(TaskUserInfo.parse(users, members));
                break;
            case 3:
                setReviewers(TaskUserInfo.parse(users, members));
                break;
            case 4:
                if (data == null)
                    return;

                // The picker returns only the chosen labels, so the placeholder is put back at
                // index 0 below.
                List<TaskLabelInfo> taskLabels = (List<TaskLabelInfo>) data.getSerializableExtra("INTENT_DATABEAN");

                if (taskLabels == null) {
                    return;
                }

                TaskLabelInfo defInfo = new TaskLabelInfo();
                defInfo.setLabel_title("添加标签");
                defInfo.setLabel_color("#3891FD");
                taskLabels.add(0, defInfo);

                labelAdapter.setData(taskLabels);
                break;
            case 2222:
                // Unlike the other cases, this one needs RESULT_OK before reading any results.
                if (resultCode != RESULT_OK)
                    return;

                // 获取到所有的文件信息
                ArrayList<FileEntity> files = FilePickResult.Config.result.selectedFiles;
                ArrayList<TaskFileInfo> re = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    FileEntity f = files.get(i);
                    TaskFileInfo info = TaskFileInfo.parse(f.getPath());
                    re.add(info);
                }
                // New files are appended after the existing attachments.
                attachmentAdapter.insertItems(attachmentAdapter.items.size(), re);
                break;
        }
    }

    /**
     * Joins user ids with commas and no trailing comma: [3, 8] gives "3,8", and an empty list
     * gives "". A null list throws, which is why submit checks for null first.
     */
    public final String joinUserIds(List<TaskUserInfo> infos) {
        String joined = "";
        for (int i = 0, size = infos.size(); i < size; i++) {
            joined += infos.get(i).getUser_id();
            if (i != size - 1)
                joined += ",";
        }
        return joined;
    }

    /**
     * Same joining as joinUserIds, applied to display names; used for the row labels and
     * charge_user_name.
     */
    public final String joinUserNames(List<TaskUserInfo> infos) {
        String joined = "";
        for (int i = 0, size = infos.size(); i < size; i++) {
            joined += infos.get(i).getUser_name();
            if (i != size - 1)
                joined += ",";
        }
        return joined;
    }

    /**
     * index must be a valid position in TaskDetailInfo.prioritys.
     */
    public final void setPriority(int index) {
        priority = index;
        tvPriority.setText(TaskDetailInfo.prioritys[index]);
    }

    /**
     * These setters keep the stored list and the shown names in step.
     */
    public final void setLeaders(List<TaskUserInfo> leaders) {
        this.leaders = leaders;
        tvLeader.setText(joinUserNames(leaders));
    }

    public final void setReviewers(List<TaskUserInfo> reviewers) {
        this.reviewers = reviewers;
        tvReviewer.setText(joinUserNames(reviewers));
    }

    public final void setParticipants(List<TaskUserInfo> participants) {
        this.participants = participants;
        tvPartcipant.setText(joinUserNames(participants));
    }

    /**
     * Null gives an empty list, so a picker opened before any selection has nothing preselected.
     */
    public final ArrayList<Long> toUserIdList(List<TaskUserInfo> taskUserInfos) {
        if (taskUserInfos == null)
            return new ArrayList<>();

        ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0, size = taskUserInfos.size(); i < size; i++) {
            ids.add(taskUserInfos.get(i).getUser_id());
        }
        return ids;
    }

    /**
     * Placeholder chip used at position 0 of the label list.
     */
    public final TaskLabelInfo newDefaultLabel() {
        TaskLabelInfo defInfo = new TaskLabelInfo();
        defInfo.setLabel_title("添加标签");
        defInfo.setLabel_color("#3891FD");
        return defInfo;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_task;
    }

    /**
     * Puts TASK_ID so that initView enters edit mode; start below leaves it out for create mode.
     */
    public static void startForEdit(BaseFragment fragment, int taskId, ActivityResultCallback callback) {
        Intent in = new Intent(fragment.getContext(), TaskAddActivity.class);
        in.putExtra("TASK_ID", taskId);
        fragment.startActivityWithCallback(in, callback);
    }

    public static void start(BaseFragment adminFragment, ActivityResultCallback callback) {
        adminFragment.startActivityWithCallback(new Intent(adminFragment.getContext(),
                TaskAddActivity.class), callback);
    }

    /**
     * What the child-task dialogs work on: this screen, whose child task list they change.
     */
    public class TaskOwner {
        /**
         * Lets helpers built with an inner instance reach the outer activity.
         */
        public final TaskAddActivity activity = TaskAddActivity.this;
    }

    /**
     * Listener of the child task rows: the title and description open an input dialog, the handler
     * row calls onHandlerClick; due time and delete are asked by the adapter's own listeners.
     */
    public abstract class ChildTaskCallback extends TaskOwner implements ChildTaskAdapter.ChildTaskListener {

        /**
         * Implemented in initData, where it opens the member picker for one row.
         */
        public abstract void onHandlerClick(int position, TaskChildInfo childInfo);

        public TaskAddActivity getTaskAddActivity() {
            return activity;
        }

        @Override
        public void onTexteditMenu(TaskChildInfo childInfo, int position) {
            InputDialog dialog = new InputDialog(activity);
            dialog.setText(R.id.tv_title, "子任务标题");
            dialog.setText(R.id.tv_content, childInfo.getTitle());
            dialog.callback = new TaskTitleEditListener(this, childInfo, position);
            dialog.show(getSupportFragmentManager());
        }

        @Override
        public void onDescribeEditMenu(TaskChildInfo childInfo, int position) {
            InputDialog dialog = new InputDialog(activity);
            dialog.setText(R.id.tv_title, "子任务描述");
            dialog.setText(R.id.tv_content, childInfo.getDescribe());
            dialog.callback = new TaskDescribeEditListener(this, childInfo, position);
            dialog.show(getSupportFragmentManager());
        }
    }

    /**
     * The attachment picker's choice; its picture result goes to TaskFileSelectCallback.
     */
    public abstract class FileSelectListener implements DialogItemCallback<String> {
        /**
         * TaskFileSelectCallback is built with the listener instance, so this field gives it the
         * activity.
         */
        public final TaskAddActivity taskAddActivity = TaskAddActivity.this;
    }
}
