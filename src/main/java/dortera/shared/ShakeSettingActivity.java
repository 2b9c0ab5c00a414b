/*
 * A settings screen for shake detection: a row toggles it on or off, two seek bars tune force and
 * timeout, and a try-out dialog tests the current values. Values are read from a named
 * SharedPreferences file in onCreate, and slider moves only update two int fields. savePrefs
 * writes those fields back, pushes them to ShakeDetector and passes the enable state to
 * RecorderService. The try-out starts a ShakeDetector whose listener vibrates and shows a toast on
 * each shake; the dialog's OK button or onPause stops it.
 */
package dortera.shared;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tenjin.android.TenjinSDK;

import hr.dortera.android.free.R;

public class ShakeSettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so they refer to the views of the most recently created instance; each onCreate
     * reassigns them, and savePrefs reads enableCheckBox from here.
     */
    private static TextView forceValueText;
    private static TextView timeoutValueText;
    private static SeekBar forceSeekBar;
    private static SeekBar timeoutSeekBar;
    private static Dialog tryoutDialog;
    private static TextView dummyText;
    private static LinearLayout dummyLayout;
    private static ImageView tryItImage;
    private static TextView forceTitleText;
    private static TextView forceDescText;
    private static TextView timeoutTitleText;
    private static TextView timeoutDescText;
    private static TextView tryItTitleText;
    private static TextView tryItDescText;
    private static LinearLayout enableLayout;
    private static CheckBox enableCheckBox;
    private static LinearLayout tryItLayout;
    /**
     * One editor is reused for every write, and each commit writes to disk synchronously.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Vibrator vibrator;
    /**
     * Current slider positions, 500 when nothing is stored; they differ from the stored values
     * until savePrefs runs.
     */
    private int forceValue;
    private int timeoutValue;
    private ShakeDetector shakeDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake_setting);

        shakeDetector = new ShakeDetector(this);
        // onShake uses vibrator, which is assigned later in onCreate. The detector is only started
        // from the try-out click, and by then vibrator is set.
        shakeDetector.setListener(new ShakeDetector.ShakeListener() {

            @Override
            public void onShake() {

                vibrator.vibrate(50);
                Toast.makeText(ShakeSettingActivity.this, getResources().getString(R.string.shaked), Toast.LENGTH_SHORT).show();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(com.calldorado.optin.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.title_activity_shake_setting) + "</font>"));
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Anything reading these settings must use this exact file name, trailing semicolon
        // included.
        prefs = getSharedPreferences("hr.dortera.android.free;", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        forceValue = prefs.getInt(getResources().getString(R.string.pref_shake_key), 500);
        timeoutValue = prefs.getInt(getResources().getString(R.string.pref_shake_timeout_key), 500);

        enableCheckBox = (CheckBox) findViewById(R.id.checkBox);
        enableLayout = (LinearLayout) findViewById(R.id.EnableShakeLaout);

        forceSeekBar = (SeekBar) findViewById(R.id.seekBarShakeForce);
        timeoutSeekBar = (SeekBar) findViewById(R.id.seekBarShakeTimeOut);

        tryItLayout = (LinearLayout) findViewById(R.id.tryoutLayout);

        enableLayout.setOnClickListener(this);

        tryItImage = (ImageView) findViewById(R.id.imageViewTryIt);

        forceTitleText = (TextView) findViewById(R.id.textViewShakeForceTitle);
        forceDescText = (TextView) findViewById(R.id.textViewShakeForceDes);

        timeoutTitleText = (TextView) findViewById(R.id.textViewTimeOutTitle);
        timeoutDescText = (TextView) findViewById(R.id.textViewTimeOutDes);

        tryItTitleText = (TextView) findViewById(R.id.textViewTryItTittle);
        tryItDescText = (TextView) findViewById(R.id.textViewTryItDes);

        forceValueText = (TextView) findViewById(R.id.textViewShakeForce);
        timeoutValueText = (TextView) findViewById(R.id.textViewTimeOut);

        tryItLayout.setOnClickListener(this);

        dummyLayout = new LinearLayout(ShakeSettingActivity.this);
        dummyText = new TextView(ShakeSettingActivity.this);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            dummyText.setTextColor(Color.WHITE);
        }

        // Progress is set before the listeners are attached, so these calls fire nothing, and the
        // texts are filled in just below. A stored value beyond a bar's max is clamped on the bar,
        // while the field and text keep the stored number until the slider moves.
        forceSeekBar.setProgress(forceValue);
        timeoutSeekBar.setProgress(timeoutValue);

        forceValueText.setText(String.valueOf(forceValue));
        // Timeout is shown in milliseconds, force as a bare number.
        timeoutValueText.setText(String.valueOf(timeoutValue) + " ms");

        forceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Slider moves only update the fields; savePrefs persists them, on try-out, in
                // onPause or in onDestroy.
                forceValue = progress;
                forceValueText.setText(String.valueOf(forceValue));

            }
        });

        timeoutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                timeoutValue = progress;
                timeoutValueText.setText(String.valueOf(timeoutValue) + " ms");

            }
        });

        // Shake is off unless the flag is stored as true. When it is off, all tuning controls
        // start disabled; when it is on, they stay as inflated.
        if (prefs.getBoolean(getResources().getString(R.string.pref_shake_enable_key), false)) {
            enableCheckBox.setChecked(true);
        } else {
            enableCheckBox.setChecked(false);
            disableControls();
        }

    }

    /**
     * The settings style is forced over the base theme on every call.
     */
    @Override
    public Resources.Theme getTheme() {

        Resources.Theme theme = super.getTheme();
        theme.applyStyle(R.style.AppThemeSettings, true);

        return theme;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shake_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action; other items go to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // The click target is the surrounding row, not the checkbox, which only mirrors the state.
        // Unlike the slider values, the enable flag is committed at once.
        switch (v.getId()) {

            case R.id.EnableShakeLaout: {
                if (enableCheckBox.isChecked()) {
                    enableCheckBox.setChecked(false);

                    prefsEditor.putBoolean(getResources().getString(R.string.pref_shake_enable_key), false);
                    prefsEditor.commit();
                    disableControls();

                } else {
                    enableCheckBox.setChecked(true);

                    prefsEditor.putBoolean(getResources().getString(R.string.pref_shake_enable_key), true);
                    prefsEditor.commit();
                    enableControls();
                }

            }
            break;
            case R.id.tryoutLayout: {
                // Saving first pushes the shown slider values through ShakeDetector.setThresholds
                // before the detector starts.
                savePrefs();
                AlertDialog.Builder builder = new AlertDialog.Builder(ShakeSettingActivity.this);
                // Not cancelable, so the dialog ends only through OK, which stops the detector, or
                // through onPause.
                builder.setCancelable(false);

                shakeDetector.start();

                LayoutInflater inflater = LayoutInflater.from(ShakeSettingActivity.this);
                View tryView = inflater.inflate(R.layout.try_laout, null);

                builder.setView(tryView);

                builder.setPositiveButton(R.string.dialogRenameOKButton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                shakeDetector.stop();
                                dialog.cancel();
                            }
                        }
                );

                tryoutDialog = builder.create();
                tryoutDialog.show();

            }
        }//end of switch

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("ShakeSetting", "onDestroy was called");
        // Saves again and stops the detector; both calls repeat what onPause already did on the
        // way here.
        savePrefs();
        if (shakeDetector != null) shakeDetector.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("ShakeSetting", "onPause was called");
        // cancel() does not run the OK listener, so the detector is stopped separately on the next
        // line.
        if (tryoutDialog != null) tryoutDialog.cancel();
        if (shakeDetector != null) shakeDetector.stop();
        // A process killed in the background never reaches onDestroy.
        savePrefs();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Connects the TenjinSDK instance on every resume.
        TenjinSDK instance = TenjinSDK.getInstance(this, "YOUR_TENJIN_API_KEY");
        instance.connect();
    }

    /**
     * Greys out every tuning control and swaps the try-out icon. A disabled seek bar or try-out
     * row also ignores touches and clicks, so values cannot change while shake is off.
     * enableControls reverses exactly these steps.
     */
    private void disableControls() {

        forceTitleText.setEnabled(false);
        forceDescText.setEnabled(false);

        timeoutTitleText.setEnabled(false);
        timeoutDescText.setEnabled(false);

        tryItTitleText.setEnabled(false);
        tryItDescText.setEnabled(false);

        forceValueText.setEnabled(false);
        timeoutValueText.setEnabled(false);

        timeoutSeekBar.setEnabled(false);
        forceSeekBar.setEnabled(false);

        tryItLayout.setEnabled(false);

        tryItImage.setImageResource(R.drawable.tab_disable);

    }

    private void enableControls() {

        forceTitleText.setEnabled(true);
        forceDescText.setEnabled(true);

        timeoutTitleText.setEnabled(true);
        timeoutDescText.setEnabled(true);

        tryItTitleText.setEnabled(true);
        tryItDescText.setEnabled(true);

        forceValueText.setEnabled(true);
        timeoutValueText.setEnabled(true);

        timeoutSeekBar.setEnabled(true);
        forceSeekBar.setEnabled(true);

        tryItLayout.setEnabled(true);

        tryItImage.setImageResource(R.drawable.tap);

    }

    /**
     * Writes both values under their resource keys, then updates ShakeDetector and
     * RecorderService. For example, force 300 and timeout 800 are stored as 300 and 800 and passed
     * as setThresholds(300, 800). The enable state passed on is the checkbox's, which onClick has
     * already committed.
     */
    private void savePrefs() {

        prefsEditor.putInt(getResources().getString(R.string.pref_shake_key), forceValue);
        prefsEditor.putInt(getResources().getString(R.string.pref_shake_timeout_key), timeoutValue);
        prefsEditor.commit();

        ShakeDetector.setThresholds(forceValue, timeoutValue);
        RecorderService.setShakeEnabled(enableCheckBox.isChecked());
    }
}
