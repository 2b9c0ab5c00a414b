package com.ixbenex.ads.commons;

/**
 * Holds the view ids of a native ad layout.
 * The textview id is for SDK to fill native ad view.
 * If the textview is not included, use 0.
 */
public class MavlAdViewHolder {
    /**
     * The layout id
     */
    public final int layoutId;
    /**
     * The title id
     */
    public final int titleId;
    /**
     * The text body id
     */
    public final int bodyId;
    /**
     * The call to action button id.
     */
    public final int callToActionId;
    /**
     * The main image id
     */
    public final int mainImageId;
    /**
     * The icon image id
     */
    public final int iconImageId;
    /**
     * The Ad choice.
     */
    public final int adChoiceId;
    /**
     * The rating bar id.
     */
    public final int adRateId;
    /**
     * Ad social context Text view id.
     */
    public final int adSocialId;

    /**
     * Parameter order differs from field order: mainImageId and iconImageId come before titleId,
     * so positional arguments must follow this signature, not the field list.
     */
    public MavlAdViewHolder(int layoutId,
                            int mainImageId,
                            int iconImageId,
                            int titleId,
                            int bodyId,
                            int callToActionId,
                            int adChoiceId, int adRateId, int adSocialId) {
        // All ids are final, so a holder describes one layout for its whole life; build a new
        // holder for a different layout.
        this.layoutId = layoutId;
        this.titleId = titleId;
        this.bodyId = bodyId;
        this.callToActionId = callToActionId;
        this.mainImageId = mainImageId;
        this.iconImageId = iconImageId;
        this.adChoiceId = adChoiceId;
        this.adRateId = adRateId;
        this.adSocialId = adSocialId;
    }

    @Override
    public String toString() {
        return "MavlAdViewHolder{" +
                "layoutId=" + layoutId +
                ", titleId=" + titleId +
                ", bodyId=" + bodyId +
                ", callToActionId=" + callToActionId +
                ", mainImageId=" + mainImageId +
                ", iconImageId=" + iconImageId +
                ", adChoiceId=" + adChoiceId +
                ", adRateId=" + adRateId +
                ", adSocialId=" + adSocialId +
                '}';
    }
}
