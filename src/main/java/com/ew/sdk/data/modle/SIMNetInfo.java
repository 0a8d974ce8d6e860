/*
 * Collects SIM and network details for the device: operator name, country ISO code and operator
 * code from the telephony service, plus the network type and IPv4 addresses. The constructor reads
 * the three SIM values once from the given context, then calls update, which reads the network
 * values through the application context AppStart.mApp and can be called again later to refresh
 * them. Each SIM lookup tries the default TelephonyManager first and then SimUtils for slots 0 and
 * 1, network values before SIM values, ending with an empty string. The country code and all of
 * update need READ_PHONE_STATE; without it those fields keep their defaults.
 */
package com.ew.sdk.data.modle;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ew.sdk.data.utils.SimUtils;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.SystemUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class SIMNetInfo {

    public boolean updated = false;

    /**
     * 运营商名称
     */
    public String operator = "";
    /**
     * 国家码 <br>
     */
    public String pcode = "";

    /**
     * 运营商编号
     */
    public String mcode = "";

    /**
     * 小区ip
     * */
    public String cell_ip="";

    /**
     * Address reported as the device IP, chosen in update from overrideIp, then Constant.ip, then
     * the first interface address.
     */
    public String dev_ip="";

    public String wifi_ip="";

    /**
     * Null by default; once set to a non-empty value it wins over every other source for dev_ip on
     * the next update.
     */
    public String overrideIp;

    /**
     * 网络类型
     * */
    public String net_type="";


    public SIMNetInfo(Context context) {
        super();
        // A null context leaves every field at its empty default and skips update as well.
        if (context == null){
            return;
        }
        operator = getOperator(context);
        pcode = getCountryIso(context);
        mcode = getOperatorCode(context);
        update();
    }

    private String getOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // The SIM's own operator name wins; the SimUtils fallbacks run only when it is empty,
            // for example when no SIM is ready.
            if (!TextUtils.isEmpty(telephonyManager.getSimOperatorName())) {
                return telephonyManager.getSimOperatorName();
            }
            //sim卡不可用
            try {
                // Fallback order: network operator name of slot 0, then slot 1, then SIM operator
                // name of slot 0, then slot 1; the first non-empty one is returned.
                String operator = SimUtils.getNetworkOperatorName(context, 0);
                if (!TextUtils.isEmpty(operator)) {
                    return operator;
                }
                operator = SimUtils.getNetworkOperatorName(context, 1);
                if (!TextUtils.isEmpty(operator)) {
                    return operator;
                }
                operator = SimUtils.getSimOperatorName(context, 0);
                if (!TextUtils.isEmpty(operator)) {
                    return operator;
                }
                operator = SimUtils.getSimOperatorName(context, 1);
                if (!TextUtils.isEmpty(operator)) {
                    return operator;
                }
                return "";
            } catch (Exception e) {
                DLog.e("Statistics get_operator fail");
            }
        } else {
            DLog.e("Statistics RequestParams getNetInfo TelephonyManager is Null");
        }
        return "";
    }

    private String getCountryIso(Context context) {
        // Without READ_PHONE_STATE the country code stays empty and no telephony call is made.
        if (!SystemUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (!TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
                return telephonyManager.getSimCountryIso();
            }
            //sim卡不可用
            try {
                String iso = SimUtils.getNetworkCountryIso(context, 0);
                if (!TextUtils.isEmpty(iso)) {
                    return iso;
                }
                iso = SimUtils.getNetworkCountryIso(context, 1);
                if (!TextUtils.isEmpty(iso)) {
                    return iso;
                }
                iso = SimUtils.getSimCountryIso(context, 0);
                if (!TextUtils.isEmpty(iso)) {
                    return iso;
                }
                iso = SimUtils.getSimCountryIso(context, 1);
                if (!TextUtils.isEmpty(iso)) {
                    return iso;
                }
                return "";
            } catch (Exception e) {
                DLog.e("Statistics get_pcode fail");
            }
        } else {
            DLog.e("Statistics RequestParams getNetInfo TelephonyManager is Null");
        }
        return "";
    }


    private String getOperatorCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (!TextUtils.isEmpty(telephonyManager.getSimOperator())) {
                // getSimOperator gives the numeric MCC plus MNC of the SIM's provider; the same
                // slot fallbacks apply as for the operator name.
                return telephonyManager.getSimOperator();
            }
            //sim卡不可用
            try {
                String operator = SimUtils.getNetworkOperator(context, 0);
                if (!TextUtils.isEmpty(operator)) {
                    return operator;
                }
                operator = SimUtils.getNetworkOperator(context, 1);
                if (!TextUtils.isEmpty(operator)) {
                    return operator;
                }
                operator = SimUtils.getSimOperator(context, 0);
                if (!TextUtils.isEmpty(operator)) {
                    return operator;
                }
                operator = SimUtils.getSimOperator(context, 1);
                if (!TextUtils.isEmpty(operator)) {
                    return operator;
                }
                return "";
            } catch (Exception e) {
                DLog.e("Statistics get_mcode fail");
            }
        } else {
            DLog.e("Statistics RequestParams getNetInfo TelephonyManager is Null");
        }
        return "";
    }

    private String getWifiIp(){
        String ip = "";
        try {
            WifiManager wifi = (WifiManager) AppStart.mApp.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // The address comes as an int with the first octet in the lowest byte; 0 means no
            // address and leaves the empty string.
            int _ip = info.getIpAddress();
            if (_ip != 0) {
                ip = (_ip & 0xFF) + "." +
                        ((_ip >> 8) & 0xFF) + "." +
                        ((_ip >> 16) & 0xFF) + "." +
                        (_ip >> 24 & 0xFF);
            }
        } catch (Exception e) {
            DLog.e("Statistics RequestParams getWifiIp error");
        }
        return ip;
    }

    /**
     * 获取小区ip
     * */
    public String getCellIp(){
        //能在wifi和运营商ip之间兼容
        String ip = "";
        try {
            // Returns the first non-loopback IPv4 address of any interface in enumeration order,
            // so the result can be the Wi-Fi address as well as the mobile one.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();//获取网络接口地址
                for (Enumeration<InetAddress> enumIp = networkInterface.getInetAddresses(); enumIp.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIp.nextElement();//获取ip地址
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            ip = inetAddress.getHostAddress();
                            if(!TextUtils.isEmpty(ip)) {
                                return ip;
                            }
                        }
                    }
                }
            }
            // No usable IPv4 address on any interface falls back to the Wi-Fi address, which may
            // itself be empty.
            return getWifiIp();
        } catch (SocketException ex) {
            DLog.e("Statistics RequestParams getCellIp error");
            return "";
        }
    }

    public void update(){
        // Without READ_PHONE_STATE nothing is refreshed and the four network fields keep their
        // previous values.
        if (!SystemUtils.hasPermission(AppStart.mApp, Manifest.permission.READ_PHONE_STATE)) {
            return;
        }
        // The network type from SystemUtils is stored as its string form.
        net_type = String.valueOf(SystemUtils.getNetType(AppStart.mApp));
        wifi_ip = getWifiIp();
        cell_ip = getCellIp();
        // Priority for dev_ip: a non-empty overrideIp, else a non-empty Constant.ip, else a second
        // getCellIp call.
        dev_ip = TextUtils.isEmpty(overrideIp)?(TextUtils.isEmpty(Constant.ip)?getCellIp():Constant.ip):overrideIp;
    }

}
