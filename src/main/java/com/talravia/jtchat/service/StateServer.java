/*
 * Keeps reporting status from a started service: a runnable on the chat helper's work handler
 * posts to the chat API and reposts itself every 10 seconds while the current user has a non-empty
 * token.
 */
package com.talravia.jtchat.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import common.util.ApiClient;

import app.chat.helper.ChatHelper;

import com.talravia.jtchat.base.util.UserSession;

import java.util.ArrayList;

import okhttp3.FormBody;

public class StateServer extends Service {

    // Reports the online status every 10 seconds while a user is logged in
    public Runnable statusRunnable = new Runnable() {
        public void run() {
            try {
                // An empty token, or any exception, skips the reschedule and ends the chain until
                // a later start command posts the runnable again.
                if (!UserSession.getCurrentUser().getToken().equals("")) {
                    ArrayList<String> nullList = new ArrayList<>();
                    ArrayList<String> updateList = new ArrayList<>();
                    FormBody params = new FormBody(nullList, updateList);
                    // The reply handler ignores every message, so the request's outcome never
                    // affects the schedule.
                    ApiClient.post("http://chat.example:9013/ChatServiceApi/SetStatus", params, new Handler() {
                        @Override
                        public void handleMessage(android.os.Message val) {

                        }
                    });
                    ChatHelper.getInstance().workHandler.postDelayed(statusRunnable, 10000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static StateServer instance;

    public static boolean isRunning() {
        return instance != null;
    }

    public void onCreate() {
        super.onCreate();
        instance = this;
        ChatHelper.getInstance().workHandler.post(statusRunnable);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing pending callbacks first keeps a single chain; otherwise each start would add
        // another 10-second loop.
        ChatHelper.getInstance().workHandler.removeCallbacks(statusRunnable);
        ChatHelper.getInstance().workHandler.post(statusRunnable);
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public static void start(Context context) {
        context.startService(new Intent(context, StateServer.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is unsupported; the service is only started.
        return null;
    }
}
