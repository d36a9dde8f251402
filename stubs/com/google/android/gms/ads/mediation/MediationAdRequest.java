/* Stand-in for the Google Mobile Ads SDK (see MobileAds): the request a mediation adapter gets. */
package com.google.android.gms.ads.mediation;

/**
 * Declares no methods, unlike the SDK's interface, which gives adapters the request's details such
 * as isTesting().
 */
public interface MediationAdRequest {
}
