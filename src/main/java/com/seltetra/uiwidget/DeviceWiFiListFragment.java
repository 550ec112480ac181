/*
 * Shows a dialog listing the Wi-Fi networks that RemoteDevice reports, one row per SSID, so one
 * can be chosen for a device. initView fills the list through initApList. When the list is empty,
 * that call turns Wi-Fi on and collects again three seconds later on the main handler, switching
 * between the refresh panel and the list. The refresh button clears the list and repeats this. The
 * fragment registers as a device-change listener in onAttach and unregisters in onDestroy, but its
 * callbacks do nothing.
 */
package com.seltetra.uiwidget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.cast.R;
import com.seltetra.connection.AccessPoint;
import com.seltetra.remote.RemoteDevice;
import com.seltetra.sdk.MemoTVCastSDK;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * 选择要发给设备的 WiFi 网络的页面
 */
public class DeviceWiFiListFragment extends BaseCastDialogFragment implements DeviceContainer.DeviceChangeListener{
    private ListView mContentLv;
    ItemsAdapter mAdapter;
    FragmentManager mFragmentManager;
    private List<AccessPoint> mWifiList;
    private View mLayoutRefresh, mBtnRefresh;
    private Handler mMainHandler;
    /**
     * 2: selecting an item hands the access point to the device
     */
    int mTargetType = 0;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Requires an arguments bundle, as showDeviceWiFiListFragment sets one; a bundle without
        // "target_type" yields 0, so row taps then do nothing.
        mTargetType = getArguments().getInt("target_type");
        mFragmentManager = getActivity().getSupportFragmentManager();
        DeviceContainer.getInstance().registDeviceChangeListener(this);

    }
    /**
     * Adds the fragment with no container view and commits even after the activity state was
     * saved, in which case the add can be lost on restore.
     */
    public static void showDeviceWiFiListFragment(FragmentActivity activity, int type){
        DeviceWiFiListFragment fragment = new DeviceWiFiListFragment();
        Bundle args = new Bundle();
        args.putInt("target_type", type);
        fragment.setArguments(args);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment, SelectCastDeviceDialog.class.getSimpleName());
        ft.commitAllowingStateLoss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_wifi_list;
    }

    @Override
    public void initView(View view) {
        // Must be created before initApList, which may post the delayed rescan to this handler.
        mMainHandler = new Handler(Looper.getMainLooper());
        setTitle(mContext.getString(R.string.cast_pair_u_device),R.drawable.cast_ic_back);
        mContentLv = view.findViewById(R.id.listview);
        mLayoutRefresh = view.findViewById(R.id.layout_refresh);
        mBtnRefresh = view.findViewById(R.id.btn_refresh);
        initApList();
        mAdapter = new ItemsAdapter();
        mContentLv.setAdapter(mAdapter);
        // mWifiList is never null here, since collectAplist creates it, so only emptiness decides
        // which panel shows.
        if(mWifiList == null || mWifiList.size() <= 0) {
            mLayoutRefresh.setVisibility(View.VISIBLE);
            mContentLv.setVisibility(View.GONE);
        }else{
            mLayoutRefresh.setVisibility(View.GONE);
            mContentLv.setVisibility(View.VISIBLE);
        }
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // collectAplist only appends, so without this clear a rescan would add a second
                // copy of every network already listed.
                mWifiList.clear();
                mLayoutRefresh.setVisibility(View.GONE);
                Toast.makeText(mContext, R.string.cast_start_to_search, Toast.LENGTH_SHORT).show();
                initApList();
                // A rescan that finds networks at once posts no delayed rescan, so the list is shown here.
                if (!mWifiList.isEmpty()) {
                    mAdapter.notifyDataSetChanged();
                    mContentLv.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Collects once; on an empty result it enables Wi-Fi and schedules one more collection after
     * 3000 ms, which shows either the list or the refresh panel.
     */
    private void initApList() {
        collectAplist();
        if(mWifiList == null || mWifiList.isEmpty()) {
            // turn WiFi on and scan again a little later
            MemoTVCastSDK.setWifiEnabled(true);
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    collectAplist();
                    if(mWifiList != null && mWifiList.size() > 0) {
                        mAdapter.notifyDataSetChanged();
                        mLayoutRefresh.setVisibility(View.GONE);
                        mContentLv.setVisibility(View.VISIBLE);
                    }else{
                        mLayoutRefresh.setVisibility(View.VISIBLE);
                        mContentLv.setVisibility(View.GONE);
                    }
                }
            }, 3000);
        }
    }

    /**
     * Asks RemoteDevice to gather networks, then appends each SSID's first access point to
     * mWifiList, creating the list if needed. For a scan of [A, B, A], A and B are appended. SSIDs
     * are compared only within this scan, not against entries already in mWifiList.
     */
    private void collectAplist() {
        RemoteDevice.getInstance().collectWifilist();
        List<AccessPoint> apList = RemoteDevice.getInstance().getWifiList();
        List<String> seenSsids = new ArrayList<>();
        if(mWifiList == null){
            mWifiList = new ArrayList<AccessPoint>();
        }
        if(apList != null && apList.size() > 0){
            // keep only the first access point of each SSID
            for(int i = 0; i < apList.size(); i++){
                AccessPoint accessPoint = apList.get(i);
                if(!seenSsids.contains(accessPoint.ssid)){
                    seenSsids.add(accessPoint.ssid);
                    mWifiList.add(accessPoint);
                }
            }
        }
    }
    class ItemViewHolder {
        public View rootView;
        public int stateTag = 0;
        public TextView mNameTv;
        public ItemViewHolder(View itemView) {
            this.rootView = itemView;
            mNameTv = rootView.findViewById(R.id.name_tv);
        }

        public void setUpView(final int position) {
            // Reads the shared mWifiList by position, so the list must not shrink while rows are
            // bound.
            AccessPoint accessPoint = mWifiList.get(position);
            if (accessPoint != null) {
                mNameTv.setText(accessPoint.ssid);
            }
            // The click handler reads the row index back from this tag and uses it to fetch the
            // access point.
            mNameTv.setTag(position);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only target type 2 acts on a tap: it stores the chosen access point on
                    // RemoteDevice, opens DeviceChangeWiFiFragment and closes this dialog.
                    if(mTargetType == 2) {
                        int index = (int)mNameTv.getTag();
                        RemoteDevice.getInstance().setUserSelectAccessPoint(mWifiList.get(index));
                        DeviceChangeWiFiFragment.start(getActivity());
                        // Sets the inherited handAction flag before dismiss runs.
                        handAction = true;
                        dismiss();
                    }
                }
            });
        }

    }


    class ItemsAdapter extends BaseAdapter {

        private ItemsAdapter() {
        }

        @Override
        public int getCount() {
            // Guards against a null list so the adapter reports zero rows.
            return mWifiList == null ? 0 : mWifiList.size();
        }

        @Override
        public Object getItem(int position) {
            return mWifiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final LayoutInflater li = LayoutInflater.from(mContext);
            ItemViewHolder holder = null;
            // Reuses a recycled row and its holder from the view tag when available, inflating
            // only for new rows.
            if (convertView == null) {
                convertView = li.inflate(R.layout.item_cast_textview, null);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            holder.setUpView(position);

            return convertView;
        }
    }

    /**
     * Device-change events are received but ignored.
     */
    @Override
    public void onDeviceAdd(Device remoteDevice) {

    }

    @Override
    public void onDeviceRemove(Device remoteDevice) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onAttach.
        DeviceContainer.getInstance().unRegistDeviceChangeListener(this);
    }
}
