/*
 * Reads operator and country details for one SIM slot. forSlot picks the TelephonyManager for the
 * slot. On API 24 and up with READ_PHONE_STATE, it binds one to the slot's active subscription;
 * otherwise slot 0 falls back to the default manager and any other slot gets none. Each getter
 * turns a missing manager or a null value into an empty string.
 */
package com.ew.sdk.data.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.ew.sdk.utils.SystemUtils;

/** The SIM and network facts of one SIM slot (0 or 1); "" where there is none or no permission. */
public final class SimUtils {

    private static TelephonyManager forSlot(Context context, int slot) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return null;
        }
        // createForSubscriptionId exists only from API 24, and reading the active subscriptions
        // needs the phone state permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && SystemUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            // A slot with no active SIM gives null here and falls through to the default below.
            SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
            if (info != null) {
                return telephony.createForSubscriptionId(info.getSubscriptionId());
            }
        }
        // Without a per-slot manager, only slot 0 gets an answer, from the default manager; slot 1
        // then yields empty strings from every getter.
        return slot == 0 ? telephony : null;
    }

    private static String orEmpty(String value) {
        // Spares each getter its own null check.
        return value == null ? "" : value;
    }

    public static String getNetworkOperatorName(Context context, int slot) {
        TelephonyManager telephony = forSlot(context, slot);
        return telephony == null ? "" : orEmpty(telephony.getNetworkOperatorName());
    }

    public static String getSimOperatorName(Context context, int slot) {
        TelephonyManager telephony = forSlot(context, slot);
        return telephony == null ? "" : orEmpty(telephony.getSimOperatorName());
    }

    public static String getNetworkCountryIso(Context context, int slot) {
        TelephonyManager telephony = forSlot(context, slot);
        return telephony == null ? "" : orEmpty(telephony.getNetworkCountryIso());
    }

    public static String getSimCountryIso(Context context, int slot) {
        TelephonyManager telephony = forSlot(context, slot);
        return telephony == null ? "" : orEmpty(telephony.getSimCountryIso());
    }

    /**
     * The network operator is the numeric MCC+MNC of the network the phone is registered on;
     * getSimOperator gives that of the SIM card.
     */
    public static String getNetworkOperator(Context context, int slot) {
        TelephonyManager telephony = forSlot(context, slot);
        return telephony == null ? "" : orEmpty(telephony.getNetworkOperator());
    }

    public static String getSimOperator(Context context, int slot) {
        TelephonyManager telephony = forSlot(context, slot);
        return telephony == null ? "" : orEmpty(telephony.getSimOperator());
    }
}
