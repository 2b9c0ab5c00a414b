package dortera;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import dortera.shared.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

import hr.dortera.android.free.R;

/**
 * The app's start: a pager with the recorder (tab 0) and the recordings list (tab 1).
 */
public class MainActivity extends AppCompatActivity {

    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentTabsAdapter(getSupportFragmentManager(), 2, fragments) {
            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_recorder : R.string.tab_recordings);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.action_settings).setIntent(new Intent(this, SettingsActivity.class));
        return true;
    }
}
