/*
 * Sends TLV request entities by HTTP POST through one pooled connection manager shared by every
 * instance, and returns the whole response body as bytes. fetch calls postWithRetry, which builds
 * a client with newClient for each attempt. readAll then copies the body into an array sized by
 * its Content-Length. The static params and connManager are built together by createParams, and
 * newClient retunes the shared params to the current network before each client. createParams and
 * newClient both synchronize on lock.
 */
package com.mellario.barrage.network;

import android.os.SystemClock;
import android.util.Log;

import com.mellario.barrage.exception.BarrageException;
import com.mellario.protocol.codec.tlv.TlvHttpEntity;

import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * 请求网络，支持失败时的重试。
 */
public class HttpRequester implements DataFetcher {
    private static final String TAG = HttpRequester.class.getSimpleName();
    private static ClientConnectionManager connManager;
    /**
     * lock must be declared before params: the static initializer of params runs createParams,
     * which synchronizes on lock, so lock has to be set first.
     */
    private static final byte[] lock = new byte[0];
    /**
     * Initializing params also assigns connManager, as a side effect of createParams.
     */
    private static HttpParams params = createParams();
    /**
     * Network state source read by newClient and fetch; each instance takes it once from
     * NetworkMonitor.getInstance().
     */
    private NetworkMonitor netState = null;

    public HttpRequester() {
        netState = NetworkMonitor.getInstance();
    }

    /**
     * 判断response是否正常返回
     *
     * @param response
     * @return
     */
    private boolean isSuccessful(HttpResponse response) {
        // The status code is logged whenever a status line exists, failures included.
        if (response != null && response.getStatusLine() != null) {
            Log.i(TAG, "网络层请求返回码:" + response.getStatusLine().getStatusCode());
        }
        // Only 200 and 206 count as success, and only with a known, positive length that fits an
        // int. An unknown length (-1) fails here, which keeps the (int) cast and the array size in
        // readAll valid.
        return response != null
                && response.getEntity() != null
                && (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK || response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT)
                && response.getEntity().getContentLength() > 0
                && response.getEntity().getContentLength() <= Integer.MAX_VALUE;
    }


    /**
     * 将返回的HttpEntity按其内容长度读入byte[]
     */
    private static byte[] readAll(HttpEntity ent) throws IOException {
        int readsize = 0;
        InputStream in = null;
        in = ent.getContent();

        // The buffer holds exactly Content-Length bytes; isSuccessful has already checked that
        // this length is positive and at most Integer.MAX_VALUE.
        byte[] bb = new byte[(int) ent.getContentLength()];

        try {
            int readLen = 0;
            try {
                // Reading stops when the buffer is full or the stream ends. Read errors, such as a
                // body cut short, are logged and thrown: a partial body is never returned.
                while (readsize != -1 && readLen < bb.length) {
                    // Each read asks only for the space left, so a read never writes past the end
                    // of bb.
                    int len = bb.length - readLen;
                    readsize = in.read(bb, readLen, len);
                    readLen += readsize;
                }
            } catch (Exception ex) {
                Log.e(TAG, "toByteArray时出现错误!", ex);
                throw ex;
            }
        } finally {
            try {
                in.close();
            } catch (Exception ex) {
            }
        }
        return bb;
    }


    /**
     * 创建http参数
     * @return
     */
    private static HttpParams createParams() {
        synchronized (lock) {
            HttpParams hchp = new BasicHttpParams();
            hchp.setParameter(HTTP.CONTENT_TYPE, "text/html; charset=UTF-8");
            hchp.setParameter("Accept", "*/*");
            hchp.setParameter(HTTP.USER_AGENT, "Android");
            hchp.setParameter("Accept-Language", "zh-CN");
            hchp.setParameter(HTTP.CONN_DIRECTIVE, HTTP.CONN_KEEP_ALIVE);
            hchp.setParameter("Sky-Content-Version", Integer.toString(1));
            // This second CONTENT_TYPE setting replaces the text/html one above, so the value left
            // in params is application/octet-stream.
            hchp.setParameter(HTTP.CONTENT_TYPE, "application/octet-stream");
            hchp.setParameter("Pragma", "no-cache");
            // SO_TIMEOUT bounds each wait for response data at 15 s. The ConnManagerParams timeout
            // on the next line bounds the wait for a free pooled connection, also 15 s.
            hchp.setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);// 为获取数据设置的超时时间
            ConnManagerParams.setTimeout(hchp, 15000);
            // The pool allows 100 connections in total, 30 per route by default, and 50 to the one
            // host route set below.
            ConnManagerParams.setMaxTotalConnections(hchp, 100);

            // 设置对服务器的出访总数是50个
            ConnPerRouteBean b = new ConnPerRouteBean(30);
            HttpHost host = new HttpHost("server.example", 80);
            b.setMaxForRoute(new HttpRoute(host), 50);
            ConnManagerParams.setMaxConnectionsPerRoute(hchp, b);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // The manager is built from these same params and kept in the static field; newClient
            // takes a null field to mean that setup has not run.
            connManager = new ThreadSafeClientConnManager(hchp, schemeRegistry);

            return hchp;
        }
    }

    /**
     * 发送post请求,如果遇到网络错误,重试
     *
     * @param url        请求的url
     * @param requestMod 请求的模板，由于在http层面重试的时候发现java异常接了，需要手工重试的情况很少发生，所以只重试一次
     * @return
     */
    @SneakyThrows
    public HttpResponse postWithRetry(String url, TlvHttpEntity requestMod) {
        HttpResponse response = null;
        HttpPost httpPost = null;
        // At most two attempts are made. Only a 400 or 500 on the first attempt leads to a second,
        // after a 1.5 s pause. Success returns at once, and any other status or exception ends the
        // loop.
        for (int i = 0; i < 2; i++) {
            try {
                DefaultHttpClient httpClient = newClient();
                httpPost = new HttpPost(url);
                httpPost.setEntity(requestMod);
                response = httpClient.execute(httpPost);// 发送数据到服务器
                if (isSuccessful(response)) {
                    return response;
                } else {
                    //为了避免单个http请求挂起的时候不影响下次请求，在这里先将request的进行成员释放
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST
                            || response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                        // On a second 400 or 500 the request is aborted and the loop ends, so the
                        // exception below is thrown.
                        if (i == 1) {
                            if (httpPost != null) {
                                if (!httpPost.isAborted()) {
                                    httpPost.abort();
                                }
                            }
                            break;
                        }
                        Log.w(TAG, "[" + url + "]网络层返回码:["
                                + response.getStatusLine().getStatusCode() + "],程序手动重试" + (i + 1) + "次..");
                        //为了避免单个http请求挂起的时候不影响下次请求，在这里先将request的进行成员释放
                        if (httpPost != null) {
                            if (!httpPost.isAborted()) {
                                httpPost.abort();
                            }
                        }
                        // Aborting before the pause releases the connection, so the retry takes a
                        // fresh one from the pool.
                        try {
                            SystemClock.sleep(1500);
                        } catch (Exception ex) {
                        }
                        continue;
                    } else {
                        // Any other answer also frees its pooled connection.
                        if (!httpPost.isAborted()) {
                            httpPost.abort();
                        }
                        break;
                    }
                }

            } catch (Exception e) {
                //为了避免单个http请求挂起的时候不影响下次请求，在这里先将request的进行成员释放
                if (httpPost != null) {
                    if (!httpPost.isAborted()) {
                        httpPost.abort();
                    }
                }
                // An exception during the attempt, such as a timeout, is not retried here; the
                // request is aborted and control falls through to the throw.
                break;
            }
        }
        // Every path that leaves the loop without a successful response reaches this throw;
        // @SneakyThrows lets the exception escape without a throws clause.
        throw new BarrageException("未获取到数据,请稍候再试!");
    }


    /**
     * 创建一个http的请求
     *
     * @return
     */
    public DefaultHttpClient newClient() {
        synchronized (lock) {
            // A null manager means setup has not run, so createParams runs again and rebuilds
            // connManager along with params.
            if (HttpRequester.connManager == null) {
                HttpRequester.params = HttpRequester.createParams();
            } else {
                //因为不同的用户的网络状态不一致，每次都会启动多个请求，有些处在闲置状态，此时会有大量的无用链接的存在
                //所以在请求的时候，关闭掉链接池中的已经过期了的连接
                try {
                    HttpRequester.connManager.closeExpiredConnections();
                } catch (Exception ex) {

                }
            }
            // Wi-Fi and 3G get a 64 KB socket buffer and an 8 s connect timeout. Other networks
            // get 16 KB, halved on a slow network (16*1024/2 = 8192), and a 16 s connect timeout.
            // These writes change the shared static params object.
            if (netState.isWifi() || netState.is3G()) {
                HttpRequester.params.setParameter("http.socket.buffer-size", 64 * 1024);
                HttpRequester.params.setParameter("http.connection.timeout", 8000);
            } else {
                //根据网络状态设置http超时时间
                HttpRequester.params.setParameter("http.socket.buffer-size", (16 * 1024 / (netState.isSlowNetwork() ? 2 : 1)));
                HttpRequester.params.setParameter("http.connection.timeout", 16 * 1000);
            }
            // Each client is new but uses the static connection manager, so connections are pooled
            // across clients and threads.
            DefaultHttpClient client = new DefaultHttpClient(HttpRequester.connManager, HttpRequester.params);
            // RetryHandler(2) is the client's own retry policy for failed executions, separate
            // from the manual loop in postWithRetry.
            client.setHttpRequestRetryHandler(new RetryHandler(2));
            return client;
        }
    }


    @Override
    @SneakyThrows
    public byte[] fetch(String url, TlvHttpEntity reqData, boolean... isRepeat) {
        byte[] result = null;
        // postWithRetry either returns a successful response or throws, so a response reaching the
        // next line has a positive, int-sized body length.
        HttpResponse response = postWithRetry(url, reqData);
        if (response != null) {
            result = readAll(response.getEntity());
            // The check runs only on a cmwap network, and it decodes the whole body as UTF-8 to
            // search for the marker.
            if (netState.isCmwap()) {
                try {
                    if (result != null && result.length > 0) {
                        String str = new String(result, "utf-8");
                        // Under cmwap a body containing <!DOCTYPE is taken for an HTML page rather
                        // than data. A call without isRepeat (or with true) repeats; the nested call
                        // passes false, so the request repeats at most once.
                        if (str.indexOf("<!DOCTYPE") > -1) {
                            if (isRepeat.length == 0 || isRepeat[0]) {
                                Log.w(TAG, "cmwap网络下返回的数据有异常,重新再试一次..");
                                result = fetch(url, reqData, false);
                            } else {
                                throw new BarrageException("未获取到数据,请稍候再试!");
                            }
                        }
                    }
                } catch (IOException ex) {
                }
            }
        }else{
            throw new BarrageException("未获取到数据,请稍候再试!");
        }
        // result is the body of the first request, or the body of the repeated one when the cmwap
        // check fired.
        return result;
    }

}
