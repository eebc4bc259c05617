package com.huawei.hms.push;

import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the HMS push SDK's downstream message, read from a Bundle whose keys are the
 * getter names without "get" (e.g. "messageId", "data"); a "notification" sub-bundle, keyed the
 * same way, gives the notification part.
 */
public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getCollapseKey() {
        return bundle.getString("collapseKey");
    }

    public String getData() {
        return bundle.getString("data");
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getTo() {
        return bundle.getString("to");
    }

    public String getMessageId() {
        return bundle.getString("messageId");
    }

    public int getOriginalUrgency() {
        return bundle.getInt("originalUrgency");
    }

    public int getUrgency() {
        return bundle.getInt("urgency");
    }

    public long getSentTime() {
        return bundle.getLong("sentTime");
    }

    public String getMessageType() {
        return bundle.getString("messageType");
    }

    public int getTtl() {
        return bundle.getInt("ttl");
    }

    public Notification getNotification() {
        Bundle notification = bundle.getBundle("notification");
        return notification == null ? null : new Notification(notification);
    }

    /** The notification part of a message. */
    public static class Notification {

        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public Uri getImageUrl() {
            return bundle.getParcelable("imageUrl");
        }

        public String getTitle() {
            return bundle.getString("title");
        }

        public String getTitleLocalizationKey() {
            return bundle.getString("titleLocalizationKey");
        }

        public String[] getTitleLocalizationArgs() {
            return bundle.getStringArray("titleLocalizationArgs");
        }

        public String getBody() {
            return bundle.getString("body");
        }

        public String getBodyLocalizationKey() {
            return bundle.getString("bodyLocalizationKey");
        }

        public String[] getBodyLocalizationArgs() {
            return bundle.getStringArray("bodyLocalizationArgs");
        }

        public String getIcon() {
            return bundle.getString("icon");
        }

        public String getSound() {
            return bundle.getString("sound");
        }

        public String getTag() {
            return bundle.getString("tag");
        }

        public String getColor() {
            return bundle.getString("color");
        }

        public String getClickAction() {
            return bundle.getString("clickAction");
        }

        public String getChannelId() {
            return bundle.getString("channelId");
        }

        public Uri getLink() {
            return bundle.getParcelable("link");
        }

        public int getNotifyId() {
            return bundle.getInt("notifyId");
        }
    }
}
