/*
 * Sends the SDK init request to the stats service and passes the reply to the device limiter and
 * to an optional callback. A lazily created singleton owns the work. Each request builds its
 * parameters through BaseParams, runs asynchronously on OkHttp, and reports back through
 * StatRequestCallback.
 */
package com.seltetra.tats;

import android.content.Context;
import android.net.Uri;

import com.seltetra.cable.DeviceLimiter;
import com.seltetra.utils.TestXlog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StatManager {

    public final static String sTag = StatManager.class.getSimpleName();

    static StatManager sStatManager;

    /**
     * Creation and lookup both run under the class lock, so concurrent first calls share one
     * instance.
     */
    public static StatManager getInstance(){
        synchronized (StatManager.class){
            if(sStatManager == null){
                sStatManager = new StatManager();
            }
            return sStatManager;
        }
    }

    /**
     * Public and mutable, so it can be pointed elsewhere before a request is built.
     */
    public static String sHost = "https://api.cast-stats.example/cast";

    public void sendInitRequest(final Context context, final StatRequestCallback callback){
        TestXlog.i(sTag ,"sendInitRequest,callback is " + (callback == null ? "null" : "not null"));
        String url = sHost + "/cast_sdk_init";

        Map<String, String> map = new HashMap<>();
        // An empty map means only the common parameters are sent, packed into one URL-encoded data
        // query parameter.
        String paramStr = "?data=" + Uri.encode(BaseParams.getParamsStr(map));
        // A new client is built for every request.
        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder().url(url + paramStr);
        Request req = requestBuilder.build();
        Call call = client.newCall(req);
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, not on the
        // caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(callback != null){
                    callback.onRequestError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls onResponse for any HTTP status, so error bodies also reach
                // DeviceLimiter; only transport failures go to onFailure.
                String result = response.body().string();
                TestXlog.i(sTag,"stat init result is " + result);
                // init成功，初始化DeviceLimiter
                DeviceLimiter.getInstace().setDeviceLimit(context, result);
                if(callback != null){
                    callback.onResponse(result);
                }
            }
        });
    }

    public interface StatRequestCallback{
        public void onRequestError();
        public void onResponse(String response);
    }

}
