package com.talravia.jtchat.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import java.io.File;

/**
 * 按住说话: recording runs while the button is held; on release the file path and the length in
 * whole seconds go to the OnFinishedRecordListener. Sliding the finger up before releasing
 * cancels, and the file is deleted.
 */
public class RecordButton extends AppCompatButton {

    public OnFinishedRecordListener listener;
    public MediaRecorder recorder;
    public String filePath;
    public long startTime;
    public float downY;
    public boolean canceled;
    public CharSequence normalText;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text from inflation, restored when the finger lifts.
        normalText = getText();
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Each press starts uncancelled; only a move can set the flag.
                canceled = false;
                setText("松开 结束");
                startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                // More than 50dp up means the user wants to cancel.
                canceled = downY - event.getY() > 50 * getResources().getDisplayMetrics().density;
                setText(canceled ? "松开手指，取消发送" : "松开 结束");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setText(normalText);
                // A gesture cancelled by the system discards the recording, like a slide up.
                finishRecording(canceled || event.getAction() == MotionEvent.ACTION_CANCEL);
                break;
        }
        // Consuming every event keeps the moves and the up coming to this button.
        return true;
    }

    public void startRecording() {
        // A new file for each recording, in app-private storage, named by its start time.
        filePath = new File(getContext().getFilesDir(), "voice_" + System.currentTimeMillis() + ".amr").getPath();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            // No microphone or no permission: nothing is recorded.
            e.printStackTrace();
            if (recorder != null) recorder.release();
            recorder = null;
        }
    }

    public void finishRecording(boolean cancel) {
        // There is nothing to finish when recording never started.
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was captured yet; the file is useless then.
            cancel = true;
        }
        // Released on every path, so the microphone is freed.
        recorder.release();
        recorder = null;
        if (cancel) {
            new File(filePath).delete();
        } else if (listener != null) {
            // The length is truncated to whole seconds: 2.9 s gives 2, and anything under one
            // second gives 0.
            listener.onFinishedRecord(filePath, (int) ((System.currentTimeMillis() - startTime) / 1000));
        }
    }

    public interface OnFinishedRecordListener {
        void onFinishedRecord(String audioPath, int time);
    }
}
