/*
 * Stand-in for the ad SDK's AdRequest (stubs/, not the SDK): an empty request for AdView.loadAd.
 */
package com.google.ads;

public class AdRequest {
}
