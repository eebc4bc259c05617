/*
 * Turns a raw string HTTP reply into a typed result for a subclass. The constructor reads the
 * subclass's generic argument, falling back to BaseResult, and builds an HttpCallback<String>. On
 * success the text is posted to ChatHelper's main handler as a JsonParseTask, which parses into
 * responseType and then calls onSuccess and onFinish. On failure, onError and then onFinish run on
 * that same handler. The handler field lets Message-based senders feed the same callback.
 */
package app.chat.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talravia.http.callback.HttpCallback;
import com.talravia.http.error.HttpError;
import com.talravia.jtchat.bean.BaseResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Subclassed with a concrete D, whose type is captured for Gson parsing; a raw subclass parses
 * the reply envelope, BaseResult.
 */
public abstract class ApiCallback<D> {

   /**
    * Set once in the constructor and read by JsonParseTask as the Gson target type.
    */
   public Type responseType = null;
    public D data;
 public HttpCallback<String> callback;
    /**
     * The same callback for the Handler requests: what 1 carries the response text, -1 a failure.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1 with a non-null obj counts as success; any other what, and also what 1
            // with a null obj, goes to onFailure with msg.what passed to HttpError.
            if (msg.what == 1 && msg.obj != null) {
                callback.onSuccess(msg.obj.toString());
            } else {
                callback.onFailure(new HttpError(null, msg.what));
            }
        }
    };

    public ApiCallback() {
        Type superclass = getClass().getGenericSuperclass();
        // For new ApiCallback<User>(){}, the superclass is ApiCallback<User>, so User is taken. A
        // subclass declared without a type argument gets a plain Class rather than a
        // ParameterizedType, so BaseResult is used. Only the direct superclass is inspected.
        Type cls = superclass instanceof ParameterizedType ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : BaseResult.class;
        this.responseType = cls;
        this.callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                String successLog = "onSuccess: " + response;
                String typeLog = "ResponseResult111: " + ApiCallback.getResponseType(ApiCallback.this);
                // Parsing and the subclass callbacks run on the main handler's thread, not on the
                // thread that delivered the reply.
                ChatHelper.getInstance().mainHandler.post(new JsonParseTask(ApiCallback.this, response));
            }

            @Override
            public void onFailure(final HttpError httpError) {
                // onError is always followed by onFinish on the main handler's thread.
                ChatHelper.getInstance().mainHandler.post(new Runnable() {
                    public void run() {
                        httpError.printStackTrace();
                        ApiCallback.this.onError(httpError);
                        ApiCallback.this.onFinish();
                    }
                });
            }
        };
    }

    public static Type getResponseType(ApiCallback callback) {
        return callback.responseType;
    }

    public abstract void onFinish();

    public abstract void onError(HttpError httpError);

    public abstract void onSuccess(D d);
}
