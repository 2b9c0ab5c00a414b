/*
 * Holds a third party's privacy-policy, EULA and partners links, and hasValidUrls is the check
 * that all three are usable. The three strings are parceled in constructor order, and CREATOR
 * reads them back the same way, so the constructor's parameter order is the wire order.
 */
package com.calldorado.optin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The three legal links of a third party. Plain fields, so Gson stores it as is.
 */
public class Urls implements Parcelable {

    private String privacyPolicy;
    private String eula;
    private String partners;

    public Urls(String privacyPolicy, String eula, String partners) {
        this.privacyPolicy = privacyPolicy;
        this.eula = eula;
        this.partners = partners;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getEula() {
        return eula;
    }

    public String getPartners() {
        return partners;
    }

    /**
     * True when none of the three links is missing or empty.
     */
    public boolean hasValidUrls() {
        // TextUtils.isEmpty treats null and zero length alike, so a link made only of spaces still
        // counts as present.
        return !TextUtils.isEmpty(privacyPolicy) && !TextUtils.isEmpty(eula) && !TextUtils.isEmpty(partners);
    }

    @Override
    public String toString() {
        return "Urls{privacyPolicy=" + privacyPolicy + ", eula=" + eula + ", partners=" + partners + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(privacyPolicy);
        dest.writeString(eula);
        dest.writeString(partners);
    }

    public static final Creator<Urls> CREATOR = new Creator<Urls>() {
        @Override
        public Urls createFromParcel(Parcel in) {
            // The three reads run left to right and land in privacyPolicy, eula and partners,
            // matching the order of writeToParcel.
            return new Urls(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Urls[] newArray(int size) {
            return new Urls[size];
        }
    };
}
