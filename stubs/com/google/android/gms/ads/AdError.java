/*
 * Stand-in for the Google Mobile Ads SDK. The placeholder ads never fail, so no error is made.
 */
package com.google.android.gms.ads;

public class AdError {
}
