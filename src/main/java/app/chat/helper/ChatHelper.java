/*
 * Central singleton for the chat client's local state. It restores the session at startup and
 * keeps one LitePal conversation row per target and message type in step with incoming messages.
 * It maps messages to per-user file folders and removes database rows together with those folders
 * when chats, contacts, groups or the account go away, announcing changes through EventBus events
 * and app broadcasts. updateConversation is the message path: it upserts the row, counts unread
 * unless that chat is open, and tells the caller whether to suppress a popup. init must run before
 * anything that uses context, appInitializer or the signed-in user, and chatListView must be set
 * before initAssistant.
 */
package app.chat.helper;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.activity.GestureLockActivity;
import com.talravia.jtchat.activity.UserLoginActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.GroupInfo;
import com.talravia.jtchat.bean.ImInfo;
import com.talravia.jtchat.bean.Message;
import com.talravia.jtchat.bean.User;
import com.talravia.jtchat.service.StateServer;

import com.talravia.jtchat.base.util.ActivityStack;
import com.talravia.jtchat.base.util.UserSession;
import app.call2.CallManager;
import app.message.MessageFragment;
import com.talravia.http.error.HttpError;
import common.util.ApiClient;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.LitePal;

public class ChatHelper {
    /**
     * Filled by getInstance under the class lock; deleteContact reaches clearMessages through it.
     */
    public static ChatHelper mInstance;

    public static synchronized ChatHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ChatHelper();
        }
        return mInstance;
    }

    /**
     * Starts a HandlerThread named "chatHelper" and binds workHandler to its looper, so work
     * posted there runs one item at a time off the main thread.
     */
    public ChatHelper() {
        HandlerThread thread = new HandlerThread("chatHelper");
        thread.start();
        workHandler = new Handler(thread.getLooper());
    }

    /**
     * Deletes the conversation row for this target and type and posts event 1284 with it, then
     * deletes that sender's messages in the background. The folder
     * getChatPathByType(msgType)/userId is removed only in the listener, after the rows are gone.
     * Messages are matched by from_user_id, and nothing at all is deleted when no conversation row
     * exists.
     */
    public void deleteConversationWithMessages(long userId, int msgType) {
        Conversation conversation = LitePal.where("target = ? and message_type = ?", String.valueOf(userId), String.valueOf(msgType)).findFirst(Conversation.class);
        if (conversation != null) {
            conversation.delete();
            EventBus.getDefault().post(new EventMessage(1284, conversation));
            LitePal.deleteAllAsync(Message.class, "from_user_id = ? and message_type = ?", String.valueOf(userId), String.valueOf(msgType)).listen(rowsAffected ->
                    ApiClient.deleteDir(getChatPathByType(msgType) + "/" + userId));
        }
    }

    /**
     * Counts type-2 messages from userId that are flagged private, leaving out any whose sender is
     * the signed-in user.
     */
    public static int countPrivateMessages(long userId) {
        return LitePal.where("message_type = ? and from_user_id = ? and is_private = 1 and senderid <> ?", "2", userId + "", UserSession.getCurrentUser().getId() + "")
                .count(Message.class);
    }

    /**
     * Picks the storage folder by priority: a forwarded file message goes to the -1 base, a
     * message whose type is 7 goes to the 7 base, and message_type 7 overrides both with -2. The
     * folder is the from_user_id under that base and is created if missing. Example: message_type
     * 3, not forwarded, type 1, from user 42 gives <filesDir>/<me>/groupChat/42.
     */
    public static String getMessageDir(Message message) {
        int chatType = message.getMessage_type();
        if (message.isIsfilemsgforward()) {//是转发的
            chatType = -1;
        }
        if (message.getType() == 7) {
            chatType = 7;
        }
        // Checked last, so it wins over both the forwarded case and the type 7 case.
        if (message.getMessage_type() == 7) {
            chatType = -2;
        }
        String pathStr = getChatPathByType(chatType) + File.separator + message.getFrom_user_id();
        File path = new File(pathStr);
        if (!path.exists()) {
            path.mkdirs();
        }
        return pathStr;
    }

    /**
     * For a message the signed-in user sent, a non-empty stored local path is returned as it is,
     * so the sender's own copy is used in place. Every other message resolves to getMessageDir
     * plus getFileBaseName. Any exception, such as a missing file body, yields an empty string.
     */
    public static String getMessageFilePath(Message message) {
        try {
            String path;
            if (message.getSenderId() == UserSession.getCurrentUser().getId()) {
                if (message.getFileMsgBody().getPath() != null && !message.getFileMsgBody().getPath().equals("")) {
                    path = message.getFileMsgBody().getPath();
                } else {
                    path = getMessageDir(message) + File.separator + getFileBaseName(message);
                }
            } else {
                path = getMessageDir(message) + File.separator + getFileBaseName(message);
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //文件名（不含扩展名）_guid第一段 + 文件类型
    public static String getFileBaseName(Message message) {
        // Keeps only the text before the first dot: "report.v2.pdf" with guid "a1b2-c3d4" and
        // file_type ".pdf" gives "report_a1b2.pdf". A name made only of dots splits to nothing and
        // is used whole. A guid without dashes is used whole. Slashes and backslashes become
        // underscores so the result stays a single path segment.
        String[] nameParts = message.getFileMsgBody().getFile_name().split("\\.");
        String[] guidParts = message.getGuid().split("-");
        String baseName = (nameParts != null && nameParts.length != 0 ? nameParts[0] : message.getFileMsgBody().getFile_name()) + "_" + guidParts[0] + message.getFileMsgBody().getFile_type();
        return baseName.replace('/', '_').replace('\\', '_');
    }


    /**
     * Base folder under the app's files directory and the signed-in user's id, so each account's
     * files stay apart: 2 chat, 3 groupChat, 7 mapshot, -1 private, -2 privatetalk. Any other type
     * returns an empty string.
     */
    public static String getChatPathByType(int type) {
        if (type == 2) {
            return MyApplication.getInstance().getFilesDir() + File.separator + UserSession.getCurrentUser().getId() + File.separator + "chat";
        } else if (type == 3) {
            return MyApplication.getInstance().getFilesDir() + File.separator + UserSession.getCurrentUser().getId() + File.separator + "groupChat";
        } else if (type == 7) {
            return MyApplication.getInstance().getFilesDir() + File.separator + UserSession.getCurrentUser().getId() + File.separator + "mapshot";
        } else if (type == -1) {
            return MyApplication.getInstance().getFilesDir() + File.separator + UserSession.getCurrentUser().getId() + File.separator + "private";
        } else if (type == -2) {
            return MyApplication.getInstance().getFilesDir() + File.separator + UserSession.getCurrentUser().getId() + File.separator + "privatetalk";
        }
        return "";
    }

    /**
     * Names a PNG in the mapshot folder from wall-clock milliseconds and the calling thread's CPU
     * time; unlike getMessageDir it does not create the folder.
     */
    public static String getMapshotPath() {
        return getChatPathByType(7) + File.separator + String.format("mapshot_%s_%s.png", System.currentTimeMillis(), SystemClock.currentThreadTimeMillis());
    }


    /**
     * Clears one chat synchronously; type 2 matches messages by from_user_id and any other type by
     * group_id. Event 1284 is posted with the conversation before its row is deleted. Then the
     * messages and the folder getChatPathByType(msgType)/id are removed, and a
     * RECEIVER_CLEAR_MESSAGE broadcast carries the id as "userId".
     */
    public void clearMessages(int msgType, long idWithSameMsgType) {
        String condition = "";
        if (msgType == 2) {
            condition = "from_user_id";
        } else {
            condition = "group_id";
        }
        Conversation conversation = LitePal.where("target = ? and message_type = ?", String.valueOf(idWithSameMsgType), String.valueOf(msgType)).findFirst(Conversation.class);
        if (conversation != null) {
            EventBus.getDefault().post(new EventMessage(1284, conversation));
            conversation.delete();
        }
        LitePal.deleteAll(Message.class, condition + " = ? and message_type = ?", String.valueOf(idWithSameMsgType), String.valueOf(msgType));
        ChatHelper.getInstance();
        ApiClient.deleteDir(ChatHelper.getChatPathByType(msgType) + "/" + idWithSameMsgType);
        Intent clrData = new Intent("RECEIVER_CLEAR_MESSAGE");
        clrData.putExtra("userId", idWithSameMsgType);
        MyApplication.appHelper.sendBroadcast(clrData);

    }

    /**
     * Deletes the row at once, then the messages in the background, and the matching chat folder
     * only after that delete finishes; null is ignored. Unlike clearMessages it posts no event and
     * sends no broadcast.
     */
    public void deleteConversation(Conversation conversation) {
        if (conversation != null) {
            conversation.delete();
            //删除会话时 删除这个会话的消息，以及 把磁盘里面对应聊天文件夹下面的文件删除掉
            // A group's messages (type 3) are matched by group_id, as clearMessages does.
            LitePal.deleteAllAsync(Message.class, (conversation.getMessage_type() == 3 ? "group_id" : "from_user_id") + " = ? and message_type = ?", String.valueOf(conversation.getTarget()), String.valueOf(conversation.getMessage_type())).listen(rowsAffected ->
                    ApiClient.deleteDir(getChatPathByType(conversation.getMessage_type()) + "/" + conversation.getTarget()));
        }
    }

    /**
     * Removes the whole -2 (privatetalk) folder of the signed-in user, if present; the other chat
     * folders stay.
     */
    public void clearPrivateDir() {
        String toSeeDir = getChatPathByType(-2);
        File toSeeDirFile = new File(toSeeDir);
        if (toSeeDirFile.exists()) {
            ApiClient.deleteDir(toSeeDirFile);
        }
    }

    /**
     * Copies the server id into group_id, the key both writes rely on. Name and avatar go into
     * every type-3 conversation with that target, then the group row is updated, or inserted when
     * no row has that group_id.
     */
    public void updateGroupInfo(GroupInfo groupInfo) {
        System.out.println("更新群信息：" + groupInfo.getAvatar() + " | " + groupInfo.getId());
        groupInfo.setGroup_id(groupInfo.getId());
        ContentValues values = new ContentValues();
        values.put("name", groupInfo.getName());
        values.put("avatar", groupInfo.getAvatar());
        LitePal.updateAll(Conversation.class, values, "target = ? and message_type = ?", String.valueOf(groupInfo.getId()), String.valueOf(3));
        groupInfo.saveOrUpdate("group_id = ?", String.valueOf(groupInfo.getGroup_id()));
    }

    /**
     * Posts 1284 with the result of the conversation lookup, then clearMessages(2, id) removes the
     * conversation, messages and folder and sends its own broadcast. After that the Contact rows
     * are deleted, event 768 is posted, and RECEIVER_DEL_FRUEBD is broadcast with the id.
     */
    public void deleteContact(long id) {
        Conversation conversation = LitePal.where("target = ? and message_type = ?", String.valueOf(id), String.valueOf(2)).findFirst(Conversation.class);
        EventBus.getDefault().post(new EventMessage(1284, conversation));
        ChatHelper.getInstance().clearMessages(2, id);
        LitePal.deleteAll(Contact.class, "user_id = ?", String.valueOf(id));
        EventBus.getDefault().post(new EventMessage(768));
        Intent del = new Intent("RECEIVER_DEL_FRUEBD");
        del.putExtra("userId", id);
        MyApplication.appHelper.sendBroadcast(del);


    }

    /**
     * Deletes the group row first and announces it: RECEIVER_DEL_FRUEBD with the id as "userId",
     * event 1793, then 1284 with the group's conversation. The slower work is chained so each step
     * starts only when the previous async delete finishes: conversation rows, then every message
     * with that group_id, then the groupChat/id folder.
     */
    public void deleteGroup(long id) {
        LitePal.deleteAll(GroupInfo.class, "group_id = ?", String.valueOf(id));
        Intent del = new Intent("RECEIVER_DEL_FRUEBD");
        del.putExtra("userId", id);
        MyApplication.appHelper.sendBroadcast(del);
        EventBus.getDefault().post(new EventMessage(1793));
        Conversation conversation = LitePal.where("target = ? and message_type = ?", id + "", "3").findFirst(Conversation.class);
        EventBus.getDefault().post(new EventMessage(1284, conversation));
        LitePal.deleteAllAsync(Conversation.class, "target = ? and message_type = ?", String.valueOf(id), String.valueOf(3)).listen(
                rowsAffected -> LitePal.deleteAllAsync(Message.class, "group_id = ?", String.valueOf(id)).listen(rowsAffected1 -> ApiClient.deleteDir(getChatPathByType(3) + "/" + id)));
    }

    /**
     * Set only by a successful init; getChatService reads chatService through it.
     */
    public static AppInitializer appInitializer;
    public static boolean debugMode = false;
    /**
     * Both created lazily by getKeyguardLock from context.
     */
    public KeyguardManager.KeyguardLock keyguardLock;
    public KeyguardManager keyguardManager;
    public ChatActivity chatActivity;
    /**
     * List view that initAssistant reloads on every call.
     */
    public MessageFragment chatListView;
    /**
     * Type and target of the chat now on screen; updateConversation keeps unread at 0 when an
     * incoming message matches both. The 0 defaults match none of the types it handles (1 to 4).
     */
    public int currentMessageType = 0;
    public long currentTarget = 0;
    public boolean loggingOut = false;
    /**
     * Application context stored by init; getKeyguardLock and logout use it, and logoutFromServer
     * falls back to it.
     */
    public Context context;
    /** Chat messages received in the last second; a burst of them refreshes the list once. */
    public int receivedCount = 0;
    public boolean refreshed = false;

    /**
     * Pool that SubmitRunnable hands tasks to; it creates threads on demand and reuses idle ones.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler workHandler;


    /**
     * Stores draft text in the tempsavemsg column of the matching conversation; if no row exists
     * yet, updateAll changes nothing and the draft is not kept.
     */
    public void saveTempMessage(long targetId, int targetMsgType, String tempMsg) {
        ContentValues values = new ContentValues();
        values.put("tempsavemsg", tempMsg);
        LitePal.updateAll(Conversation.class, values, "target = ? and message_type = ?", targetId + "", targetMsgType + "");
    }

    /**
     * Gets the KeyguardManager and one lock tagged "unLock" on first use and reuses both
     * afterwards; context must already be set by init.
     */
    public KeyguardManager.KeyguardLock getKeyguardLock() {
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }
        if (keyguardLock == null) {
            keyguardLock = keyguardManager.newKeyguardLock("unLock");
        }
        return keyguardLock;
    }

    public boolean screenLocked;


    //更新会话，返回true不弹出，返回false弹出
    public boolean updateConversation(Message message) {
        // Delegates with notification on, so the list event can be posted.
        return updateConversation(message, true);
    }

    //更新会话，返回true不弹出，返回false弹出
    public boolean updateConversation(Message message, boolean isNotify) {
        try {
            boolean show = true;
            Conversation conversation = null;
            // Every type-4 message shares one conversation with target 0, created with a fixed
            // name and avatar on first use.
            if (message.getMessage_type() == 4) {
                conversation = LitePal.where("target = 0 and message_type = 4").findFirst(Conversation.class);
                if (conversation == null) {
                    conversation = new Conversation();
                    conversation.setName("任务消息");
                    conversation.setTarget(0);
                    conversation.setAvatar("http://chat.example:9011/Images/icon_sys_notify.png");
                }
            } else if (message.getMessage_type() == 2) {
                // Type 2 keeps one conversation per sender. A new row takes the contact's nickname
                // and its exit-delete, pin and do-not-disturb flags. An existing row is renamed to
                // the sender's name. The contact's hidden flag is copied every time.
                conversation = LitePal.where("target = ? and message_type = 2", message.getFrom_user_id() + "").findFirst(Conversation.class);
                Contact contact = LitePal.where("user_id = ?", String.valueOf(message.getFrom_user_id())).findFirst(Contact.class);
                if (conversation == null) {
                    conversation = new Conversation();
                    if (contact != null) {
                        conversation.setName(contact.getFriend_nick());
                        conversation.setExitDelMsg(contact.getIsexitdelmsg() == 1);
                        conversation.setMsgTop(contact.getTopmsg() == 1);
                        conversation.setMsgNotDisturb(contact.getMsgnotdisturb() == 1);
                    } else {
                        conversation.setName(message.getFrom_user_name());
                    }
                } else {
                    //如果是从数据库加载的会话对象 那么使用发送者姓名去展示
                    conversation.setName(message.getFrom_user_name());
                }
                if (contact != null) {
                    conversation.setIs_hide(contact.getIs_hide() ? 1 : 0);
                }
                conversation.setTarget(message.getFrom_user_id());
                conversation.setAvatar(message.getFrom_user_avatar());
            } else if (message.getMessage_type() == 3) {
                // Type 3 keeps one conversation per group, and a new row starts at 0 unread; the
                // name and avatar come from the message and the hidden flag from GroupInfo.
                conversation = LitePal.where("target = ? and message_type = ?", message.getGroup_id() + "", 3 + "").findFirst(Conversation.class);
                GroupInfo groupInfo = LitePal.where("group_id = ?", message.getGroup_id() + "").findFirst(GroupInfo.class);
                if (conversation == null) {
                    conversation = new Conversation();
                    conversation.setUnread(0);
                }
                if (groupInfo != null) {
                    conversation.setIs_hide(groupInfo.getIs_hide() ? 1 : 0);
                }
                conversation.setTarget(message.getGroup_id());
                conversation.setAvatar(message.getGroup_avatar());
                conversation.setName(message.getGroup_name());

                //如果是自己发的消息 显示自己的群昵称（如果有群昵称的话）
                if (message.getSenderId() == UserSession.getCurrentUser().getId()) {
                    if (groupInfo != null) {
                        conversation.setNameOfGroupMemberFrom(TextUtils.isEmpty(groupInfo.getUser_nick_name()) ? UserSession.getCurrentUser().getShowName() : groupInfo.getUser_nick_name());
                    } else {
                        conversation.setNameOfGroupMemberFrom(UserSession.getCurrentUser().getShowName());
                    }
                } else {
                    //否则显示发送人的昵称
                    conversation.setNameOfGroupMemberFrom(message.getFrom_user_name());
                }
                // The @ flag is sticky here: once 1 it stays 1, and otherwise it becomes 1 when
                // the signed-in user's id is in the message's @ list.
                conversation.setAT(conversation.isAT() == 1 ? 1 : (message.getATIdList().contains(UserSession.getCurrentUser().getId()) ? 1 : 0));
            } else if (message.getMessage_type() == 1) {
                // Type-1 messages are handled only when their type is 21, which reuses the sender
                // lookup and contact defaults of type 2.
                if (message.getType() == 21) {
                    conversation = LitePal.where("target = ? and message_type = 2", message.getFrom_user_id() + "").findFirst(Conversation.class);
                    if (conversation == null) {
                        conversation = new Conversation();
                        Contact contact = LitePal.where("user_id = ?", String.valueOf(message.getFrom_user_id())).findFirst(Contact.class);
                        if (contact != null) {
                            conversation.setName(contact.getFriend_nick());
                            conversation.setExitDelMsg(contact.getIsexitdelmsg() == 1);
                            conversation.setMsgTop(contact.getTopmsg() == 1);
                            conversation.setMsgNotDisturb(contact.getMsgnotdisturb() == 1);
                        } else {
                            conversation.setName(message.getFrom_user_name());
                        }
                    } else {
                        //如果是从数据库加载的会话对象 那么使用发送者姓名去展示
                        conversation.setName(message.getFrom_user_name());
                    }
                    conversation.setTarget(message.getFrom_user_id());
                    conversation.setAvatar(message.getFrom_user_avatar());
                }
            } else {
                // Any other message type leaves the database untouched and means no popup.
                return show;
            }
            conversation.setMessage_type(message.getMessage_type());
            conversation.setCreate_time(message.getCreate_time());
            // Private messages never show their title in the list; a fixed notice replaces it.
            conversation.setTitle(message.getIs_private() ? "你收到一条密信消息" : message.getTitle());
            if (message.getSenderId() != UserSession.getCurrentUser().getId() && !message.getIs_private()) {
                //如果自己发的消息 所有地方都不用响应 这里也不用管未读
                //如果是阅后即焚的消息 不计未读 但是也得照样更新会话列表
                //如果是电话消息 而且没增加次数的 那么不管如何不增加未读数量
                if (!message.getTypeIsCall() || (message.getTypeIsCall() && message.isCallAddNum())) {
                    //如果当前的聊天界面和会话目标一致
                    if (currentTarget == conversation.getTarget() && currentMessageType == conversation.getMessage_type()) {
                        conversation.setUnread(0);
                    } else {
                        // Example: a row at 3 unread gets a message from someone else while
                        // another chat is open and becomes 4.
                        conversation.setUnread(conversation.getUnread() + 1);
                    }
                }
            }
            /**
             * //先判断 当前隐私模式是否开启
             * //开启 A： 收到的对象 不是隐藏的 不用提示，收到的对象是隐藏的 那么用提示
             * //否则 B： 收到的对象不是隐藏的 那么用提示 -》设置 免打扰 也不提示。收到的对象是隐藏的 那么不用提示
             *     ！B! 或者 ！A！
             */
            //完成数据库的 保存 或者 更新
            conversation.saveOrUpdate("target = ? and message_type = ?", "" + conversation.getTarget(), "" + conversation.getMessage_type());

            if (isNotify) {
                //隐藏模式相同 才更新会话
                if (UserSession.getCurrentUser().getPrivacy_model_isopen() == conversation.getIs_hide()) {
                    EventBus.getDefault().post(new EventMessage(1286, conversation));
                }
            }
            // When privacy mode and the hidden flag agree, privacy mode on returns false (show)
            // and off returns the do-not-disturb flag. When they disagree, the result stays true
            // and nothing pops up. Example: privacy off, conversation not hidden, do-not-disturb
            // off gives false, so the caller shows a notification.
            if (UserSession.getCurrentUser().getPrivacy_model_isopen() == conversation.getIs_hide()) {
                show = (UserSession.getCurrentUser().getPrivacy_model_isopen()) ? (false) : (conversation.isMsgNotDisturb());
            }
            return show;
        } catch (Exception e) {
            // Any exception is printed and treated as no popup.
            e.printStackTrace();
            return true;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public boolean ready = false;

    /**
     * Runs the process check first; in any other process nothing else happens. Otherwise it stores
     * the context and initialises LitePal before any query. If a user JSON was saved, it rebuilds
     * UserSession.currentUser and the IM info from USER_LOGIN_MQTT_INFO in the USER_LOGIN_ID
     * preferences. A repeat call in the main process repeats these steps, because
     * AppInitializer.init keeps returning true.
     */
    public void init(Context context) {
        if (AppInitializer.getInstance().init(context)) {
            this.context = context;
            appInitializer = AppInitializer.getInstance();
            LitePal.initialize(this.context);
            if (UserSession.getSavedUserJson(context) != null && !UserSession.getSavedUserJson(context).equals("")) {
                UserSession.currentUser = JSON.parseObject(UserSession.getSavedUserJson(context), User.class);

                //恢复已保存的 IM 连接信息
                UserSession.setImInfo(JSON.parseObject(context.getSharedPreferences("USER_LOGIN_ID", 0).getString("USER_LOGIN_MQTT_INFO", ""), ImInfo.class));
            }
        }
    }

    //没有本地助手会话时创建一条欢迎会话和消息，然后刷新会话列表
    public void initAssistant(String value) {
        // The welcome message is saved only if the conversation row was saved. The list is
        // reloaded whether or not value is null, so chatListView must be set.
        if (value == null) {
            Conversation conversation = new Conversation();
            conversation.setUnread(1);
            conversation.setMessage_type(1);
            conversation.setCreate_time(DateUtils.formatDateMillis(UserSession.getServerTime(), "yyyy-MM-dd HH:mm:ss"));
            conversation.setName("星聊小助手");
            conversation.setTitle("欢迎来到星聊，星聊是一款安全私密的聊天软件，请放心使用！");
            conversation.setAvatar("http://chat.example:9011/Images/icon_sys_notify.png");
            conversation.setTarget(0L);
            if (conversation.saveOrUpdate("target = 0 and message_type=1")) {
                Message message = new Message();
                message.setTime(System.currentTimeMillis());
                message.setSentTime(System.currentTimeMillis());
                message.setContent("欢迎来到星聊，星聊是一款安全私密的聊天软件，请放心使用！");
                message.setFrom_user_avatar("http://chat.example:9011/Images/icon_sys_notify.png");
                message.setFrom_user_id(0L);
                message.setFrom_user_name("星聊小助手");
                message.setMessage_type(1);
                message.setTitle("星聊小助手");
                message.save();
            }
        }
        getInstance().chatListView.loadConversations();
    }

    /**
     * Uses the stored context when none is given and posts an empty form to the logout endpoint.
     * The LogoutHandler it passes is set to reopen the login screen with no pending message.
     */
    public void logoutFromServer(Context context) {
        if (context == null) {
            context = this.context;
        }
        TreeMap<String, String> map = new TreeMap<>();

        ApiClient.post("/UserApi/LoginOut", map, new LogoutHandler(this, context, true, null));
    }

    /**
     * Sends friend_id and type as form fields; the callbacks only build log strings from the
     * result.
     */
    public void requestPrivateTalk(int type, long friendId) {
        okhttp3.FormBody.Builder params = new okhttp3.FormBody.Builder();
        params.add("friend_id", "" + friendId);
        params.add("type", "" + type);
        ApiClient.post("http://chat.example:9013/ChatApi/PrivateTalk", params.build(), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                String log = "onResult() called with: baseResult = [" + (BaseResult) result + "]";
            }

            @Override
            public void onError(HttpError error) {
                String log = "onFail: " + error.message;
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Performs the same steps as LogoutHandler.handleMessage with restartLogin true. It resets
     * calls, stops StateServer, and clears the session, saved user, IM info and account. It zeroes
     * the badge and unbinds the push account except on the two device families DeviceUtils
     * detects. It then opens login, with the message if given, and finishes every other activity.
     */
    public void logout(Message message) {
        CallManager.InstanceHolder.instance.reset();
        context.stopService(new Intent(context, StateServer.class));
        UserSession.clearSession();
        UserSession.saveUser(context, null);
        UserSession.setImInfo((ImInfo) null);
        MyApplication.getInstance().clearUserAccount();
        BadgeUpdater.setCount(0, context);
        if (DeviceUtils.isHuaweiDevice()) {
            System.out.println("华为手机");
        } else if (DeviceUtils.isMiuiDevice()) {
            System.out.println("小米手机");
        } else {
            PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    System.out.println("解除推送账号绑定成功！");
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    System.out.println("解除推送账号绑定失败：" + errorCode + " -- errorMessage:" + errorMessage);
                }
            });
        }


        if (message != null) {
            UserLoginActivity.startLoginWithMessage(context, message);
        } else {
            context.startActivity(new Intent(context, UserLoginActivity.class));
        }
        ActivityStack.getInstance().finishAllExcept(UserLoginActivity.class);
    }

    public ChatService getChatService() {
        // appInitializer is set only by a successful init, so this needs init first.
        return appInitializer.chatService;
    }

    //与自己聊天时以文件传输助手的身份打开
    @SuppressLint("HandlerLeak")
    public static void openChat(FragmentActivity activity, long userId) {
        if (userId == UserSession.getCurrentUser().getId()) {
            Contact contact = new Contact();
            contact.setUser_name("文件传输助手");
            contact.setIs_friend(true);
            contact.setFriend_nick("文件传输助手");
            contact.setUser_id(UserSession.getCurrentUser().getId());
            contact.setUser_avatar(UserSession.getCurrentUser().getAvatar());
            // Only this branch passes a Contact extra, built in memory and never saved, carrying
            // the user's own id and avatar.
            activity.startActivity(new Intent(activity, ChatActivity.class).putExtra("userId", userId)
                    .putExtra("Contact", contact).putExtra("chatType", 2).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        // A friend whose chat has its own gesture lock is opened through it.
        Contact friend = LitePal.where("user_id = ?", String.valueOf(userId)).findFirst(Contact.class);
        // The lock applies only when the switch is 1 and a pattern is stored; the contact then
        // goes to GestureLockActivity with a back button instead of the chat.
        if (friend != null && friend.getIsopensspwd() == 1 && !TextUtils.isEmpty(friend.getSspwd())) {
            activity.startActivity(new Intent(activity, GestureLockActivity.class).putExtra("Contact", friend).putExtra("isShowBack", true));
            return;
        }
        activity.startActivity(new Intent(activity, ChatActivity.class).putExtra("userId", userId).putExtra("chatType", 2)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openGroupChat(Context context, long groupId) {
        // Puts the group id in the same "userId" extra that openChat uses for people, with
        // chatType 3.
        context.startActivity(new Intent(context, ChatActivity.class).putExtra("userId", groupId).putExtra("chatType", 3));
    }
}
