/*
 * Builds and shows light-themed rationale dialogs that differ only in their body text. Each has a
 * go-to-settings button and a cancel button, and each is built non-cancelable so that one of the
 * two buttons must be pressed. Button presses go to an optional PermissionDialogListener. A
 * separate helper closes a showing dialog only when its owning Activity, if there is one, is
 * neither finishing nor destroyed, and it swallows any exception from the close.
 */
package dortera.shared;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import hr.dortera.android.free.R;

/**
 * Permission rationale dialogs.
 */
public class PermissionDialogs {

    /**
     * Receives the button presses of every dialog in this class, together with the dialog itself
     * so the caller can act on it; the button-to-callback mapping is the same in all four dialogs.
     */
    public interface PermissionDialogListener {
        void onPositive(MaterialDialog mDialog);

        void onNegative(MaterialDialog mDialog);
    }

    /**
     * Shows a phone permission rationale dialog
     */
    public static void showPhonePermissionDialog(Context context, PermissionDialogListener listener) {
        // A new builder is made on each call, so each call shows a separate dialog; the context
        // must be able to host a window, such as an Activity.
        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(context);
        Resources res = context.getResources();

        // The title, positive label and cancel label are shared by all four dialogs, and only the
        // content resource selects the phone message here; the cancel label is read from a
        // different R class than the other strings.
        mBuilder.theme(Theme.LIGHT)
                .title(res.getString(R.string.permission_title))
                .content(res.getString(R.string.permission_phone_rationale))
                .positiveText(res.getString(R.string.permission_go_to_settings))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog mDialog, DialogAction mWhich) {
                        // A null listener is accepted, and the press then triggers nothing beyond
                        // the dialog's own handling.
                        if (listener != null) {
                            listener.onPositive(mDialog);
                        }
                    }
                })
                .negativeText(res.getString(com.calldorado.optin.R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog mDialog, DialogAction mWhich) {
                        if (listener != null) {
                            listener.onNegative(mDialog);
                        }
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Shows a mic permission rationale dialog
     */
    public static void showMicPermissionDialog(Context context, PermissionDialogListener listener) {
        // Same build as the phone dialog, with the microphone rationale as its body.
        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(context);
        Resources res = context.getResources();

        mBuilder.theme(Theme.LIGHT)
                .title(res.getString(R.string.permission_title))
                .content(res.getString(R.string.permission_phone_rationale_mic))
                .positiveText(res.getString(R.string.permission_go_to_settings))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog mDialog, DialogAction mWhich) {
                        if (listener != null) {
                            listener.onPositive(mDialog);
                        }
                    }
                })
                .negativeText(res.getString(com.calldorado.optin.R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog mDialog, DialogAction mWhich) {
                        if (listener != null) {
                            listener.onNegative(mDialog);
                        }
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Shows a unified permission rationale dialog
     */
    public static void showUnifiedPermissionDialog(Context context, PermissionDialogListener listener) {
        // Same build again, with the unified rationale text as its body.
        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(context);
        Resources res = context.getResources();

        mBuilder.theme(Theme.LIGHT)
                .title(res.getString(R.string.permission_title))
                .content(res.getString(R.string.permission_phone_rationale_unified))
                .positiveText(res.getString(R.string.permission_go_to_settings))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog mDialog, DialogAction mWhich) {
                        if (listener != null) {
                            listener.onPositive(mDialog);
                        }
                    }
                })
                .negativeText(res.getString(com.calldorado.optin.R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog mDialog, DialogAction mWhich) {
                        if (listener != null) {
                            listener.onNegative(mDialog);
                        }
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Shows a storage permission dialog that offers the app's system settings
     */
    public static void showPermissionSettingsDialog(Context context, PermissionDialogListener listener) {
        // Despite the settings wording, this method opens nothing itself; going to settings is
        // left to the listener's onPositive.
        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(context);
        Resources res = context.getResources();

        // Same as the phone dialog except for the text.
        mBuilder.theme(Theme.LIGHT)
                .title(res.getString(R.string.permission_title))
                .content(res.getString(R.string.permission_storage_settings))
                .positiveText(res.getString(R.string.permission_go_to_settings))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog mDialog, DialogAction mWhich) {
                        if (listener != null) {
                            listener.onPositive(mDialog);
                        }
                    }
                })
                .negativeText(res.getString(com.calldorado.optin.R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog mDialog, DialogAction mWhich) {
                        if (listener != null) {
                            listener.onNegative(mDialog);
                        }
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Dismisses a showing dialog unless its owning activity is finishing or destroyed.
     */
    public static void dismissIfSafe(Dialog dialog) {
        // Does nothing for a null dialog or one that is not showing, so it can be called more than
        // once.
        if (dialog != null && dialog.isShowing()) {
            // Dialog hands out a themed wrapper around the context it was built with, so the base
            // context is the one originally passed in, often the Activity.
            Context baseContext = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (baseContext instanceof Activity) {
                // Activity.isDestroyed exists only from API 17, so older devices check isFinishing
                // alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Activity activity = (Activity) baseContext;
                    // Dismissing while the Activity is finishing or destroyed is skipped, since
                    // its window may already be gone.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        dismissDialog(dialog);
                    }
                } else if (!((Activity) baseContext).isFinishing()) {
                    dismissDialog(dialog);
                }
            } else {
                // A context that is not an Activity has no finishing state to check, so the dialog
                // is dismissed directly.
                dismissDialog(dialog);
            }
        }
    }

    /**
     * Every dismiss path ends here, so any exception from dismiss is caught in one place.
     */
    private static void dismissDialog(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            // the dialog's window may already be gone
        }
    }
}
