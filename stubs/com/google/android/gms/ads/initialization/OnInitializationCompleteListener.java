// Stand-in for the ad service's OnInitializationCompleteListener (stubs/, see README).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
