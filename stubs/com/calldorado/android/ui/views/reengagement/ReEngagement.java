package com.calldorado.android.ui.views.reengagement;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.calldorado.android.ClientConfig;

import java.util.Date;

/**
 * Stand-in for the Calldorado SDK's re-engagement message, which its after-call screen shows (an
 * ad SDK, not rebuilt). Building one keeps it in the SDK's preferences; nothing shows it here.
 */
public final class ReEngagement {

    public static final class Builder {
        private final String name;
        private String url;
        private String message;
        private byte[] image;
        private int imageId;
        private Date[] validityDates;

        public Builder(String name) {
            this.name = name;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setImage(byte[] image) {
            this.image = image;
            return this;
        }

        public Builder setImageId(int imageId) {
            this.imageId = imageId;
            return this;
        }

        public Builder setValidityDates(Date[] validityDates) {
            this.validityDates = validityDates;
            return this;
        }

        public void build(Context context) {
            SharedPreferences.Editor editor = context.getSharedPreferences(ClientConfig.PREFS, Context.MODE_PRIVATE).edit()
                    .putString("reEngagementName", name)
                    .putString("reEngagementUrl", url)
                    .putString("reEngagementMessage", message)
                    .putInt("reEngagementImageId", imageId)
                    .putString("reEngagementImage", image == null ? null : Base64.encodeToString(image, Base64.NO_WRAP));
            if (validityDates != null) {
                editor.putLong("reEngagementStart", validityDates[0].getTime())
                        .putLong("reEngagementEnd", validityDates[1].getTime());
            }
            editor.apply();
        }
    }
}
