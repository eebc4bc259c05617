/*
 * Reads a stream's audio format from JSON: the "format" object gives the codec name, sample rate
 * and channel count, defaulting to empty or zero.
 */
package app.call;

import common.util.ApiClient;

import app.rtc.base.AudioCodec;

import org.json.JSONObject;

public class AudioConfig {
    public AudioConfig(JSONObject o) {
        JSONObject format = ApiClient.getObject(o, "format", true);
        AudioCodec aCodec = AudioCodec.fromString(ApiClient.getString(format, "codec", ""));
        int aSampleRate = ApiClient.getInt(format, "sampleRate", 0);
        int aChannelNum = ApiClient.getInt(format, "channelNum", 0);
    }
}
