/*
 * Reads a provider's enable flag and conditions string from Firebase Remote Config at the moment
 * forProvider is called, so the values reflect whatever config is active then.
 */
package dortera.thirdparty;

import com.calldorado.optin.ThirdPartyConstants;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ProviderConfig {

    private boolean enabled;
    private String conditions;

    private ProviderConfig(boolean enabled, String conditions) {
        this.enabled = enabled;
        this.conditions = conditions;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static ProviderConfig forProvider(ThirdPartyConstants.Providers provider) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        switch (provider) {
            case CUEBIQ:
                return new ProviderConfig(remoteConfig.getBoolean("cu_enabled"), remoteConfig.getString("cu_conditions"));
            case OPEN_SIGNAL:
            // Every provider other than CUEBIQ, including OPEN_SIGNAL, falls through to the os_
            // keys; the enable key here is os_enable, while Cuebiq's is cu_enabled.
            default:
                return new ProviderConfig(remoteConfig.getBoolean("os_enable"), remoteConfig.getString("os_conditions"));
        }
    }
}
