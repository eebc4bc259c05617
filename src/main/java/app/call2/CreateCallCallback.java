/*
 * Handles the HTTP reply to a call request for MqttCallManager, and acts only when eventName is
 * __invite or __create. A body whose code is 201 triggers notifyNoFriend, and a failed request
 * triggers notifyNetworkError.
 */
package app.call2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.talravia.http.callback.HttpCallback;
import com.talravia.http.error.HttpError;

public class CreateCallCallback extends HttpCallback {
    public final MqttCallManager owner;
    public final String eventName;

    public CreateCallCallback(MqttCallManager owner, String eventName){
        this.owner = owner;
        this.eventName = eventName;
    }

    @Override
    public void onSuccess(Object data) {
        String body= (String) data;
        if(eventName.equals("__invite")||eventName.equals("__create")){
            try{
                JSONObject jo=JSON.parseObject(body);
                int code=jo.getIntValue("code");
                // Other codes, and bodies that fail to parse, cause nothing beyond a printed stack
                // trace. owner.callHandler must be a CallManager for the cast.
                if(code==201){
                    ((CallManager)owner.callHandler).notifyNoFriend();
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onFailure(HttpError error) {
        if(eventName.equals("__invite")||eventName.equals("__create")){
            ((CallManager)owner.callHandler).notifyNetworkError();
        }
    }

}
