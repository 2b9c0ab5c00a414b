/*
 * Holds the client credentials and SDK configuration that UploadTask needs: the credentials give
 * the URL, the client id and the HMAC key, and the configuration goes to SendingHelper.
 */
package com.raltatia.datacollection.sending;

import com.raltatia.datacollection.client.ClientCredentials;
import com.raltatia.datacollection.configurations.SdkConfiguration;

public class SendingParams {
    public ClientCredentials collector;
    public SdkConfiguration config;

    public SendingParams(ClientCredentials clientCredentials, SdkConfiguration configuration) {
        this.collector = clientCredentials;
        this.config = configuration;
    }
}
