/*
 * A pair of consent flags that travels between components as a Parcelable. Combined consent
 * requires both flags. The two fields are written and read back in the same order, EULA then
 * privacy policy, each as an int of 1 or 0.
 */
package com.calldorado.optin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A third party's consent to the EULA and the privacy policy.
 */
public class Acceptance implements Parcelable {

    private boolean eulaAccepted;
    private boolean privacyPolicyAccepted;

    public Acceptance(boolean eulaAccepted, boolean privacyPolicyAccepted) {
        this.eulaAccepted = eulaAccepted;
        this.privacyPolicyAccepted = privacyPolicyAccepted;
    }

    /**
     * Combined consent means both the EULA and the privacy policy are accepted.
     */
    public boolean hasCombinedConsentBeenGranted() {
        return eulaAccepted && privacyPolicyAccepted;
    }

    @Override
    public String toString() {
        return "Acceptance{eula=" + eulaAccepted + ", privacyPolicy=" + privacyPolicyAccepted + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eulaAccepted ? 1 : 0);
        dest.writeInt(privacyPolicyAccepted ? 1 : 0);
    }

    public static final Creator<Acceptance> CREATOR = new Creator<Acceptance>() {
        @Override
        public Acceptance createFromParcel(Parcel in) {
            // The argument order matches writeToParcel. Java evaluates arguments left to right, so
            // the first int read becomes the EULA flag, and only a value of 1 reads back as true.
            return new Acceptance(in.readInt() == 1, in.readInt() == 1);
        }

        @Override
        public Acceptance[] newArray(int size) {
            return new Acceptance[size];
        }
    };
}
