// Stand-in for the ad service's AdRequest (stubs/, see README): an empty request, since no ad
// network is reached here.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
