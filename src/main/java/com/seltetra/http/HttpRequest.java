/*
 * Runs one HTTP request against a list of candidate URLs and reports a single result code to an
 * HttpRequestListener. The constructors build requestUrl from a server host and a path suffix; run
 * checks connectivity, then doRequest tries each URL in order, by POST with a form body or GET
 * with a query string, until one answers below 400. The body of a 200 reply is read, gunzipped
 * when marked so, and handed to the listener's parse; the outcome is stored in resultCode and
 * resultObj and passed to action. DownloadUtils.setWait(true) is held while the network work runs.
 */
package com.seltetra.http;

import android.content.Context;
import android.text.TextUtils;

import com.seltetra.download.DownloadUtils;
import com.seltetra.util.HostUtil;
import com.seltetra.util.IOUtil;
import com.seltetra.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.CharArrayBuffer;

public class HttpRequest implements Runnable {
    /**
     * Sent as a UTF-8 form body for POST, or as the query string for GET.
     */
    private List<BasicNameValuePair> mParams = null;

    private HttpRequestListener mListener;

    private HttpClient httpClient = null;

    /**
     * Only the array constructor changes this, so instances built by the first constructor always
     * POST.
     */
    private boolean isPost = true;

    /**
     * Written before the listener is called, so a caller that ran the request synchronously can
     * read the outcome afterwards through getResultCode and getResultObj.
     */
    private int resultCode;

    private Object resultObj;

    /**
     * Full URLs tried in order; a later entry is used only when an earlier one throws or answers
     * 400 or above.
     */
    private String[] requestUrl;

    private boolean mNeedLog;

    private Context context;

    public HttpRequest(Context context, String url_suffix, List<BasicNameValuePair> params,
            HttpRequestListener listener, boolean needLog,boolean forGetServer) {
        if (context == null || TextUtils.isEmpty(url_suffix)) {
            throw new IllegalArgumentException("HttpRequest args is null");
        }
        String serverHost = "";
        // Without forGetServer nothing is prefixed, so the suffix alone must be a complete URL.
        if (forGetServer) {
            serverHost = HostUtil.getServerHost(context);
        }
        requestUrl = new String[] {
            serverHost+url_suffix
        };
        this.context = context.getApplicationContext();
        this.mParams = params;
        this.mListener = listener;
        httpClient = CustomerHttpClient.getHttpClient(context);
        mNeedLog = needLog;
    }

    public HttpRequest(Context context,String[] url, String url_suffix, List<BasicNameValuePair> params,
            HttpRequestListener listener, boolean needLog,boolean isPost) {
        if (context == null || TextUtils.isEmpty(url_suffix)) {
            throw new IllegalArgumentException("HttpRequest args is null");
        }
        this.isPost = isPost;
        // A null array yields a single URL on the default server host.
        if (url == null) {
            requestUrl = new String[1];
        } else {
            requestUrl = new String[url.length];
        }
        String serverHost = HostUtil.getServerHost(context);

        for (int i = 0; i < requestUrl.length; i++) {
            if (url == null) {
                requestUrl[i] = serverHost + url_suffix;
            } else {
                // 拼接url
                if (TextUtils.isEmpty(url[i])) {
                    // An empty entry falls back to the server host; this also writes into the
                    // caller's array.
                    url[i] = serverHost;
                }
                requestUrl[i] = url[i] + url_suffix;
            }
        }

        this.context = context.getApplicationContext();
        this.mParams = params;
        this.mListener = listener;
        httpClient = CustomerHttpClient.getHttpClient(context);
        mNeedLog = needLog;
    }
    
    public int getResultCode() {
        return resultCode;
    }

    public Object getResultObj() {
        return resultObj;
    }

    public HttpRequest(Context context, String url_suffix, List<BasicNameValuePair> params,
            HttpRequestListener listener) {
        // Delegates with an empty host, which the array constructor replaces with the server host,
        // so this posts to the server host plus the suffix.
        this(context, "", url_suffix, params, listener, true);
    }

    public HttpRequest(Context context, String url_suffix, List<BasicNameValuePair> params,
            HttpRequestListener listener, boolean needLog) {
        this(context, "", url_suffix, params, listener, needLog);
    }

    public HttpRequest(Context context, String host, String url_suffix, List<BasicNameValuePair> params,
            HttpRequestListener listener, boolean needLog) {
        this(context, host, url_suffix, params, listener, needLog, true);
    }

    public HttpRequest(Context context, String host, String url_suffix, List<BasicNameValuePair> params,
            HttpRequestListener listener, boolean needLog, boolean isPost) {
        // Wraps the host in a one-entry array; an empty host again means the server host.
        this(context, new String[] { host }, url_suffix, params, listener, needLog, isPost);
    }

    private void notifyListener(int code, Object obj) {
        if (mListener != null) {
            mListener.action(code, obj);

        }
    }

    @Override
    public void run() {
        // With no connection no request is sent and CODE_NETERR_NONET is reported at once.
        if (!IOUtil.isOnline(context)) {
            // no net connection
            resultCode = HttpRequestListener.CODE_NETERR_NONET;
            notifyListener(resultCode, null);
        } else {
            doRequest(isPost);
        }
    }

    private void doRequest(boolean isPost) {
        // Raised for the whole request; each return below lowers it again, and the success path
        // lowers it before parsing.
        DownloadUtils.setWait(true);
        HttpResponse httpResponse = null;
        int statusCode = 0;
        int i = 0;
        for (; i < requestUrl.length; i++) {
            try {
                if (isPost) {
                    // 请求 post方式
                    HttpPost request = getHttpPostFromUrlStr(requestUrl[i]);
                    request.setEntity(new UrlEncodedFormEntity(mParams, HTTP.UTF_8));
                    httpResponse = httpClient.execute(request);
                    statusCode = httpResponse.getStatusLine().getStatusCode();
                    // A status of 400 or more moves on to the next URL; any lower status ends the
                    // search even if it is not 200.
                    if (statusCode >= HttpStatus.SC_BAD_REQUEST) {
                        continue;
                    } else {
                        break;
                    }
                } else {
                    // 请求 get方式
                    StringBuilder sb = new StringBuilder();
                    // Names and values are appended unchanged and joined by &; e.g. a=1 and b=2
                    // give url?a=1&b=2, and an empty list leaves a trailing ?.
                    sb.append(requestUrl[i]).append("?");
                    for (int k = 0; k < mParams.size(); k++) {
                        String name = mParams.get(k).getName();
                        String value = mParams.get(k).getValue();
                        sb.append(name).append("=").append(value);
                        if (k != mParams.size() - 1) {
                            sb.append("&");
                        }
                    }
                    HttpGet get = getHttpGetFromUrlStr(sb.toString());
                    LogUtil.d("memo_httpget", "requestUrl[i]" + sb.toString());
                    httpResponse = httpClient.execute(get);

                    statusCode = httpResponse.getStatusLine().getStatusCode();
                    if (statusCode >= HttpStatus.SC_BAD_REQUEST) {
                        continue;
                    } else {
                        break;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                // An exception on an earlier URL only moves on to the next one; just a failure on
                // the last URL is reported.
                if (i == requestUrl.length - 1) {
                    // 完全连接错误,通知网络错误
                    if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
                        // 无法连接服务器,请检查网络
                        resultCode = HttpRequestListener.CODE_NETERR_TIMEOUT;
                        notifyListener(resultCode, null);
                    } else if (e instanceof IOException) {// 接收数据发生错误
                        resultCode = HttpRequestListener.CODE_NETERR_IO1;
                        notifyListener(resultCode, null);
                    } else {
                        resultCode = HttpRequestListener.CODE_OTHERERR_CONNECT;
                        notifyListener(resultCode, null);
                    }
                    try {
                        // httpResponse may be null or may belong to an earlier URL, so any failure
                        // while releasing it is ignored.
                        httpResponse.getEntity().consumeContent();
                    } catch (Exception e2) {
                    }
                    DownloadUtils.setWait(false);
                    return;
                } else {
                    continue;
                }
            }
        }

        // Also reached when every URL answered 400 or more, carrying the status of the last one;
        // the status is added to CODE_NETERR_RESPONSECODE_NOTOK, e.g. 404 gives 0x11000 + 0x194 =
        // 0x11194.
        if (statusCode != HttpStatus.SC_OK) {
            resultCode = HttpRequestListener.CODE_NETERR_RESPONSECODE_NOTOK + statusCode;
            notifyListener(resultCode, null);
            try {
                httpResponse.getEntity().consumeContent();
            } catch (Exception e2) {
            }
            DownloadUtils.setWait(false);
            return;
        }
        String result;
        try {
            final HttpEntity entity = httpResponse.getEntity();
            InputStream instream = null;
            // The Accept-Encoding header set by the request factories lets the server compress, so
            // the stream is unwrapped when Content-Encoding mentions gzip.
            if (entity.getContentEncoding() != null
                    && entity.getContentEncoding().getValue().contains("gzip")) {
                instream = new GZIPInputStream(entity.getContent());
            } else {
                instream = entity.getContent();
            }
            // Content-Length only sizes the initial buffer, which grows as needed; an unknown
            // length of -1 falls back to 4096 chars.
            int capacity = (int)entity.getContentLength();
            if (capacity < 0) {
                capacity = 4096;
            }
            Reader reader = new InputStreamReader(instream, HTTP.UTF_8);
            CharArrayBuffer buffer = new CharArrayBuffer(capacity);
            try {
                char[] tmp = new char[1024];
                int count;
                while ((count = reader.read(tmp)) != -1) {
                    buffer.append(tmp, 0, count);
                }
            } finally {
                reader.close();
            }
            result = buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            resultCode = HttpRequestListener.CODE_NETERR_IO2;
            notifyListener(resultCode, null);
            try {
                httpResponse.getEntity().consumeContent();
            } catch (Exception e2) {
            }
            DownloadUtils.setWait(false);
            return;
        }
        DownloadUtils.setWait(false);
        try {
            // Any Throwable from parse, runtime errors included, is reported as CODE_PARSEERR with
            // a null object.
            resultObj = mListener.parse(result);
            resultCode = HttpRequestListener.CODE_SUCCESS;
            notifyListener(resultCode, resultObj);
        } catch (Throwable e) {

            e.printStackTrace();
            resultCode = HttpRequestListener.CODE_PARSEERR;
            notifyListener(resultCode, null);
        } finally {
            try {
                httpResponse.getEntity().consumeContent();
            } catch (Exception e2) {
            }
        }

    }

    /**
     * Both factories ask for gzip, which the body reader in doRequest undoes.
     */
    public static HttpPost getHttpPostFromUrlStr(String url) {
        HttpPost hp = new HttpPost(url);
        hp.setHeader("Accept-Encoding", "gzip");
        return hp;
    }

    public static HttpGet getHttpGetFromUrlStr(String url) {
        HttpGet hp = new HttpGet(url);
        hp.setHeader("Accept-Encoding", "gzip");
        return hp;
    }

    public static boolean isSuccess(int resultCode) {
        if (resultCode == HttpRequestListener.CODE_SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Recovers the status packed by doRequest: bits 12 to 19 must equal
     * CODE_NETERR_RESPONSECODE_NOTOK and the low 12 bits hold the status; e.g. 0x11194 masks to
     * 0x11000 and yields 0x194 = 404, while any other code yields -1.
     */
    public static int getResponseCode(int resultCode) {
        if ((0xff000 & resultCode) == HttpRequestListener.CODE_NETERR_RESPONSECODE_NOTOK) {
            return resultCode & 0xfff;
        }
        return -1;
    }
}
