/*
 * Checks that the manifest's Application class is in use and that PromoManager.receive posts a
 * notification under the promo's id when the store link names a package that is not installed. A
 * second promo naming an installed package must leave no notification at all.
 */
package com.quadevik.finddifferenceroom2;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Promo;
import unnamed.PromoManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void promoForAnInstalledAppHasItsNotificationCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof mApp);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Registers the package with Robolectric's package manager, so the app sees it as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(installed);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        PromoManager.receive(app, new Promo(7, "https://play.google.com/store/apps/details?id=com.example.missing"));
        assertNotNull(shadowOf(notifications).getNotification(7));

        PromoManager.receive(app, new Promo(8, "https://play.google.com/store/apps/details?id=com.example.installed"));
        // This counts every notification, so the one posted under id 7 must also be gone after the
        // second call.
        assertEquals(0, shadowOf(notifications).size());
    }
}
