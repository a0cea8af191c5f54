package unnamed;

import java.util.ArrayList;

/**
 * The ad server's default config. Only the service flag is read: it decides whether the daily
 * reminder is scheduled. The count a day and the hours are not used by the app.
 */
public class AdsConfig {

	private boolean serviceEnabled;

	public AdsConfig(boolean serviceEnabled, int totalInDay, ArrayList<String> timeRollouts) {
		this.serviceEnabled = serviceEnabled;
	}

	public boolean isEnabled() {
		return serviceEnabled;
	}
}
