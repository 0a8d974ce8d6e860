package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' full-screen ad page: the shared stand-in page. */
public class AdActivity extends standin.AdPage {
}
