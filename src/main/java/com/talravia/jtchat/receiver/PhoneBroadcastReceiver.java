/*
 * Ends the app's active WebRTC call when the phone starts ringing. On each broadcast it reads the
 * system call state. On ringing, if the call kit is initialized and has a session, it sends the
 * signal that fits the session's state and then hangs up: a refusal for an incoming call, a cancel
 * for an outgoing one, or busy for a connected one. The off-hook and idle states only print a
 * line.
 */
package com.talravia.jtchat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.talravia.webrtc.CallSession;
import com.talravia.webrtc.SkyEngineKit;

public class PhoneBroadcastReceiver extends BroadcastReceiver {
    /**
     * Reassigned from the system service on every broadcast, so it holds the manager from the most
     * recent call.
     */
    public TelephonyManager telephonyManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        //获取系统服务
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:
                System.out.println("当前正在响铃");
                // Instance() and getCurrentSession() are used only after isInit() is true and a
                // session exists.
                if (SkyEngineKit.isInit() && SkyEngineKit.Instance().getCurrentSession() != null) {
                    CallSession callSession = SkyEngineKit.Instance().getCurrentSession();
                    // Any session state other than the three listed is left untouched.
                    switch (SkyEngineKit.Instance().getCurrentSession().getState()) {
                        case Incoming:
                            callSession.sendRefuse();
                            callSession.hangup();
                            break;
                        case Outgoing:
                            callSession.sendCancel();
                            callSession.hangup();
                            break;
                        case Connected:
                            callSession.sendBusy();
                            callSession.hangup();
                            break;
                    }
                }
                break;
            //电话拨号状态
            case TelephonyManager.CALL_STATE_OFFHOOK:
                System.out.println("通话中");

                break;
            //空闲状态
            case TelephonyManager.CALL_STATE_IDLE:
                System.out.println("空闲状态");

                break;
            default:
                break;
        }
    }
}
