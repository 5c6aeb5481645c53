package com.mellario.barrage.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 监听网络连接状态
 * <p>
 * AppConfig.initialize registers it. Until the first CONNECTIVITY_ACTION broadcast arrives, every
 * query reads the current state itself; after that the broadcasts keep it current. Before
 * register it reports no network.
 * </p>
 */
public class NetworkMonitor extends BroadcastReceiver {
    private static final int NET_WIFI = 1;
    private static final int NET_OTHER = 2;

    private static NetworkMonitor instance;

    private ConnectivityManager connectivityManager;
    private volatile NetworkInfo activeInfo;
    private volatile boolean broadcastSeen;

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    /**
     * Reads the state now and follows CONNECTIVITY_ACTION from then on. A second call only reads
     * the state again.
     */
    public synchronized void register(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            context.getApplicationContext().registerReceiver(this,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        refresh();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        broadcastSeen = true;
        refresh();
    }

    private void refresh() {
        activeInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }

    private NetworkInfo info() {
        if (!broadcastSeen) {
            refresh();
        }
        return activeInfo;
    }

    /**
     * @return -1 without a connected network, else its ConnectivityManager.TYPE_* value
     */
    public int getNetworkType() {
        NetworkInfo info = info();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /**
     * The value requests send under tag 10012: 1 on a Wi-Fi connection, 2 otherwise.
     */
    public int getNetType() {
        return isWifiConnected() ? NET_WIFI : NET_OTHER;
    }

    /**
     * The active network is Wi-Fi, connected or still connecting.
     */
    public boolean isWifi() {
        NetworkInfo info = info();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isWifiConnected() {
        return getNetworkType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * A mobile network of 3G speed or better.
     */
    public boolean is3G() {
        NetworkInfo info = info();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && info.getSubtype() != TelephonyManager.NETWORK_TYPE_UNKNOWN && !isSlow(info);
    }

    /**
     * A 2G mobile network (GPRS, EDGE, CDMA, 1xRTT, iDEN).
     */
    public boolean isSlowNetwork() {
        NetworkInfo info = info();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && isSlow(info);
    }

    /**
     * A mobile network over the cmwap access point, whose gateway may answer with its own pages.
     */
    public boolean isCmwap() {
        NetworkInfo info = info();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && "cmwap".equalsIgnoreCase(info.getExtraInfo());
    }

    private static boolean isSlow(NetworkInfo info) {
        switch (info.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return true;
        default:
            return false;
        }
    }
}
