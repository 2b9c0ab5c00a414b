/*
 * End-to-end Robolectric tests of the opt-in flow. Each test clears the singletons and starts the
 * services. It then launches MainActivity, takes the opt-in request that MainActivity started for
 * a result, and builds OptinActivity from that same intent. Pages are driven by clicking views on
 * the page on top and then drawing frames, and permission requests are answered through
 * OptinDriver. The results are checked in the returned intent, in optin_prefs and in the default
 * shared preferences. optinDone builds the state of a returning user, and insideReoptinWindow
 * builds the state of a start inside the re-opt-in window.
 */
package com.calldorado.optin;

import static com.calldorado.optin.OptinDriver.answer;
import static com.calldorado.optin.OptinDriver.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.pages.ChinesePage;
import com.calldorado.optin.pages.LocationPage;
import com.calldorado.optin.pages.OverlayPage;
import com.calldorado.optin.pages.WelcomePage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import dortera.AppHost;
import dortera.MainActivity;
import dortera.thirdparty.ThirdPartyListFactory;

@RunWith(RobolectricTestRunner.class)
public class OptinTest {

    private Application app;
    private MainActivity main;
    private ShadowActivity.IntentForResult optinRequest;

    @Before
    public void setUp() throws Exception {
        // Must run before anything calls getInstance, so no singleton keeps state from an earlier
        // test's application.
        OptinDriver.freshProcess();
        app = RuntimeEnvironment.getApplication();
        AppHost.startServices();
    }

    /** Starts the app as the launcher does and opens the opt-in that MainActivity asks for. */
    private OptinActivity start() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Kept in a field, so tests can rebuild OptinActivity from the same intent and hand its
        // result back to MainActivity under the same request.
        optinRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2800, optinRequest.requestCode);
        OptinActivity optin = Robolectric.buildActivity(OptinActivity.class, optinRequest.intent).setup().get();
        // Pages come in through animated scenes, so without frames the page on top could still be
        // mid-transition.
        frames(optin);
        return optin;
    }

    private static String page(OptinActivity optin) {
        return optin.getPageOnTop().getPageName();
    }

    private static void click(OptinActivity optin, int id) throws Exception {
        // The id must belong to the layout of the page on top; otherwise findViewById returns null
        // and the click throws.
        optin.getPageOnTop().getView().findViewById(id).performClick();
        frames(optin);
    }

    /** A user who went through the opt-in before: permissions, terms and the stored list. */
    private void optinDone() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        PreferencesManager preferences = PreferencesManager.getInstance(app);
        preferences.setFirstShown(true);
        preferences.setEulaAcceptedCommit(true);
        preferences.setPpAcceptedCommit(true);
        // Saving the list the factory makes now leaves no difference from the current terms; the
        // update-dialog test changes one consent id to create one.
        ThirdPartyList.saveListToPref(app, ThirdPartyListFactory.createThirdPartyList(app));
    }

    private SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Accepts the Welcome page and answers its permission request, which leads to Location. */
    private static void acceptWelcome(OptinActivity optin, boolean grant) throws Exception {
        click(optin, R.id.content_accept_btn);
        answer(optin, grant);
        frames(optin);
        assertEquals(LocationPage.TAG, page(optin));
    }

    /** Puts the next start a day after the first opt-in, inside a one-day re-opt-in window. */
    private void insideReoptinWindow() {
        // 24 * 3600 * 1000L is one day in milliseconds; the L on the last factor makes the
        // multiplication long.
        PreferencesManager.getInstance(app).setFirstOptinOpenTimestamp(System.currentTimeMillis() - 24 * 3600 * 1000L);
        // MainActivity's start copies the window from the remote config into the preferences
        FirebaseRemoteConfig.getInstance().serve("reoptin_days", "1");
        FirebaseRemoteConfig.getInstance().serve("reoptin_hours_interval", "0-24");
    }

    @Test
    public void firstStartWalksThePagesToAStoredAcceptanceAndReturnsItToMainActivity() throws Exception {
        OptinActivity optin = start();
        assertEquals(WelcomePage.TAG, page(optin));
        // The first link opens an info page over Welcome, and its OK button returns to Welcome
        // without accepting anything.
        click(optin, R.id.content_more_1_tv);
        assertEquals("InfoPhonePage", page(optin));
        click(optin, R.id.page_info_phone_ok_btn);
        assertEquals(WelcomePage.TAG, page(optin));

        acceptWelcome(optin, true);
        click(optin, R.id.page_location_allow_btn);
        // The allow button leads to Location's own permission request, which is answered here as
        // granted.
        answer(optin, true);
        frames(optin);

        ((CheckBox) optin.getPageOnTop().getView().findViewById(R.id.page_acceptance_pp_cb)).setChecked(true);
        ((CheckBox) optin.getPageOnTop().getView().findViewById(R.id.page_acceptance_eula_cb)).setChecked(true);
        View accept = optin.getPageOnTop().getView().findViewById(R.id.page_acceptance_btn);
        click(optin, R.id.page_acceptance_btn);
        // The button is fetched before the click, so the assertion checks the same view after the
        // tap.
        assertFalse("a second tap would accept twice", accept.isClickable());
        assertEquals(OverlayPage.TAG, page(optin));
        click(optin, R.id.page_overlay_got_it_btn);
        // The overlay setting is switched on before the settings screen's result arrives, so the
        // page finds it granted when RESULT_OK is handled.
        ShadowSettings.setCanDrawOverlays(true);
        // Delivers the result of the settings screen that the overlay page started, which ends the
        // last page.
        shadowOf(optin).receiveResult(shadowOf(optin).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

        assertTrue(optin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(optin).getResultCode());
        Intent result = shadowOf(optin).getResultIntent();
        assertTrue(result.getBooleanExtra("status_consent_eula_granted", false));
        assertTrue(result.getBooleanExtra("status_consent_pp_granted", false));
        SharedPreferences stored = app.getSharedPreferences("optin_prefs", Context.MODE_PRIVATE);
        assertTrue(stored.getBoolean("optin_eula_accepted", false) && stored.getBoolean("optin_pp_accepted", false));
        assertTrue(stored.contains("reoptin_timestamp"));
        assertTrue(defaults().getBoolean("accepted_key", false));
        // flow_key is 0 on this path and 1 in the changed-terms test, which tells the two flows
        // apart.
        assertEquals(0, defaults().getInt("flow_key", -1));

        // The stored EULA flag is cleared before MainActivity gets the result, so the last check
        // runs on the state left after MainActivity handles it, not on the opt-in's own write.
        PreferencesManager.getInstance(app).setEulaAcceptedCommit(false);
        shadowOf(main).receiveResult(optinRequest.intent, shadowOf(optin).getResultCode(), result);
        assertTrue(OptinApi.hasAcceptedTerms(app));
    }

    @Test
    public void permanentlyDeniedWelcomePermissionsLeaveTheWelcomePageDone() throws Exception {
        OptinActivity optin = start();
        acceptWelcome(optin, false);
        // With the permissions denied, the Welcome page must not come back as the next pending
        // page.
        assertNotEquals(WelcomePage.TAG, Utils.getNextPendingPageWithAcceptance(optin));
    }

    @Test
    public void locationNeverAskedShowsItsPageOnTheReoptin() throws Exception {
        OptinActivity optin = start();
        acceptWelcome(optin, true);
        // Backing out leaves the opt-in at Location, before its permission was ever requested.
        optin.onBackPressed();
        assertTrue(optin.isFinishing());

        insideReoptinWindow();
        // The second start runs in the same process and reads the state stored by the first run.
        assertEquals(LocationPage.TAG, page(start()));
    }

    @Test
    public void finishedOptinShowsNothingOnTheNextStart() throws Exception {
        optinDone();
        OptinActivity optin = start();

        // With everything granted and accepted, the activity finishes at once with RESULT_OK and
        // no page.
        assertTrue(optin.isFinishing());
        assertEquals(null, optin.getPageOnTop());
        assertEquals(Activity.RESULT_OK, shadowOf(optin).getResultCode());
    }

    @Test
    public void pendingPageShowsAgainOnlyInsideTheReoptinWindow() throws Exception {
        optinDone();
        // Only the overlay permission is missing, so Overlay is the single pending page.
        ShadowSettings.setCanDrawOverlays(false);
        insideReoptinWindow();
        OptinActivity optin = start();
        assertFalse(optin.isFinishing());
        assertEquals(OverlayPage.TAG, page(optin));

        // Written straight to the defaults, because only MainActivity's start copies values from
        // the remote config; a list of 0 and 2 no longer includes the one day since the first
        // open.
        defaults().edit().putString("reoptin_days", "0,2").commit();
        optin = Robolectric.buildActivity(OptinActivity.class, optinRequest.intent).setup().get();
        assertTrue(optin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(optin).getResultCode());
        assertTrue(shadowOf(optin).getResultIntent().getBooleanExtra("status_consent_eula_granted", false));
    }

    @Test
    public void changedThirdPartyTermsShowTheUpdateDialogAndAcceptStoresTheList() throws Exception {
        optinDone();
        ThirdPartyList previous = ThirdPartyListFactory.createThirdPartyList(app);
        // Consent id 1 on one provider makes the stored list differ from the current one, which is
        // what brings up the update dialog.
        previous.getThirdPartyByName(ThirdPartyConstants.Providers.CUEBIQ.toString()).setConsentId(1);
        ThirdPartyList.saveListToPref(app, previous);
        OptinActivity optin = start();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(optin.isFinishing());
        // The dialog keeps the activity open, and this path records flow_key 1.
        assertEquals(1, defaults().getInt("flow_key", -1));
        dialog.findViewById(R.id.update_optin_accept_btn).performClick();

        // Accepting stores the current list, which puts the provider's consent id back to 0.
        assertEquals(0, ThirdPartyList.restoreListFromPref(app).getThirdPartyByName("CUEBIQ").getConsentId());
        assertTrue(defaults().getBoolean("accepted_key", false));
        assertTrue(optin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(optin).getResultCode());
    }

    @Test
    public void optinDialogActivityShowsTheDialogAloneAndReturnsTheResult() {
        PreferencesManager.getInstance(app).setEulaAcceptedCommit(true);
        Intent intent = new Intent(app, OptinDialogActivity.class)
                .putParcelableArrayListExtra("EXTRA_THIRD_PARTY_LIST", ThirdPartyListFactory.createThirdPartyList(app))
                .putExtra("SHOULD_FINISH_FROM_DIALOG", true);
        OptinDialogActivity activity = Robolectric.buildActivity(OptinDialogActivity.class, intent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_optin_accept_btn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("ConsentDialog", result.getStringExtra("drop_out_step"));
        assertTrue(result.getBooleanExtra("status_consent_eula_granted", false));
        assertEquals(5, Utils.parseThirdPartyList(result).size());
    }

    @Test
    public void autoStartPageShowsOnlyOnThoseBrandsAndOpensTheVendorScreen() throws Exception {
        optinDone();
        // On the default test brand, a finished opt-in shows no auto-start page.
        assertTrue(start().isFinishing());

        // The brand together with the installed security-center package makes up the device the
        // auto-start page is shown for.
        ShadowBuild.setBrand("xiaomi");
        PackageInfo securityCenter = new PackageInfo();
        securityCenter.packageName = "com.miui.securitycenter";
        shadowOf(app.getPackageManager()).installPackage(securityCenter);
        // A second opt-in screen in the same process, after the first one finished
        PreferencesManager.getInstance(app).setFirstShown(false);
        ActivityController<OptinActivity> controller = Robolectric.buildActivity(OptinActivity.class, optinRequest.intent).setup();
        OptinActivity optin = controller.get();
        assertEquals(ChinesePage.TAG, page(optin));
        click(optin, R.id.page_chinese_settings_btn);

        assertEquals("com.miui.securitycenter", shadowOf(optin).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(null, Utils.getNextPendingPageWithAcceptance(optin));
        // Pausing and resuming stands for returning from the vendor screen; with no page pending,
        // the activity then finishes.
        controller.pause().resume();
        assertTrue(optin.isFinishing());
    }

    @Test
    public void upgradeBroadcastSetsTheFlagsAndTheNextStartTakesTheUpgradeBranch() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // Idling runs the package-replaced handler before the upgrade flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        PreferencesManager preferences = PreferencesManager.getInstance(app);
        assertTrue(preferences.isUserUpgraded() && preferences.isUserUpgradedFirstTime());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        preferences.setEulaAcceptedCommit(true);
        preferences.setPpAcceptedCommit(true);
        OptinActivity optin = start();

        // After an upgrade with phone, contacts, location and terms already granted, the flow
        // opens on Overlay with a dialog shown over it.
        assertEquals(OverlayPage.TAG, page(optin));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
