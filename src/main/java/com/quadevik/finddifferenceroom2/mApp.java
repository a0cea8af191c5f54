package com.quadevik.finddifferenceroom2;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import unnamed.Promo;
import unnamed.PromoManager;

public class mApp extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);

        // listener that dismisses promo notifications for apps already installed
        PromoManager.with(this)
                .setListener(new PromoSelectionListener())
                .start();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here, before onCreate, and again in onCreate.
        MultiDex.install(this);
    }

    /**
     * Cancels the promo notification when the promoted app is already installed
     */
    class PromoSelectionListener implements PromoManager.PromoListener {

        private PromoSelectionListener() {
        }

        @Override
        public void onPromoSelected(Promo promo) {
            if (isAppInstalled(mApp.this, promo.details.storeUrl.toString().replace("https://play.google.com/store/apps/details?id=", ""))) {

                cancelNotification(mApp.this, promo.notificationId);
            }
        }
    }

    /**
     * Returns if target application is installed on user device
     *
     * @param context application context
     * @param uri     app package name
     * @return true or false based on install state.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // Flag 0 asks for no extra data. Only NameNotFoundException counts as not installed.
            pm.getApplicationInfo(uri, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Cancels the given notification and then all other notifications of this app.
     **/
    public static void cancelNotification(Context context, int fixedNotificationId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(fixedNotificationId);
        notificationManager.cancelAll();
    }
}
