package app.chat.helper;

import com.google.gson.reflect.TypeToken;

import com.talravia.http.callback.HttpCallback;
import com.talravia.http.error.HttpError;

import java.lang.reflect.Type;

/**
 * Must be subclassed with a concrete D so that TypeToken's getType() can capture the type used for
 * Gson parsing.
 */
public abstract class ApiCallback<D> extends TypeToken<D> {

   public Type type = null;
    public D data;
 public HttpCallback<String> callback;

    public ApiCallback() {
        Type cls = getType();
        this.type = cls;
        this.callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                String successLog = "onSuccess: " + response;
                String typeLog = "ResponseResult111: " + ApiCallback.getResponseType(ApiCallback.this);
                // Parsing and the callbacks run on the main handler's thread, not the network
                // thread.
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
        return callback.type;
    }

    public abstract void onFinish();

    public abstract void onError(HttpError httpError);

    public abstract void onSuccess(D d);
}
