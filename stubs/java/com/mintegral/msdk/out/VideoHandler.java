package com.mintegral.msdk.out;

import com.mintegral.msdk.MIntegralSDK;

/**
 * Part of the Mintegral stand-in: a unit's video loads (on the main thread) once the SDK started,
 * for unit ids of digits, and shows on the shared ad page.
 */
public abstract class VideoHandler {

    protected final String unitId;
    private boolean ready;

    protected VideoHandler(String unitId) {
        this.unitId = unitId;
    }

    protected abstract void loaded();

    protected abstract void failed();

    public void load() {
        boolean fills = MIntegralSDK.started && unitId != null && unitId.matches("\\d+");
        standin.AdPage.load(fills, () -> {
            ready = true;
            loaded();
        }, this::failed);
    }

    public boolean isReady() {
        return ready;
    }

    protected boolean open(standin.AdPage.Events events) {
        if (!ready) {
            return false;
        }
        ready = false;
        standin.AdPage.open(MIntegralSDK.context, standin.AdPage.class, events);
        return true;
    }
}
