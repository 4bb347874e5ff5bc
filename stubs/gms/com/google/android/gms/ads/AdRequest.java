// Stand-in for Google Mobile Ads, which is not served here (see README): an ad request and the
// test devices it names, which a stand-in has no use for.
package com.google.android.gms.ads;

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
