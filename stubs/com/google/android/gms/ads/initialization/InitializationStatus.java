// Stand-in for the Google Mobile Ads SDK: no ad ever loads.
package com.google.android.gms.ads.initialization;

/**
 * State of the SDK after initialisation, handed to OnInitializationCompleteListener. The app reads
 * nothing from it.
 */
public interface InitializationStatus {
}
