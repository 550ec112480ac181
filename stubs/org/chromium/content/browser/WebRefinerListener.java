// Stand-in for the Chromium fork's org.chromium.content.browser.WebRefinerListener (a browser
// engine, not served): told when a page session ends, with its blocked and processed counts.
package org.chromium.content.browser;

public interface WebRefinerListener {
    void onPageSessionEnded(String host, long sessionStartTime, int numBlocked, int numProcessed);
}
