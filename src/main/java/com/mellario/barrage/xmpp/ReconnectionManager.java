package com.mellario.barrage.xmpp;

import java.util.Random;
import java.util.logging.Logger;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * A manager that keeps track of a connection and tries to reconnect to the
 * server any time the connection drops.
 * <p>
 * <p/>
 * The manager will attempt to reconnect to the server after random seconds (5-15 seconds). If
 * the connection keeps dropping then the manager will progressively increase the delay between
 * the reconnection attempts. Once a reconnection has been
 * successful then the manager will reset the process of attempting to reconnect with small
 * delays.
 */
public class ReconnectionManager extends AbstractConnectionListener {
    /**
     * Returns true if the user requested a disconnection. Manual disconnections do
     * not try to reconnect. A dropped connection is one where the socket suddenly
     * closed or the socket timeouts for not receiving a keep alive packet.
     */
    boolean done;
    static boolean isReconnectionAllowed = true;
    static final Logger LOGGER = Logger.getLogger(ReconnectionManager.class.getName());
    XMPPConnection connection;
    int randomBase;
    static ConnectionListener connectionListener;
    private Thread reconnectionThread;


    ReconnectionManager(XMPPConnection connection) {
        this.done = false;
        this.connection = connection;
        randomBase = new Random().nextInt(11) + 5;
    }

    public static void initReconnectionManager(final ConnectionListener listener) {
        // The creation listener is static, so it is added on the first call only.
        if (connectionListener == null) {
            XMPPConnection.addConnectionCreationListener(new ConnectionCreationListener() {
                public void connectionCreated(final XMPPConnection connection) {
                    connection.addConnectionListener(new ReconnectionManager(connection));
                }
            });
        }
        connectionListener = listener;
    }

    final boolean isReconnectionAllowed() {
        return !done && !connection.isConnected() && isReconnectionAllowed;
    }

    public static void setReconnectionAllowed(boolean allow) {
        isReconnectionAllowed = allow;
    }

    /**
     * Marks the connection as closed on purpose, so no reconnection is attempted.
     */
    @Override
    public void connectionClosed() {
        done = true;
    }

    /**
     * Starts a reconnection mechanism if it was configured.
     */
    @Override
    public void connectionClosedOnError(Exception e) {
        done = false;

        // 服务器返回 conflict 时不再重连
        if (e instanceof XMPPException.StreamErrorException) {
            XMPPException.StreamErrorException xe = (XMPPException.StreamErrorException) e;
            String code = xe.getStreamError().getCode();
            if ("conflict".equals(code)) {
                return; // 不再重连了。
            }
        }

        if (isReconnectionAllowed()) {
            reconnect();
        }
    }

    protected void notifyAttemptToReconnectIn(int seconds) {
        if (isReconnectionAllowed() && connectionListener != null)
            connectionListener.reconnectingIn(seconds);
    }

    protected void notifyReconnectionFailed(Exception exception) {
        if (isReconnectionAllowed() && connectionListener != null)
            connectionListener.reconnectionFailed(exception);
    }

    protected synchronized void reconnect() {
        if (!isReconnectionAllowed() || (
                reconnectionThread != null && reconnectionThread.isAlive())) {
            return; // 如果重连线程正在运行，或不应该重连，则不干
        }

        // Since there is no thread running, creates a new one to attempt the reconnection.
        reconnectionThread = new Thread() {
            // 次数
            private int attempts = 0;

            /**
             * Returns the number of seconds until the next reconnection attempt.
             * @return the number of seconds until the next reconnection attempt.
             */
            private int timeDelay() {
                attempts++;

                if (attempts > 13) {
                    return randomBase * 6 * 5; // between 2.5 and 7.5 minutes
                }

                if (attempts > 7) {
                    return randomBase * 6; // between 30 and 90 seconds
                }

                return randomBase; // between 5 and 15 seconds
            }

            public void run() {
                while (isReconnectionAllowed()) {
                    int remainingSeconds = timeDelay();
                    while (isReconnectionAllowed() && remainingSeconds > 0) {
                        try {
                            Thread.sleep(1000);
                            remainingSeconds--;
                            notifyAttemptToReconnectIn(remainingSeconds);
                        } catch (InterruptedException e) {
                            LOGGER.warning("Sleeping thread interrupted");
                            // Notify the reconnection has failed
                            notifyReconnectionFailed(e);
                        }
                    }

                    try {
                        if (isReconnectionAllowed()) {
                            connection.connect();
                        }
                    } catch (Exception e) {
                        notifyReconnectionFailed(e);
                    }
                }
            }
        };
        reconnectionThread.setName("Smack Reconnection Manager");
        reconnectionThread.setDaemon(true);
        reconnectionThread.start();
    }
}
