package unnamed;

import android.app.Application;

/**
 * Stand-in for the multidex support library's Application: on API 21 and later the platform loads
 * every dex file itself, so this is a plain Application.
 */
public class BaseApplication extends Application {
}
