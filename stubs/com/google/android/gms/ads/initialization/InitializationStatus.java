// Stand-in for the ad service's InitializationStatus (stubs/, see README).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
