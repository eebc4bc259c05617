/*
 * Handles the server's reply to an incoming call invite by refusing, starting or recording the
 * call. A reply whose "code" is 200 starts the engine. It then refuses the invite if a non-Idle
 * session already exists, or else tries to start the incoming call. A started call is reported to
 * the chat service, and for a one-entry user list the screen is woken and the call screen opened.
 * Any other code saves a "未接听" message and cancels the call. Exceptions are printed and swallowed.
 */
package app.call2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.voip.CallSingleActivity;
import com.talravia.webrtc.EnumType;
import com.talravia.webrtc.SkyEngineKit;

import app.chat.helper.ChatHelper;
import app.util.AppUtils;
import app.config.SkyEngineConfig;
import com.talravia.http.callback.HttpCallback;
import com.talravia.http.error.HttpError;

public class InviteCallback extends HttpCallback<String> {

    public final boolean audioOnly;
    public final CallManager context;
    public final String inviteId;
    public final String room;
    public final String userList;

    /**
     * Keeps the invite's details so onSuccess can act on them once the reply arrives.
     */
    public InviteCallback(CallManager context, String room, String inviteId, boolean audioOnly, String userList) {
        this.context = context;
        this.room = room;
        this.inviteId = inviteId;
        this.audioOnly = audioOnly;
        this.userList = userList;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onSuccess(String s) {
        AppUtils.discardConcat3("onSuccess() called with: s = [", s,
                "]");
        try {

            JSONObject jsonObject = JSON.parseObject(s);
            if (jsonObject.getIntValue("code") == 200) {
                SkyEngineKit.init(new SkyEngineConfig());
                // Already in a call: refuse the new invite
                if (SkyEngineKit.Instance().getCurrentSession() != null && SkyEngineKit.Instance().getCurrentSession().getState() != EnumType.CallState.Idle) {
                    // Uses refuse reason 1 when another call is in progress, so the current
                    // session is left untouched.
                    context.sendRefuse(inviteId, 1, audioOnly);
                } else {

                    // Returns false if the engine could not start the call, and then nothing more
                    // is done for this invite.
                    boolean isStart = SkyEngineKit.Instance().startInCall(MyApplication.getInstance(), room, inviteId, audioOnly);
                    String msg = "onInvite() called with: room = [" + room + "], audioOnly = [" + audioOnly + "], inviteId = [" + inviteId + "], userList = [" + userList + "]";
                    if (isStart) {

                        ChatHelper.getInstance().getChatService().startCall(audioOnly, inviteId);

                        // The user list is split on commas. "a" gives one entry, but "a,b" gives
                        // two, which skips the screen wake-up and the call screen.
                        if (userList.split(",").length == 1) {

                            PowerManager pm = (PowerManager) context.context.getSystemService(Context.POWER_SERVICE);

                            // The wake lock is acquired only for ACQUIRE_CAUSES_WAKEUP to turn the
                            // screen on, and it is released right after the keyguard is disabled.
                            @SuppressLint("InvalidWakeLockTag")
                            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
                            // 点亮屏幕
                            wl.acquire();
                            // 解除键盘锁
                            ChatHelper.getInstance().getKeyguardLock().disableKeyguard();
                            // 释放锁
                            wl.release();

                            CallSingleActivity.openActivity(context.context, inviteId, false, audioOnly);
                        }
                    }
                }
            } else {
                // Records the invite as unanswered before cancelling, so the chat history shows
                // it.
                CallManager.saveCallMessage(audioOnly, inviteId, "未接听", false, true);
                ChatHelper.getInstance().getChatService().cancelCall();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(HttpError error) {


    }
}
