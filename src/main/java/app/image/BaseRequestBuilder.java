package app.image;

import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Base of the self-typed image request builders: Glide's request options, whose chained calls
 * return the subclass CHILD. TranscodeType is the type the request loads into.
 */
public abstract class BaseRequestBuilder<CHILD extends BaseRequestBuilder<CHILD, TranscodeType>, TranscodeType>
        extends BaseRequestOptions<CHILD> {
}
