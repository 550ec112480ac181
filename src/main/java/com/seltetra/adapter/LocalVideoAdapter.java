/*
 * Shows local videos in a RecyclerView and casts a tapped file to a TV. Binding fills the
 * thumbnail, name and duration of each row. A tap calls castLocalFile, which builds a URL on the
 * phone's own server and picks a device from DeviceContainer. It then hands off to play, which
 * sends the commands on a new thread. castLocalFile is static and public, so the music list reuses
 * the same casting path.
 */
package com.seltetra.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.IController;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.cable.MemoDeviceServiceHelper;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.entity.LocalEntityVideo;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.util.LogUtil;
import com.seltetra.util.Utils;
import com.tubicast.R;

import java.util.List;

import layout.StepByStepActivity;

import org.cybergarage.upnp.Device;

/**
 * Rows of local videos (thumbnail, name, duration); a tap casts the file to the TV through the
 * phone's own HTTP server on port 5000.
 */
public class LocalVideoAdapter extends RecyclerView.Adapter {
    private static final String sTag = LocalVideoAdapter.class.getSimpleName();

    private AppCompatActivity mActivity;
    private List<LocalEntityVideo> mVideoList;

    public LocalVideoAdapter(AppCompatActivity activity, List<LocalEntityVideo> list) {
        this.mActivity = activity;
        this.mVideoList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_video, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LocalEntityVideo video = mVideoList.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        // thumnailPath is filled in later by the fragment's thumbnail pass, which then
        // notifies the adapter.
        Glide.with(mActivity).load(video.thumnailPath).centerCrop().crossFade().into(itemHolder.mThumbIv);
        itemHolder.mNameTv.setText(video.name);
        // Duration is in milliseconds; 3723000 / 1000 = 3723 seconds, shown as "1:02:03".
        itemHolder.mDurationTv.setText(DateUtils.formatElapsedTime(video.duration / 1000));
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video's file path and display name are what get cast.
                castLocalFile(mActivity, video.path, video.name);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mVideoList == null ? 0 : mVideoList.size();
    }

    /**
     * Casts a local media file as http://<phone ip>:5000/<encoded path>. One device is selected
     * automatically, no devices shows the connect prompt, and several devices open a chooser.
     */
    public static void castLocalFile(final AppCompatActivity activity, String path, final String name) {
        // The address is read only when none is cached, so a cached address from an earlier
        // network is reused as is.
        if (TextUtils.isEmpty(MemoDeviceService.mIp)) {
            MemoDeviceService.initIp(activity);
        }
        final String url = String.format("http://%s:5000/%s", MemoDeviceService.mIp, Utils.encodeUrl(path));
        LogUtil.d(sTag, "cast " + url);
        // This is DeviceContainer's live list, so devices can be added or removed while the
        // chooser below is open.
        final List<Device> devices = DeviceContainer.getInstance().getDevices();
        // With exactly one device, that device is selected without asking.
        if (devices.size() == 1) {
            DeviceContainer.getInstance().setSelectedDevice(devices.get(0));
            play(url, name);
        } else if (devices.size() == 0) {
            showNoDeviceDialog(activity);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(R.string.select_device_title);
            // Names are listed in device order, so the tapped index maps straight to the same
            // device in the shared list.
            String[] items = new String[devices.size()];
            for (int i = 0; i < devices.size(); i++) {
                items[i] = devices.get(i).getFriendlyName();
            }
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The guard protects against the live list having shrunk after the chooser
                    // opened, so a stale index selects nothing and nothing plays.
                    if (which < devices.size()) {
                        MemoDeviceServiceHelper.getInstance().selectDevice(which);
                        play(url, name);
                    }
                }
            });
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    /**
     * The device calls are network requests, so they run on a worker thread: the player option
     * first, then stop, then play if stop succeeded.
     */
    private static void play(final String url, final String name) {
        // A new thread is started for each cast, so two quick taps can send overlapping commands
        // to the device.
        new Thread() {
            @Override
            public void run() {
                IController controller = new MemoTVCastController();
                Device device = DeviceContainer.getInstance().getSelectedDevice();
                // The result of the option call is ignored; stop and play are attempted either
                // way.
                controller.setWifi(device, "option:goto_av_play");
                // If stop reports failure, play is skipped and nothing is logged.
                if (controller.stop(device, true)) {
                    boolean play = controller.play(device, url, name);
                    LogUtil.d(sTag, "play result " + play);
                }
            }
        }.start();
    }

    private static void showNoDeviceDialog(final AppCompatActivity activity) {
        // The prompt offers a connect button and a later button; only connect starts the setup
        // steps.
        MemoSimpleTextDialog dialog = new MemoSimpleTextDialog(activity, activity.getString(R.string.label_no_device_tip));
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only which == 0, the connect button, opens the setup steps.
                if (which == 0) {
                    activity.startActivity(new Intent(activity, StepByStepActivity.class));
                }
            }
        });
        // The button texts are passed in that order, connect first, matching the index 0 check
        // above.
        dialog.setButtonText(activity.getString(R.string.connect), activity.getString(R.string.later));
        dialog.show();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView mThumbIv;
        TextView mNameTv;
        TextView mDurationTv;

        public ItemHolder(View itemView) {
            super(itemView);
            mThumbIv = itemView.findViewById(R.id.thumb_iv);
            mNameTv = itemView.findViewById(R.id.name_tv);
            mDurationTv = itemView.findViewById(R.id.duration_tv);
        }
    }
}
