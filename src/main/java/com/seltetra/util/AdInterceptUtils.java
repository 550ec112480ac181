/*
 * Fills the static sHosts set the first time initHosts reads any host; later calls return at once
 * while the set is non-empty. Blank lines and lines starting with "#" are skipped, and duplicate
 * hosts collapse in the set. A missing asset leaves the set empty, so a later call tries again.
 */
package com.seltetra.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * The ad host list, read once from the asset "adhosts.txt" (one host a line) if the app ships it.
 */
public class AdInterceptUtils {
    private static final String HOSTS_ASSET = "adhosts.txt";
    private static final Set<String> sHosts = new HashSet<>();

    public static synchronized void initHosts(Context context) {
        if (!sHosts.isEmpty()) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(HOSTS_ASSET), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    sHosts.add(line);
                }
            }
        } catch (IOException e) {
            // Hosts read before a failure stay in the set, and since it is then non-empty, no
            // later call retries.
            LogUtil.d("AdInterceptUtils", "no ad host list: " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
