/*
 * Loads Firebase Remote Config in three chained asynchronous steps. fetch installs settings and
 * the bundled XML defaults, then onDefaultsSet starts fetchAndActivate. onFetchComplete logs the
 * values, copies the two re-opt-in settings into default shared preferences and starts the third
 * parties unless an opt-in flow is active. The shared static remoteConfig must be set by fetch
 * before the later steps read it.
 */
package dortera.thirdparty;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.calldorado.optin.OptinApi;
import com.calldorado.optin.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import dortera.MainActivity;

public class RemoteConfigFetcher {

	private static final String tag = "c";
	private static FirebaseRemoteConfig remoteConfig;

	public static void fetch(MainActivity activity) {
		remoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds(0L)
				.build();
		remoteConfig.setConfigSettingsAsync(configSettings);
		remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
				.addOnCompleteListener(task -> onDefaultsSet(activity, task));
	}

	private static void onDefaultsSet(MainActivity activity, @NonNull Task task) {
		activateAndFetch(activity);
	}

	private static void activateAndFetch(MainActivity activity) {
    	if(remoteConfig != null) {
            // Binding the listener to the activity means the callback is removed if the activity
            // stops before the fetch completes.
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(activity, fetchTask -> onFetchComplete(activity, fetchTask));
        } else {
    		// With no instance, the chain restarts from fetch, which sets remoteConfig and comes
    		// back here once the defaults load.
    		fetch(activity);
        }
	}

	private static void onFetchComplete(MainActivity activity, @NonNull Task task) {
		if (task.isSuccessful()) {
			Log.d(tag, "fetchRemoteConfigData: OS_ENABLE = " + remoteConfig.getBoolean("os_enable"));
			Log.d(tag, "fetchRemoteConfigData: OS_CONDITIONS = " + remoteConfig.getString("os_conditions"));
			Log.d(tag, "fetchRemoteConfigData: CU_CONDITIONS = " + remoteConfig.getString("cu_conditions"));
			Log.d(tag, "fetchRemoteConfigData: CU_ENABLE = " + remoteConfig.getString("cu_enabled"));
			Log.d(tag, "fetchRemoteConfigData: REOPTIN_DAYS = " + remoteConfig.getString("reoptin_days"));

			Log.d(tag, "fetchRemoteConfigData: REOPTIN_HOURS_INTERVAL = " + remoteConfig.getString("reoptin_hours_interval"));

			SharedPreferences sharedPreferences	= PreferenceManager.getDefaultSharedPreferences(activity);
			// The values are stored as strings exactly as Remote Config returns them, with no
			// parsing or range check.
			sharedPreferences.edit().putString("reoptin_days",remoteConfig.getString("reoptin_days")).apply();
			sharedPreferences.edit().putString("reoptin_hours_interval",remoteConfig.getString("reoptin_hours_interval")).apply();

			// Third parties start here only when no opt-in flow is in progress; otherwise nothing
			// is started by this fetch.
			if(activity != null && !OptinApi.isOptinActive()) {
				ThirdPartyManager.runThirdParties(activity, "Firebase");
			}

		} else {
			Log.d(tag, "Firebase fetch failed");
		}
	}

}
