/*
 * Builds Apache HttpClient instances for network calls. getHttpClient lazily creates one shared
 * client with double-checked locking on a volatile field. newDownHttpClient builds a fresh client
 * on every call, with a shorter pool wait and connect timeout. Both set HTTP/1.1, UTF-8 and the
 * user agent from getUserAgent, register http on port 80 and https on 443, and pool connections
 * through ThreadSafeClientConnManager. SSLSocketFactoryImp routes socket creation through its own
 * TLS SSLContext.
 */
package com.seltetra.http;

import android.content.Context;
import android.text.TextUtils;

import com.seltetra.util.LogUtil;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class CustomerHttpClient {
    /**
     * Volatile, so a thread reading it outside the lock sees a fully built client once another
     * thread has assigned it.
     */
    private static volatile HttpClient customerHttpClient;

    /**
     * User agent shared by both factories; it is filled on the first getUserAgent call with a
     * non-null context and reused after that.
     */
    private static String     mUserAgent = null;

    /**
     * Private constructor, because only the static members are used.
     */
    private CustomerHttpClient() {

    }

    /**
     * Built once under the class lock; later calls return the same client and ignore context.
     */
    public static HttpClient getHttpClient(Context context) {
        // The unlocked check skips the lock on every call after creation. The second check inside
        // the lock stops two threads that both saw null from building two clients.
        if (customerHttpClient == null) {
            synchronized (CustomerHttpClient.class) {
                if (customerHttpClient == null) {
                    HttpParams params = new BasicHttpParams();

                    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                    HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
                    HttpProtocolParams.setUseExpectContinue(params, true);
                    HttpProtocolParams.setUserAgent(params, getUserAgent(context));
                    // Timeouts are in milliseconds: 5000 to obtain a pooled connection, 5000 to
                    // connect, and 10000 of socket inactivity while reading.
                    ConnManagerParams.setTimeout(params, 5000);
                    HttpConnectionParams.setConnectionTimeout(params, 5000);
                    HttpConnectionParams.setSoTimeout(params, 10000);

                    SchemeRegistry schReg = new SchemeRegistry();
                    schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    SSLSocketFactory sslSocketFactory = null;
                    try {
                        KeyStore trustStore = KeyStore.getInstance(KeyStore
                                .getDefaultType());
                        // Loading with a null stream and password yields an empty key store of the
                        // default type, which is handed to SSLSocketFactoryEx.
                        trustStore.load(null, null);

                        sslSocketFactory = new SSLSocketFactoryEx(trustStore);
                        sslSocketFactory
                                .setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                    } catch (Exception e) {
                        // If building that factory throws, the error is logged and https uses the
                        // library's default SSLSocketFactory, so the client is still created.
                        LogUtil.e(e);
                        sslSocketFactory = SSLSocketFactory.getSocketFactory();
                    }
                    schReg.register(new Scheme("https",
                            sslSocketFactory, 443));
                    // The thread-safe manager lets the single shared client serve requests from
                    // several threads at once.
                    ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params,
                            schReg);
                    customerHttpClient = new DefaultHttpClient(conMgr, params);
                    // This overrides the earlier setUseExpectContinue(true) on the built client's
                    // params, so this shared client does not send Expect: 100-continue.
                    HttpParams httpParams = customerHttpClient.getParams();
                    if (null != httpParams) {
                        httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
                    }
                }
            }

        }
        return customerHttpClient;
    }

    /**
     * Returns a new client on each call, and nothing here keeps it. Unlike the shared client,
     * Expect: 100-continue stays enabled, the pool wait is 1000 ms and the connect timeout is 4000
     * ms.
     */
    public static HttpClient newDownHttpClient(Context context) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setUserAgent(params, getUserAgent(context));
        ConnManagerParams.setTimeout(params, 1000);
        HttpConnectionParams.setConnectionTimeout(params, 4000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        SchemeRegistry schReg = null;
        try {
            final KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);

            SSLSocketFactory sf = new SSLSocketFactoryImp(ks);

            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", sf, 443));
        } catch (Exception e) {
        }
        // Any exception while building the TLS factory leaves schReg null, which selects the
        // fallback below.
        ClientConnectionManager conMgr = null;
        if (schReg != null) {
            conMgr = new ThreadSafeClientConnManager(params, schReg);
        }
        if (conMgr != null) {
            return new DefaultHttpClient(conMgr, params);
        } else {
            // With no registry, the client is built without a custom connection manager, so the
            // library's default manager and scheme registry apply.
            return new DefaultHttpClient(params);
        }
    }

    /**
     * Reads the "http.agent" system property only when a context is given and nothing is cached;
     * the context is not otherwise used. With a null context before anything is cached, it returns
     * null.
     */
    private static String getUserAgent(Context context) {
        if ((context != null) && (TextUtils.isEmpty(mUserAgent))) {
            mUserAgent = System.getProperty("http.agent");
        }
        return mUserAgent;
    }

    /**
     * Apache SSLSocketFactory subclass whose two createSocket overrides build sockets from its own
     * TLS SSLContext rather than from the truststore passed to the parent constructor.
     */
    public static class SSLSocketFactoryImp extends SSLSocketFactory {

        /**
         * This field initializer runs after super(truststore) and before the constructor body, so
         * the context exists when init is called. getInstance may throw NoSuchAlgorithmException,
         * which the constructor declares.
         */
        final SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryImp(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);
            // Platform default trust managers validate the server certificate chain
            sslContext.init(null, null, null);
        }

        /**
         * Layers TLS over an already connected socket, and closes that underlying socket with the
         * TLS one when autoClose is true.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        /**
         * Returns an unconnected socket for the caller to connect later.
         */
        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
