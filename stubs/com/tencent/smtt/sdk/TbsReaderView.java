package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the Tencent TBS document reader view: a plain FrameLayout. The reader core (a
 * native engine the SDK downloads) is not here, so preOpen accepts no format and nothing renders.
 */
public class TbsReaderView extends FrameLayout {
    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public final ReaderCallback callback;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        this.callback = callback;
    }

    /** Whether the reader core can open files of this extension; without a core, none. */
    public boolean preOpen(String extension, boolean download) {
        return false;
    }

    /**
     * Empty here; the real view renders the file.
     */
    public void openFile(Bundle bundle) {
    }

    public void onStop() {
    }
}
