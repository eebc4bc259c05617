/*
 * Takes the result of the location picker and, when it carries a map snapshot path, sends a
 * location message through ChatActivity.
 */
package app.callback;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.LocationInfo;

import app.util.AppUtils;

public class LocationResultListener implements BaseActivity.ActivityResultCallback {

    public final ChatActivity activity;

    public LocationResultListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int result, Intent data) {
        // Cancelled or other results are ignored without any message.
        if (result == Activity.RESULT_OK) {
            // The extra keys locationInfo and mapShot must match the ones MapShotListener puts
            // into its result Intent.
            LocationInfo locationInfo = (LocationInfo) data.getSerializableExtra("locationInfo");
            String mapShot = data.getStringExtra("mapShot");
            String tag = "onActivityResult: ";
            AppUtils.newBuilderFrom(tag).append(locationInfo.toString()).toString();
            // A location is sent only with a non-empty snapshot path; otherwise a failure toast is
            // shown.
            if (!TextUtils.isEmpty(mapShot)) {
                ChatActivity.sendLocationMessage(activity, mapShot, locationInfo);
            } else {
                activity.showToastMessage("获取位置信息失败");
            }
        }
    }
}
