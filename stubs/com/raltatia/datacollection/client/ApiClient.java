package com.raltatia.datacollection.client;

import com.raltatia.datacollection.utils.SdkPreferences;

/**
 * Plain stand-in for the data-collection SDK's client of the vendor's server, which is not
 * rebuilt.
 */
public class ApiClient {
    public final SdkPreferences preferences;

    private ApiClient(SdkPreferences preferences) {
        this.preferences = preferences;
    }

    public static ApiClient create(SdkPreferences preferences) {
        return new ApiClient(preferences);
    }
}
