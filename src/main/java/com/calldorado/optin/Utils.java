package com.calldorado.optin;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.calldorado.Calldorado;
import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.LinkifyModel;
import com.calldorado.optin.model.ThirdParty;
import com.calldorado.optin.pages.AcceptancePage;
import com.calldorado.optin.pages.ChinesePage;
import com.calldorado.optin.pages.LocationPage;
import com.calldorado.optin.pages.OverlayPage;
import com.calldorado.optin.pages.WelcomePage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class Utils {
	private static final String LOG_TAG = Utils.class.getSimpleName();
	// The runtime permissions the pages ask for, in the order of getPermissionState's characters
	private static final String[] PAGE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION};

	public static SpannableString makeClickableSpan(final Context context, String inputString, final String url, final String buttonClickedName) {
		Log.i(LOG_TAG, "Url = " + url + ", inputString = " + inputString);
		SpannableString clickableText = new SpannableString(inputString);
		// An empty string gets no span and is returned as plain text.
		if (inputString.length() > 0) {
			// The span covers the whole string, and a click opens the URL before any stat is sent.
			clickableText.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Utils.openUrl(context, url);
					// A stat is only sent when a button name is given.
					if (buttonClickedName != null) {
						Calldorado.sendStat(context, buttonClickedName);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(context.getResources().getColor(R.color.stormy_blue));
					ds.setUnderlineText(false);
					ds.setTypeface(Typeface.DEFAULT_BOLD);
				}

			}, 0, inputString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return clickableText;
	}

	private static void openUrl(final Context context, final String url) {
		Intent browserIntent = new Intent();
		browserIntent.setAction(Intent.ACTION_VIEW);
		// CATEGORY_BROWSABLE limits resolution to activities that accept links from a browser.
		browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		browserIntent.setData(Uri.parse(url));
		context.startActivity(browserIntent);
	}

	public static boolean isPermissionDeclared(final Context context, final String permission) {
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			for (String p : packageInfo != null ? packageInfo.requestedPermissions : null) {
				if (p.equals(permission)) {
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isPermissionInManifest(final Context context, final String permission) {
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			for (String p : packageInfo != null ? packageInfo.requestedPermissions : null) {
				if (p.equals(permission)) {
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static int getTargetSdkVersion(final Context context) {
		// Stays 0 if the package lookup fails.
		int targetVersion = 0;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			targetVersion = ai.targetSdkVersion;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return targetVersion;
	}

	public static OldPermission getPermissionState(Activity context) {
		OldPermission permissions = new OldPermission();
		if (!PreferenceManager.getDefaultSharedPreferences(context).contains("permissionDeniedDoNotAskAgainStatus")) {
			// First time we see permissions no pref set yet
			permissions.setPermissionsNeverAsked(true);
			return permissions;
		}

		// Pref set, check some values
		String permissionDeniedDoNotAskAgainStatus = PreferenceManager.getDefaultSharedPreferences(context).getString("permissionDeniedDoNotAskAgainStatus", null);
		if (permissionDeniedDoNotAskAgainStatus == null) {
			// Pref set but value is null, we have some strange error here, just return and see this as first ask
			permissions.setPermissionsNeverAsked(true);
			return permissions;
		}
		// Pref set, value not null. 0 = true, everything else false
		// Check array length so that no OoB error while parsing array.
		if (permissionDeniedDoNotAskAgainStatus.length() < 3) {
			// Unexpected length of array, something has gone wrong. Just return and see it as first ask
			permissions.setPermissionsNeverAsked(true);
			return permissions;
		}
		// Array length as expected and we are good to start parsing
		permissions.setPhoneAccepted(permissionDeniedDoNotAskAgainStatus.charAt(0) == '0');
		permissions.setContactAccepted(permissionDeniedDoNotAskAgainStatus.charAt(1) == '0');
		permissions.setLocationAccepted(permissionDeniedDoNotAskAgainStatus.charAt(2) == '0');
		return permissions;
	}

	/**
	 * Stores the state that getPermissionState reads, once a page has asked for its permissions:
	 * one character per page permission, '0' when granted.
	 */
	public static void setPermissionState(Activity context) {
		StringBuilder status = new StringBuilder();
		for (String permission : PAGE_PERMISSIONS) {
			status.append(ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED ? '0' : '1');
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("permissionDeniedDoNotAskAgainStatus", status.toString()).apply();
	}

	/**
	 * Checks if a runtime permission that the pages ask for is still not granted.
	 */
	public static boolean isPermissionNeeded(Context context) {
		for (String permission : PAGE_PERMISSIONS) {
			if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}

	public static String describeOptinResult(int optinReqCode, int optinIntentReqCode, int resultCode, Intent data) {
		StringBuilder sb = new StringBuilder();
		// Only whether the two request codes match is recorded, not the codes themselves.
		sb.append("optin_req_code = ").append(optinReqCode == optinIntentReqCode).append("\n");
		sb.append("result_ok = ").append(resultCode == Activity.RESULT_OK).append("\n");
		// Without data, only the two flags above are described.
		if (data != null) {
			sb.append("drop_out_step = ").append(data.getStringExtra("drop_out_step")).append("\n");
			sb.append("drop_out_source = ").append(data.getStringExtra("drop_out_source")).append("\n");
			sb.append("status_consent_eula_granted = ").append(data.getBooleanExtra("status_consent_eula_granted", false)).append("\n");
			sb.append("status_consent_pp_granted = ").append(data.getBooleanExtra("status_consent_pp_granted", false)).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Parse the intent for a third party list, return null if nothing found
	 */
	public static ThirdPartyList parseThirdPartyList(Intent data) {
		if (data != null) {
			// The class loader must be set before reading extras so that ThirdParty parcelables
			// can be unmarshalled.
			data.setExtrasClassLoader(ThirdParty.class.getClassLoader());
			ArrayList<Parcelable> parcelableArrayList = data.getParcelableArrayListExtra("EXTRA_THIRD_PARTY_LIST");
			ThirdPartyList thirdPartyList = new ThirdPartyList();
			// An extra that is present but empty gives an empty list, while a missing extra gives
			// null. Every element is cast to ThirdParty.
			if (parcelableArrayList != null) {
				for (Parcelable parcel : parcelableArrayList) {
					thirdPartyList.add((ThirdParty) parcel);
				}
				return thirdPartyList;
			} else {
				Log.e(LOG_TAG, "parseThirdPartyList parsable list is null!");
				return null;
			}
		}
		Log.e(LOG_TAG, "parseThirdPartyList intent is null!");
		return null;
	}

	/**
	 * Check if the third party terms has been updated. If a third party has changed its consent id
	 * or its EULA, partners url or privacy policy url, then re-opting in is needed.
	 */
	public static boolean hasThirdPartyTermsChanged(OptinActivity context, ThirdPartyList newThirdPartyList) {
		if (newThirdPartyList != null && !newThirdPartyList.isEmpty()) {
			boolean termsChanged = false;
			ThirdPartyList localList = ThirdPartyList.restoreListFromPref(context);
			Log.d(LOG_TAG, "compareThirdPartyListToLocal: localList " + localList.toStringOneLiner());
			Log.d(LOG_TAG, "compareThirdPartyListToLocal: newThirdPartyList " + newThirdPartyList.toStringOneLiner());

			for (ThirdParty newThirdParty : newThirdPartyList) {
				for (ThirdParty localThirdParty : localList) {
					// Parties are paired by name, ignoring case. A new party with no stored
					// counterpart never counts as changed.
					if (newThirdParty.getName().equalsIgnoreCase(localThirdParty.getName())) {
						if (newThirdParty.getConsentId() != localThirdParty.getConsentId()) {
							termsChanged = true;
							Log.d(LOG_TAG, "compareThirdPartyListToLocal: we got new terms for " + newThirdParty.getName());
							// This only leaves the inner loop; the check below stops the outer
							// one.
							break;
						} else if (!newThirdParty.getUrls().getEula().equalsIgnoreCase(localThirdParty.getUrls().getEula())) {
							termsChanged = true;
							Log.d(LOG_TAG, "compareThirdPartyListToLocal: we got new eula url terms for " + newThirdParty.getName());
							break;
						} else if (!newThirdParty.getUrls().getPartners().equalsIgnoreCase(localThirdParty.getUrls().getPartners())) {
							termsChanged = true;
							Log.d(LOG_TAG, "compareThirdPartyListToLocal: we got new partner url terms for " + newThirdParty.getName());
							break;
						} else if (!newThirdParty.getUrls().getPrivacyPolicy().equalsIgnoreCase(localThirdParty.getUrls().getPrivacyPolicy())) {
							termsChanged = true;
							Log.d(LOG_TAG, "compareThirdPartyListToLocal: we got new PP url terms for " + newThirdParty.getName());
							break;
						}
					}
				}
				if (termsChanged) break;
			}

			return termsChanged;
		} else {
			Log.e(LOG_TAG, "compareThirdPartyListToLocal: list is null or empty");
			return false;
		}
	}

	/**
	 * Check third party that has events that needs consent.
	 * 1. terms has changed
	 * 	 (consentID changed or eula, partner or PP url changed)
	 * 2. the locally stored third party was set to consent later
	 *
	 * @param context           Any context whatsoever
	 * @return thirdParty that needs consent, or null if none needs it.
	 */
	public static ThirdParty getThirdPartyNeedingConsent(Context context, ThirdPartyList newThirdPartyList) {
		if (newThirdPartyList != null && !newThirdPartyList.isEmpty()) {
			ThirdPartyList localList = ThirdPartyList.restoreListFromPref(context);
			Log.d(LOG_TAG, "getThirdpartyThatNeedsConsent: localList " + localList.toStringOneLiner());
			Log.d(LOG_TAG, "getThirdpartyThatNeedsConsent: newThirdPartyList " + newThirdPartyList.toStringOneLiner());

			// The first party in the new list's order that qualifies is returned, even if others
			// qualify too.
			for (ThirdParty newThirdParty : newThirdPartyList) {
				for (ThirdParty localThirdParty : localList) {
					if (newThirdParty.getName().equalsIgnoreCase(localThirdParty.getName())) {
						if (newThirdParty.getConsentId() != localThirdParty.getConsentId()) {
							Log.d(LOG_TAG, "getThirdpartyThatNeedsConsent: we got new terms for " + newThirdParty.getName());
							return newThirdParty;
						} else if (!newThirdParty.getUrls().getEula().equalsIgnoreCase(localThirdParty.getUrls().getEula())) {
							Log.d(LOG_TAG, "getThirdpartyThatNeedsConsent: we got new eula url terms for " + newThirdParty.getName());
							return newThirdParty;
						} else if (!newThirdParty.getUrls().getPartners().equalsIgnoreCase(localThirdParty.getUrls().getPartners())) {
							Log.d(LOG_TAG, "getThirdpartyThatNeedsConsent: we got new partner url terms for " + newThirdParty.getName());
							return newThirdParty;
						} else if (!newThirdParty.getUrls().getPrivacyPolicy().equalsIgnoreCase(localThirdParty.getUrls().getPrivacyPolicy())) {
							Log.d(LOG_TAG, "getThirdpartyThatNeedsConsent: we got new PP url terms for " + newThirdParty.getName());
							return newThirdParty;
						} else if (localThirdParty.isConsentLater()) {
							Log.d(LOG_TAG, "getThirdpartyThatNeedsConsent: we got consent later terms for " + newThirdParty.getName());
							return newThirdParty;
						}
					}
				}
			}
		} else {
			Log.e(LOG_TAG, "compareThirdPartyListToLocal: list is null or empty");
		}
		return null;
	}

	/**
	 * Get page that is left undone. If all pages are completed, return null
	 *
	 * @return next pending page id. If all pages done, return null
	 */
	public static String getNextPendingPage(Activity context) {
		String nextPageId;
		// Pages are checked in a fixed order, and the first pending one wins, so a later page is
		// only reached once all earlier ones are done.
		nextPageId = checkPagePermissions(context, WelcomePage.TAG);
		if (nextPageId == null) {
			nextPageId = checkPagePermissions(context, LocationPage.TAG);
		}
		if (nextPageId == null) {
			nextPageId = checkPagePermissions(context, OverlayPage.TAG);
		}
		if (nextPageId == null) {
			nextPageId = checkPagePermissions(context, ChinesePage.TAG);
		}
		return nextPageId;
	}

	/**
	 * Get page that is left undone. If all pages are completed, return null
	 *
	 * @return next pending page id. If all pages done, return null
	 */
	public static String getNextPendingPageWithAcceptance(Activity context) {
		// Same as getNextPendingPage, but the acceptance page comes between location and overlay.
		String nextPageId;
		nextPageId = checkPagePermissions(context, WelcomePage.TAG);
		if (nextPageId == null) {
			nextPageId = checkPagePermissions(context, LocationPage.TAG);
		}
		if (nextPageId == null) {
			nextPageId = checkPagePermissions(context, AcceptancePage.TAG);
		}
		if (nextPageId == null) {
			nextPageId = checkPagePermissions(context, OverlayPage.TAG);
		}
		if (nextPageId == null) {
			nextPageId = checkPagePermissions(context, ChinesePage.TAG);
		}
		return nextPageId;
	}

	/**
	 * Check current permission state for the given page.
	 * If the permissions of this page are already granted, or they cannot be asked for again,
	 * the page is not pending.
	 *
	 * @param context  any context
	 * @param pageId   the page to check permission for
	 * @return the page id if the page still needs to be shown, otherwise null
	 */
	private static String checkPagePermissions(final Activity context, final String pageId) {
		Log.d(LOG_TAG, "checkPermissions: for " + pageId);

		if (WelcomePage.TAG.equalsIgnoreCase(pageId)) {
			// Welcome Page
			Log.d(LOG_TAG, "checkPermissions: shouldShowRationale = " + ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_PHONE_STATE));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// A call-log permission absent from the manifest counts as satisfied, so apps that
				// never declare it are not held on this page.
				boolean callLogNotNeeded = !Utils.isPermissionDeclared(context, android.Manifest.permission.READ_CALL_LOG) || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED // Phone ok
						&& ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED // Contact ok
						&& callLogNotNeeded) { // Call log, either not in manifest or read call log permission is granted
					return null;
				}

				// Else check if this is the second time we see the permissions screen
				OldPermission permissionState = getPermissionState(context);
				Log.d(LOG_TAG, "checkPermissions: " + permissionState.toString());
				// Java binds && tighter than ||, so the call-log rationale is only consulted when
				// READ_CALL_LOG is declared in the manifest. Any single permission that can still
				// be asked for keeps the whole page pending.
				if (permissionState.getPermissionsNeverAsked()
						|| ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_PHONE_STATE)
						|| ActivityCompat.shouldShowRequestPermissionRationale(context, android.Manifest.permission.READ_CONTACTS)
						|| Utils.isPermissionDeclared(context, Manifest.permission.READ_CALL_LOG)
						&& ActivityCompat.shouldShowRequestPermissionRationale(context, android.Manifest.permission.READ_CALL_LOG)) {
					// Either first time seeing permission or a permission may still be asked for
					return pageId;
				}
				// Any of the permissions are denied and doNotAskAgain == true
				Log.d(LOG_TAG, "checkPermissions: ");
				return null;
			}
			// SDK < 23. Don't care about permissions statuses
			return null;
		} else if (LocationPage.TAG.equalsIgnoreCase(pageId)) {
			Log.d(LOG_TAG, "checkPermissions: Location");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					return null;
				}

				// Else check if this is the second time we see the permissions screen
				OldPermission permissionState = getPermissionState(context);
				Log.d(LOG_TAG, "checkPermissions: " + permissionState.toString());
				// The stored state also tells of the Welcome page's request, so the page's own
				// record says whether location was asked.
				if (permissionState.getPermissionsNeverAsked() || !PreferencesManager.getInstance(context).isLocationRequested()
						|| ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					return pageId;
				}
				// Any of the permissions are denied and doNotAskAgain == true
				return null;
			}
			// SDK < 23. Don't care about permissions statuses
			return null;
		} else if (AcceptancePage.TAG.equalsIgnoreCase(pageId)) {
			if (Utils.isTermsAccepted(context)) {
				return null;
			} else {
				return AcceptancePage.TAG;
			}
		} else if (OverlayPage.TAG.equalsIgnoreCase(pageId)) {
			Log.d(LOG_TAG, "checkOverlay");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.canDrawOverlays(context)) {
					// Overlay premission granted
					Log.d(LOG_TAG, "checkOverlay: requestedOverlay 1 ");
					return null;
				} else {
					Log.d(LOG_TAG, "checkOverlay: requestedOverlay 2 ");
					return pageId;
				}
			} else {
				// If < api 23, don't care about permission status
				return null;
			}
		} else if (ChinesePage.TAG.equalsIgnoreCase(pageId)) {
			AutoStartPermissionHelper autoManagers = AutoStartPermissionHelper.getInstance(context);
			// The Chinese page is only pending on a flagged manufacturer with Chinese CTA first
			// set. Every other case falls through to null.
			if (autoManagers.isAutoStartManufacture()) {
				// We have a chinese manufacturer phone let's see if we need to ask
				if (PreferencesManager.getInstance(context).isCtaChineseFirst()) {
					// Chinese ask is first, show it regardless of if we have asked before
					return ChinesePage.TAG;
				}
				// This is regular optin
				return null;
			}
		}
		// No matter page status - don't care about permissions statuses
		return null;
	}

	/**
	 * Checks if it is a re-optin time
	 *
	 * @param context Any context works
	 * @return true or false, which indicates if it is time for the reoptin
	 */
	public static boolean isReoptinTime(Activity context) {
		boolean reoptin_ask = false;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String daysStringOpt;
		daysStringOpt = sharedPreferences.getString("reoptin_days", "0,1,3");
		// The default "0,1,3" splits into "0", "1" and "3"; whitespace around commas is dropped by
		// the regex.
		List<String> daysList = Arrays.asList(daysStringOpt.split("\\s*,\\s*"));
		Log.d(LOG_TAG, "timeToReoptin: daysList=" + daysList.toString());

		String hoursStringOpt = sharedPreferences.getString("reoptin_hours_interval", "9-11");
		// The default "9-11" splits into "9" and "11"; whitespace around the dash is dropped.
		List<String> hoursInterval = Arrays.asList(hoursStringOpt.split("\\s*-\\s*"));
		Log.d(LOG_TAG, "timeToReoptin: hoursInterval=" + hoursInterval.toString());

		// Get the first optin open date
		PreferencesManager pm = PreferencesManager.getInstance(context);
		long firstOpenTimestamp = pm.getFirstOptinOpenTimestamp();
		// A missing stored timestamp falls back to the current time instead of 0.
		if (firstOpenTimestamp == 0) {
			// If no first open timestamp is stored, count from now
			firstOpenTimestamp = System.currentTimeMillis();
		}
		LocalDate firstOpenLocalDate = new LocalDate(firstOpenTimestamp);

		try {
			// Run through each day until one is a reoptin day within the hour interval
			if (daysList != null && !daysList.isEmpty()) {
				Log.d(LOG_TAG, "timeToReoptin: running through the days");
				for (String day : daysList) {
					// A non-numeric entry throws NumberFormatException, which the outer catch
					// turns into false for the whole check, including days not yet tried.
					int dayInt = Integer.valueOf(day);
					if (isReoptinDay(firstOpenLocalDate, dayInt)) {
						// Date ok, go on to time
						Log.d(LOG_TAG, "timeToReoptin: reoptin day is now!");
						try {
							// This evaluation is only for the log line. Its exceptions are
							// swallowed, and the size and null checks below guard the call whose
							// result is kept.
							final boolean hourIntervalOk = isWithinHourInterval(Integer.valueOf(hoursInterval.get(0)), Integer.valueOf(hoursInterval.get(1)));
							Log.d(LOG_TAG, "timeToReoptin: hourIntervalOk " + hourIntervalOk);
						} catch (Exception e) {
							// Only logged, failures are handled below
						}
						// A value without a dash, such as "9", splits into one element and is
						// treated as not within the interval.
						if (!hoursInterval.isEmpty() && hoursInterval.size() >= 2 && hoursInterval.get(0) != null && hoursInterval.get(1) != null) {
							try {
								reoptin_ask = isWithinHourInterval(Integer.valueOf(hoursInterval.get(0)), Integer.valueOf(hoursInterval.get(1)));
							} catch (Exception e) {
								e.printStackTrace();
								reoptin_ask = false;
							}
						} else {
							Log.e(LOG_TAG, "reoptinHoursOk: list not ok!");
							reoptin_ask = false;
						}
						// Stop at the first matching day. Without the break, a later day that does
						// not match would reset the result to false.
						if (reoptin_ask) break;
					} else {
						// Date not ok
						reoptin_ask = false;
						Log.d(LOG_TAG, "timeToReoptin: not time for reoptin day");
					}
				}
			} else {
				// The days list is empty, this should not be so assume not the correct day
				reoptin_ask = false;
				Log.d(LOG_TAG, "timeToReoptin: dayslist is empty");
			}
		} catch (Exception e) {
			reoptin_ask = false;
			e.printStackTrace();
		}

		Log.d(LOG_TAG, "timeToReoptin: shouldReoptin = " + reoptin_ask);
		return reoptin_ask;
	}

	/**
	 * Check if time to show consent dialog.
	 * The terms must be accepted, today must be a consent day and a stored third party must
	 * be set to later or never ask.
	 *
	 * @return true if the consent dialog should be shown, otherwise false
	 */
	public static boolean shouldShowConsentDialog(Context context) {
		boolean shouldShow = false;

		// All three must hold: terms accepted, a due consent day, and a stored party set to later
		// or never ask.
		if (isTermsAccepted(context)) {
			PreferencesManager pm = PreferencesManager.getInstance(context);
			LocalDate consentLocalDate = new LocalDate(pm.getNewConsentTimestamp());

			boolean showConsentDialogThisDay = isConsentDayDue(consentLocalDate);
			if (showConsentDialogThisDay) {
				ThirdPartyList thirdPartyList = ThirdPartyList.restoreListFromPref(context);
				Log.d(LOG_TAG, "timeToShowConsentDialog: later = " + thirdPartyList.containsThirdpartyLater() + ", never ask = " + thirdPartyList.containsThirdpartyNeverAsk());
				// Either a later or a never-ask party is enough to show the dialog.
				if (thirdPartyList.containsThirdpartyLater() || thirdPartyList.containsThirdpartyNeverAsk()) {
					shouldShow = true;
				}
			} else {
				Log.d(LOG_TAG, "timeToShowConsentDialog: not time to show consent dialog");
			}
		} else {
			Log.d(LOG_TAG, "timeToShowConsentDialog: terms not accepted");
		}

		Log.d(LOG_TAG, "timeToShowConsentDialog: shouldShow = " + shouldShow);
		return shouldShow;
	}

	/**
	 * Check if it is day for consent dialog.
	 * <p>
	 * The dialog is due when the consent date is today or tomorrow, otherwise when the number of
	 * days between the consent date and today is not a multiple of the interval 2.
	 *
	 * @param consentLocalDate date when consent was set.
	 * @return true if the consent dialog is due today
	 */
	private static boolean isConsentDayDue(LocalDate consentLocalDate) {
		boolean correctConsentDay = true;

		// Today and tomorrow are always due, whatever the interval gives.
		if (!isToday(consentLocalDate) && !isTomorrow(consentLocalDate)) {
			int consentDaysInterval = 2;
			int daysBetween = Days.daysBetween(consentLocalDate, LocalDate.now()).getDays();
			// An odd day count makes the dialog due and an even one does not. For example, 3 days
			// gives 3 % 2 = 1 and is due, while 4 days gives 0 and is not.
			correctConsentDay = daysBetween % consentDaysInterval != 0;
			Log.d(LOG_TAG, "shouldShowConsentDialogThisDay: daysBetween = " + daysBetween + ", consentDaysInterval = " + consentDaysInterval + ", correctConsentDay = " + correctConsentDay);
		} else {
			Log.d(LOG_TAG, "shouldShowConsentDialogThisDay: is today or tomorrow, showing consent dialog");
		}
		return correctConsentDay;
	}

	private static boolean isToday(LocalDate consentLocalDate) {
		return LocalDate.now().equals(consentLocalDate);
	}

	private static boolean isTomorrow(LocalDate consentLocalDate) {
		return LocalDate.now().plusDays(1).equals(consentLocalDate);
	}

	/**
	 * Check if today is a day to run reoptin. This is checked by adding the given number of days
	 * to the first optin app open date and comparing it with today's date.
	 *
	 * @param firstOpenLocalDate day user opened the optin app the first time.
	 * @param dayInt             Interval of days from first open date
	 * @return true if this day is a reoptin day, otherwise false
	 */
	private static boolean isReoptinDay(LocalDate firstOpenLocalDate, int dayInt) {
		boolean correctReoptinDay;

		Log.d(LOG_TAG, "isReoptinDay: firstOpenLocalDate=" + firstOpenLocalDate.toString());
		Log.d(LOG_TAG, "isReoptinDay: nowLocalDate=" + LocalDate.now().toString());
		correctReoptinDay = firstOpenLocalDate.plusDays(dayInt).compareTo(LocalDate.now()) == 0;

		Log.d(LOG_TAG, "isReoptinDay: correctReoptinDay = " + correctReoptinDay);
		return correctReoptinDay;
	}

	/**
	 * Indicates if we are currently within the hour interval defined by reoptinStart and reoptinEnd.
	 * <p>Fetches time from device</p>
	 *
	 * @return true if currentHour >= reoptinStart && currentHour < reoptinEnd
	 */
	private static boolean isWithinHourInterval(int reoptinStart, int reoptinEnd) {
		// The start is inclusive and the end exclusive. With 9 and 11, the values 9 and 10 pass
		// and 11 does not. A start that is not below the end never passes.
		return LocalTime.now().getHourOfDay() >= reoptinStart && LocalTime.now().getHourOfDay() < reoptinEnd;
	}

	/**
	 * Check if both EULA and PP are accepted
	 */
	public static boolean isTermsAccepted(Context context) {
		PreferencesManager pm = PreferencesManager.getInstance(context);
		return pm.isEulaAccepted() && pm.isPpAccepted();
	}

	/**
	 * Check if opting is complete or not.
	 * Pages included, and in order:
	 * 1. welcome
	 * 2. location
	 * 3. acceptance
	 * 4. overlay
	 * 5. chinese
	 */
	public static boolean isOptinComplete(final Activity context) {
		String nextPending;
		nextPending = checkPagePermissions(context, WelcomePage.TAG);
		if (nextPending == null) {
			// go check next page
			nextPending = checkPagePermissions(context, LocationPage.TAG);
		} else {
			// we have a hit, optin not complete
			return false;
		}
		if (nextPending == null) {
			nextPending = checkPagePermissions(context, AcceptancePage.TAG);
		} else {
			// we have a hit, optin not complete
			return false;
		}
		if (nextPending == null) {
			nextPending = checkPagePermissions(context, OverlayPage.TAG);
		} else {
			// we have a hit, optin not complete
			return false;
		}
		if (nextPending == null) {
			// go on to final check
			nextPending = checkPagePermissions(context, ChinesePage.TAG);
		} else {
			// we have a hit, optin not complete
			return false;
		}

		// No hit, optin complete
		return nextPending == null;
	}

	/**
	 * Highlights keywords in the {@code fullText} with the correct urls.
	 * <p>
	 * Highlighting keywords means making the text clickable, so that a click on these keywords
	 * opens up its respective url.
	 * </p>
	 * The delimiters around a keyword are removed from the full text, so that only the linkified text is shown.
	 */
	public static SpannableStringBuilder highlightLinks(Context context, String fullText, LinkifyModel... links) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(fullText);

		for (LinkifyModel link : links) {
			// Pattern.quote makes the delimiter match literally, even if it contains regex
			// characters. The non-greedy group stops at the next delimiter, so "#a# and #b#"
			// yields "a".
			String linkifyPattern = Pattern.quote(link.getDelimiter()) + "(.*?)" + Pattern.quote(link.getDelimiter());
			final Pattern linkifyRegExpPattern = Pattern.compile(linkifyPattern);
			Matcher matcher = linkifyRegExpPattern.matcher(ssb);
			// Only the first delimited section per link is replaced; later sections with the same
			// delimiter stay as plain text.
			if (matcher.find()) {
				String matchedTextToHighlight = matcher.group(1);
				if (matchedTextToHighlight != null) {
					SpannableString clickableText = makeClickableSpan(context, matchedTextToHighlight, link.getUrl(), link.getButtonClickedName());
					// Replacing the whole match drops both delimiters. The next link is matched
					// against this updated builder, so its offsets already account for the
					// removal.
					ssb.replace(matcher.start(), matcher.end(), clickableText);
					Log.d(LOG_TAG, "highLightTextAndAddUrlPattern: success");
				} else {
					Log.d(LOG_TAG, "highLightTextAndAddUrlPattern: matchedTextToHighlight == null");
				}
			} else {
				Log.d(LOG_TAG, "highLightTextAndAddUrlPattern: no match on " + linkifyPattern + " found");
			}
		}

		return ssb;
	}

	/**
	 * Sends firebase event through broadcast to every receiver that handles
	 * {@code action = 'custom_firebase_event'}.
	 *
	 * @param eventName   The event name
	 * @param fullText    Full text sent with the firebase event
	 */
	public static void sendFirebaseEvent(final Context context, final String eventName, final String fullText) {
		try {
			final String action = "custom_firebase_event";
			Intent intent = new Intent(action);
			List<ResolveInfo> resolveInfoList = context.getPackageManager().queryBroadcastReceivers(intent, 0);
			if (hasFirebaseEventReceiver(context)) {
				Log.d(LOG_TAG, "sendFirebaseEventIfPossible()  eventName = " + eventName + ", fullText = " + fullText);
				for (ResolveInfo rInfo : resolveInfoList) {
					// Each receiver is targeted by explicit component, because since Android 8
					// manifest-declared receivers do not get most implicit broadcasts.
					ComponentName compName =
							new ComponentName(
									rInfo.activityInfo.applicationInfo.packageName,
									rInfo.activityInfo.name);
					// The same intent is reused for every receiver; only the component changes
					// between sends.
					intent.putExtra("eventName", eventName);
					intent.putExtra("eventType", "firebase");
					intent.putExtra("fullText", fullText);
					intent.setComponent(compName);
					context.sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean hasFirebaseEventReceiver(Context context) {
		Intent firebaseEventIntent = new Intent("custom_firebase_event");
		List<ResolveInfo> resolveInfoList = context.getPackageManager().queryBroadcastReceivers(firebaseEventIntent, PackageManager.GET_META_DATA);
		if (resolveInfoList.size() == 0) {
			Log.d(LOG_TAG, "failed to find a receiver for firebase events");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Check if the app opting is pending, i.e. the user has neither dropped out nor upgraded.
	 *
	 * @return true if the optin is still considered pending for the user
	 */
	public static boolean isOptinPending(final Context context) {
		PreferencesManager pm = PreferencesManager.getInstance(context);
		// Pending means neither dropped out nor upgraded; either one ends it.
		return !pm.isDropOut() && !pm.isUserUpgraded();
	}

	/**
	 * Checks whether the keyguard is shown or the screen is not interactive.
	 *
	 * @param context a context
	 * @return true if device is currently locked, otherwise false
	 */
	public static boolean isDeviceLocked(Context context) {
		boolean isLocked = false;

		KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// A shown keyguard alone counts as locked. Only otherwise is screen interactivity checked.
		if (myKM != null && myKM.inKeyguardRestrictedInputMode()) {
			isLocked = true;
		} else {
			PowerManager myPM = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (myPM != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
					// API 20 and above
					isLocked = !myPM.isInteractive();
				} else {
					// If API is lower than 20
					isLocked = !myPM.isScreenOn();
				}
			} else {
				Log.d(LOG_TAG, "isDeviceLocked: Powermanager is null. Returning locked state as true");
				// A missing PowerManager is treated as locked.
				isLocked = true;
			}
		}

		Log.d(LOG_TAG, String.format("Now device is %s.", isLocked ? "locked" : "unlocked"));
		return isLocked;
	}

	/**
	 * Checks if the app has been updated since it was first installed, and stores the upgrade flags if so.
	 *
	 * @return true if {@code firstInstallTime != lastUpdateTime}
	 */
	public static boolean wasAppUpdated(Context context) {
		boolean userHasUpgraded = false;
		// Check if app was updated
		try {
			// Equal install and update times mean the app has not been updated. If the package is
			// not found, the result is false and no flags are written.
			userHasUpgraded = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime != context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (userHasUpgraded) {
			// This is an upgrade set upgrade flag to true
			PreferencesManager pref = PreferencesManager.getInstance(context);
			pref.setUserUpgradedCommit(true);
			// The first-time flag is only ever set here, never cleared, so it records that an
			// upgrade was seen at least once.
			if (!pref.isUserUpgradedFirstTime()) {
				pref.setUserUpgradedFirstTimeCommit(true);
			}
		}

		return userHasUpgraded;
	}

	public static String getAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Used when the package's own info cannot be found.
		final String generateText = "Unknown";
		return (String) (ai != null ? pm.getApplicationLabel(ai) : generateText);
	}

	public static String getOptinHeaderText(Context context) {
		String text = context.getString(R.string.optin_header_1);
		// String.replace substitutes every occurrence of the placeholder, not just the first.
		text = text.replace("###app_name###", getAppName(context));
		return text;
	}
}
