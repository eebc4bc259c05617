/*
 * Reacts to a received broadcast by reading the device's current telephony call state. When the
 * phone is ringing, it ends the app's P2P call through P2PManager, choosing the action by call
 * status ordinal. The off-hook and idle states only print a log line.
 */
package com.talravia.jtchat.owt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import app.call.p2p.P2PManager;

public class PhoneBroadcastReceiver extends BroadcastReceiver {
    public TelephonyManager tManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        tManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        switch (tManager.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:
                //电话等待接听
                System.out.println("当前正在响铃");
                P2PManager manager = P2PManager.instance;
                // Ordinal 1 is handled as a timeout, 2 as a reject of the peer's call id, and 3 as
                // a hang-up; any other ordinal leaves the call alone.
                switch (manager.callStatus.ordinal()) {
                    case 1:
                        manager.onCallTimeout();
                        break;
                    case 2:
                        manager.onRemoteReject(manager.callInfo.getTargetCallId());
                        break;
                    case 3:
                        manager.hangup();
                        break;
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //电话接听
                System.out.println("通话中");
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                //电话挂机
                System.out.println("空闲状态");
                break;
        }
    }

}
