/*
 * Exposes the offer page's bridge calls as static methods. Each takes the wall's model view and a
 * raw string from the page, converts what is needed and calls the matching method on that view.
 * Results go back to the page as strings through toString.
 */
package com.ew.sdk.adboost.module;

import com.ew.sdk.adboost.modelview.OfferModelView;
import com.ew.sdk.utils.jsbridge.JsModule;

/**
 * The offer wall page's calls (bridge protocol "OfferBridge", module "offer"), each handed to the
 * wall's model view.
 */
public class OfferModule implements JsModule {

    @Override
    public String getModuleName() {
        return "offer";
    }

    public static String getOfferDatas(OfferModelView host, String params) {
        return host.getOfferDatas().toString();
    }

    public static void gotoTaskDetial(OfferModelView host, String position) {
        // Positions arrive as text and are trimmed before parsing, and non-numeric text throws
        // NumberFormatException.
        host.gotoTaskDetial(Integer.parseInt(position.trim()));
    }

    public static String getTaskDetailData(OfferModelView host, String params) {
        return host.getTaskDetailData().toString();
    }

    /**
     * Calls that need no argument ignore params entirely.
     */
    public static void gotoOffer(OfferModelView host, String params) {
        host.gotoOffer();
    }

    public static void gotoMarketByOffer(OfferModelView host, String position) {
        host.gotoMarketByOffer(Integer.parseInt(position.trim()));
    }

    public static void gotoFollow(OfferModelView host, String params) {
        host.gotoFollow();
    }

    public static void finish(OfferModelView host, String params) {
        host.finish();
    }
}
