/*
 * Runs the optin screens and returns the user's consent state to the caller as an activity result.
 * onCreate parses the third-party list from the intent and picks one path: a first launch (fresh
 * install or upgrade), or a later launch that may reoptin, show the consent dialog, or finish
 * right away. Full pages replace each other in fragment_container, while addPage stacks popups in
 * popup_container on the back stack, and getPageOnTop relies on that layout. Every exit goes
 * through finishOptin, which sets finishCalled so onDestroy reports a cancelled result only when
 * nothing else finished the activity.
 */
package com.calldorado.optin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calldorado.Calldorado;
import com.calldorado.optin.lists.PageList;
import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.ThirdParty;
import com.calldorado.optin.pages.AcceptancePage;
import com.calldorado.optin.pages.BasePage;
import com.calldorado.optin.pages.ChinesePage;
import com.calldorado.optin.pages.LocationPage;
import com.calldorado.optin.pages.OverlayPage;
import com.calldorado.optin.pages.WelcomePage;

/**
 * The <i>OptinActivity</i> will show full-screen popups guiding through the legal choices
 * and permissions.
 *
 * If you want this Activity to show up correctly you need to add it to your manifest
 * just like so:
 *
 * <pre>
 * {@code
 * <activity android:name="com.calldorado.optin.OptinActivity" />
 * }
 * </pre>
 *
 */
public class OptinActivity extends FragmentActivity {


    //----------------------------------------------------
    // Fields
    //----------------------------------------------------

    private static final String logTag = OptinActivity.class.getSimpleName();

    /**
     * Request code used by AutoStartPermissionHelper when it launches from the top page. That
     * page's startActivityForResult sends the result to the fragment, and onActivityResult here
     * does not handle this code.
     */
    public static final int PERMISSION_FRAGMENT_FLOW_RC = 59731;
    /**
     * Handled in onActivityResult, where either outcome finishes the optin with RESULT_OK.
     */
    public static final int PERMISSION_REQUEST_BATTERY_OPTIMIZATIONS_RC = 59732;

    /**
     * Looked up lazily by startOptinFlow or showCurrentPage. addPage reads it, so it must be set
     * before any popup is added.
     */
    private ConstraintLayout popupContainer;
    /**
     * Filled by initPages and searched by tag in showPageByTag.
     */
    private PageList pageList = new PageList();

    /**
     * Set by finishOptin and read in onDestroy to avoid reporting a second result.
     */
    private boolean finishCalled = false;

    private ThirdPartyList thirdPartyList;
    private PreferencesManager preferencesManager;
    /**
     * Holds the consent dialog when one was shown, so onPause can postpone consent while it is
     * visible.
     */
    private Dialog dialog;


    //----------------------------------------------------
    // Override methods
    //----------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate()");
        setContentView(R.layout.activity_optin);

        Utils.wasAppUpdated(this);
        // Stored for the whole activity and read again in onPause.
        preferencesManager = PreferencesManager.getInstance(this);

        // When the list cannot be parsed, the activity finishes at once with RESULT_CANCELED.
        thirdPartyList = Utils.parseThirdPartyList(getIntent());

        // Cleared in onDestroy, so OptinApi.isOptinActive covers this activity's lifetime.
        OptinApi.optinActive = true;

        if (thirdPartyList != null) {
            // The flag is set before any page is shown, so every later launch takes the else
            // branch at 469 even if this one is abandoned.
            if (!preferencesManager.isFirstShown()) {
                Log.i(logTag, "onCreate: first time opened");
                preferencesManager.setFirstShown(true);
                // Saved here because finishOptin returns the list from preferences, not from the
                // field.
                ThirdPartyList.saveListToPref(this, thirdPartyList);

                if (preferencesManager.isUserUpgradedFirstTime()) {
                    Log.d(logTag, "onCreate: first optin, but from upgrade");

                    // With terms and optin already complete, all third parties consenting finishes
                    // at once with RESULT_OK. Otherwise the top page is cleared and only the
                    // consent dialog is shown.
                    if (Utils.isTermsAccepted(this) && Utils.isOptinComplete(this)) {
                        Log.d(logTag, "onCreate: we show the dialog first time on top of the app itself");
                        if (thirdPartyList.hasConsentFromAllThirdParty()) {
                            finishOptin(ActivityFinishingSource.BY_REOPTIN, Activity.RESULT_OK, logTag + "'s onCreate() - first time all ok!");
                        } else {
                            Log.d(logTag, "onCreate: showing consent dialog");
                            preferencesManager.setNewConsentTimestamp(System.currentTimeMillis());
                            showCurrentPage();
                            dialog = showConsentDialog(thirdPartyList, null, true);
                        }
                    } else if (Utils.isTermsAccepted(this)) {
                        Log.d(logTag, "onCreate: First open and terms already accepted");
                        // A null pending page means nothing is left in the flow, so only the top
                        // page is cleared.
                        String pageToStartOn = Utils.getNextPendingPage(this);
                        if (pageToStartOn != null) {
                            Log.d(logTag, "onCreate: showing the terms dialog on top of " + pageToStartOn);
                            startOptinFlow(pageToStartOn);
                        } else {
                            Log.d(logTag, "onCreate: pageToStartOn == null");
                            showCurrentPage();
                        }

                        if (!thirdPartyList.hasConsentFromAllThirdParty()) {
                            Log.d(logTag, "onCreate: showing opting");
                            preferencesManager.setNewConsentTimestamp(System.currentTimeMillis());
                            // The pending page name is passed on, so when a flow page was started,
                            // accepting the dialog does not finish the activity.
                            dialog = showConsentDialog(thirdPartyList, pageToStartOn, true);
                        } else {
                            Log.d(logTag, "onCreate: ignoring consent dialog");
                        }

                    } else {
                        // No terms yet, so the flow starts at the next pending page including
                        // acceptance; a null value becomes WelcomePage there.
                        startOptinFlow(Utils.getNextPendingPageWithAcceptance(this));
                    }
                } else {
                    Log.d(logTag, "onCreate: Fresh install");
                    // Null means no page is pending. The fallback is also applied in
                    // startOptinFlow; setting it here keeps the logged and passed name explicit.
                    String pageName = Utils.getNextPendingPageWithAcceptance(this);
                    if (pageName == null) {
                        pageName = WelcomePage.TAG;
                    }
                    startOptinFlow(pageName);
                }

                // Written only when still zero, so the first recorded time is kept on later
                // launches.
                if (preferencesManager.getReoptinTimestamp() == 0) {
                    preferencesManager.setReoptinTimestamp(System.currentTimeMillis());
                }
            } else {
                // On a returning launch, finishOptin and terms are changed by the branches below,
                // and the activity finishes at the end unless a flow or dialog keeps it open.
                boolean finishOptin = true;
                String page = null;
                // Passed as the result code, so the result is OK unless terms are missing or reoptin
                // ran.
                int terms = Activity.RESULT_OK;
                // Everything is already done, so the activity falls through to the consent check
                // and then finishes with RESULT_OK unless a dialog is shown.
                if (Utils.isTermsAccepted(this) && Utils.isOptinComplete(this)) {
                    Log.d(logTag, "onCreate: All terms and permissions are accepted");
                    showCurrentPage();
                } else {
                    // When reoptin is due the result becomes RESULT_CANCELED and the activity
                    // stays open. This holds even when no page is pending, because finishOptin is
                    // cleared in both cases.
                    if (Utils.isReoptinTime(this)) {
                        terms = Activity.RESULT_CANCELED;
                        page = Utils.getNextPendingPageWithAcceptance(this);
                        if (page != null) {
                            Log.d(logTag, "onCreate: reoptin from " + page);
                            startOptinFlow(page);
                        } else {
                            Log.d(logTag, "onCreate: reoptin all done");
                            showCurrentPage();
                        }
                        finishOptin = false;
                    } else {
                        // Not due for reoptin: the result is RESULT_CANCELED only when terms are
                        // missing, and the activity still finishes below.
                        if (!Utils.isTermsAccepted(this))
                            terms = Activity.RESULT_CANCELED;
                        Log.d(logTag, "onCreate: not time for reoptin yet. Consent status is " + terms + " missing permission on " + Utils.getNextPendingPageWithAcceptance(this));
                        showCurrentPage();
                    }
                }

                // The dialog is wanted when third-party terms changed or the dialog timing says
                // so. Only a terms change restarts the consent timestamp.
                boolean newConsentNeeded = Utils.hasThirdPartyTermsChanged(this, thirdPartyList);
                Log.d(logTag, "onCreate: newConsentNeeded = " + newConsentNeeded + ", timeToShowConsentDialog = " + Utils.shouldShowConsentDialog(this));
                if (newConsentNeeded || Utils.shouldShowConsentDialog(this)) {
                    if (newConsentNeeded) {
                        preferencesManager.setNewConsentTimestamp(System.currentTimeMillis());
                    }

                    // The dialog is shown only when the user has accepted terms. It then keeps the
                    // activity open and overrides a finish decided above.
                    if (Utils.isTermsAccepted(this)) {
                        Log.d(logTag, "onCreate: we show the dialog on top of the app itself");
                        dialog = showConsentDialog(thirdPartyList, page, false);
                        finishOptin = false;
                    } else {
                        Log.d(logTag, "onCreate: terms not accepted");
                    }
                }

                Log.d(logTag, "onCreate: should finalize = " + finishOptin);

                if (finishOptin) {
                    finishOptin(ActivityFinishingSource.BY_REOPTIN, terms, logTag + "'s onCreate()");
                }
            }
        } else {
            Log.e(logTag, "onCreate: error in the list parsed to the optin");
            finishOptin(ActivityFinishingSource.BY_PAGE, Activity.RESULT_CANCELED, logTag + "'s onCreate()");
        }
    }
    //----------------------------------------------------
    // Third party logic
    //----------------------------------------------------
    private Dialog showConsentDialog(ThirdPartyList thirdPartyList, String pageName, final boolean showConsentAfterFinish) {

        // onAccepted finishes with RESULT_OK only when pageName is null, that is, when no flow
        // page was started alongside the dialog. Otherwise the flow pages decide when to finish.
        return ThirdPartyConsentDialog.show(this, thirdPartyList, showConsentAfterFinish, new ThirdPartyConsentDialog.ThirdPartyUpdateListener() {
            @Override
            public void onAccepted(ThirdPartyList list) {
                Log.d(logTag, "onAccepted: ");
                if (pageName == null) {
                    finishOptin(ActivityFinishingSource.BY_REOPTIN, RESULT_OK, logTag + "'s consent dialog onAccepted()");
                }
            }
        });
    }
    /**
     * Records the shown time and sets the first-open and reoptin times only when they are still
     * zero. It then shows the starting page, or WelcomePage when the argument is null, and passes
     * the event names "optin_shown_first" (only while optin is pending) and "optin_shown" to
     * Calldorado.a.
     */
    private void startOptinFlow(String lastAccessedPage) {
        Log.d(logTag, "startOptinFlow()");

        popupContainer = findViewById(R.id.popup_container);
        initPages();

        PreferencesManager preferencesManager = PreferencesManager.getInstance(this);
        preferencesManager.setOptinShownTimestamp(System.currentTimeMillis());
        if (preferencesManager.getFirstOptinOpenTimestamp() == 0)
            preferencesManager.setFirstOptinOpenTimestamp(System.currentTimeMillis());
        if (preferencesManager.getReoptinTimestamp() == 0)
            preferencesManager.setReoptinTimestamp(System.currentTimeMillis());

        if (lastAccessedPage == null) {
            lastAccessedPage = WelcomePage.TAG;
        }

        // The page is placed only when the fragment manager holds no fragments, so fragments it
        // already holds, for example restored after recreation, are not replaced.
        if (getSupportFragmentManager().getFragments().size() == 0) {
            showPageByTag(lastAccessedPage);
        }

        if (Utils.isOptinPending(this)) {
            Log.d(logTag, "onCreate: StatConstants.FIRST_OPTIN_SHOWN recorded");
            Calldorado.a(this, "optin_shown_first");
        }
        Log.d(logTag, "onCreate: StatConstants.OPTIN_SCREEN ");
        Calldorado.a(this, "optin_shown");

    }

    private void initPages() {
        pageList.add(WelcomePage.newInstance());
        pageList.add(LocationPage.newInstance());
        pageList.add(AcceptancePage.newInstance());
        pageList.add(OverlayPage.newInstance());
        pageList.add(ChinesePage.newInstance());
    }

    /**
     * A replace with no back-stack entry, so switching full pages leaves getBackStackEntryCount
     * unchanged and getPageOnTop keeps reading index 0 for them.
     */
    private void showPageByTag(String pageTag) {
        BasePage page = pageList.getPageByName(pageTag);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, page)
                .commit();
    }

    /**
     * Adds any object that extends the BasePage class to the backstack
     *
     * @param page Has to extend BasePage
     */
    public void addPage(BasePage page) {
        // Each popup gets a back-stack entry named after the page, which raises the index
        // getPageOnTop reads by one.
        getSupportFragmentManager().beginTransaction()
                .add(popupContainer.getId(), page, page.getPageName())
                .addToBackStack(page.getPageName())
                .commit();
    }

    /**
     * Removes any object that extends the BasePage class from the backstack
     *
     * @param page Has to extend BasePage
     */
    public void removePage(BasePage page) {
        // Removes the fragment and also pops the newest back-stack entry, so getPageOnTop's index
        // stays in step after the commit runs.
        getSupportFragmentManager().beginTransaction().remove(page).commit();
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Shows the page with the given tag
     *
     * @param currentPageTag tag of the current page, only logged
     * @param nextPageTag    tag of the page you want shown
     */
    public void nextPage(String currentPageTag, String nextPageTag) {
        Log.d(logTag, "nextPage: from = " + currentPageTag + ", to = " + nextPageTag);
        showPageByTag(nextPageTag);
    }

    @Override
    protected void onDestroy() {
        Log.d(logTag, "onDestroy()");
        OptinApi.optinActive = false;
        PreferencesManager preferencesManager = PreferencesManager.getInstance(this);
        // Set on every destroy, whether or not the optin finished normally.
        preferencesManager.setDropOut(true);

        // The top page name is read before finishOptin runs, so the drop-out event names the page
        // the user left.
        String nameOnTop = null;
        if (getPageOnTop() != null)
            nameOnTop = getPageOnTop().getPageName();

        Log.d(logTag, "onDestroy: getPageOnTop() is valid = " + (getPageOnTop() != null) + ", finishedCalled = " + finishCalled + ", nameOnTop = " + nameOnTop);

        // Only a destroy that no finishOptin call came before gets the per-page dropout event and
        // a RESULT_CANCELED result with source ON_DESTROY.
        if (!finishCalled) {
            if (nameOnTop != null) {
                if (nameOnTop.equals(WelcomePage.TAG)) {
                    Log.d(logTag, "onDestroy: OPTIN_SCREEN_INTRO_DROPOUT");
                    Calldorado.a(this, "optin_screen_intro_dropout");
                } else if (nameOnTop.equals(LocationPage.TAG)) {
                    Log.d(logTag, "onDestroy: OPTIN_SCREEN_LOCATION_DROPOUT");
                    Calldorado.a(this, "optin_screen_location_dropout");
                } else if (nameOnTop.equals(AcceptancePage.TAG)) {
                    Log.d(logTag, "onDestroy: OPTIN_SCREEN_CONSENT_DROPOUT");
                    Calldorado.a(this, "optin_screen_consent_dropout");
                } else if (nameOnTop.equals(OverlayPage.TAG)) {
                    Log.d(logTag, "onDestroy: OPTIN_SCREEN_OVERLAY_DROPOUT");
                    Calldorado.a(this, "optin_screen_overlay_dropout");
                } else if (nameOnTop.equals(ChinesePage.TAG)) {
                    Log.d(logTag, "onDestroy: OPTIN_SCREEN_CHINESE_DROPOUT");
                    Calldorado.a(this, "optin_screen_chinese_dropout");
                }
            }

            Log.d(logTag, "onDestroy: finished not called, reporting back from onDestroy");
            finishOptin(ActivityFinishingSource.ON_DESTROY, Activity.RESULT_CANCELED, logTag);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // while the consent dialog is showing, the pending consent is postponed and the list saved

        if (dialog != null && dialog.isShowing()) {
            // The pending third party is marked as consent-later. If there is none and this is the
            // first launch after an upgrade, the provider named by
            // ThirdPartyConstants.Providers.OPEN_SIGNAL is marked instead.
            ThirdParty thirdPartyNeedsConsent = Utils.getThirdPartyNeedingConsent(this, thirdPartyList);
            if (thirdPartyNeedsConsent != null) {
                thirdPartyNeedsConsent.setConsentLater(true);
            } else {
                if (preferencesManager.isUserUpgradedFirstTime()) {
                    ThirdParty raltaTiaProvider = thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.OPEN_SIGNAL.toString());
                    raltaTiaProvider.setConsentLater(true);
                }
                Log.d(logTag, "showDialog: laterBtn thirdPartyNeedsConsent is null");
            }

            // The flag and the updated list are saved so the postponed consent survives leaving
            // the screen.
            preferencesManager.setConsentDialogUpdateAcceptedFirst(true);
            ThirdPartyList.saveListToPref(this, thirdPartyList);
        }

        boolean wasFinishCalled = finishCalled;
        BasePage page = getPageOnTop();
        if (page != null) {
            String name = page.getPageName();
            // Pages that report themselves finished are skipped, so leaving after a page completes
            // sends no "away" event name.
            if (name != null && !page.isFinished()) {
                Log.d(logTag, "onPause: Adding away stat because for = " + name);
                if (name.equals(WelcomePage.TAG)) {
                    Calldorado.a(this, "optin_screen_intro_away");
                } else if (name.equals(LocationPage.TAG)) {
                    Calldorado.a(this, "optin_screen_location_away");
                } else if (name.equals(AcceptancePage.TAG)) {
                    Calldorado.a(this, "optin_screen_consent_away");
                } else if (name.equals(OverlayPage.TAG)) {
                    Calldorado.a(this, "optin_screen_overlay_away");
                } else if (name.equals(ChinesePage.TAG)) {
                    Calldorado.a(this, "optin_screen_chinese_away");
                }
            }
        }
        super.onPause();
    }


    public void popBackStack() {
        // Passing null with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, not just the
        // newest.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }


    /**
     * The index equals the back-stack count: with only a replaced page the count is 0, so the
     * fragment at index 0 is read, and after one addPage the count is 1, so the added popup at
     * index 1 is read. Every fragment held must be a BasePage for the cast.
     */
    public BasePage  getPageOnTop() {
        if (getSupportFragmentManager().getFragments().size() == 0)
            return null;
        return (BasePage)getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getBackStackEntryCount());
    }

    @Override
    public void onBackPressed() {
        // The top page's onPageCleanup always runs. The optin finishes with RESULT_CANCELED only
        // when no popup is on the back stack, and super.onBackPressed is never called.
        if (getPageOnTop() != null) {
            String pageOnTopTag = getPageOnTop().getPageName();
            Log.d(logTag, "onBackPressed() pageOnTopTag = " + pageOnTopTag + ", count = " + getSupportFragmentManager().getBackStackEntryCount());
            getPageOnTop().onPageCleanup();
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                Log.d(logTag, "onBackPressed() back from " + pageOnTopTag);
                Calldorado.a(this, "optin_click_back");
                finishOptin(ActivityFinishingSource.ON_BACK, Activity.RESULT_CANCELED, pageOnTopTag);
                popBackStack();
            }
        } else {
            Log.d(logTag, "onBackPressed() getTopPage is null");
            Calldorado.a(this, "optin_click_back");
            finishOptin(ActivityFinishingSource.ON_BACK, Activity.RESULT_CANCELED, logTag);
            popBackStack();
        }
    }

    public void finishOptin(ActivityFinishingSource source, int resultCode, String from) {
        // Every exit path ends here. finishCalled is set first so the onDestroy that follows
        // finish does not report again.
        Log.d(logTag, "finishing optin from " + from + ", status OK = " + (resultCode == RESULT_OK) + ", source = " + source.toString());
        finishCalled = true;
        Intent returnIntent = new Intent();

        // drop_out_step is added only when a page is showing, so a finish that was preceded by
        // showCurrentPage may have no step.
        if (getPageOnTop() != null)
            returnIntent.putExtra("drop_out_step", getPageOnTop().getPageName());
        returnIntent.putExtra("drop_out_source", source.toString());
        returnIntent.setExtrasClassLoader(ThirdParty.class.getClassLoader());
        // The list is read back from preferences, so it includes consent changes saved by the
        // dialog or by onPause rather than the list parsed in onCreate.
        returnIntent.putExtra("EXTRA_THIRD_PARTY_LIST", ThirdPartyList.restoreListFromPref(this));

        PreferencesManager preferencesManager = PreferencesManager.getInstance(this);
        returnIntent.putExtra("status_consent_eula_granted", preferencesManager.isEulaAccepted());
        returnIntent.putExtra("status_consent_pp_granted", preferencesManager.isPpAccepted());

        setResult(resultCode, returnIntent);
        finish();
    }

    /**
     * Sent to the caller as the drop_out_source extra through toString.
     */
    public enum ActivityFinishingSource {ON_DESTROY, ON_BACK, BY_PAGE, BY_CONSENT_UPDATE, BY_REOPTIN, BY_BATTERY_OPTIMIZATION}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(logTag, "onActivityResult: ");

        switch (requestCode) {
            case PERMISSION_REQUEST_BATTERY_OPTIMIZATIONS_RC:
                if (resultCode == Activity.RESULT_OK) {
                    Calldorado.a(this, "optin_permission_battery_optimized_off");
                    Log.d(logTag, "onActivityResult: BatteryOptimizations disabled, yay!");
                } else {
                    Calldorado.a(this, "optin_permission_battery_optimized_on");
                    Log.d(logTag, "onActivityResult: BatteryOptimizations enabled.. :-(");
                }
                finishOptin(ActivityFinishingSource.BY_BATTERY_OPTIMIZATION, Activity.RESULT_OK, logTag + "'s onActivityResult()");
                break;
        }
    }


    //----------------------------------------------------
    // Helper methods
    //----------------------------------------------------
    private void showCurrentPage() {

        // Removes the top page so the activity can show the consent dialog over the app with no
        // optin page behind it, and makes sure popupContainer is set.
        if (getPageOnTop() != null) {
            removePage(getPageOnTop());
        }

        if (popupContainer == null) {
            popupContainer = findViewById(R.id.popup_container);
        }

    }

    public ThirdPartyList getThirdPartyList() {
        return thirdPartyList;
    }
}
