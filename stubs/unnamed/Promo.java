package unnamed;

/**
 * Stand-in for the push-notification SDK's promo: what a push carries.
 */
public class Promo {

    public final int notificationId;
    public final Details details;

    public Promo(int notificationId, String storeUrl) {
        this.notificationId = notificationId;
        this.details = new Details(storeUrl);
    }

    public static class Details {
        public final String storeUrl;

        Details(String storeUrl) {
            this.storeUrl = storeUrl;
        }
    }
}
