/*
 * Reads a stream's video settings from JSON: the codec from "format" and, when a "parameters"
 * object is present, its resolution, frame rate, bitrate and key frame interval, each defaulting
 * to zero. It also removes any "simulcastRid" key, which changes the caller's object.
 */
package app.call;

import common.util.ApiClient;

import app.rtc.base.VideoCodec;

import org.json.JSONObject;

public class VideoConfig {
    public VideoConfig(JSONObject o) {
        JSONObject format = ApiClient.getObject(o, "format", true);
        VideoCodec vCodec = VideoCodec.fromString(ApiClient.getString(format, "codec", ""));
        JSONObject parameters = ApiClient.optObject(o, "parameters");
        if (parameters != null) {
            int vWidth = ApiClient.getInt(ApiClient.optObject(parameters, "resolution"), "width", 0);
            int vHeight = ApiClient.getInt(ApiClient.optObject(parameters, "resolution"), "height", 0);
            int vFps = ApiClient.getInt(parameters, "framerate", 0);
            int vBitrate = ApiClient.getInt(parameters, "bitrate", 0);
            int vKeyFrameInterval = ApiClient.getInt(parameters, "keyFrameInterval", 0);
        }
        if (o.has("simulcastRid")) {
            ApiClient.remove(o, "simulcastRid");
        }
    }
}
