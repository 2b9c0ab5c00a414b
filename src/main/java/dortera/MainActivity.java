/*
 * Sets up a two-page pager and, on a fresh start only, launches the opt-in with the app's
 * third-party list. The opt-in's answer comes back through onActivityResult, which hands the two
 * consent flags to ThirdPartyListFactory. Every onResume refetches the remote config. Recreation,
 * such as after rotation, skips the opt-in because savedInstanceState is then non-null.
 */
package dortera;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calldorado.optin.OptinApi;

import java.util.ArrayList;
import java.util.List;

import dortera.shared.SettingsActivity;
import dortera.thirdparty.RemoteConfigFetcher;
import dortera.thirdparty.ThirdPartyListFactory;
import hr.dortera.android.free.R;

/**
 * The app's start: a pager with the recorder (tab 0) and the recordings list (tab 1). On each start
 * it hands the third-party list to the opt-in, which shows its pending pages or the terms-update
 * dialog, or finishes at once.
 */
public class MainActivity extends AppCompatActivity {

    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The count 2 matches the two titles chosen below: position 0 gets the recorder title and
        // any other position gets the recordings title.
        pager.setAdapter(new FragmentTabsAdapter(getSupportFragmentManager(), 2, fragments) {
            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_recorder : R.string.tab_recordings);
            }
        });

        if (savedInstanceState == null) {
            // Inside this branch only the first creation of the activity launches the opt-in; a
            // restored instance does not ask again.
            OptinApi.startOptin(this, ThirdPartyListFactory.createThirdPartyList(this));
        }
    }

    /**
     * The remote flags are fetched on every return to the app, so the partners follow the opt-in's
     * result once it has closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RemoteConfigFetcher.fetch(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2800 with a result intent is handled. A missing extra reads as false,
        // so an absent answer counts as not granted.
        if (requestCode == 2800 && data != null) {
            ThirdPartyListFactory.applyAcceptance(this, data.getBooleanExtra("status_consent_eula_granted", false),
                    data.getBooleanExtra("status_consent_pp_granted", false));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item carries its own intent, so selecting it opens SettingsActivity without any code
        // in onOptionsItemSelected.
        menu.add(R.string.action_settings).setIntent(new Intent(this, SettingsActivity.class));
        return true;
    }
}
