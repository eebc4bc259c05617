package com.talravia.jtchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravinex.filepicker.model.FileEntity;
import com.dalvanix.common.widget.CheckBoxView;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.activity.SelectorLabelActivity;
import com.talravia.jtchat.activity.SysMessageActivity;
import com.talravia.jtchat.activity.TaskAddActivity;
import com.talravia.jtchat.activity.TaskDetailActivity;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.Message;
import com.talravia.jtchat.bean.TaskInfo;
import com.talravia.jtchat.bean.TaskLabelInfo;
import com.talravia.jtchat.bean.TaskLogInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.call2.CallManager;
import app.filepicker.core.FilePickResult;
import app.message.TaskFragment;
import app.message.TaskListFragment;
import app.ui.ConfigurableDialogFragment;
import common.util.ApiClient;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.StubServer;

/**
 * The task screens (and the task notices) through the screens and the
 * stand-in server: lists by state, publishing and editing, review, sub-tasks, the task log,
 * labels and attachments; then who may review and what the screens refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest extends AppTestSupport {

    /** TaskDetailInfo.task_state values, as the task detail replies them. */
    static final int DOING = 0, REVIEW = 1, DONE = 2, WAITING = 3;

    static String mobile(int n) {
        return String.format("1382%07d", n);
    }

    /** Logs another user in as their own client would; returns {id, token}. */
    static String[] user(String mobile) throws Exception {
        MainScreenTest.call("/UserApi/GetLoginValidateCode", new FormBody.Builder().add("mobile", mobile).build(), "");
        JSONObject data = JSON.parseObject(MainScreenTest.call("/UserApi/LoginByValidateCode", new FormBody.Builder()
                .add("mobile", mobile).add("validate_code", StubServer.lastSmsCode(mobile)).build(), "")).getJSONObject("data");
        return new String[]{data.getString("id"), data.getString("token")};
    }

    /**
     * Logs the app's user in through the login screen, after the push registration the launcher
     * makes (the login sends its device id); returns the user's id.
     */
    static String login(String mobile) {
        ApiClient.initPush(RuntimeEnvironment.getApplication());
        LoginTest.smsLogin(mobile);
        return UserSession.getCurrentUser().getId() + "";
    }

    static String token() {
        return UserSession.getCurrentUser().getToken();
    }

    /** A request to the task API as a client holding this token. */
    static JSONObject api(String path, String token, Object... fields) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            body.add(fields[i].toString(), fields[i + 1].toString());
        }
        return JSON.parseObject(MainScreenTest.call("/TaskApi/" + path, body.build(), token));
    }

    static JSONObject task(String token, int id) throws Exception {
        return api("GetTaskInfoById", token, "id", id).getJSONObject("data");
    }

    /**
     * Publishes a task as that client with the given people (ids, comma-separated) and other
     * fields; returns its id, the newest task in that list tab of the publisher.
     */
    static int publish(String token, String title, String charge, String approvals, String participants, int tab,
                       String... fields) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        for (String[] f : new String[][]{{"task_type", "0"}, {"describe", ""}, {"begin_time", ""}, {"end_time", ""},
                {"task_time", "8"}, {"priority", "0"}, {"task_label", ""}, {"task_child", "[]"}, {"task_file", "[]"}}) {
            form.put(f[0], f[1]);
        }
        form.put("task_title", title);
        form.put("charge_user", charge);
        form.put("task_approval", approvals);
        form.put("task_participants", participants);
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        List<Object> list = new ArrayList<>();
        form.forEach((k, v) -> {
            list.add(k);
            list.add(v);
        });
        JSONObject reply = api("PublishTask", token, list.toArray());
        assertEquals(reply.toJSONString(), 200, reply.getIntValue("code"));
        return api("GetTaskList", token, "state", tab, "page", 1, "size", 1).getJSONArray("data").getJSONObject(0).getIntValue("id");
    }

    static void handle(String token, int taskId, int type) throws Exception {
        JSONObject reply = api("TaskHandle", token, "type", type, "task_id", taskId, "task_child_id", 0, "content", "");
        assertEquals(reply.toJSONString(), 200, reply.getIntValue("code"));
    }

    /** A time some days from now as the pickers write it. */
    static String days(int n) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + n * 86400000L));
    }

    static String fetch(String path) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + StubServer.API_PORT + path).build())
                .execute().body().string();
    }

    /** Runs the main looper, moving its clock on (animations, layout), until the condition holds. */
    static void settle(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void toast(String text) {
        settle(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The row's view, scrolled to and laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view of the open dialog whose view of this id is of that type. */
    static View dialog(FragmentActivity activity, int id, Class<? extends View> type) {
        View[] found = new View[1];
        settle(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof ConfigurableDialogFragment && !((ConfigurableDialogFragment<?>) f).dismissed
                        && f.getView() != null && type.isInstance(f.getView().findViewById(id))) {
                    found[0] = f.getView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static View inputDialog(FragmentActivity activity) {
        return dialog(activity, R.id.tv_content, EditText.class);
    }

    /** Types the remark (when given) into the open input dialog and confirms it. */
    static void confirm(FragmentActivity activity, String remark) {
        View view = inputDialog(activity);
        if (remark != null) {
            ((EditText) view.findViewById(R.id.tv_content)).setText(remark);
        }
        view.findViewById(R.id.bt_sure).performClick();
    }

    /** Taps a row of the open bottom picker. */
    static void pick(FragmentActivity activity, int position) {
        row(dialog(activity, R.id.rv_list, RecyclerView.class).findViewById(R.id.rv_list), position).performClick();
    }

    /** Names a new label in the open label dialog and confirms it with its first colour. */
    static void addLabel(FragmentActivity activity, String title) {
        View view = dialog(activity, R.id.et_label, EditText.class);
        ((EditText) view.findViewById(R.id.et_label)).setText(title);
        view.findViewById(R.id.bt_sure).performClick();
    }

    /** The member selector's answer: these users (id, name pairs). */
    static Intent members(String... idsAndNames) {
        ArrayList<Long> ids = new ArrayList<>();
        ArrayList<Contact> contacts = new ArrayList<>();
        for (int i = 0; i < idsAndNames.length; i += 2) {
            Contact contact = new Contact();
            contact.setUser_id(Long.parseLong(idsAndNames[i]));
            contact.setUser_name(idsAndNames[i + 1]);
            ids.add(contact.user_id);
            contacts.add(contact);
        }
        return new Intent().putExtra("MEMBERS", ids).putExtra("FRIENDS", contacts);
    }

    /** Opens the file picker and picks these files. */
    static void pickFiles(Activity activity, File... files) {
        Intent picker = nextStarted(activity);
        for (File file : files) {
            FilePickResult.Config.result.selectedFiles.add(new FileEntity(0, file.getName(), file.getPath()));
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
    }

    static File file(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The main screen's task tab, logged in as this mobile, with its five lists made. */
    static TaskFragment taskTab(String mobile) {
        ApiClient.initPush(RuntimeEnvironment.getApplication());
        MainActivity main = MainScreenTest.loggedInMainScreen(mobile);
        main.mBottomNavigationView.setSelectedItemId(R.id.menu_task);
        TaskFragment tab = (TaskFragment) main.fragments[2];
        settle(() -> tab.pagerAdapter != null && tab.pagerAdapter.fragments.stream().allMatch(f -> f.adapter != null));
        return tab;
    }

    /** Shows the list of that tab, pulls it down and waits for the given number of rows. */
    static TaskListFragment pull(TaskFragment tab, int state, int rows) {
        tab.tbType.getTabAt(state).select();
        TaskListFragment list = tab.pagerAdapter.fragments.get(state);
        list.refreshLayout.autoRefresh();
        settle(() -> list.adapter.items.size() == rows && list.refreshLayout.getState() == RefreshState.None);
        return list;
    }

    /** Scrolls the list to its end and drags it further up, as the user asks for the next page. */
    static void pullUp(TaskListFragment list) {
        RecyclerView rows = list.recyclerView;
        rows.scrollToPosition(list.adapter.getItemCount() - 1);
        settle(() -> !rows.canScrollVertically(1));
        View layout = list.refreshLayout;
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y - i * y / 15, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 10 * y / 15, 0));
    }

    static TaskDetailActivity detail(int taskId) {
        TaskDetailActivity activity = start(TaskDetailActivity.class, new Intent().putExtra("TASK_ID", (long) taskId));
        settle(() -> activity.taskDetail != null);
        return activity;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsShowTheUsersTasksByStateTwentyAPage() throws Exception {
        TaskFragment tab = taskTab(mobile(1));
        String me = UserSession.getCurrentUser().getId() + "";
        String[] boss = user(mobile(2));
        for (int i = 1; i <= 21; i++) {
            publish(boss[1], "任务" + i, boss[0], boss[0], me, 1);
        }
        publish(boss[1], "明天开始", boss[0], boss[0], me, 0, "begin_time", days(1), "end_time", days(2));

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tab.tbType.getTabCount(); i++) {
            titles.add(tab.tbType.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("未开始", "进行中", "待审核", "已驳回", "已完成"), titles);

        TaskListFragment doing = pull(tab, 1, 20);
        assertTrue(visibleTexts(row(doing.recyclerView, 0)).containsAll(Arrays.asList("任务21", mobile(2), "[ 参与 ]")));
        pullUp(doing);
        settle(() -> doing.adapter.items.size() == 21);
        assertEquals("任务1", text(row(doing.recyclerView, 20), R.id.tv_title));

        row(doing.recyclerView, 0).performClick();
        Intent open = nextStarted(tab.getActivity());
        assertEquals(TaskDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(((TaskInfo) doing.adapter.items.get(0)).getId(), open.getLongExtra("TASK_ID", 0));

        TaskListFragment waiting = pull(tab, 0, 1);
        assertEquals("明天开始", text(row(waiting.recyclerView, 0), R.id.tv_title));
    }

    @Test
    public void publishingATaskSendsItsTimesPeopleSubTaskLabelAndAttachment() throws Exception {
        TaskFragment tab = taskTab(mobile(10));
        String me = UserSession.getCurrentUser().getId() + "";
        String[] leader = user(mobile(11));
        tab.mRight.performClick();
        TaskAddActivity add = start(TaskAddActivity.class, nextStarted(tab.getActivity()));

        add.etTitle.setText("季度报告");
        add.etDes.setText("汇总各部门数据");
        add.etPlanwork.setText("16");
        add.tvStarttime.performClick();
        View timer = dialog(add, R.id.picker_date, DatePicker.class);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) timer.findViewById(R.id.picker_date)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        timer.findViewById(R.id.bt_sure).performClick();
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String begin = add.tvStarttime.getText().toString();
        assertEquals(minutes.format(minutes.parse(begin).getTime() + 86400000L), add.tvEndtime.getText().toString());
        add.llLeader.performClick();
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, members(leader[0], "组长"));
        add.llReviewer.performClick();
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, members(me, "我"));
        add.llPartcipant.performClick();
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, members(me, "我", leader[0], "组长"));
        add.llPriority.performClick();
        pick(add, 2);
        assertEquals("非常紧急", add.tvPriority.getText().toString());

        TaskLabelInfo label = JSON.parseArray(api("GetLabelList", token()).getString("data"), TaskLabelInfo.class).get(0);
        row(add.labelRecycler, 0).performClick();
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK,
                new Intent().putExtra("INTENT_DATABEAN", new ArrayList<>(Arrays.asList(label))));

        add.findViewById(R.id.iv_add_childtask).performClick();
        row(add.recyclerChildtask, 0).findViewById(R.id.tv_title1).performClick();
        confirm(add, "收集数据");
        row(add.recyclerChildtask, 0).findViewById(R.id.ll_content2).performClick();
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, members(leader[0], "组长"));

        add.findViewById(R.id.iv_addattachment).performClick();
        pick(add, 1);
        pickFiles(add, file("提纲.txt", "一、背景"), file("备忘", "周五前交"), file("附录.txt", "数据表"));
        assertEquals("提纲.txt", text(row(add.attachment, 0), R.id.tv_filename));

        add.btIssue.performClick();
        toast("发布成功");
        assertTrue(add.isFinishing());

        TaskListFragment waiting = tab.pagerAdapter.fragments.get(0);
        settle(() -> waiting.adapter.items.size() == 1);
        JSONObject task = task(token(), ((TaskInfo) waiting.adapter.items.get(0)).getId());
        assertEquals("季度报告", task.getString("task_title"));
        assertEquals(begin.replace('-', '/') + ":00", task.getString("begin_time"));
        assertEquals("汇总各部门数据", task.getString("describe"));
        assertEquals(16, task.getIntValue("task_time"));
        assertEquals(2, task.getIntValue("priority"));
        assertEquals(leader[0], task.getString("charge_user"));
        assertEquals(me, task.getJSONArray("task_approvals").getJSONObject(0).getString("user_id"));
        assertEquals(2, task.getJSONArray("task_participants").size());
        assertEquals(label.getLabel_title(), task.getJSONArray("task_label").getJSONObject(0).getString("label_title"));
        JSONObject child = task.getJSONArray("task_child").getJSONObject(0);
        assertEquals("收集数据", child.getString("title"));
        assertEquals(leader[0], child.getString("handle_user"));
        JSONObject file = task.getJSONArray("task_file").getJSONObject(0);
        assertEquals("提纲.txt", file.getString("file_name"));
        assertEquals("一、背景", fetch(file.getString("file_path")));
        assertEquals(3, task.getJSONArray("task_file").size());
        assertEquals("", task.getJSONArray("task_file").getJSONObject(1).getString("file_type"));
        assertEquals("附录.txt", task.getJSONArray("task_file").getJSONObject(2).getString("file_name"));
    }

    @Test
    public void aNotStartedTaskOpensForEditingAndKeepsItsSubTask() throws Exception {
        TaskFragment tab = taskTab(mobile(20));
        String me = UserSession.getCurrentUser().getId() + "";
        String[] other = user(mobile(21));
        int id = publish(token(), "旧标题", me, other[0], other[0], 0, "begin_time", days(1), "end_time", days(2),
                "task_child", "[{\"title\":\"准备材料\",\"handle_user\":" + other[0] + "}]");
        int childId = task(token(), id).getJSONArray("task_child").getJSONObject(0).getIntValue("id");

        TaskListFragment waiting = pull(tab, 0, 1);
        row(waiting.recyclerView, 0).performClick();
        TaskAddActivity edit = start(TaskAddActivity.class, nextStarted(tab.getActivity()));
        settle(() -> "旧标题".equals(edit.etTitle.getText().toString()));
        assertFalse(edit.llLeader.isEnabled());
        assertEquals("准备材料", text(row(edit.recyclerChildtask, 0), R.id.tv_title1));

        edit.etTitle.setText("新标题");
        edit.btIssue.performClick();
        toast("修改成功");
        assertTrue(edit.isFinishing());
        JSONObject task = task(token(), id);
        assertEquals("新标题", task.getString("task_title"));
        assertEquals(WAITING, task.getIntValue("task_state"));
        assertEquals(childId, task.getJSONArray("task_child").getJSONObject(0).getIntValue("id"));
    }

    @Test
    public void theReviewerApprovesOneSubmittedTaskAndRejectsAnother() throws Exception {
        String[] boss = user(mobile(30));
        String me = login(mobile(31));
        int approved = publish(boss[1], "审核甲", boss[0], me, boss[0], 1);
        int rejected = publish(boss[1], "审核乙", boss[0], me, boss[0], 1);
        handle(boss[1], approved, 0);
        handle(boss[1], rejected, 0);

        TaskDetailActivity first = detail(approved);
        assertEquals(View.VISIBLE, first.llReview.getVisibility());
        assertEquals(mobile(30) + " 提交了完成任务审核申请", first.tvReview.getText().toString());
        first.btReviewPass.performClick();
        confirm(first, "完成率100%");
        toast("审核通过");
        assertTrue(first.isFinishing());

        TaskDetailActivity second = detail(rejected);
        second.btReviewRefuse.performClick();
        confirm(second, "数据不全");
        toast("已驳回");
        assertTrue(second.isFinishing());

        assertEquals(DONE, task(boss[1], approved).getIntValue("task_state"));
        assertEquals("完成率100%", api("GetTaskList", boss[1], "state", 4, "page", 1, "size", 1)
                .getJSONArray("data").getJSONObject(0).getString("approval_content"));
        assertEquals(DOING, task(boss[1], rejected).getIntValue("task_state"));
    }

    // Sub-tasks
    @Test
    public void aSubTaskIsCompletedByItsHandlerThenApprovedAndRestarted() throws Exception {
        String[] boss = user(mobile(40));
        String me = login(mobile(41));
        int id = publish(boss[1], "有子任务", boss[0], me, boss[0], 1,
                "task_child", "[{\"title\":\"画图\",\"handle_user\":" + me + "}]");
        TaskDetailActivity detail = detail(id);

        row(detail.recyclerChildtask, 0).findViewById(R.id.iv_restart).performClick();
        assertEquals("是否完成子任务？", text(inputDialog(detail), R.id.tv_hint));
        confirm(detail, "画完了");
        toast("完成子任务");
        settle(() -> row(detail.recyclerChildtask, 0).findViewById(R.id.ll_review).getVisibility() == View.VISIBLE);
        row(detail.recyclerChildtask, 0).findViewById(R.id.bt_review_pass).performClick();
        confirm(detail, null);
        toast("子任务审核通过");
        assertEquals(DONE, task(boss[1], id).getJSONArray("task_child").getJSONObject(0).getIntValue("handle_state"));

        settle(() -> ((CheckBoxView) row(detail.recyclerChildtask, 0).findViewById(R.id.iv_restart)).isChecked());
        row(detail.recyclerChildtask, 0).findViewById(R.id.iv_restart).performClick();
        assertEquals("是否重启子任务？", text(inputDialog(detail), R.id.tv_hint));
        confirm(detail, null);
        toast("重启子任务");
        assertEquals(DOING, task(boss[1], id).getJSONArray("task_child").getJSONObject(0).getIntValue("handle_state"));
    }

    @Test
    public void theListSubmitsATaskForReviewAndRestartsACompletedOne() throws Exception {
        TaskFragment tab = taskTab(mobile(50));
        String me = UserSession.getCurrentUser().getId() + "";
        String[] reviewer = user(mobile(51));
        int id = publish(token(), "列表提交", me, reviewer[0], me, 1);
        FragmentActivity main = tab.getActivity();

        TaskListFragment doing = pull(tab, 1, 1);
        row(doing.recyclerView, 0).findViewById(R.id.cb_complete).performClick();
        confirm(main, "门禁已换+测试通过");
        toast("已提交审核");
        assertEquals(REVIEW, task(token(), id).getIntValue("task_state"));
        assertEquals("门禁已换+测试通过", api("GetTaskLog", token(), "task_id", id, "type", 0, "pageSize", 1, "page", 1)
                .getJSONArray("data").getJSONObject(0).getString("remark"));
        settle(() -> doing.adapter.items.isEmpty());

        handle(reviewer[1], id, 1);
        TaskListFragment done = pull(tab, 4, 1);
        View restart = row(done.recyclerView, 0).findViewById(R.id.cb_complete);
        assertTrue(((CheckBoxView) restart).isChecked());
        restart.performClick();
        confirm(main, "还要补充");
        toast("任务已重启");
        assertEquals(DOING, task(token(), id).getIntValue("task_state"));
    }

    @Test
    public void theTaskLogTakesACommentAndAFileThatOpensFromTheLog() throws Exception {
        String[] boss = user(mobile(60));
        login(mobile(61));
        int id = publish(boss[1], "写日志", boss[0], boss[0], UserSession.getCurrentUser().getId() + "", 1);
        api("AddTaskLog", boss[1], "task_id", id, "msg_type", 4, "file_name", "现场.mp4", "file_size", 4,
                "content", Base64.getEncoder().encodeToString("mp4 ".getBytes(StandardCharsets.UTF_8)));
        TaskDetailActivity detail = detail(id);

        detail.contentInput.setText("进度正常");
        detail.sendButton.performClick();
        settle(() -> visibleTexts(detail.recyclerTasklog).contains("进度正常"));

        detail.addButton.performClick();
        row(detail.addRecycler, 1).performClick();
        pickFiles(detail, file("周报.txt", "本周完成"));
        settle(() -> visibleTexts(detail.recyclerTasklog).contains("周报.txt"));

        JSONArray comments = api("GetTaskLog", boss[1], "task_id", id, "type", 1, "pageSize", 20, "page", 1).getJSONArray("data");
        assertEquals("周报.txt", comments.getJSONObject(0).getString("file_name"));
        assertEquals(3, comments.getJSONObject(0).getIntValue("msg_type"));
        assertEquals("本周完成", fetch(comments.getJSONObject(0).getString("content")));
        assertEquals("进度正常", comments.getJSONObject(1).getString("content"));

        int fileRow = 0;
        while (detail.taskLogAdapter.getItem(fileRow).getItemType() != TaskLogInfo.TYPE_MSG_FILE) {
            fileRow++;
        }
        row(detail.recyclerTasklog, fileRow).findViewById(R.id.ll_content).performClick();
        assertEquals("TBSFileViewActivity", classNames(Arrays.asList(nextStarted(detail))).get(0));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "周报.txt");
        assertEquals("本周完成", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // The video opens in the system's player.
        int videoRow = 0;
        while (detail.taskLogAdapter.getItem(videoRow).getItemType() != TaskLogInfo.TYPE_MSG_VIDEO) {
            videoRow++;
        }
        row(detail.recyclerTasklog, videoRow).findViewById(R.id.fl_rootview).performClick();
        Intent player = nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        assertEquals("mp4 ", fetch(player.getDataString().replace("http://127.0.0.1:9011", "")));
    }

    @Test
    public void aNewLabelIsMadeAndChosenForTheTask() throws Exception {
        login(mobile(70));
        TaskAddActivity add = start(TaskAddActivity.class, new Intent());
        row(add.labelRecycler, 0).performClick();
        Intent choose = nextStarted(add);
        SelectorLabelActivity labels = start(SelectorLabelActivity.class, choose);
        settle(() -> labels.labelAdapter.items.size() == 4);

        row(labels.recycler, 0).performClick();
        addLabel(labels, "评审");
        settle(() -> labels.labelAdapter.items.size() == 5);
        row(labels.recycler, 4).performClick();
        assertEquals("评审", text(row(labels.recyclerSelect, 0), R.id.tv_label));
        labels.mRight.performClick();

        shadowOf(add).receiveResult(choose, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        settle(() -> visibleTexts(add.labelRecycler).equals(Arrays.asList("添加标签", "评审")));
        JSONArray mine = api("GetLabelList", token()).getJSONArray("data");
        assertEquals("评审", mine.getJSONObject(mine.size() - 1).getString("label_title"));
        assertEquals("#F44336", mine.getJSONObject(mine.size() - 1).getString("label_color"));
    }

    @Test
    public void anAttachmentDownloadsOnItsFirstTapAndOpensOnTheNext() throws Exception {
        // On a device the public Download folder lies in the external storage the app's file
        // provider shares; Robolectric keeps the two apart.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        String[] boss = user(mobile(80));
        login(mobile(81));
        String content = Base64.getEncoder().encodeToString("合同条款".getBytes(StandardCharsets.UTF_8));
        int id = publish(boss[1], "带附件", boss[0], boss[0], UserSession.getCurrentUser().getId() + "", 1, "task_file",
                "[{\"id\":0,\"type\":0,\"file_name\":\"合同.txt\",\"file_path\":\"" + content + "\",\"file_type\":\".txt\"}]");
        TaskDetailActivity detail = detail(id);

        assertTrue(visibleTexts(row(detail.attachment, 0)).containsAll(Arrays.asList("合同.txt", "txt", "未下载")));
        row(detail.attachment, 0).performClick();
        settle(() -> visibleTexts(row(detail.attachment, 0)).contains("已下载"));
        File saved = new File(downloads, "合同.txt");
        assertEquals("合同条款", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        row(detail.attachment, 0).performClick();
        Intent open = nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
    }

    // A task notice opens its task
    @Test
    public void aTaskNoticeIsListedAndOpensItsTask() throws Exception {
        MainScreenTest.loggedInMainScreen(mobile(90));
        settle(() -> CallManager.InstanceHolder.instance.mqttClient != null && CallManager.InstanceHolder.instance.mqttClient.client.isConnected()
                && StubServer.listening(UserSession.getCurrentUser().getId()));
        String me = UserSession.getCurrentUser().getId() + "";
        String[] boss = user(mobile(91));
        int id = publish(boss[1], "通知任务", boss[0], boss[0], me, 1);
        settle(() -> LitePal.where("message_type = 4 and group_id = ?", id + "").count(Message.class) == 1);

        SysMessageActivity notices = start(SysMessageActivity.class, new Intent().putExtra("TYPE", 4));
        settle(() -> notices.mAdapter.items.stream().anyMatch(m -> ((Message) m).getGroup_id() == id));
        int position = 0;
        while (((Message) notices.mAdapter.getItem(position)).getGroup_id() != id) {
            position++;
        }
        View notice = row(notices.recycler, position);
        assertEquals("任务：通知任务\n" + mobile(91) + "发布了任务", text(notice, R.id.tv_content));
        notice.findViewById(R.id.tv_content).performClick();
        Intent open = nextStarted(notices);
        assertEquals(TaskDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getLongExtra("TASK_ID", 0));

        EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_CHAT_TASKLOG_REFRESH));
        settle(() -> notices.mAdapter.items.stream().anyMatch(m -> ((Message) m).getGroup_id() == id));
    }

    // Who may review: only the task's reviewers get the review bar and the sub-task review buttons;
    // only a sub-task's handler gets its check box.
    @Test
    public void aParticipantSeesNoReviewControls() throws Exception {
        String[] boss = user(mobile(100));
        String me = login(mobile(101));
        int submitted = publish(boss[1], "只参与甲", boss[0], boss[0], me, 1);
        handle(boss[1], submitted, 0);
        int withChild = publish(boss[1], "只参与乙", boss[0], boss[0], me, 1,
                "task_child", "[{\"title\":\"子项\",\"handle_user\":" + boss[0] + "}]");
        int childId = task(boss[1], withChild).getJSONArray("task_child").getJSONObject(0).getIntValue("id");
        JSONObject done = api("TaskHandle", boss[1], "type", 0, "task_id", withChild, "task_child_id", childId, "content", "");
        assertEquals(200, done.getIntValue("code"));

        TaskDetailActivity review = detail(submitted);
        assertEquals("只参与甲", review.tvTitle.getText().toString());
        assertEquals(View.GONE, review.llReview.getVisibility());

        TaskDetailActivity child = detail(withChild);
        View row = row(child.recyclerChildtask, 0);
        assertEquals("待审核", text(row, R.id.tv_state));
        assertEquals(View.GONE, row.findViewById(R.id.ll_review).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_restart).getVisibility());
    }

    // The list offers "complete" only to the person in charge or the sponsor, and only once every
    // sub-task is done.
    @Test
    public void theListOffersCompletionOnlyToTheOwnerWithEverySubTaskDone() throws Exception {
        TaskFragment tab = taskTab(mobile(110));
        String me = UserSession.getCurrentUser().getId() + "";
        String[] boss = user(mobile(111));
        publish(boss[1], "我负责", me, boss[0], boss[0], 1);
        publish(boss[1], "子任务未完", me, boss[0], boss[0], 1, "task_child", "[{\"title\":\"子项\",\"handle_user\":" + boss[0] + "}]");
        publish(boss[1], "我参与", boss[0], boss[0], me, 1);

        TaskListFragment doing = pull(tab, 1, 3);
        Map<String, Integer> box = new LinkedHashMap<>();
        for (int i = 0; i < 3; i++) {
            box.put(text(row(doing.recyclerView, i), R.id.tv_title), row(doing.recyclerView, i).findViewById(R.id.cb_complete).getVisibility());
        }
        assertEquals(View.VISIBLE, (int) box.get("我负责"));
        assertEquals(View.GONE, (int) box.get("子任务未完"));
        assertEquals(View.GONE, (int) box.get("我参与"));
    }

    // A review another reviewer already decided is refused by the server; the screen shows why
    // and stays.
    @Test
    public void aReviewAlreadyDecidedElsewhereIsRefused() throws Exception {
        String[] boss = user(mobile(120));
        String[] otherReviewer = user(mobile(121));
        String me = login(mobile(122));
        int id = publish(boss[1], "两位审核", boss[0], me + "," + otherReviewer[0], boss[0], 1);
        handle(boss[1], id, 0);
        TaskDetailActivity detail = detail(id);
        assertEquals(View.VISIBLE, detail.llReview.getVisibility());

        handle(otherReviewer[1], id, 2);
        detail.btReviewPass.performClick();
        confirm(detail, null);
        toast("当前不能审核");
        assertFalse(detail.isFinishing());
        assertEquals(DOING, task(boss[1], id).getIntValue("task_state"));
    }

    // The publish screen's own refusals: a leader is required, the end time needs a start time,
    // and attachments stop at nine (each picker offered what is left).
    @Test
    public void thePublishScreenRefusesWhatIsMissingAndATenthAttachment() throws Exception {
        login(mobile(130));
        TaskAddActivity add = start(TaskAddActivity.class, new Intent());
        add.etTitle.setText("缺负责人");
        add.btIssue.performClick();
        toast("请选择负责人");
        assertEquals(0, api("GetTaskList", token(), "state", 1, "page", 1, "size", 20).getJSONArray("data").size());
        add.tvEndtime.performClick();
        toast("请先选择开始时间");

        add.findViewById(R.id.iv_addattachment).performClick();
        pick(add, 1);
        File[] seven = new File[7];
        for (int i = 0; i < 7; i++) {
            seven[i] = file("附件" + i + ".txt", "内容" + i);
        }
        pickFiles(add, seven);
        add.findViewById(R.id.iv_addattachment).performClick();
        pick(add, 1);
        assertEquals(2, FilePickResult.Config.result.limit);
        pickFiles(add, file("附件7.txt", "七"), file("附件8.txt", "八"));
        assertEquals(9, add.attachmentAdapter.getDataCount());
        add.findViewById(R.id.iv_addattachment).performClick();
        toast("附件已经足够多了");
    }

    // A label the user already has is refused with the server's message and not added.
    @Test
    public void anExistingLabelNameIsRefused() throws Exception {
        login(mobile(140));
        SelectorLabelActivity labels = start(SelectorLabelActivity.class,
                new Intent().putExtra("INTENT_DATABEAN", new ArrayList<TaskLabelInfo>()));
        settle(() -> labels.labelAdapter.items.size() == 4);
        String existing = labels.labelAdapter.getItem(1).getLabel_title();
        row(labels.recycler, 0).performClick();
        addLabel(labels, existing);
        toast("标签已存在");
        assertEquals(4, labels.labelAdapter.items.size());
    }
}
