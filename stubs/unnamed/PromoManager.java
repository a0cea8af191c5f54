package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Stand-in for the push-notification SDK (it can't be had here). with(...).setListener(...).start()
 * registers the app's listener; receive(...) is where a push arrives, as the push server would
 * trigger it: the promo is posted as a notification under its id and handed to the listener.
 */
public class PromoManager {

    private static PromoListener registered;

    private final Context context;
    private PromoListener listener;

    public interface PromoListener {
        void onPromoSelected(Promo promo);
    }

    private PromoManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PromoManager with(Context context) {
        return new PromoManager(context);
    }

    public PromoManager setListener(PromoListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        registered = listener;
    }

    public static void receive(Context context, Promo promo) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(promo.notificationId, new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(promo.details.storeUrl)
                .build());
        if (registered != null) {
            registered.onPromoSelected(promo);
        }
    }
}
