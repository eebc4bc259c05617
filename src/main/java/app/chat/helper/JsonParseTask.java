package app.chat.helper;

import com.google.gson.Gson;


/**
 * Parses the response into owner.responseType, then calls onSuccess and onFinish in that order.
 */
public class JsonParseTask implements Runnable {
    public final ApiCallback owner;
    public final String json;

    public JsonParseTask(ApiCallback apiCallback, String str) {
        this.owner = apiCallback;
        this.json = str;
    }

    public void run() {
        ApiCallback owner = this.owner;
        // If Gson throws here, neither onSuccess nor onFinish runs.
        owner.data = new Gson().fromJson(this.json, owner.responseType);
        ApiCallback owner2 = this.owner;
        owner2.onSuccess(owner2.data);
        this.owner.onFinish();
    }
}
