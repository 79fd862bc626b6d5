// Stand-in for the ad service's ad request, which can't be had here. It requests nothing.
package com.google.ads;

/**
 * It has no setters, unlike the SDK class, which takes keywords and test devices.
 */
public class AdRequest {
}
