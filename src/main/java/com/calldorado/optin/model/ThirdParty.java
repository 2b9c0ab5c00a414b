/*
 * A mutable bean for one third party's consent record, filled through setters and carried between
 * components by parceling. The parcel layout is a strict sequence: name, consent id, urls,
 * acceptance, the two put-off flags as ints, version and timestamp. The Parcel constructor reads
 * them back in exactly that order. Version and timestamp have setters but no getters, so other
 * code sees them only through the parcel and toString.
 */
package com.calldorado.optin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A third party the user gives consent to: its terms (consent id and urls), the consent given and
 * whether the user put it off. Parcelable for the optin intents, plain fields for Gson.
 */
public class ThirdParty implements Parcelable {

    private String name;
    private int consentId;
    private Urls urls;
    private Acceptance acceptance;
    private boolean consentLater;
    private boolean consentNeverAgain;
    private String version;
    private long timestamp;

    /**
     * The no-argument constructor leaves every field at its default, so a new instance has a null
     * name, urls and acceptance until the setters fill them.
     */
    public ThirdParty() {
    }

    protected ThirdParty(Parcel in) {
        name = in.readString();
        consentId = in.readInt();
        // Nested Parcelables are read with their own class loader, and a field written as null
        // comes back as null.
        urls = in.readParcelable(Urls.class.getClassLoader());
        acceptance = in.readParcelable(Acceptance.class.getClassLoader());
        // Only 1 reads back as true, matching the 1 or 0 that writeToParcel writes.
        consentLater = in.readInt() == 1;
        consentNeverAgain = in.readInt() == 1;
        version = in.readString();
        timestamp = in.readLong();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getConsentId() {
        return consentId;
    }

    public void setConsentId(int consentId) {
        this.consentId = consentId;
    }

    public Urls getUrls() {
        return urls;
    }

    public void setUrls(Urls urls) {
        this.urls = urls;
    }

    public Acceptance getAcceptance() {
        return acceptance;
    }

    public void setAcceptance(Acceptance acceptance) {
        this.acceptance = acceptance;
    }

    public boolean isConsentLater() {
        return consentLater;
    }

    public void setConsentLater(boolean consentLater) {
        this.consentLater = consentLater;
    }

    public boolean isConsentNeverAgain() {
        return consentNeverAgain;
    }

    public void setConsentNeverAgain(boolean consentNeverAgain) {
        this.consentNeverAgain = consentNeverAgain;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A short log form that keeps the name, consent id and the two put-off flags but leaves out
     * urls, acceptance, version and timestamp.
     */
    public String toStringOneLiner() {
        return name + "[" + consentId + ", later=" + consentLater + ", never=" + consentNeverAgain + "]";
    }

    @Override
    public String toString() {
        return "ThirdParty{name=" + name + ", consentId=" + consentId + ", urls=" + urls + ", acceptance=" + acceptance
                + ", consentLater=" + consentLater + ", consentNeverAgain=" + consentNeverAgain + ", version=" + version
                + ", timestamp=" + timestamp + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added must be written here and read at the same position in the Parcel
        // constructor. Otherwise every later field is read from the wrong slot.
        dest.writeString(name);
        dest.writeInt(consentId);
        dest.writeParcelable(urls, flags);
        dest.writeParcelable(acceptance, flags);
        dest.writeInt(consentLater ? 1 : 0);
        dest.writeInt(consentNeverAgain ? 1 : 0);
        dest.writeString(version);
        dest.writeLong(timestamp);
    }

    public static final Creator<ThirdParty> CREATOR = new Creator<ThirdParty>() {
        @Override
        public ThirdParty createFromParcel(Parcel in) {
            return new ThirdParty(in);
        }

        @Override
        public ThirdParty[] newArray(int size) {
            return new ThirdParty[size];
        }
    };
}
