package com.facebook.ads;

/** Stand-in for Facebook Audience Network's ad (an ad service that can't run here). */
public interface Ad {
    void destroy();
}
