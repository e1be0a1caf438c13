/*
 * Stand-in for Google Mobile Ads' ad request (an ad service, not rebuilt here). It carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** Answer code of a load that found no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
