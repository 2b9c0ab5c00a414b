/*
 * Starts system activities for composing an email through a chooser and for placing or dialing a
 * phone call. callNumber places a direct call when CALL_PHONE is granted and opens the dialer with
 * the number instead when it is not granted, when no activity handles the call, or when a
 * SecurityException refuses it; the listener gets onCallFailed only when that dialer attempt also
 * throws.
 */
package com.calldorado.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;

import androidx.core.content.ContextCompat;

import com.calldorado.android.ui.CallListener;

public final class Intents {

    public static void sendEmail(Context context, String Email, String title, String Text) {

        // The recipient becomes a mailto URI and the HTML body is rendered to styled text; a
        // failure to start the chooser is only printed.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", Email, null));
        email.putExtra(Intent.EXTRA_SUBJECT, title);
        email.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(Text) );
        try {

            context.startActivity(Intent.createChooser(email, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void callNumber(Context context, String phoneNumber, final CallListener listener) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            try {
                // A null number throws inside this try, so it also ends in onCallFailed.
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("", phoneNumber.trim(), null)));
            } catch(Exception e) {
                e.printStackTrace();
                listener.onCallFailed();
            }

            return;
        }


        try {
            // An empty or null number opens a blank dialer instead of calling.
            if (android.text.TextUtils.isEmpty(phoneNumber)) {
                context.startActivity(new Intent(Intent.ACTION_DIAL));
            } else {
                String uri = "" + phoneNumber.trim();
                context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(uri)));
            }
        } catch (android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
            try {
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("", phoneNumber.trim(), null)));
            } catch (Exception e) {
                e.printStackTrace();
                listener.onCallFailed();
            }
        } catch(SecurityException e) {
            e.printStackTrace();
            try {
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("", phoneNumber.trim(), null)));
            } catch (Exception e1) {
                e1.printStackTrace();
                listener.onCallFailed();
            }
        }
    }
}
