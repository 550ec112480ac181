// Stand-in for Chromium's org.chromium.content.browser.ContentViewCore (a browser engine, not
// served): the handle of one web page's content view, passed to the engine's native side.
package org.chromium.content.browser;

public class ContentViewCore {
}
