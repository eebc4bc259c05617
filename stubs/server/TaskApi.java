// Stand-in backend: tasks, sub-tasks, task logs, attachments and labels (/TaskApi), and the task
// files they point at, served on 9011.
package server;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static server.StubServer.api;
import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.route;

/**
 * The task endpoints. A task is published with a person in charge, reviewers and participants;
 * each user lists the tasks they have a part in by list tab. Its states (TaskDetailInfo.task_state):
 * 3 not started (begin time ahead) → 0 in progress → submitted for review 1 → approved 2 (restart
 * goes back to 0), or rejected: back to 0, or 4 when the end time has passed. Sub-tasks go 0 in
 * progress → 1 done, awaiting review → 2 approved (reject or restart: back to 0). Every step is
 * written to the task's log and sent to the others involved as a task notice (message_type 4).
 */
final class TaskApi {

    static final int DOING = 0;
    static final int REVIEW = 1;
    static final int DONE = 2;
    static final int WAITING = 3;
    static final int REJECTED = 4;
    /** List tab (the task list's state: not started, in progress, review, rejected, completed) per task_state. */
    static final int[] TAB = {1, 2, 4, 0, 3};
    /** Where task files are served; the client puts its own host names before these paths. */
    static final String FILES = "/taskfile/";
    static final String TIME = "yyyy/MM/dd HH:mm:ss";

    static final Map<Integer, Task> tasks = new LinkedHashMap<>();
    static final Map<Integer, Label> labels = new LinkedHashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    /** One counter for tasks, sub-tasks, files, log entries and labels. */
    static int nextId = 1;

    static final class Task {
        int id;
        String title;
        String describe;
        String begin;
        String end;
        int time;
        int priority;
        long sponsor;
        long charge;
        String publishTime;
        int state;
        long completeUser;
        String completeTime = "";
        long approvalUser;
        String approvalTime = "";
        String approvalContent = "";
        List<Long> approvals;
        List<Long> participants;
        List<Integer> labelIds = new ArrayList<>();
        List<Child> children = new ArrayList<>();
        List<FileItem> files = new ArrayList<>();
        final List<Log> logs = new ArrayList<>();
    }

    /** A sub-task as TaskChildInfo. */
    static final class Child {
        public int id;
        public String title = "";
        public String duetime = "";
        public String describe = "";
        public int handle_state;
        public String handle_name = "";
        public String handle_avatar = "";
        public long handle_user;
    }

    /** An attachment as TaskFileInfo; file_path is the served path. */
    static final class FileItem {
        public int id;
        public int type;
        public String file_name;
        public String file_path;
        public String file_type;
    }

    /** A label as TaskLabelInfo; user_id 0 is a label everyone sees. */
    static final class Label {
        public int id;
        public long user_id;
        public String label_title;
        public String label_color;
    }

    /** A log entry as TaskLogInfo: type 0 a step of the task, 1 a comment (msg_type 0 text, 1..4 a file). */
    static final class Log {
        public int id;
        public int task_id;
        public long user_id;
        public String user_name;
        public String user_avatar;
        public String content;
        public String remark = "";
        public String time;
        public int type;
        public int msg_type;
        public String file_name = "";
        public long file_size;
    }

    /**
     * Adds the routes and serves the task files on the API listener; called after the listeners
     * are up, since the files need a context of their own.
     */
    static synchronized void routes() {
        route(api, "/TaskApi/GetTaskList", true, TaskApi::getTaskList);
        route(api, "/TaskApi/TaskHandle", true, TaskApi::taskHandle);
        route(api, "/TaskApi/GetTaskInfoById", true, TaskApi::getTaskInfoById);
        route(api, "/TaskApi/PublishTask", true, TaskApi::publishTask);
        route(api, "/TaskApi/UpdateTask", true, TaskApi::updateTask);
        route(api, "/TaskApi/GetTaskLog", true, TaskApi::getTaskLog);
        route(api, "/TaskApi/AddTaskLog", true, TaskApi::addTaskLog);
        route(api, "/TaskApi/GetLabelList", true, TaskApi::getLabelList);
        route(api, "/TaskApi/AddLabel", true, TaskApi::addLabel);
        for (HttpServer s : StubServer.servers) {
            if (s.getAddress().getPort() == StubServer.API_PORT) {
                s.createContext(FILES, TaskApi::serveFile);
            }
        }
        if (labels.isEmpty()) {
            label(0, "设计", "#E4007F");
            label(0, "开发", "#3891FD");
            label(0, "测试", "#FF9800");
        }
    }

    // The caller's tasks in one list tab, newest first
    static synchronized String getTaskList(StubServer.Call call) {
        int tab = number(call.param("state"), 0);
        int page = Math.max(1, number(call.param("page"), 1));
        int size = Math.max(1, number(call.param("size"), 20));
        long me = call.account.id;
        List<Task> mine = new ArrayList<>();
        for (Task task : tasks.values()) {
            started(task);
            if (TAB[task.state] == tab && involves(task, me)) {
                mine.add(task);
            }
        }
        Collections.reverse(mine);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(page * size, mine.size()); i++) {
            list.add(info(mine.get(i), me));
        }
        return ok(list);
    }

    static synchronized String getTaskInfoById(StubServer.Call call) {
        Task task = tasks.get(number(call.param("id"), 0));
        if (task == null || !involves(task, call.account.id)) {
            return fail("任务不存在");
        }
        started(task);
        return ok(detail(task));
    }

    static synchronized String publishTask(StubServer.Call call) {
        long charge = number(call.param("charge_user"), 0L);
        if (charge == 0) {
            return fail("请选择负责人");
        }
        Task task = new Task();
        task.id = nextId++;
        task.sponsor = call.account.id;
        task.charge = charge;
        task.publishTime = now();
        String error = fill(task, call);
        if (error != null) {
            return fail(error);
        }
        task.state = begun(task) ? DOING : WAITING;
        tasks.put(task.id, task);
        log(task, call.account, "发布任务", "");
        notice(task, call.account, "发布了任务");
        return ok("发布成功", null);
    }

    // The sponsor edits a task that is not yet submitted; the person in charge stays
    static synchronized String updateTask(StubServer.Call call) {
        Task task = tasks.get(number(call.param("id"), 0));
        if (task == null) {
            return fail("任务不存在");
        }
        if (task.sponsor != call.account.id) {
            return fail("只有发起人可以修改任务");
        }
        if (task.state != WAITING && task.state != DOING) {
            return fail("任务已提交审核，不能修改");
        }
        String error = fill(task, call);
        if (error != null) {
            return fail(error);
        }
        task.state = begun(task) ? DOING : WAITING;
        log(task, call.account, "修改任务", "");
        return ok("修改成功", null);
    }

    // Type 0 submit / complete, 1 approve, 2 reject, 3 restart; task_child_id 0 is the task itself
    static synchronized String taskHandle(StubServer.Call call) {
        Task task = tasks.get(number(call.param("task_id"), 0));
        Account me = call.account;
        if (task == null || !involves(task, me.id)) {
            return fail("任务不存在");
        }
        started(task);
        int type = number(call.param("type"), -1);
        String remark = call.param("content");
        int childId = number(call.param("task_child_id"), 0);
        if (childId != 0) {
            return childHandle(task, childId, type, remark, me);
        }
        boolean owner = task.charge == me.id || task.sponsor == me.id;
        switch (type) {
            case 0:
                if (!owner || (task.state != DOING && task.state != REJECTED)) {
                    return fail("当前不能提交完成");
                }
                for (Child child : task.children) {
                    if (child.handle_state != DONE) {
                        return fail("还有未完成的子任务");
                    }
                }
                task.state = REVIEW;
                task.completeUser = me.id;
                task.completeTime = now();
                log(task, me, "提交完成审核", remark);
                notice(task, me, "提交了完成任务审核申请");
                return ok("已提交审核", null);
            case 1:
            case 2:
                if (!task.approvals.contains(me.id) || task.state != REVIEW) {
                    return fail("当前不能审核");
                }
                task.approvalUser = me.id;
                task.approvalTime = now();
                task.approvalContent = remark;
                if (type == 1) {
                    task.state = DONE;
                } else {
                    task.state = !task.end.isEmpty() && millis(task.end) < System.currentTimeMillis() ? REJECTED : DOING;
                }
                log(task, me, type == 1 ? "审核通过" : "审核驳回", remark);
                notice(task, me, type == 1 ? "通过了任务审核" : "驳回了任务审核");
                return ok(type == 1 ? "审核通过" : "已驳回", null);
            case 3:
                if (!owner || task.state != DONE) {
                    return fail("当前不能重启任务");
                }
                task.state = DOING;
                log(task, me, "重启任务", remark);
                notice(task, me, "重启了任务");
                return ok("任务已重启", null);
            default:
                return fail("未知操作");
        }
    }

    /** A step of a sub-task: its handler completes (0) or restarts (3) it, a reviewer approves (1) or rejects (2). */
    static String childHandle(Task task, int childId, int type, String remark, Account me) {
        Child child = null;
        for (Child c : task.children) {
            if (c.id == childId) {
                child = c;
            }
        }
        if (child == null) {
            return fail("子任务不存在");
        }
        if (task.state != DOING && task.state != REJECTED) {
            return fail("任务当前不能处理子任务");
        }
        boolean handler = child.handle_user == me.id;
        boolean reviewer = task.approvals.contains(me.id);
        String step;
        if (type == 0 && handler && child.handle_state == DOING) {
            child.handle_state = REVIEW;
            step = "完成子任务";
        } else if (type == 3 && handler && child.handle_state != DOING) {
            child.handle_state = DOING;
            step = "重启子任务";
        } else if ((type == 1 || type == 2) && reviewer && child.handle_state == REVIEW) {
            child.handle_state = type == 1 ? DONE : DOING;
            step = type == 1 ? "子任务审核通过" : "子任务审核驳回";
        } else {
            return fail("当前不能进行此操作");
        }
        log(task, me, step + "：" + child.title, remark);
        notice(task, me, step + "：" + child.title);
        return ok(step, null);
    }

    // Newest first; type 0 steps, 1 comments, 2 both
    static synchronized String getTaskLog(StubServer.Call call) {
        Task task = tasks.get(number(call.param("task_id"), 0));
        if (task == null || !involves(task, call.account.id)) {
            return fail("任务不存在");
        }
        int type = number(call.param("type"), 2);
        int page = Math.max(1, number(call.param("page"), 1));
        int size = Math.max(1, number(call.param("pageSize"), 20));
        List<Log> all = new ArrayList<>();
        for (Log log : task.logs) {
            if (type == 2 || log.type == type) {
                all.add(log);
            }
        }
        Collections.reverse(all);
        return ok(new ArrayList<>(all.subList(Math.min((page - 1) * size, all.size()), Math.min(page * size, all.size()))));
    }

    // A text comment, or a picture, voice, file or video sent as Base64 and kept as a task file
    static synchronized String addTaskLog(StubServer.Call call) {
        Task task = tasks.get(number(call.param("task_id"), 0));
        Account me = call.account;
        if (task == null || !involves(task, me.id)) {
            return fail("任务不存在");
        }
        int msgType = number(call.param("msg_type"), -1);
        String content = call.param("content");
        if (msgType < 0 || msgType > 4) {
            return fail("消息类型错误");
        }
        if (content.trim().isEmpty()) {
            return fail("内容不能为空");
        }
        Log log = new Log();
        log.type = 1;
        log.msg_type = msgType;
        log.file_name = call.param("file_name");
        log.file_size = number(call.param("file_size"), 0L);
        if (msgType == 0) {
            log.content = content;
        } else {
            log.content = save(content, log.file_name);
            if (log.content == null) {
                return fail("文件格式错误");
            }
        }
        log.user_name = call.param("user_name").isEmpty() ? name(me.id) : call.param("user_name");
        log.user_avatar = call.param("user_avatar").isEmpty() ? me.avatar : call.param("user_avatar");
        add(task, log, me.id);
        return ok(log);
    }

    // The shared labels and the caller's own
    static synchronized String getLabelList(StubServer.Call call) {
        List<Label> list = new ArrayList<>();
        for (Label label : labels.values()) {
            if (label.user_id == 0 || label.user_id == call.account.id) {
                list.add(label);
            }
        }
        return ok(list);
    }

    static synchronized String addLabel(StubServer.Call call) {
        String title = call.param("label_title").trim();
        String color = call.param("label_color");
        if (title.isEmpty()) {
            return fail("请输入标签名称");
        }
        if (!color.matches("#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?")) {
            return fail("请选择标签颜色");
        }
        for (Label label : labels.values()) {
            if ((label.user_id == 0 || label.user_id == call.account.id) && label.label_title.equals(title)) {
                return fail("标签已存在");
            }
        }
        return ok("添加成功", label(call.account.id, title, color));
    }

    /** GET of a task file. */
    static void serveFile(HttpExchange exchange) throws IOException {
        byte[] bytes;
        synchronized (TaskApi.class) {
            bytes = files.get(exchange.getRequestURI().getPath());
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(exchange.getRequestURI().getPath());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Sets the task from the fields that adding and editing a task share; returns the refusal, or
     * null when the task was filled.
     */
    static String fill(Task task, StubServer.Call call) {
        String title = call.param("task_title").trim();
        String begin = time(call.param("begin_time"));
        String end = time(call.param("end_time"));
        List<Long> approvals = ids(call.param("task_approval"));
        List<Long> participants = ids(call.param("task_participants"));
        int priority = number(call.param("priority"), -1);
        int time = number(call.param("task_time"), -1);
        if (title.isEmpty()) {
            return "请输入标题";
        }
        if (approvals.isEmpty()) {
            return "请选择完成审核人";
        }
        if (participants.isEmpty()) {
            return "请选择参与人";
        }
        if (time < 0) {
            return "计划工时请填写整数小时";
        }
        if (priority < 0 || priority > 2) {
            return "优先级错误";
        }
        if (begin == null || end == null) {
            return "时间格式错误";
        }
        if (!begin.isEmpty() && !end.isEmpty() && millis(end) < millis(begin)) {
            return "结束时间不能早于开始时间";
        }
        List<Child> children;
        List<FileItem> sent;
        try {
            children = StubServer.GSON.fromJson(call.param("task_child"), new TypeToken<List<Child>>() { }.getType());
            sent = StubServer.GSON.fromJson(call.param("task_file"), new TypeToken<List<FileItem>>() { }.getType());
        } catch (JsonSyntaxException e) {
            return "子任务或附件格式错误";
        }
        List<FileItem> kept = new ArrayList<>();
        for (FileItem file : sent == null ? new ArrayList<FileItem>() : sent) {
            FileItem old = null;
            for (FileItem f : task.files) {
                if (file.id != 0 && f.id == file.id) {
                    old = f;
                }
            }
            if (old != null) {
                kept.add(old);
            } else if (file.id == 0 && file.file_path != null && !file.file_path.isEmpty()) {
                file.file_path = save(file.file_path, file.file_name);
                if (file.file_path == null) {
                    return "附件格式错误";
                }
                file.id = nextId++;
                kept.add(file);
            }
        }
        List<Child> list = new ArrayList<>();
        for (Child child : children == null ? new ArrayList<Child>() : children) {
            if (child.title == null || child.title.trim().isEmpty()) {
                continue;
            }
            Child old = null;
            for (Child c : task.children) {
                if (child.id != 0 && c.id == child.id) {
                    old = c;
                }
            }
            child.id = old != null ? old.id : nextId++;
            child.handle_state = old != null ? old.handle_state : DOING;
            child.handle_name = child.handle_user == 0 ? "" : name(child.handle_user);
            child.handle_avatar = child.handle_user == 0 ? "" : avatar(child.handle_user);
            list.add(child);
        }
        List<Integer> labelIds = new ArrayList<>();
        for (Long id : ids(call.param("task_label"))) {
            if (labels.containsKey(id.intValue())) {
                labelIds.add(id.intValue());
            }
        }
        task.title = title;
        task.describe = call.param("describe");
        task.begin = begin;
        task.end = end;
        task.time = time;
        task.priority = priority;
        task.approvals = approvals;
        task.participants = participants;
        task.labelIds = labelIds;
        task.children = list;
        task.files = kept;
        return null;
    }

    /** A not-started task whose begin time has come is in progress. */
    static void started(Task task) {
        if (task.state == WAITING && begun(task)) {
            task.state = DOING;
        }
    }

    static boolean begun(Task task) {
        return task.begin.isEmpty() || millis(task.begin) <= System.currentTimeMillis();
    }

    static boolean involves(Task task, long userId) {
        return task.sponsor == userId || task.charge == userId || task.approvals.contains(userId)
                || task.participants.contains(userId);
    }

    /** The task as a list row (TaskInfo) for this user. */
    static Map<String, Object> info(Task task, long me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", task.id);
        m.put("task_type", 0);
        m.put("task_title", task.title);
        m.put("publish_user", task.sponsor);
        m.put("publish_time", task.publishTime);
        m.put("begin_time", task.begin);
        m.put("end_time", task.end);
        m.put("task_state", task.state);
        m.put("priority", task.priority);
        m.put("describe", task.describe);
        int unfinished = 0;
        for (Child child : task.children) {
            if (child.handle_state != DONE) {
                unfinished++;
            }
        }
        m.put("unfinished", unfinished);
        m.put("is_charge", task.charge == me ? 1 : 0);
        m.put("is_approval", task.approvals.contains(me) ? 1 : 0);
        m.put("is_partake", task.participants.contains(me) ? 1 : 0);
        m.put("is_sponsor", task.sponsor == me ? 1 : 0);
        m.put("task_no", 20000 + task.id);
        m.put("task_time", task.time);
        m.put("charge_user", task.charge);
        m.put("approval_user", task.approvalUser);
        m.put("approval_time", task.approvalTime);
        m.put("approval_content", task.approvalContent);
        m.put("charge_name", name(task.charge));
        m.put("charge_avatar", avatar(task.charge));
        StringBuilder ids = new StringBuilder();
        for (Integer id : task.labelIds) {
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        m.put("task_label", ids.toString());
        m.put("task_label_list", taskLabels(task));
        return m;
    }

    /** The task as TaskDetailInfo; empty lists are left out, which hides their rows. */
    static Map<String, Object> detail(Task task) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", task.id);
        m.put("task_no", 20000 + task.id);
        m.put("task_type", 0);
        m.put("task_title", task.title);
        m.put("describe", task.describe);
        m.put("begin_time", task.begin);
        m.put("end_time", task.end);
        m.put("task_time", task.time);
        m.put("priority", task.priority);
        m.put("charge_user", task.charge);
        m.put("charge_name", name(task.charge));
        m.put("charge_avatar", avatar(task.charge));
        m.put("publish_user", task.sponsor);
        m.put("publish_name", name(task.sponsor));
        m.put("publish_avatar", avatar(task.sponsor));
        m.put("publish_time", task.publishTime);
        m.put("task_state", task.state);
        m.put("complete_time", task.completeTime);
        m.put("complete_user", task.completeUser);
        m.put("complete_name", task.completeUser == 0 ? "" : name(task.completeUser));
        m.put("complete_avatar", task.completeUser == 0 ? "" : avatar(task.completeUser));
        m.put("task_child", task.children.isEmpty() ? null : task.children);
        m.put("task_label", task.labelIds.isEmpty() ? null : taskLabels(task));
        m.put("task_approvals", users(task.approvals));
        m.put("task_participants", users(task.participants));
        m.put("task_file", task.files.isEmpty() ? null : task.files);
        return m;
    }

    static List<Label> taskLabels(Task task) {
        List<Label> list = new ArrayList<>();
        for (Integer id : task.labelIds) {
            list.add(labels.get(id));
        }
        return list;
    }

    /** TaskUserInfo rows. */
    static List<Map<String, Object>> users(List<Long> ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Long id : ids) {
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("id", list.size() + 1);
            u.put("user_id", id);
            u.put("user_name", name(id));
            u.put("user_avatar", avatar(id));
            list.add(u);
        }
        return list;
    }

    static Label label(long userId, String title, String color) {
        Label label = new Label();
        label.id = nextId++;
        label.user_id = userId;
        label.label_title = title;
        label.label_color = color;
        labels.put(label.id, label);
        return label;
    }

    /** Writes a step of the task to its log. */
    static void log(Task task, Account account, String step, String remark) {
        Log log = new Log();
        log.type = 0;
        log.content = step;
        log.remark = remark;
        log.user_name = name(account.id);
        log.user_avatar = account.avatar;
        add(task, log, account.id);
    }

    static void add(Task task, Log log, long userId) {
        log.id = nextId++;
        log.task_id = task.id;
        log.user_id = userId;
        log.time = now();
        task.logs.add(log);
    }

    /** Sends a task notice (message_type 4, group_id = the task) to everyone else on the task. */
    static void notice(Task task, Account from, String what) {
        Set<Long> to = new LinkedHashSet<>();
        to.add(task.sponsor);
        to.add(task.charge);
        to.addAll(task.approvals);
        to.addAll(task.participants);
        for (Child child : task.children) {
            if (child.handle_user != 0) {
                to.add(child.handle_user);
            }
        }
        to.remove(from.id);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (Long userId : to) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("guid", UUID.randomUUID().toString());
            m.put("message_type", 4);
            m.put("title", "任务：" + task.title);
            m.put("content", name(from.id) + what);
            m.put("from_user_id", from.id);
            m.put("from_user_name", name(from.id));
            m.put("from_user_avatar", from.avatar);
            m.put("group_id", task.id);
            m.put("group_name", task.title);
            m.put("create_time", now);
            StubServer.publishToUser(userId, StubServer.GSON.toJson(m));
        }
    }

    /** Keeps a file sent as Base64 and returns the path it is served under, or null when it is not Base64. */
    static String save(String base64, String fileName) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
        String path = FILES + (nextId++) + ext;
        files.put(path, bytes);
        return path;
    }

    static String name(long userId) {
        synchronized (Accounts.class) {
            Account account = Accounts.byId.get(userId);
            return account == null ? "" : account.nick_name.isEmpty() ? account.name : account.nick_name;
        }
    }

    static String avatar(long userId) {
        synchronized (Accounts.class) {
            Account account = Accounts.byId.get(userId);
            return account == null ? "" : account.avatar;
        }
    }

    /** The ids of a comma-separated list; blanks (a trailing comma) are skipped. */
    static List<Long> ids(String text) {
        List<Long> ids = new ArrayList<>();
        for (String part : text.split(",")) {
            long id = number(part.trim(), 0L);
            if (id != 0 && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static long number(String text, long fallback) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    /**
     * A time as the pickers send it ("yyyy-MM-dd HH:mm") or as this server gave it, in the server's
     * form; "" stays "", an unreadable time gives null.
     */
    static String time(String text) {
        if (text.trim().isEmpty()) {
            return "";
        }
        String t = text.trim().replace('-', '/');
        for (String pattern : new String[]{TIME, "yyyy/MM/dd HH:mm"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                return new SimpleDateFormat(TIME).format(format.parse(t));
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    static long millis(String time) {
        try {
            return new SimpleDateFormat(TIME).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
