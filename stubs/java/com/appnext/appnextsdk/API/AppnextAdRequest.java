package com.appnext.appnextsdk.API;

/** Stand-in for Appnext's native ads request: how many ads. */
public class AppnextAdRequest {

    int count = 1;

    public AppnextAdRequest setCount(int count) {
        this.count = count;
        return this;
    }
}
