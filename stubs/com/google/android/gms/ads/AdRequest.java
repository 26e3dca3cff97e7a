// Stand-in for the Google Mobile Ads SDK: no ad ever loads.
package com.google.android.gms.ads;

/**
 * What an app asks the ad server for. The stand-in sends it nowhere: every load fails with
 * ERROR_CODE_NETWORK_ERROR, as the real SDK reports when the device is offline.
 */
public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        /**
         * The stand-in serves no ads, test ads included, so the device id is not kept.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
