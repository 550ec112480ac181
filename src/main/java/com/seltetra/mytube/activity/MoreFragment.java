/*
 * Builds the "More" tab: onCreateView inflates the layout, wires the row clicks to onClick through
 * initViews, and starts an app-version check whose callback may open the About dialog. onClick
 * dispatches on the clicked view's id. It can open the settings, history, log or test screens,
 * pages in the embedded browser, Facebook, a log upload, or shareApp. shareApp copies a bundled
 * image from assets into Constant.IMAGE_PATH on a background task when the copy is missing or too
 * small, then starts the share chooser through mHandler. The log and test rows are hidden
 * depending on the build channel and the XLog switch.
 */
package com.seltetra.mytube.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvishew.xlog.XlogInstance;
import com.seltetra.config.AssembleConstants;
import com.seltetra.config.Constant;
import com.seltetra.dialog.MemoLoadingCastDialog;
import com.seltetra.entity.AppVersionEntity;
import com.seltetra.http.MyTask;
import com.seltetra.update.VersionUpdateModule;
import com.seltetra.util.CommonUtil;
import com.seltetra.util.FileUtil;
import com.seltetra.util.ManifestUtil;
import com.seltetra.util.ToastUtil;
import com.tubicast.R;

import java.io.File;

import org.chromium.chrome.browser.ChromeApplication;
import org.chromium.chrome.browser.ChromeTabbedActivity;

public class MoreFragment extends Fragment implements View.OnClickListener {

    private TextView mToolbarTitleText;

    private View mSwitch1;

    private View mAbout;

    private View mFeedback;

    private View mShare;

    /**
     * Created together with the fragment, so it posts to that thread's looper. shareApp uses it to
     * get from the background copy task back to a thread that can start the chooser.
     */
    private Handler mHandler = new Handler();
    AppVersionEntity mAppVersionEntity;

    public MoreFragment() {

    }

    private String mFbId = "ExamplePage";
    /**
     * Instance field initializers run in declaration order, so mFbId is already set here. This
     * full page URL feeds the facewebmodal deep link in startFacebook, while the web fallback
     * there uses its own literal URL.
     */
    private String mFacebookUrl = "https://www.facebook.com/" + mFbId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_tab_more, container, false);
        mToolbarTitleText = view.findViewById(R.id.tv_title_toolbar);
        mToolbarTitleText.setText(R.string.more);
        initViews(view);
        // Runs on every view creation, so returning to this tab after its view was destroyed
        // checks the version again.
        checkUpdate();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews(View view) {
        mSwitch1 = view.findViewById(R.id.switch_1);
        mFeedback = view.findViewById(R.id.layout3);
        mShare = view.findViewById(R.id.layout4);
        mAbout = view.findViewById(R.id.layout2);

        mSwitch1.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mShare.setOnClickListener(this);

        // The test-screen row is hidden outside the test channel. The XLog check below can hide it
        // too, so it shows only when both allow it.
        if (!ManifestUtil.isTestChannel(getActivity())) {
            view.findViewById(R.id.layout10).setVisibility(View.GONE);
        }

        // 关于FAQ service的
        view.findViewById(R.id.layout6).setOnClickListener(this);
        view.findViewById(R.id.layout7).setOnClickListener(this);
        view.findViewById(R.id.layout8).setOnClickListener(this);
        view.findViewById(R.id.layout9).setOnClickListener(this);
        view.findViewById(R.id.layout10).setOnClickListener(this);

        view.findViewById(R.id.layout_history).setOnClickListener(this);

        // With XLog off, the log-reading row and the test row are hidden. Their listeners were
        // still attached above, but a GONE view cannot be tapped.
        if(!AssembleConstants.sOpenXLog) {
            view.findViewById(R.id.layout7).setVisibility(View.GONE);
            view.findViewById(R.id.layout10).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks can arrive after the fragment has detached. The branches below need the Activity
        // to build Intents and dialogs, so the method stops here.
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.switch_1:
                // The toggle lives only in the view's selected flag. Nothing here stores it, so it
                // resets whenever the view is rebuilt.
                mSwitch1.setSelected(!mSwitch1.isSelected());
                CommonUtil.Vibrate(getActivity(), 300);
                break;
            case R.id.layout2:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.layout3:
                startFacebook();
                break;
            case R.id.layout4:
                shareApp();
                break;
            case R.id.layout6: {
                // support
                Intent intent = new Intent(getActivity(), ChromeTabbedActivity.class);
                // Opens the support page inside the app's embedded browser activity. The
                // application_id extra carries this app's package name, and play_url repeats the
                // same URL.
                intent.setData(Uri.parse("http://www.videoapp.example/support"));
                intent.putExtra("com.android.browser.application_id",
                        ChromeApplication.getInstance().getPackageName());
                intent.putExtra("play_url", "http://www.videoapp.example/support");
                startActivity(intent);
                break;
            }
            case R.id.layout7: {
                startActivity(new Intent(getActivity(), LogReadingActivity.class));
                break;
            }
            case R.id.layout8: {
                // Same embedded-browser launch as the support row, here for the terms page.
                Intent terms = new Intent(getActivity(), ChromeTabbedActivity.class);
                terms.setData(Uri.parse("http://www.videoapp.example/terms/"));
                terms.putExtra("com.android.browser.application_id",
                        ChromeApplication.getInstance().getPackageName());
                terms.putExtra("play_url", "http://www.videoapp.example/terms/");
                startActivity(terms);
            }
                break;
            case R.id.layout9: {
                // The loading dialog is passed to uploadLog rather than dismissed here. The
                // thank-you toast appears as soon as uploadLog returns; this code has no
                // completion callback.
                MemoLoadingCastDialog dialog = new MemoLoadingCastDialog(getActivity(), "Uploading...",
                        "Waiting please");
                dialog.show();
                XlogInstance.getInstance().uploadLog(dialog);
                ToastUtil.showToast("Thanks your report", true);
            }
            break;
            case R.id.layout10: {
                startActivity(new Intent(getActivity(), TestTubicastActivity.class));
            }
            break;
            case R.id.layout_history: {
                startActivity(new Intent(getActivity(), HistoryActivity.class));
            }
            default:
                break;
        }
    }

    private void shareApp() {
        // Captured as a final local so that both runnables below keep a usable Activity even if
        // the fragment detaches meanwhile.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final String shareTo = activity.getString(R.string.share_to);

        // Makes sure the target folder exists before the background copy writes into it.
        final File file = new File(Constant.IMAGE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        final String shareImagePath = Constant.IMAGE_PATH + "share_erweima_sub.png";
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Copies the bundled asset image into IMAGE_PATH. A null or missing result ends
                // the task without any share sheet.
                final File shareImage = FileUtil.write2SDFromInput(Constant.IMAGE_PATH,
                        "share_erweima_sub.png", FileUtil.getInputStreamFromAsset(activity,
                                "material/pics/app_erweima_sub.png"));
                if (shareImage != null && shareImage.exists()) {
                    // Starts the chooser through the handler. This path shares only the store link
                    // as text/plain, not the image just written.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT,
                                    "https://play.google.com/store/apps/details?id=com.example.videoapp");
                            intent.setType("text/plain");
                            activity.startActivity(Intent.createChooser(intent, shareTo));
                        }
                    });
                }
            }
        };
        // There are three cases. A file of at least 100 bytes is shared right away as image plus
        // link. A smaller file, e.g. 40 bytes, is deleted and copied again. No file at all means a
        // first copy. Both copy paths end in the text-only share.
        if (FileUtil.isFileExist(shareImagePath)) {
            if (new File(shareImagePath).length() < 100) {
                new File(shareImagePath).delete();
                MyTask.runInBackground(run, true);
            } else {
                Uri shareImageUri = Uri.fromFile(new File(shareImagePath));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.example.videoapp");
                intent.setType("image/*");
                startActivity(Intent.createChooser(intent, shareTo));
            }
        } else {
            MyTask.runInBackground(run, false);
        }

    }

    private void checkUpdate() {
        // Built with getActivity() during view creation. onResult shows the dialog only while the
        // fragment is resumed, so an answer that arrives while it is paused shows nothing. An
        // empty download URL also shows nothing.
        final VersionUpdateModule versionUpdateModule =
                new VersionUpdateModule(getActivity(), VersionUpdateModule.sTypeShowData);
        versionUpdateModule
                .checkAppVersionData(new VersionUpdateModule.IUpdateDataCallback() {
                    @Override
                    public void onResult(AppVersionEntity appVersionBean) {
                        // mAppVersionEntity stays null until this callback fires. A newer version
                        // is offered in the About dialog, which downloads it.
                        mAppVersionEntity = appVersionBean;
                        if (isResumed() && !TextUtils.isEmpty(mAppVersionEntity.getDownloadUrl())) {
                            TubiAboutDialogFragment.showTubiAboutDialogFragment(getActivity(),
                                    mAppVersionEntity);
                        }
                    }
                });
    }

    private void startFacebook() {
        // getActivity() is not null-checked here; onClick has already returned early when it was
        // null.
        PackageManager pm = getActivity().getPackageManager();

        // 如果没有安装Facebook，就打开一个网页版
        // 其中 com.facebook.katana是Facebook在Google Play中的Id
        if (pm.getLaunchIntentForPackage("com.facebook.katana") == null) {
            // No launch intent for the Facebook package means the app is not installed or not
            // launchable. The page then opens in the embedded browser with the same two extras as
            // the support row.
            Intent intent = new Intent(getActivity(), ChromeTabbedActivity.class);
            intent.setData(Uri.parse("https://www.facebook.com/ExamplePage/"));
            intent.putExtra("com.android.browser.application_id",
                    ChromeApplication.getInstance().getPackageName());
            intent.putExtra("play_url", "https://www.facebook.com/ExamplePage/");
            startActivity(intent);
        } else {
            Intent intent = null;
            try {
                // The installed app's versionCode picks the URI form. At or above this value, the
                // facewebmodal link wraps mFacebookUrl; below it, the page link uses mFbId. If the
                // package is gone by this lookup, NameNotFoundException is caught and nothing
                // opens.
                if (pm.getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850) {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("fb://facewebmodal/f?href=" + mFacebookUrl));
                    getActivity().startActivity(intent);
                } else { // older versions of fb app
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + mFbId));
                    getActivity().startActivity(intent);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }
}
