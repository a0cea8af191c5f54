package unnamed;

import java.util.ArrayList;

/**
 * Values shared across the app: the splash's preferences file and the ad lists it fills.
 */
public class AppGlobals {

	// Not GamePreferences' "app_internal_data", whose first-run reset clears that file.
	public static String prefsName = "app_ads_data";

	public static ArrayList<String> packageNames = new ArrayList<String>();
	public static ArrayList<String> appNames = new ArrayList<String>();
	public static ArrayList<String> iconUrls = new ArrayList<String>();
	public static ArrayList<String> appDescriptions = new ArrayList<String>();
	public static ArrayList<String> bannerUrls = new ArrayList<String>();

	// The minute of the hour the daily reminder fires at (0 to 59).
	public static int alarmId = 0;
}
