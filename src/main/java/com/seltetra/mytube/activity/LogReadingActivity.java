/*
 * Shows one of three log files in a WebView: the connection log, the play log, or the crash file.
 * The paths come from the two Xlog instances, and each is loaded as a file URI. Menu items switch
 * between the files, delete the logs and post EventCrash, or start an upload behind a loading
 * dialog whose dismissal closes the activity.
 */
package com.seltetra.mytube.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.elvishew.xlog.XlogActionInstance;
import com.elvishew.xlog.XlogInstance;
import com.seltetra.dialog.MemoLoadingCastDialog;
import com.seltetra.mytube.activity.event.EventCrash;
import com.tubicast.R;

import java.io.File;

import de.greenrobot.event.EventBus;

public class LogReadingActivity extends  BaseImersiveActivity{
    WebView webView ;
    public String logFileConnect, logFilePlay, logFileCrash;
    /**
     * Position in uriArray: 0 is the connection log, 1 is the play log and 2 is the crash file.
     * Loading starts with the connection log.
     */
    public int index = 0;
    public Uri[] uriArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_reading);
        initActionBar("LogReading");

        logFileConnect = XlogInstance.getInstance().getLogFilePath();
        logFilePlay = XlogActionInstance.getInstance().getLogFilePath();
        logFileCrash = XlogActionInstance.getInstance().getCrashFilePath();
        // The array order fixes which file each menu item shows, so the indices used below depend
        // on it.
        uriArray = new Uri[3];
        uriArray[0] = Uri.fromFile(new File(logFileConnect));
        uriArray[1] = Uri.fromFile(new File(logFilePlay));
        uriArray[2] = Uri.fromFile(new File(logFileCrash));
        webView = findViewById(R.id.guide_webview);
        webView.loadUrl(uriArray[index].toString());

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_log_read, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings1) {
            // Each switch item reloads the WebView only when it selects a file other than the
            // current one.
            if(index !=1){
                index = 1;
                webView.loadUrl(uriArray[index].toString());
            }
            return true;
        } else if (id == R.id.action_settings2) {
            if(index == 0){
                return true;
            }
            index = 0;
            webView.loadUrl(uriArray[index].toString());
        } else if (id == R.id.action_settings3) {
            if(index == 2){
                return true;
            }
            index = 2;
            webView.loadUrl(uriArray[index].toString());
        } else if (id == R.id.action_settings4) {
            // Logs are deleted before EventCrash is posted on the default bus, so subscribers see
            // the logs already removed.
            XlogInstance.getInstance().deleteLogs(this);
            EventBus.getDefault().post(new EventCrash());
        } else if (id == R.id.action_settings5) {
            final MemoLoadingCastDialog loadingDialog = new MemoLoadingCastDialog(this, "Uploading...", "Waiting please");
            // Dismissing the dialog always finishes the activity, whoever dismisses it.
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            loadingDialog.show();
            XlogInstance.getInstance().uploadLog(loadingDialog);
        }
        // The first switch item returns true directly. The others reach this line unless their
        // file is already shown.
        return super.onOptionsItemSelected(item);
    }
}
