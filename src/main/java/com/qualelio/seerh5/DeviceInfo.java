/*
 * Static helpers that collect device identifiers: Android ID, IPv4 and IPv6 addresses, MAC address
 * and IMEI or MEID. Each helper returns an empty string instead of null when the value cannot be
 * read. The network helpers read wlan0 and fall back to eth0 only when wlan0 does not exist.
 * getAndroidID and getIMEI use GameAgent's activity, so they need it to be set.
 */
package com.qualelio.seerh5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.qualelio.util.LogUtil;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Objects;

public class DeviceInfo {

    public static String getAndroidID() {
        String androidId = Settings.Secure.getString(GameAgent.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        return androidId;
    }

    // 获取IPv4地址
    public static String getIPAddress() {
        try {
            NetworkInterface intf = NetworkInterface.getByName("wlan0");
            // The fallback applies only when wlan0 is absent. A wlan0 with no usable address still
            // returns "" without trying eth0.
            if (intf == null) {
                intf = NetworkInterface.getByName("eth0"); // 对于Ethernet连接
            }

            if (intf != null) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    // Returns the first non-loopback IPv4 address in the interface's enumeration
                    // order.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress(); // 返回IPv4地址
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.d("获取IP地址失败: " + e.getMessage());
        }
        return "";
    }

    // 获取IPv6地址
    public static String getIPv6Address() {
        try {
            NetworkInterface intf = NetworkInterface.getByName("wlan0");
            if (intf == null) {
                intf = NetworkInterface.getByName("eth0"); // 对于Ethernet连接
            }

            if (intf != null) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    // Takes the first non-loopback IPv6 address found, which may be a link-local
                    // one.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet6Address) {
                        // 获取IPv6地址并去除可能的Scope ID
                        String ipv6Address = addr.getHostAddress();
                        // Drops the scope suffix, so "fe80::1%wlan0" becomes "fe80::1".
                        return ipv6Address.split("%")[0]; // 返回IPv6地址，去除Scope ID部分
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.d("获取IPv6地址失败: " + e.getMessage());
        }
        return "";
    }

    // 获取MAC地址
    public static String getMacAddress() {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("eth0"); // 对于Ethernet连接
            }

            if (networkInterface != null) {
                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes != null && macBytes.length > 0) {
                    StringBuilder macAddress = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits followed by a colon.
                        // Formatter treats a negative byte as unsigned, so 0xAB gives "AB". For
                        // example, bytes {0x02, 0xAB} build "02:AB:", and the trailing colon is
                        // then removed.
                        macAddress.append(String.format("%02X:", b));
                    }
                    if (macAddress.length() > 0) {
                        macAddress.deleteCharAt(macAddress.length() - 1); // 去除最后的冒号
                    }
                    return macAddress.toString();
                }
            }
        } catch (Exception e) {
            LogUtil.d("获取MAC地址失败: " + e.getMessage());
        }
        return "";
    }

    /**
     * On API 26 and above this tries getImei and, if that is empty, getMeid. Below API 26 it
     * returns "". Any Exception or Error raised while reading is logged, and "" is returned.
     */
    public static String getIMEI(){
        String imei = "";
        try {
            @SuppressLint("HardwareIds") TelephonyManager telephonyManager = (TelephonyManager) GameAgent.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = telephonyManager.getImei();
            }
            if (TextUtils.isEmpty(imei) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = telephonyManager.getMeid();
            }
            return imei;
        } catch(Exception e) {
            Log.d("QUALELIO-SDK", Objects.requireNonNull(e.getMessage()));
        } catch (Error e) {
            Log.d("QUALELIO-SDK", Objects.requireNonNull(e.getMessage()));
        }
        return "";
    }
}
