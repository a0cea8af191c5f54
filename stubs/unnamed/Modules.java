package unnamed;

import android.content.Context;

/**
 * Stand-in for the crash-reporting SDK's start-up (it can't be had here). Nothing is collected and
 * nothing leaves the machine.
 */
public class Modules {

    public static void init(Context context, Object... modules) {
    }
}
