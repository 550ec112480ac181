// Stand-in for the video-getter plug-in (com.quavavo.vg.VideoGetter, shipped by the plug-in's maker
// as videoGetterDex.jar and loaded by LoadPluginPresenter's class loader; not available). It fetches
// the page and reports the first video address in it: a <video src>, a <source src>, or any .mp4 /
// .m3u8 link, resolved against the page's URL.
package com.quavavo.vg;

import android.content.Context;
import android.text.TextUtils;

import com.quavavo.vg.interfaces.IVideoGetter;
import com.quavavo.vg.model.GLVideoModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoGetter implements IVideoGetter {

    private static final Pattern VIDEO_TAG = Pattern.compile(
            "<(?:video|source)\\b[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern VIDEO_LINK = Pattern.compile(
            "[\"'(=]\\s*([^\"'\\s<>()]+?\\.(?:mp4|m3u8)(?:\\?[^\"'\\s<>()]*)?)[\"'\\s)>]", Pattern.CASE_INSENSITIVE);

    private final String mUserAgent;

    private VideoGetter(String ua) {
        mUserAgent = ua;
    }

    /** Entry point the app calls by reflection (VideoGetterProxy). */
    public static Object getVideoGetter(String ua, String downloadFilePath) {
        return new VideoGetter(ua);
    }

    @Override
    public void getVideoUrl(final String url, final VideoGetterListener listener, Context context) {
        new Thread("VideoGetter") {
            @Override
            public void run() {
                String found = null;
                try {
                    found = findVideo(url, fetch(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (found == null) {
                    listener.videoUrlGetFaild(url);
                } else {
                    GLVideoModel model = new GLVideoModel();
                    model.realUrl = found;
                    List<GLVideoModel> models = new ArrayList<>();
                    models.add(model);
                    listener.videoUrlComplete(models);
                }
            }
        }.start();
    }

    private String fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        if (!TextUtils.isEmpty(mUserAgent)) {
            conn.setRequestProperty("User-Agent", mUserAgent);
        }
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return "";
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                bos.write(buf, 0, n);
            }
            return bos.toString("UTF-8");
        }
    }

    static String findVideo(String pageUrl, String html) throws Exception {
        Matcher m = VIDEO_TAG.matcher(html);
        String link = m.find() ? m.group(1) : null;
        if (link == null) {
            m = VIDEO_LINK.matcher(html);
            link = m.find() ? m.group(1) : null;
        }
        return link == null ? null : new URL(new URL(pageUrl), link.replace("&amp;", "&")).toString();
    }
}
