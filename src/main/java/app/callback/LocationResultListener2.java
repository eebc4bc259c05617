package app.callback;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.talravia.jtchat.activity.ChatPrivateTalkActivity;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.LocationInfo;

/**
 * The location picker's result in a private talk: sent as a location message when a map
 * screenshot came back (LocationResultListener does the same for the chat screen).
 */
public class LocationResultListener2 implements BaseActivity.ActivityResultCallback {

    public final ChatPrivateTalkActivity activity;

    public LocationResultListener2(ChatPrivateTalkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int result, Intent data) {
        // Cancel and any other result do nothing.
        if (result == Activity.RESULT_OK) {
            LocationInfo locationInfo = (LocationInfo) data.getSerializableExtra("locationInfo");
            String mapShot = data.getStringExtra("mapShot");
            // Without a map screenshot nothing is sent, even if locationInfo came back.
            // locationInfo is passed on as it is and may be null.
            if (!TextUtils.isEmpty(mapShot)) {
                ChatPrivateTalkActivity.sendLocationMessage(activity, mapShot, locationInfo);
            } else {
                activity.showToastMessage("获取位置信息失败");
            }
        }
    }
}
