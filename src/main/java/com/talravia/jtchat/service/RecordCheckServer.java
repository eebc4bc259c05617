/*
 * Polls the device's audio recording state while the service runs and broadcasts it over EventBus
 * as event 1289. onStartCommand creates a main-looper Handler and the AudioManager, then posts the
 * polling runnable, which re-posts itself every 3 seconds. On API levels below 24 the runnable
 * posts state 0 once and stops the service. onDestroy clears the handler's queue, which ends the
 * loop.
 */
package com.talravia.jtchat.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.talravia.jtchat.bean.EventMessage;

import org.greenrobot.eventbus.EventBus;

public class RecordCheckServer extends Service {
    public Handler handler;
    public AudioManager audioManager;
    public Runnable checkRunnable;
    public boolean micActive = false;

    /**
     * The runnable is created here but reads handler and audioManager, so it must not run before
     * onStartCommand has set them.
     */
    public RecordCheckServer() {
        this.checkRunnable = new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 24) {
                    // Any active recording configuration counts as in use, whatever its source or
                    // owner.
                    if (audioManager.getActiveRecordingConfigurations().isEmpty()) {
                        micActive = false;
                    } else {
                        micActive = true;
                        for(AudioRecordingConfiguration audioRecordingConfiguration : audioManager.getActiveRecordingConfigurations()) {
                            AudioDeviceInfo info = audioRecordingConfiguration.getAudioDevice();
                            // The system may not say which device records (null).
                            String log = "checkMic: " + (info == null ? "unknown device" : info.getProductName() + "  " + info.toString());
                        }
                    }
                    postMicState(micActive);
                    // Poll the recording state every 3 seconds
                    handler.postDelayed(this, 3000L);
                } else {
                    notifyStopAndStop();
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start creates a new Handler and posts another copy of the runnable.
        this.handler = new Handler(Looper.getMainLooper());
        this.audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        this.handler.post(this.checkRunnable);
        return super.onStartCommand(intent, flags, startId);
    }

    // 1: another app is recording, 2: microphone idle
    public final void postMicState(boolean z) {
        EventMessage eventMessage = new EventMessage(1289, Integer.valueOf(z?1:2));
        EventBus.getDefault().post(eventMessage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler is null if the service is destroyed before any start command.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    // 0: recording check is not supported on this API level
    public final void notifyStopAndStop() {
        EventBus.getDefault().post(new EventMessage(1289, Integer.valueOf(0)));
        stopSelf();
    }

}
