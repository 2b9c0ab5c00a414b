/*
 * Builds and shows a title-less consent update dialog that fills the screen width. Its body text
 * gets a clickable EULA link when the list has a third party with valid URLs. Showing it updates
 * the first-shown flag, writes flow_key to the default shared preferences and clears the later and
 * never-ask flags on the given list in memory. The accept button and the back key both save the
 * list, set the accepted flags, call the listener and dismiss the dialog. Every key event is
 * consumed, so nothing else can close it.
 */
package com.calldorado.optin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.calldorado.Calldorado;
import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.ThirdParty;

public class ThirdPartyConsentDialog {

    private static final String TAG = ThirdPartyConsentDialog.class.getSimpleName();

     public static Dialog show(final Context context,
                         final ThirdPartyList list,
                         boolean allowCancel,
                         final ThirdPartyUpdateListener listener) {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_terms_update, null);
        dialog.setContentView(view);
        // Only stops taps outside the dialog from dismissing it; the back key is handled by the
        // key listener below.
        dialog.setCanceledOnTouchOutside(false);

        // getWindow() can return null, so the layout and gravity changes are skipped in that case.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }

        final Button btnAccept = dialog.findViewById(R.id.update_optin_accept_btn);
        TextView txtAppName = dialog.findViewById(R.id.update_optin_app_name);

        // Null when no third party has usable URLs; then the body shows only the base text with no
        // link.
        final ThirdParty tp = list.getThirdPartyWithFirstValidUrls();

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(context.getString(R.string.consent_dialog_body_text));

        if (tp != null) {

            ssb.append(" ");
            // Appends the link text as a span pointing at the EULA URL; LinkMovementMethod set
            // below is what makes the span respond to taps.
            ssb.append(Utils.makeClickableSpan(context,
                    context.getString(R.string.consent_dialog_body_text_key),
                    tp.getUrls().getEula(), "optin_more_info_eula"));

        } else {
            Log.e(TAG, "showDialog: no urls to show!");
        }

        TextView txtInfo = dialog.findViewById(R.id.update_optin_body);
        txtInfo.setText(ssb);
        txtInfo.setMovementMethod(LinkMovementMethod.getInstance());
        ImageView imgLogo = dialog.findViewById(R.id.update_optin_icon);
        // If the own-package lookup fails, the error is only printed and the logo keeps whatever
        // the layout provides.
        try {
            imgLogo.setImageDrawable(context.getPackageManager().getApplicationIcon(context.getPackageName()));
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        txtAppName.setText(Utils.getAppName(context));
        Log.d(TAG, "showDialog: ");

        // This saved copy is only read for the log line below and never changes the dialog.
        ThirdPartyList savedList = ThirdPartyList.restoreListFromPref(context);
        if (savedList.getThirdPartyConsentLater() != null) {
            Log.d(TAG, "showDialog: show never");
        }

        final PreferencesManager pm = PreferencesManager.getInstance(context);
        // Because the flag defaults to true and is cleared right away, this block runs on the
        // first show only.
        if (pm.isConsentDialogUpdateShownFirst()) {
            pm.setConsentDialogUpdateShownFirst(false);
            Calldorado.a(context, "optin_consent_dialog_update_shown_first");
        }

        // Report that the consent update dialog was shown.
        Calldorado.a(context, "optin_consent_dialog_update_shown");

        // Default shared preferences, a separate file from the one PreferencesManager uses.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putInt("flow_key", 1).apply();

        // Only the in-memory list changes here; it is saved to preferences later, on accept or
        // back.
        list.setAllThirdPartiesConsentLater(false);
        list.setAllThirdPartiesConsentNeverAsk(false);

        btnAccept.setOnClickListener(v -> onAcceptClicked(list, context, pm, sharedPref, listener, dialog, v));

        // Back mirrors the accept button but adds its own tracking key and sets the accepted-first
        // flag without the first-accepted call, so a later accept never makes that call.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Utils.getThirdPartyNeedingConsent(context, list);
                    list.setAllThirdPartiesConsentLater(false);
                    list.setAllThirdPartiesConsentNeverAsk(false);
                    ThirdPartyList.saveListToPref(context, list);
                    Calldorado.a(context, "optin_consent_dialog_update_back");

                    pm.setConsentDialogUpdateAcceptedFirst(true);
                    sharedPref.edit().putBoolean("accepted_key", true).apply();

                    listener.onAccepted(list);
                    dialog.dismiss();
                }
                // Returning true for every key, not just back, stops the dialog's default key
                // handling, including cancel on back.
                return true;
            }
        });

        dialog.show();
        return dialog;
    }

    private static void onAcceptClicked(final ThirdPartyList list,
                                         final Context context,
                                         final PreferencesManager pm,
                                         final SharedPreferences sharedPref,
                                         final ThirdPartyUpdateListener listener,
                                         final Dialog dialog,
                                         final View v) {
        // Clears the flags again before saving, since the list may have changed after show()
        // cleared them.
        list.setAllThirdPartiesConsentLater(false);
        list.setAllThirdPartiesConsentNeverAsk(false);
        ThirdPartyList.saveListToPref(context, list);

        // The extra first-accepted call runs only while the flag is still false, so it happens
        // once unless the back key set the flag first.
        if (!pm.isConsentDialogUpdateAcceptedFirst()) {
            Calldorado.a(context, "optin_consent_dialog_update_accepted_first");
        }
        pm.setConsentDialogUpdateAcceptedFirst(true);

        Calldorado.a(context, "optin_consent_dialog_update_accepted");
        sharedPref.edit().putBoolean("accepted_key", true).apply();

        // The listener runs before dismiss; in OptinDialogActivity it finishes the activity
        // hosting this dialog.
        listener.onAccepted(list);
        dialog.dismiss();
    }

    /**
     * Callback for acceptance from either the button or the back key; it receives the same list
     * object passed to show().
     */
    public interface ThirdPartyUpdateListener {
        void onAccepted(ThirdPartyList thirdPartyList);
    }
}
