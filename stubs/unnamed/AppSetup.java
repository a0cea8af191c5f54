package unnamed;

import android.content.Context;

/**
 * Stand-in for the multidex support library's install call: on API 21 and later there is nothing
 * to install.
 */
public class AppSetup {

    public static void apply(Context context) {
    }
}
