/*
 * Keeps one process-wide XMPP-over-TCP connection and runs its life cycle. init builds a
 * configuration that requires TLS from a NodeInfo, creates the connection, registers the shared
 * listener and the reconnection hook, then connects. The listener records progress in
 * mConnectState and, when the link closes, clears chat data and calls reConnect, which connects
 * again and sends presence. setLongConnectAlive and weakDestory switch the static reconnection
 * flag together with the listener, while destory tears everything down on a background thread.
 */
package com.mellario.barrage.xmpp;

import android.text.TextUtils;
import android.util.Log;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.entity.NodeInfo;
import com.mellario.barrage.network.NetworkMonitor;
import com.mellario.barrage.util.AppUtils;

import java.io.IOException;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class ConnectManager {
    /**
     * Codes for the connection state: 1, 2, 4, 5 and 6 are assigned by the listener and the
     * connect calls, and 3 is only derived in getConnectState for a connection that is connected
     * but not authenticated.
     */
    public static final int STATE_NO_NETWORK     = -1;
    public static final int STATE_CONNECT_INIT   = 0;
    public static final int STATE_CONNECTING     = 1;
    public static final int STATE_CONNECT_SUCC   = 2;
    public static final int STATE_LOGINING       = 3;
    public static final int STATE_LOGIN_SUCC     = 4;
    public static final int STATE_CONNECT_FAILED = 5;
    public static final int STATE_CONNECT_CLOSED = 6;


    private static ConnectManager manager = new ConnectManager();
    /**
     * Null until init runs and set back to null by destory; getConnect throws while it is null.
     */
    XMPPConnection connection = null;
    private ConnectionConfiguration configuration = null;
    /**
     * Last state recorded by a callback or connect call; as an int field it starts at 0, which is
     * STATE_CONNECT_INIT.
     */
    int mConnectState;

    // 连接监听
    ConnectionListener myConnectionListener = new ConnectionListener() {

        @Override
        public void reconnectionSuccessful() {
            mConnectState = STATE_CONNECT_SUCC;
            Log.w("hdt", "asmack reconnectionSuccessful");
        }

        @Override
        public void reconnectionFailed(Exception e) {
            mConnectState = STATE_CONNECT_FAILED;
            Log.w("hdt", "asmack reconnectionFailed e=" + e);
        }

        @Override
        public void reconnectingIn(int sec) {
            Log.w("hdt", "asmack reconnectingIn sec=" + sec);
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            Log.w("hdt", "asmack connectionClosedOnError e=" + e);
            mConnectState = STATE_CONNECT_CLOSED;
            // Chat data is cleared before reconnecting, and reConnect returns at once when there
            // is no network.
            new ChatManager().clearData();
            reConnect(true);
        }

        @Override
        public void connectionClosed() {
            Log.e("hdt", "asmack xmpp连接断开");
            mConnectState = STATE_CONNECT_CLOSED;
            new ChatManager().clearData();
            reConnect(true);
        }

        @Override
        public void connected(XMPPConnection con) {
            mConnectState = STATE_CONNECT_SUCC;
            Log.w("hdt", "asmack connected con=" + con);
        }

        @Override
        public void authenticated(XMPPConnection con) {
            mConnectState = STATE_LOGIN_SUCC;
            Log.w("hdt", "asmack authenticated con=" + con);
        }
    };


    private ConnectManager(){
    }

    public static ConnectManager getInstance(){
        if(manager==null){
            manager = new ConnectManager();
        }
        return manager;
    }

    public XMPPConnection getConnect(){
        if(connection==null){
            throw new RuntimeException("请先初始化XMPPConnection连接");
        }else{
            return connection;
        }
    }

    /**
     * 重连
     * @param innerReconnect 为true时，未登录的情况下再次检查帐户初始化
     */
    public void reConnect(boolean innerReconnect) {
        // A network type of -1 means no network, and nothing retries until reConnect is called
        // again.
        if (NetworkMonitor.getInstance().getNetworkType() == -1) { // 无网络
            return;
        }

        if (connection == null) {
            // init already connects, so when it succeeds the isConnected check below skips a
            // second connect.
            init(AppConfig.chatClient);
        }
        try {
            if (!connection.isConnected()) {
                connection.connect();
                // The state is set only after connect returns without throwing; on an exception it
                // keeps its previous value.
                mConnectState = STATE_CONNECTING;
            }
            if (connection.isConnected()) {
                // The account check runs only when the session is not authenticated, the
                // "set_account_regist" setting is non-empty, a hall room id is set and
                // innerReconnect is true.
                if (!isLogined() && AppUtils.getDanmuSettings().getString("set_account_regist", "").length() > 0 && !TextUtils.isEmpty(AppConfig.hallRoomId))
                {
                    // 未登录时重连需要再次检查帐户
                    if (innerReconnect) {
                        AccountBusiness business = new AccountBusiness();
                        business.checkInitAccount("浮窗");
                    }
                }
                // 发送在线状态
                Presence presence = new Presence(Presence.Type.available);
                // Presence is sent whenever the socket is connected, even if login has not
                // happened yet.
                connection.sendPacket(presence);
            }
        } catch (SmackException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接
     */
    public void connect(){
        try {
            if(connection!=null){
                connection.connect();
                mConnectState = STATE_CONNECTING;
            }
        } catch (SmackException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置长连接
     */
    public void setLongConnectAlive(){
        Log.e("hdt", "设置长连接保护");
        if(connection!=null){
            connection.addConnectionListener(myConnectionListener);
            // The reconnection flag is static, so it applies to every ReconnectionManager instance
            // at once.
            ReconnectionManager.setReconnectionAllowed(true);
        }

    }
    /**
     * 弱销毁
     */
    public void weakDestory(){
        Log.e("hdt", "弱销毁");
        new ChatManager().clearData(); // 清理相关数据
        if(connection!=null){
            connection.removeConnectionListener(myConnectionListener);
        }

        // The flag is cleared even when there is no connection, so any running reconnection loop
        // ends at its next isReconnectionAllowed check.
        ReconnectionManager.setReconnectionAllowed(false);
    }

    /**
     * 在新线程中销毁连接
     */
    public void destory(){
        // The work runs on a new thread, so connection can still be non-null right after destory
        // returns.
        new Thread(){
            public void run() {
                if(connection!=null){
                    Log.e("hdt", "销毁链接");
                    new ChatManager().clearData(); // 清理相关数据
                    // The listener is removed before disconnecting, because otherwise
                    // connectionClosed would call reConnect and open the link again.
                    connection.removeConnectionListener(myConnectionListener);
                    disconnect();
                    connection = null;
                }
            }
        }.start();
    }

    /**
     * 断开
     */
    public void disconnect(){
        if(connection!=null){
            try {
                connection.disconnect();
            } catch (NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    public int getConnectState() {
        // The live connection overrides the stored value. For example, a stored 6 with an
        // authenticated connection returns 4, and a connected but unauthenticated connection
        // returns 3.
        int ret = mConnectState;
        if (connection != null) {
            if (connection.isAuthenticated())
                ret = STATE_LOGIN_SUCC;
            else if (connection.isConnected())
                ret = STATE_LOGINING;
        }
        Log.i("hdt", "asmack getConnectState = " + ret);
        return ret;
    }

    public boolean isConnect() {
        if (connection != null)
            return connection.isConnected();
        return false;
    }

    public boolean isLogined() {
        if (connection != null && connection.isConnected())
            return connection.isAuthenticated();
        return false;
    }

    /**
     * 根据参数初始化配置
     * @param entiy 服务器地址(host)、端口(port)或服务名(serviceName)
     */
    public void init(NodeInfo entiy) {
        // An empty service name selects host and port; otherwise only the service name is used and
        // host and port are ignored.
        if(TextUtils.isEmpty(entiy.getServiceName())){
            configuration = new ConnectionConfiguration(entiy.getHost(), entiy.getPort());
        }else{
            configuration = new ConnectionConfiguration(entiy.getServiceName());
        }

        configuration.setSecurityMode(SecurityMode.required);//要求TLS加密
        configuration.setReconnectionAllowed(true);//允许断开重连
        configuration.setSendPresence(true);//设置Presence状态
        connection = new XMPPTCPConnection(configuration);
        // Replies that take longer than 8000 ms count as timed out.
        connection.setPacketReplyTimeout(8000);

        //添加连接监听
        connection.addConnectionListener(myConnectionListener);

        //添加客户端自动重连服务
        ReconnectionManager.initReconnectionManager(myConnectionListener);

        try {
            // If this throws, the state stays unchanged, but the connection remains assigned, so a
            // later reConnect or connect retries the same object.
            connection.connect();
            mConnectState = STATE_CONNECTING;
            Log.i("hdt", "连接成功");
        } catch (SmackException e) {
            Log.e("hdt", "socket连接失败：" + e.getMessage() + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }
}
