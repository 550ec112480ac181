/*
 * Shows one local picture from a list shared through WeakDataHolder and casts it to a selected
 * device. The index comes from the intent, and showPic loads that picture with Glide. The arrow
 * buttons move the index and reset the controls to the cast state. cast() compresses the picture
 * with Luban, records its pixel size in width and height, and builds a URL for the compressed
 * file. tvCast then picks a device, and showControler sends the commands on a worker thread. The
 * stop button sends stop on its own thread and closes the screen.
 */
package com.seltetra.mytube.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.IController;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.cable.MemoDeviceServiceHelper;
import com.seltetra.config.Constant;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.entity.LocalImage;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.service.PlayListService;
import com.seltetra.util.LogUtil;
import com.seltetra.util.Utils;
import com.seltetra.util.WeakDataHolder;
import com.seltetra.utils.IOUtil;
import com.tubicast.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import layout.StepByStepActivity;

import org.cybergarage.upnp.Device;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class LocalPictureCastActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Pictures shared by the starting screen; mCastIndex points into this list and is checked
     * against its size before use.
     */
    private ArrayList<LocalImage> mPictures;

    /**
     * Index of the picture on screen and the one cast() and showControler use; it starts from the
     * "index" extra, default 0.
     */
    private int mCastIndex;

    private ImageView mPicIv;
    private Button mCastBtn;
    private Button mBackBtn;
    private Button mStopBtn;
    private Button mPreviousBtn;
    private Button mNextBtn;

    /**
     * Each activity makes its own controller; all calls on it go through background threads, never
     * the UI thread.
     */
    private IController mController;

    /**
     * The index travels as the "index" extra, which onCreate reads. The picture list itself must
     * already be stored in WeakDataHolder.
     */
    public static void intentTo(Context context, int castIndex) {
        Intent intent = new Intent(context, LocalPictureCastActivity.class);
        intent.putExtra("index", castIndex);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // showPic and the navigation buttons call size() on it without a check. The holder keeps
            // it weakly and a restored process has none, so then there is nothing to show.
            mPictures = (ArrayList<LocalImage>) WeakDataHolder.getInstance().getData("3");
            if (mPictures == null) {
                finish();
                return;
            }
            mCastIndex = getIntent().getIntExtra("index", 0);
            // Created before any button can be pressed, so the stop and cast paths always find a
            // controller.
            mController = new MemoTVCastController();
            setContentView(R.layout.fragment_local_picture_cast);
            mPicIv = findViewById(R.id.pic_iv);
            mCastBtn = findViewById(R.id.cast_btn);
            mCastBtn.setOnClickListener(this);
            mBackBtn = findViewById(R.id.back_btn);
            mBackBtn.setOnClickListener(this);
            mStopBtn = findViewById(R.id.stop_btn);
            mStopBtn.setOnClickListener(this);
            mPreviousBtn = findViewById(R.id.left_btn);
            mPreviousBtn.setOnClickListener(this);
            mNextBtn = findViewById(R.id.right_btn);
            mNextBtn.setOnClickListener(this);
            showPic();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showPic() {
        // Out-of-range indexes are ignored and the previous picture stays on screen; with 5
        // pictures, index 5 or -1 shows nothing new.
        if (mCastIndex < 0 || mCastIndex >= mPictures.size())
            return;
        // The bitmap is set through a SimpleTarget callback, so the ImageView changes only once
        // Glide has finished decoding.
        Glide.with(this).load(mPictures.get(mCastIndex).filePath).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                mPicIv.setImageBitmap(resource);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cast_btn:
                cast();
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.stop_btn:
                // Stop is sent off the UI thread, and the activity finishes right away without
                // waiting for the call to return.
                new Thread() {
                    @Override
                    public void run() {
                        mController.stop(DeviceContainer.getInstance().getSelectedDevice(), false);
                    }
                }.start();

                showActionBtns(false);
                finish();

                break;
            case R.id.left_btn:
                // At index 0, previousIndex is -1 and nothing changes, but the buttons still go
                // back to the cast-only state.
                int previousIndex = mCastIndex - 1;
                if (previousIndex >= 0) {
                    mCastIndex = previousIndex;
                    showPic();
                }
                showActionBtns(true);
                break;
            case R.id.right_btn:
                int nextIndex = mCastIndex + 1;
                // With 5 pictures at index 4, nextIndex 5 fails the check, so the last picture
                // stays while the buttons still reset.
                if (nextIndex < mPictures.size()) {
                    mCastIndex = nextIndex;
                    showPic();
                }
                showActionBtns(true);
                break;

        }

    }

    /**
     * true shows only the cast button; false hides cast and shows stop and back, the state used
     * while a picture is playing.
     */
    private void showActionBtns(boolean castOnly) {
        if (castOnly) {
            mStopBtn.setVisibility(View.GONE);
            mBackBtn.setVisibility(View.GONE);
            mCastBtn.setVisibility(View.VISIBLE);
        } else {
            mStopBtn.setVisibility(View.VISIBLE);
            mBackBtn.setVisibility(View.VISIBLE);
            mCastBtn.setVisibility(View.GONE);
        }
    }

    private void cast() {
        // Luban writes the compressed copy into Constant.IMAGECACHE_PATH, and the cast uses that
        // copy, not the original file. On error the failure is only logged, and the buttons and
        // device stay as they were.
        Luban.with(this).load(mPictures.get(mCastIndex).filePath).setTargetDir(Constant.IMAGECACHE_PATH).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final File file) {
                // The compression callback is moved to the UI thread because the dialogs and
                // button changes further down need it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, the decode reads only the header, so
                        // outWidth and outHeight are filled without allocating pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        width = options.outWidth;
                        height = options.outHeight;
                        // The host address is set up on first use, so the URL below never starts
                        // with an empty host.
                        if (TextUtils.isEmpty(MemoDeviceService.mIp)) {
                            MemoDeviceService.initIp(LocalPictureCastActivity.this);
                        }
                        // The running check compares against this class name string, so it must
                        // match PlayListService's full name.
                        if (!IOUtil.isServiceRunning(LocalPictureCastActivity.this, "com.seltetra.service.PlayListService")) {
                            Intent intent = new Intent(LocalPictureCastActivity.this, PlayListService.class);
                            startService(intent);
                        }
                        String url = String.format("http://%s:5000/%s", MemoDeviceService.mIp, Utils.encodeUrl(file.getAbsolutePath()));
                        // A ".jpeg" result is renamed to ".jpg" and the URL is built again. For
                        // example, "/cache/a.jpeg" is cast as "/cache/a.jpg".
                        if (file.getAbsolutePath().endsWith(".jpeg")) {
                            File dstFile = new File(file.getAbsolutePath().replace(".jpeg", ".jpg"));
                            file.renameTo(dstFile);
                            url = String.format("http://%s:5000/%s", MemoDeviceService.mIp, Utils.encodeUrl(dstFile.getAbsolutePath()));
                        }
                        tvCast(url);
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                LogUtil.e(t);
            }
        }).launch();
    }

    /**
     * Pixel size of the compressed file, written in cast() before tvCast and read later by
     * showControler's thread.
     */
    int width;
    int height;

    /**
     * Chooses the device from the count: one device is selected at once, none opens the no-device
     * dialog, and more than one opens a picker.
     */
    private void tvCast(final String contentUrl) {
        LogUtil.d("chromium", "tvCast    " + contentUrl);
        final List<Device> devices = DeviceContainer.getInstance().getDevices();
        TubiRemoteDialogFragment.getInstance().getPlayingUrl();
        if (TextUtils.isEmpty(contentUrl)) {
            Log.d("chromium", "tvcast playurl equals return");
        } else if (devices.size() == 1) {
            DeviceContainer.getInstance().setSelectedDevice(devices.get(0));
            showControler(contentUrl);
        } else if (devices.size() == 0) {
            showNoDeviceDialog();
        } else {
            selectDevice(contentUrl);
        }
    }


    private void selectDevice(final String contentUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.select_device_title);

        final List<Device> deviceList = DeviceContainer.getInstance().getDevices();
        // Picker labels come from each device's friendly name, in the same order as the list.
        String[] items = new String[deviceList.size()];
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            String friendlyName = device.getFriendlyName();
            items[i] = friendlyName;
        }

        if (deviceList.isEmpty()) {
            showNoDeviceDialog();
        } else {
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Selection goes through MemoDeviceServiceHelper by position, and only
                    // positions within the list start playback.
                    if (which < deviceList.size()) {
                        MemoDeviceServiceHelper.getInstance().selectDevice(which);
                        showControler(contentUrl);
                    }
                }
            });
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    public void showNoDeviceDialog() {
        final String title = getString(R.string.label_no_device_tip);
        final String ok = getString(R.string.connect);
        final String cancel = getString(R.string.later);
        MemoSimpleTextDialog dialog = new MemoSimpleTextDialog(this, title);
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only button index 0 opens StepByStepActivity; any other choice just closes the
                // dialog.
                if (which == 0) {
                    startActivity(new Intent(LocalPictureCastActivity.this, StepByStepActivity.class));
                }
            }
        });
        dialog.setButtonText(ok, cancel);
        dialog.show();
    }

    /**
     * Sends three commands in order on one worker thread: setWifi carries the picture size, then
     * stop with true, then play. A 1920x1080 file sends
     * "option:goto_pic_play#width:1920#height:1080" before the play call. The buttons switch to
     * the playing state without waiting for the thread.
     */
    private void showControler(final String playUrl) {
        new Thread() {
            @Override
            public void run() {
                mController.setWifi(DeviceContainer.getInstance().getSelectedDevice(), String.format("option:goto_pic_play#width:%d#height:%d", width, height));
                mController.stop(DeviceContainer.getInstance().getSelectedDevice(), true);
                // The file name sent with the URL comes from the original picture at the current
                // index, not from the compressed copy.
                mController.play(DeviceContainer.getInstance().getSelectedDevice(), playUrl, mPictures.get(mCastIndex).fileName);
            }
        }.start();
        showActionBtns(false);
    }
}
