package com.dalvanix.common.widget.photo;

import android.content.Context;

import com.talravia.jtchat.widget.browse.ImagePreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the full-screen preview of local photos, paged, at the given one (no save button).
 */
public final class PhotoPreviewer {

    public static void startPreviewAt(Context context, List<String> photos, int position) {
        // A copy of the list goes into the intent, so later changes to photos do not reach the
        // preview.
        ImagePreviewActivity.start(context, position, new ArrayList<>(photos), false);
    }
}
