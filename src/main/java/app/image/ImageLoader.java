package app.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry point of image loading: Glide's request manager for a context.
 */
public final class ImageLoader {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
