// Stand-in for Chromium's AsyncInitializationActivity (a browser engine, not served): the
// AppCompat activity base whose start-up calls the subclass's no-arg setContentView() hook.
// Here onCreate is overridable (MainActivity overrides it) and the hook runs right after the
// activity is created; subclasses that build their screen in onCreate leave the hook empty.
package org.chromium.chrome.browser.init;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class AsyncInitializationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
    }

    /**
     * Inflates the activity's content during start-up.
     */
    protected abstract void setContentView();
}
