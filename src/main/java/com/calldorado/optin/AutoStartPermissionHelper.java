/*
 * Opens a device maker's autostart or power-saving settings screen so the user can let this app
 * start in the background. The lowercased Build.BRAND is matched against a fixed set of brand
 * strings. isAutoStartManufacture only reports whether the matching settings package is installed.
 * requestPermission sends the brand to a private autoStart method, which checks that package and
 * tries one or more component activities in order until one launches. Every launch goes through
 * startComponentActivity, which needs the held Activity to be an OptinActivity with a page on top,
 * so results come back to that page.
 */
package com.calldorado.optin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.List;

public final class AutoStartPermissionHelper {
    private static final String logTag = AutoStartPermissionHelper.class.getSimpleName();

    /**
     * Process-wide single instance; the Activity it holds is the one passed on the latest
     * getInstance call.
     */
    private static AutoStartPermissionHelper instance = null;
    /**
     * Replaced by every getInstance call. It is used for the installed-package check in
     * isAutoStartManufacture, for openAppSettings and for the launch in startComponentActivity,
     * while requestPermission's own argument is used only for the package checks.
     */
    private Activity activity;

    /**
     * Later calls return the existing instance with their argument in place of the earlier
     * Activity, so launches go through the screen that asks.
     */
    public static AutoStartPermissionHelper getInstance(Activity activity) {
        // The outer check skips the lock once the instance exists. The inner check inside the lock
        // makes sure two threads arriving together still create only one instance.
        if (instance == null) {
            synchronized (AutoStartPermissionHelper.class) {
                if (instance == null) {
                    instance = new AutoStartPermissionHelper(activity);
                }
            }
        }
        instance.activity = activity;

        return instance;
    }

    private AutoStartPermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true when the brand has a known settings package installed, with an extra
     * Android-version rule for the two brands checked against the HUAWEI package. Any exception,
     * including a RELEASE string that does not parse as a number, is logged and gives false.
     */
    public boolean isAutoStartManufacture() {
        boolean autoStartManufacturer = false;
        try {
            // Lowercased so the equals checks below match whatever case the device reports.
            String brand = Build.BRAND.toLowerCase();

            int androidVersion;
            String androidVersionStr = Build.VERSION.RELEASE;

            // Only the major version is kept, so "8.1.0" gives 8 and "10" gives 10. A value whose
            // leading part is not digits makes parseInt throw, which lands in the catch.
            if (androidVersionStr.contains(".")) {
                androidVersion = Integer.parseInt(androidVersionStr.substring(0, androidVersionStr.indexOf(".")));
            } else {
                androidVersion = Integer.parseInt(androidVersionStr);
            }

            Log.d(logTag, "Android version: " + androidVersion + ", brand = " + brand);

            // The checks are independent but the brand can equal only one of the strings, so at
            // most one of them can set the flag.
            if (brand.equals("letv") && isPackageInstalled(activity, Constants.ManufacturerPackageNames.LETV))
                autoStartManufacturer = true;
            if (brand.equals("oppo") && isPackageInstalled(activity, Constants.ManufacturerPackageNames.OPPO_1))
                autoStartManufacturer = true;
            if (brand.equals("vivo") && isPackageInstalled(activity, Constants.ManufacturerPackageNames.VIVO_2))
                autoStartManufacturer = true;
            if (brand.equals("nokia") && isPackageInstalled(activity, Constants.ManufacturerPackageNames.NOKIA))
                autoStartManufacturer = true;
            if (brand.equals("asus") && isPackageInstalled(activity, Constants.ManufacturerPackageNames.ASUS))
                autoStartManufacturer = true;
            if (brand.equals("xiaomi") && isPackageInstalled(activity, Constants.ManufacturerPackageNames.XIAOMI))
                autoStartManufacturer = true;
            // The version rule rejects majors 7 and 8. For example "9" gives 9, which passes as
            // greater than 8, while "8.0.0" gives 8 and fails both sides. The next check applies
            // the same rule and package constant to a second brand string.
            if (brand.equals("huawei") && isPackageInstalled(activity, Constants.ManufacturerPackageNames.HUAWEI) && (androidVersion < 7 || androidVersion > 8)) {
                autoStartManufacturer = true;
            }
            if (brand.equals("honor") && isPackageInstalled(activity, Constants.ManufacturerPackageNames.HUAWEI) && (androidVersion < 7 || androidVersion > 8)) {
                autoStartManufacturer = true;
            }
        } catch (Exception e) {
            Log.d(logTag, "isAutoStartManufacture: " + e);
            return false;
        }
        return autoStartManufacturer;
    }

    public boolean isHuaweiOrHonor() {
        String brand = Build.BRAND.toLowerCase();

        return brand.equals("huawei") || brand.equals("honor");
    }

    public boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.BRAND);
    }

    public boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Returns true only if a settings screen was actually launched. An unlisted brand, a missing
     * package, or every candidate component failing all end in false. Unlike
     * isAutoStartManufacture, no Android-version rule is applied here.
     */
    public boolean requestPermission(Activity activity) {
        String brand = Build.BRAND.toLowerCase();
        String androidVersion = Build.VERSION.RELEASE;
        Log.d(logTag, "requestPermission: android version = " + androidVersion + ", brand = " + brand);
        switch (brand) {
            case "huawei":
                return autoStartHuawei(activity);
            case "honor":
                return autoStartHuawei(activity);
            case "xiaomi":
                return autoStartXiaomi(activity);
            case "letv":
                return autoStartLetv(activity);
            case "oppo":
                return autoStartOppo(activity);
            case "vivo":
                return autoStartVivo(activity);
            case "nokia":
                return autoStartNokia(activity);
            case "asus":
                return autoStartAsus(activity);
        }
        return false;
    }

    /**
     * Tries three components of the same package through nested catches. The first one that
     * launches returns true, and each failure is printed before the next one is tried.
     */
    private boolean autoStartHuawei(Activity activity) {
        if (isPackageInstalled(activity, Constants.ManufacturerPackageNames.HUAWEI)) {
            try {
                return startComponentActivity("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    return startComponentActivity("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
                } catch (Exception e2) {
                    e2.printStackTrace();
                    try {
                        return startComponentActivity("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Has a single candidate component. A launch failure is logged and gives false.
     */
    private boolean autoStartXiaomi(Activity activity) {
        if (isPackageInstalled(activity, Constants.ManufacturerPackageNames.XIAOMI)) {
            try {
                return startComponentActivity("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } catch (Exception e) {
                Log.d(logTag, "autoStartXiaomi: " + e);
            }
        }
        return false;
    }

    private boolean autoStartLetv(Activity activity) {
        if (isPackageInstalled(activity, Constants.ManufacturerPackageNames.LETV)) {
            try {
                return startComponentActivity("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean autoStartNokia(Activity activity) {
        if (isPackageInstalled(activity, Constants.ManufacturerPackageNames.NOKIA)) {
            try {
                return startComponentActivity("com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean autoStartAsus(Activity activity) {
        if (isPackageInstalled(activity, Constants.ManufacturerPackageNames.ASUS)) {
            try {
                return startComponentActivity("com.asus.mobilemanager", "com.asus.mobilemanager.powersaver.PowerSaverSettings");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Either of the two OPPO package constants passing is enough to start trying. The three
     * launches run one after another, and the first that does not throw returns true.
     */
    private boolean autoStartOppo(Activity activity) {
        if (isPackageInstalled(activity, Constants.ManufacturerPackageNames.OPPO_1) || isPackageInstalled(activity, Constants.ManufacturerPackageNames.OPPO_2)) {
            try {
                return startComponentActivity("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                return startComponentActivity("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                return startComponentActivity("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Works the same way as autoStartOppo, using the two VIVO constants and three candidate
     * components.
     */
    private boolean autoStartVivo(Activity activity) {
        if (isPackageInstalled(activity, Constants.ManufacturerPackageNames.VIVO_2) || isPackageInstalled(activity, Constants.ManufacturerPackageNames.VIVO_1)) {
            try {
                return startComponentActivity("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                return startComponentActivity("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                return startComponentActivity("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Opens the system app-details page for this package using a "package:" URI. It launches from
     * the held Activity rather than from the top page, so no request code is involved.
     */
    public void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Never returns false: it either launches and returns true, or rethrows so the caller moves on
     * to its next candidate. Besides a missing component, a held Activity that is not an
     * OptinActivity or an OptinActivity with no page on top also throws here.
     */
    private boolean startComponentActivity(String packageName, String className) throws Exception {
        try {
            Intent intent = new Intent();
            // An explicit component is used, so the target class must exist in that package. The
            // launch goes through the top page's startActivityForResult with
            // PERMISSION_FRAGMENT_FLOW_RC, so that page receives the result.
            intent.setComponent(new ComponentName(packageName, className));
            ((OptinActivity) activity).getPageOnTop().startActivityForResult(intent, OptinActivity.PERMISSION_FRAGMENT_FLOW_RC);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Scans the full list returned by getInstalledApplications(0) for an exact package-name match.
     * The scan runs again on every call, once or twice per request.
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) {
                Log.d(logTag, "Package for " + packageName + " found!");
                return true;
            }
        }
        Log.d(logTag, "Package for " + packageName + " NOT found!");
        return false;
    }


    /**
     * Package names of the manufacturers' security and power saving apps
     */
    static class Constants {

        /**
         * The callers take the package part of the components they launch from these constants,
         * apart from the second and third candidate packages used in the OPPO and VIVO methods.
         */
        class ManufacturerPackageNames {
            static final String XIAOMI = "com.miui.securitycenter";
            static final String ASUS = "com.asus.mobilemanager";
            static final String LETV = "com.letv.android.letvsafe";
            static final String HUAWEI = "com.huawei.systemmanager";
            static final String NOKIA = "com.evenwell.powersaving.g3";

            static final String VIVO_1 = "com.vivo.permissionmanager";
            static final String VIVO_2 = "com.iqoo.secure";

            static final String OPPO_1 = "com.coloros.safecenter";
            static final String OPPO_2 = "com.oppo.safe";
        }
    }

    public interface MaterialDialogListener {
    }
}
