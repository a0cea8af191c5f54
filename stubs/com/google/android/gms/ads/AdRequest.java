package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's request (the SDK can't be had here). No ad network is asked, so a
 * request carries nothing.
 */
public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
