/*
 * Fetches the latest version record for this app and reacts according to a show type fixed at
 * construction. checkAppVersionData may first show a progress dialog. It then sends the version
 * code, package name, device id and channel id on a background task. The whole JSON response
 * becomes an AppVersionEntity and is sent as a Message to mUpdateHandler. On success the handler
 * either shows a no-update message or builds the update dialog in sTypeShowDialog mode, then
 * passes the record to the soft-referenced callback if it is still reachable.
 */
package com.seltetra.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.seltetra.config.Constant;
import com.seltetra.config.UIConfigManager;
import com.seltetra.dialog.CustomDialog;
import com.seltetra.entity.AppVersionEntity;
import com.seltetra.http.HttpRequest;
import com.seltetra.http.HttpRequestListener;
import com.seltetra.http.MyTask;
import com.seltetra.util.AppUtil;
import com.seltetra.util.LogUtil;
import com.seltetra.util.ManifestUtil;
import com.seltetra.util.UIUtil;
import com.seltetra.util.Utils;
import com.tubicast.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.chromium.chrome.browser.ChromeApplication;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdateModule {
    public Context mContext;
    private boolean mIsShowDialog;
    private ProgressDialog mProgressDialog;
    /**
     * Only sTypeShowDialog is tested in this class; any other value skips all dialogs and messages
     * but still lets the callback run.
     */
    public static final int sTypeShowDialog = 10021;
    public static final int sTypeShowData = 10022;
    public static final int sTypeShowToast = 10023;
    private int mShowType;
    public Dialog mUpdateDialog = null;
    private boolean mIsShowToast;

    public interface IUpdateDataCallback {
        void onResult(AppVersionEntity ver);
    }

    public VersionUpdateModule(Context context, int showType) {
        this.mContext = context;
        this.mShowType = showType;
    }

    /**
     * Held softly, so the module does not keep the listener alive; once the collector clears it,
     * results are no longer delivered.
     */
    SoftReference<IUpdateDataCallback> mUpdateDataCallbackListener;

    public void checkAppVersionData(IUpdateDataCallback listener) {
        this.mUpdateDataCallbackListener = new SoftReference<IUpdateDataCallback>(listener);
        checkAppVersionData();
    }

    public void checkAppVersionData() {
        if (mContext != null) {
            LogUtil.d("isAppCanUpdate", "isAppCanUpdate true and continue");
            if (mIsShowDialog) {
                // Skips creating a new progress dialog while one is showing; the call makes it
                // indeterminate and cancelable with an empty title.
                if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                    mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.processing_wait), true, true);
                }
            }
            HashMap<String, String> maps = new HashMap<String, String>();
            maps.put("vercode", String.valueOf(ManifestUtil.getVersionCode(mContext)));
            maps.put("p3", mContext.getPackageName());
            maps.put("b2", Utils.getAnAndroidIDdroidID(mContext));
            maps.put("channel_id", String.valueOf(ManifestUtil.getUMengChannelId(ChromeApplication.getInstance())));
            LogUtil.d("isAppCanUpdate", "verCode = " + String.valueOf(ManifestUtil.getVersionCode(mContext)));
            ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            final String url = "/tubecast_upgrade";
            HttpRequest httpRequest = new HttpRequest(mContext.getApplicationContext(), "http://api.updates.example", url, Utils.convertMap2NameValuePair(maps, nvps), new HttpRequestListener() {

                @Override
                public Object parse(String strData) {
                    LogUtil.d("VersionUpdateModule", "【checkAppVersionData】" + "result:" + strData);
                    try {
                        if (!TextUtils.isEmpty(strData)) {
                            // Unlike the automatic check, the entire response object, not a nested
                            // data field, is passed to AppVersionEntity; JSON errors are swallowed
                            // and yield null.
                            JSONObject appVer = new JSONObject(strData);
                            return new AppVersionEntity(appVer);
                        }
                    } catch (JSONException e) {

                    }
                    return null;
                }

                @Override
                public void action(int what, Object obj) {
                    // Forwards the status and parsed object to mUpdateHandler so the dialog and
                    // message work runs on that handler's thread.
                    Message msg = mUpdateHandler.obtainMessage();
                    msg.what = what;
                    msg.obj = obj;
                    mUpdateHandler.sendMessage(msg);
                }
            }, false);
            MyTask.runInBackground(httpRequest, false);
        }
    }

    private void dismiss() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the module, so
     * construction must happen on a thread with a looper, normally the main one.
     */
    private Handler mUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            dismiss();
            if (null != msg) {
                AppVersionEntity versionObj = null;
                // The instanceof test also filters out a null object, so failed parses and
                // non-entity results are ignored along with failed requests.
                if (msg.obj instanceof AppVersionEntity) {
                    versionObj = (AppVersionEntity) msg.obj;
                }
                if (null != versionObj
                        && HttpRequest.isSuccess(msg.what)) {
                    if (TextUtils.isEmpty(versionObj.getDownloadUrl())) {
                        if (mShowType == sTypeShowDialog) {
                            UIUtil.showMessage(mContext, R.string.no_app_update);
                        }
                    } else {
                        if (mShowType == sTypeShowDialog) {
                            appVersionInfoProcess(versionObj);
                        }
                    }
                    // Runs for every successful result, whether or not an update exists and
                    // regardless of show type; failures never reach the callback.
                    if (mUpdateDataCallbackListener != null && mUpdateDataCallbackListener.get() != null) {
                        mUpdateDataCallbackListener.get().onResult(versionObj);
                    }
                }
            }
        }
    };


    private void appVersionInfoProcess(final AppVersionEntity appVer) {
        if (appVer != null) {
            int updateforcedly = appVer.foreUpdate;
            StringBuilder sb = new StringBuilder();
            // Splitting on CRLF and rejoining with CRLF rebuilds the notes, except that
            // String.split drops trailing empty pieces: text a CRLF b CRLF comes back as a CRLF b.
            String[] updatelogs = appVer.mUpdatelogs.split("\r\n");
            for (int i = 0; i < updatelogs.length; i++) {
                if (i < updatelogs.length - 1) {
                    sb.append(updatelogs[i]).append("\r\n");
                } else {
                    sb.append(updatelogs[i]);
                }
            }
            // Only a foreUpdate value of exactly 1 forces the update; any other value gives the
            // optional dialog.
            if (1 == updateforcedly) {//强制更新
                showUpdateDlg(appVer, sb.toString(), true);
            } else {//不强制更新
                showUpdateDlg(appVer, sb.toString(), false);
            }
        }
    }

    /**
     * 提示升级弹对话框
     */
    @SuppressLint("InflateParams")
    public void showUpdateDlg(final AppVersionEntity appVersionEntity, final String msg, boolean isForceUpdate) {
        if (appVersionEntity != null) {
            final CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setTitle(R.string.tubicast_update_version);
            builder.setMessage(msg);
            // The optional form offers one button that only dismisses and one that dismisses and
            // calls Utils.openGp with the entity's package name.
            if (!isForceUpdate) {
                builder.setNegativeButton(R.string.update_dialog_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton(R.string.update_dialog_update_now,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Utils.openGp(mContext, appVersionEntity.pkgName);
                            }
                        });
            } else {
                // The forced form has only the update button, and the dialog is also made
                // non-cancelable below, so the back key and outside taps cannot close it.
                builder.setForceUpdate(true);
                builder.setPositiveButton(R.string.update_dialog_update_now,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Utils.openGp(mContext, appVersionEntity.pkgName);
                            }
                        });
            }
            // While an update dialog is already showing, the newly built one is discarded, so only
            // one is visible at a time.
            if (mUpdateDialog == null || !mUpdateDialog.isShowing()) {
                mUpdateDialog = builder.create();
                if (isForceUpdate) {
                    mUpdateDialog.setCancelable(false);
                }
                // The dialog is shown only for an Activity context that is not finishing; with any
                // other context it is created but not displayed.
                if (mContext != null && mContext instanceof Activity) {
                    if (!((Activity) mContext).isFinishing()) {
                        mUpdateDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the path derived from the URL equals the recorded download path and
     * AppUtil.startInstall reports success, so a true result also means installation was started.
     */
    private boolean isVersionDownloaded(String url) {
        if (!TextUtils.isEmpty(url)) {
            String fileName = getFileName(url);
            String filePath = Constant.TUBEMATE_PATH + fileName;
            if (!TextUtils.isEmpty(filePath) && TextUtils.equals(filePath, UIConfigManager.getInstance().getDownloadFilePath())) {
                if (AppUtil.startInstall(mContext, filePath)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int pos = url.lastIndexOf("/");
        return url.substring(pos + 1, url.length());
    }

    /**
     * When mIsShowDialog is false, limits prompts to two per calendar day, counting through
     * UIConfigManager; when it is true it returns true without counting. The day key joins year,
     * zero-based month and day of month with no separators.
     */
    private boolean popUpdateDialogNumber() {
        if (!mIsShowDialog) {
            boolean flag = false;
            Calendar day = Calendar.getInstance();
            String cdate = String.valueOf(day.get(Calendar.YEAR)) + String.valueOf(day.get(Calendar.MONTH)) + String.valueOf(day.get(Calendar.DAY_OF_MONTH));
            String preDate = UIConfigManager.getInstance().getCurrentDate();
            int showTimes = UIConfigManager.getInstance().getShowTimes();
            // Same day with 0 or 1 earlier shows allows one more and stores a count of 1 or 2; at
            // 2 neither branch matches, and false is returned with nothing stored.
            if (TextUtils.equals(preDate, cdate) && showTimes < 2) {
                flag = true;
                UIConfigManager.getInstance().setCurrentDate(cdate);
                UIConfigManager.getInstance().setShowTimes(showTimes + 1);
            } else if (!TextUtils.equals(preDate, cdate)) {
                flag = true;
                UIConfigManager.getInstance().setCurrentDate(cdate);
                UIConfigManager.getInstance().setShowTimes(1);
            }
            return flag;
        }
        return true;
    }
}
