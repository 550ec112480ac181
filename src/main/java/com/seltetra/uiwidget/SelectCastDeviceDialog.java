/*
 * Shows a dialog listing cast targets: discovered devices first, then access points from
 * RemoteDevice whose SSID is not already reported for a listed device. initData builds that list
 * and is called from three places: initView, a Timer thread polling every 5 s, and the
 * DeviceContainer add/remove callbacks. The Timer and callback results are applied to mDataList
 * only through mHandler posts. An empty list dismisses the dialog, except that the timer and
 * initial checks keep it open while isRunning4G is true. A device row selects the device and opens
 * the controller or remote dialog; an AP row starts Wi-Fi setup through StepWifiModeDialog. The
 * listener registered in onAttach and the timer created in initView are both released in
 * onDestroy.
 */
package com.seltetra.uiwidget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltetra.CastMediaInfo;
import com.seltetra.CastMediaInfoConstract;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MediaInfo;
import com.seltetra.cable.MemoStatusPacket;
import com.seltetra.cast.R;
import com.seltetra.connection.AccessPoint;
import com.seltetra.connection.ConnectInfoSender;
import com.seltetra.remote.CastSessionManager;
import com.seltetra.remote.RemoteDevice;
import com.seltetra.remote.RemoteMediaClient;
import com.seltetra.utils.TestXlog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cybergarage.upnp.Device;

public class SelectCastDeviceDialog extends BaseCastDialogFragment implements DeviceContainer.DeviceChangeListener{
    private int mTitleDrawable;
    private String mTitleContent;
    private ListView mContentLv;
    /**
     * Rows shown by ItemsAdapter, in initData order (device rows, then AP rows). Each refresh
     * replaces the whole content with clear plus addAll, and the adapter reads it by position.
     */
    private ArrayList<DeviceAndAp> mDataList=new ArrayList<>();
    private String sTag=SelectCastDeviceDialog.class.getSimpleName();
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the dialog, so Timer
     * and listener work posted here runs on that thread together with the adapter.
     */
    public Handler mHandler=new Handler();

    private ItemsAdapter mAdapter;
    private TimerTask mTimerTask;

    private Timer mTimer;
    /**
     * Collects every device icon view the adapter has bound, so one click can clear the selected
     * state on all of them before marking its own. The contains check keeps a recycled view from
     * being added twice.
     */
    private List<View> mDeviceIvs=new ArrayList<>();
    FragmentManager mFragmentManager;

    private CastMediaInfo mCastMediaInfo;

    /**
     * Opens the dialog without media info, so mCastMediaInfo stays null and a device click asks
     * the session's CastMediaInfoCallback instead. commitAllowingStateLoss lets this run even
     * after the activity has saved its state.
     */
    public static void showSelectCastDeviceDialog(FragmentActivity aFragmentActivity,String aTitleContent,
                                                  int aTitleDrawable){
        SelectCastDeviceDialog kDialog=new SelectCastDeviceDialog();
        Bundle kBundle=new Bundle();
        kBundle.putString("title_content",aTitleContent);
        kBundle.putInt("title_drawable",aTitleDrawable);
        kDialog.setArguments(kBundle);
        FragmentTransaction kTransaction=aFragmentActivity.getSupportFragmentManager().beginTransaction();
        kTransaction.add(kDialog,SelectCastDeviceDialog.class.getSimpleName());
        kTransaction.commitAllowingStateLoss();
    }

    /**
     * Same as above, but the media info is serialized into the arguments, and a device click then
     * passes it straight to the controller.
     */
    public static void showSelectCastDeviceDialog(FragmentActivity aFragmentActivity,String aTitleContent,
                                                  int aTitleDrawable,CastMediaInfo aCastMediaInfo){
        SelectCastDeviceDialog kDialog=new SelectCastDeviceDialog();
        Bundle kBundle=new Bundle();
        kBundle.putString("title_content",aTitleContent);
        kBundle.putInt("title_drawable",aTitleDrawable);
        kBundle.putSerializable("cast_info",aCastMediaInfo);
        kDialog.setArguments(kBundle);
        FragmentTransaction kTransaction=aFragmentActivity.getSupportFragmentManager().beginTransaction();
        kTransaction.add(kDialog,SelectCastDeviceDialog.class.getSimpleName());
        kTransaction.commitAllowingStateLoss();

    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_select_cast_device;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext=context;
        // Arguments must have been set as the show methods do, since the bundle is read below
        // without a null check. The listener registered here is removed in onDestroy.
        mFragmentManager=getActivity().getSupportFragmentManager();
        DeviceContainer.getInstance().registDeviceChangeListener(this);

        Bundle kBundle=getArguments();
        mTitleDrawable=kBundle.getInt("title_drawable");
        mTitleContent=kBundle.getString("title_content");

        mCastMediaInfo= (CastMediaInfo) kBundle.getSerializable("cast_info");
    }

    @Override
    public void initView(View aView) {
        ArrayList<DeviceAndAp> kDataList=initData();
        mDataList.clear();
        mDataList.addAll(kDataList);
        mContentLv=aView.findViewById(R.id.content_rv);

        setTitle(mTitleContent,mTitleDrawable);
        mAdapter=new ItemsAdapter();
        mContentLv.setAdapter(mAdapter);

        // The empty check is posted, so it runs on a later turn of the looper rather than while
        // initView is still building the view.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mDataList.isEmpty()) {
                    if (!isRunning4G()) {
                        dismiss();
                    }
                }
            }
        });

        // The first poll runs 3000 ms after this call, then every 5000 ms on the Timer's own
        // thread. Only the row count is compared: if one device is replaced by another and the
        // count stays at 2, nothing is refreshed here, and only the device-change callbacks pick
        // that up.
        mTimer=new Timer();
        mTimerTask=new TimerTask() {
            @Override
            public void run() {
                final ArrayList<DeviceAndAp> kList=initData();
                if(mDataList.size()!=kList.size()){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDataList.clear();
                            mDataList.addAll(kList);
                            if(mAdapter!=null){
                                if(mDataList.size()>0) {
                                    mAdapter.notifyDataSetChanged();
                                }else{
                                    if(!isRunning4G()) {
                                        dismissAllowingStateLoss();
                                    }
                                }
                            }
                        }
                    });

                }
            }
        };
        mTimer.schedule(mTimerTask,3000,5000l);
    }

    /**
     * Returns the AP name reported for the given chip id, or null if none is known.
     */
    public String checkChipId(String chipId) {
        String kApName = null;
        // An empty or null chip id returns "" rather than null. Both count as "no AP" in initData.
        if(TextUtils.isEmpty(chipId))
            return "";

        // Only the text before the first '#' is matched, e.g. "A1B2#3" is looked up as "A1B2".
        if (chipId.contains("#")) {
            chipId = chipId.split("#")[0];
        }

        if (ConnectInfoSender.sDevicePacketMap ==null || ConnectInfoSender.sDevicePacketMap.size() <= 0)
            return null;

        HashMap<String, MemoStatusPacket> kDeviceStatusMap = ConnectInfoSender.sDevicePacketMap;
        if (kDeviceStatusMap == null || kDeviceStatusMap.size() <= 0)
            return kApName;

        Iterator<Map.Entry<String, MemoStatusPacket>> kIterator = kDeviceStatusMap.entrySet().iterator();
        while (kIterator.hasNext()) {
            Map.Entry<String, MemoStatusPacket> entry = kIterator.next();
            String tmpChipId=entry.getKey();
            MemoStatusPacket kMemoStatusPacket = entry.getValue();
            // Packets with status 1 are ignored. The first key equal to the chip id with any other
            // status returns its apName, which may itself be null or empty.
            if (kMemoStatusPacket!=null && kMemoStatusPacket.status!=1) {
                if (TextUtils.equals(chipId,tmpChipId)) {
                    return kMemoStatusPacket.apName;
                }
            }
        }

        return kApName;
    }

    /**
     * Synchronized because it runs on both the Timer thread and the handler thread. Example: D1
     * reports AP "Home", D2 reports none, and the AP list is "Home" and "Cafe". The result is the
     * rows D1, D2 and Cafe.
     */
    private synchronized ArrayList<DeviceAndAp> initData() {
        List<Device> kDeviceList = DeviceContainer.getInstance().getDevices();
        List<AccessPoint> kApList = RemoteDevice.getInstance().getApList();

        List<String> kApNameList=new ArrayList<>();
        ArrayList<DeviceAndAp> kResultList = new ArrayList<DeviceAndAp>();

        if(kDeviceList.size()>0){
            for(Device kDevice:kDeviceList){
                // A device pending clear in RemoteDevice is left out by chip id, so it gets no row
                // while that field is set.
                if(RemoteDevice.getInstance().mToBeClearDevice!=null){
                    if(TextUtils.equals(kDevice.getChipId(),RemoteDevice.getInstance().mToBeClearDevice.getChipId())){
                        TestXlog.i(sTag,"skip this device for clear device:"+kDevice.getChipId());
                        continue;
                    }
                }
                kResultList.add(new DeviceAndAp(kDevice,null));
                String apName=checkChipId(kDevice.getChipId());
                if(!TextUtils.isEmpty(apName)){
                    TestXlog.i(sTag,String.format("chip id is :%s,apname is %s ",kDevice.getChipId(),apName));
                    kApNameList.add(apName);
                }
            }

        }

        // AP rows always follow all device rows. An AP is skipped when its ssid equals a name
        // collected in the loop above.
        if(kApList.size()>0){
            for(AccessPoint kAp:kApList){
                if(!kApNameList.contains(kAp.ssid)) {
                    kResultList.add(new DeviceAndAp(null, kAp));
                }
            }
        }
        return kResultList;
    }

    /**
     * Rebuilds on the handler thread; nothing happens before initView has created mAdapter. Unlike
     * the timer, an empty result dismisses here without consulting isRunning4G.
     */
    @Override
    public void onDeviceAdd(Device d) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mAdapter!=null){
                    ArrayList<DeviceAndAp> kList=initData();
                    mDataList.clear();
                    mDataList.addAll(kList);
                    if(mDataList.size()>0) {
                        mAdapter.notifyDataSetChanged();
                    }else{
                        dismissAllowingStateLoss();
                    }
                }
            }
        });

    }

    /**
     * Same rebuild as onDeviceAdd, including the dismissal on an empty result without the
     * isRunning4G check.
     */
    @Override
    public void onDeviceRemove(Device d) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if(mAdapter!=null){
                    ArrayList<DeviceAndAp> kList=initData();
                    mDataList.clear();
                    mDataList.addAll(kList);
                    if(mDataList.size()>0) {
                        mAdapter.notifyDataSetChanged();
                    }else{
                        dismissAllowingStateLoss();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops callbacks and cancels the polling timer created in initView. Runnables already
        // posted to mHandler are not removed.
        DeviceContainer.getInstance().unRegistDeviceChangeListener(this);
        mTimer.cancel();
        mTimerTask.cancel();
        mTimerTask=null;
        mTimer=null;
    }


    /**
     * Holds one row view's child views. It is created once per inflated view, stored in the view's
     * tag and re-bound through setUpView whenever the adapter reuses that view.
     */
    class ItemViewHolder {
        public int stateTag=0;
        public View rootView;
        public TextView mNameTv;
        public ImageView mDeviceIv;
        public ImageView mBtnMore;
        public TextView mStateTv;

        public ItemViewHolder(View aView){
            rootView=aView;
            mNameTv= aView.findViewById(R.id.name_tv);
            mDeviceIv= aView.findViewById(R.id.iv_device);
            mBtnMore= aView.findViewById(R.id.btn_more);
            mStateTv= aView.findViewById(R.id.tv_state);
        }

        public void setUpView(final int position) {
            // Every field is reset first, because a recycled view may last have shown a device row
            // or an AP row.
            mStateTv.setVisibility(View.GONE);
            // The tag records which position this view currently shows. The asynchronous state
            // callbacks compare it with their captured position and drop results for a row the
            // view no longer displays.
            mStateTv.setTag(position);
            mStateTv.setText("");
            mDeviceIv.setSelected(false);
            mDeviceIv.setClickable(false);
            if(!mDeviceIvs.contains(mDeviceIv)) {
                mDeviceIvs.add(mDeviceIv);
            }
            DeviceAndAp kItem=mDataList.get(position);
            if(kItem.device!=null){
                final Device aDevice=kItem.device;
                Device kCurrentDevice= DeviceContainer.getInstance().getSelectedDevice();

                if(kCurrentDevice!=null){
                    if(TextUtils.equals(aDevice.getChipId(),kCurrentDevice.getChipId())){
                        mDeviceIv.setSelected(true);
                    }
                }

                mDeviceIv.setClickable(true);
                mDeviceIv.setTag(position);
                // Acts only if the view still shows this position and is not already selected. It
                // then makes the row's device the DeviceContainer selection and moves the
                // highlight to this icon.
                mDeviceIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(view.getTag()!=null){
                           int kPosition=(int)view.getTag();
                           if(position==kPosition){
                               if(!view.isSelected()){
                                   if(kPosition<mDataList.size()){
                                       DeviceAndAp kItem=mDataList.get(kPosition);
                                       if(kItem.device!=null){
                                           DeviceContainer.getInstance().setSelectedDevice(kItem.device);
                                           for (int i=0;i<mDeviceIvs.size();i++) {
                                               mDeviceIvs.get(i).setSelected(false);
                                           }
                                           view.setSelected(true);
                                       }
                                   }
                               }
                           }

                        }
                    }
                });
                // Each bind creates a new client. getTransportState below triggers
                // onRespTransportState; for a playing or paused state that callback calls
                // getMediaInfo, whose answer reaches onRespMediainfo.
                final RemoteMediaClient kClient=new RemoteMediaClient(aDevice);
                kClient.addRemoteMediaListener(new RemoteMediaClient.RemoteMediaListener() {
                    @Override
                    public void onRespTransportState(final String state) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if((int)mStateTv.getTag()==position) {
                                    mStateTv.setVisibility(View.VISIBLE);
                                    // Mapping: empty, STOPPED or NO_MEDIA_PRESENT shows "NO
                                    // MEDIA"; PLAYING shows "PLAYING"; any other value shows
                                    // "PAUSED". The name view's tag keeps PLAYING or PAUSED for
                                    // the media-info text.
                                    if (TextUtils.isEmpty(state) || TextUtils.equals(state, "STOPPED") || TextUtils.equals(state, "NO_MEDIA_PRESENT")) {
                                       mStateTv.setText("NO MEDIA");
                                    } else {
                                        if (TextUtils.equals(state, "PLAYING")) {
                                            mStateTv.setText("PLAYING");
                                            mNameTv.setTag("PLAYING");
                                            kClient.getMediaInfo();
                                        } else {
                                            mStateTv.setText("PAUSED");
                                            mNameTv.setTag("PAUSED");
                                            kClient.getMediaInfo();
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void castResult(boolean isSuccess) {

                    }

                    @Override
                    public void seekResult(boolean isSuccess) {

                    }

                    @Override
                    public void onRespPositionInfo(String aTargetPosition) {

                    }

                    @Override
                    public void onRespMediaduration(String aMediduration) {

                    }

                    @Override
                    public void onRespMediainfo(final MediaInfo info) {

                        // Applied 500 ms later, after the same position check. For example, tag
                        // "PAUSED" with name "Clip" shows "PAUSED Clip", tag "PLAYING" shows
                        // "Casting Clip", and null info shows "Playing".
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if((int)mStateTv.getTag()==position) {
                                    mStateTv.setVisibility(View.VISIBLE);
                                    if (info != null) {
                                        String kTag = (String) mNameTv.getTag();
                                        if (!TextUtils.isEmpty(kTag)) {
                                            kTag = TextUtils.equals(kTag, "PAUSED") ? "PAUSED " : "Casting ";
                                        } else {
                                            kTag = "Casting";
                                        }
                                        mStateTv.setText(kTag + info.name);
                                    }else{
                                        mStateTv.setText("Playing");
                                    }
                                }
                            }
                        },500);
                    }
                });
                kClient.getTransportState();
                mNameTv.setText(aDevice.getFriendlyName());
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row's own device is selected (a device pending clear has no row).
                        // Device rows always come before AP rows in mDataList.
                        final List<Device> kDevices=DeviceContainer.getInstance().getDevices();
                        // The state text is captured at click time. Only the exact text "PAUSED"
                        // combined with missing media info opens the remote dialog instead of the
                        // controller.
                        final String stateMsg=mStateTv.getText().toString();
                        if(position<kDevices.size()){
                            DeviceContainer.getInstance().setSelectedDevice(aDevice);
                            // Media info passed to the show method wins: the controller opens with
                            // it at once, handAction is set and this dialog closes.
                            if(mCastMediaInfo!=null){
                                CastButton.showControler(getActivity(),aDevice,mCastMediaInfo);
                                handAction=true;
                                dismiss();
                            }else {
                                CastMediaInfoConstract.CastMediaInfoCallback kCallBack
                                        = CastSessionManager.getInstance().getCastMediaInfoCallBack();
                                if(kCallBack!=null) {
                                    // In sync mode the info is read directly. Otherwise it arrives
                                    // through a callback and is applied via mHandler, so the
                                    // controller or remote dialog is opened on the handler thread.
                                    if(kCallBack.isSyncPlayingInfo()){
                                        CastMediaInfo kInfo= kCallBack.getSyncCastMediaInfo();
                                        if(kInfo==null && TextUtils.equals(stateMsg, "PAUSED")){
                                            TubiRemoteDialogFragment.getInstance().show(mFragmentManager,"");
                                        }else{
                                            CastButton.showControler(getActivity(), aDevice, kInfo);
                                            handAction = true;
                                            dismiss();
                                        }
                                    }else {
                                        kCallBack.getASyncCastMediaInfo(new CastMediaInfoConstract.AyncMediaInfoCallback() {
                                            @Override
                                            public void onResponseCastMediaInfo(final CastMediaInfo castMediaInfo) {
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (castMediaInfo == null && TextUtils.equals(stateMsg, "PAUSED")) {
                                                            TubiRemoteDialogFragment.getInstance().show(mFragmentManager, "");
                                                        } else {
                                                            CastButton.showControler(getActivity(), aDevice, castMediaInfo);
                                                            handAction = true;
                                                            dismiss();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                });

                mBtnMore.setVisibility(View.VISIBLE);
                // Opens the detail fragment for this row's device, under the same
                // position-against-device-count gate as the row click.
                mBtnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final List<Device> kDevices=DeviceContainer.getInstance().getDevices();
                        if(position<kDevices.size()){
                            DeviceDetailFragment.start(getActivity()).setDevice(aDevice);
                        }
                    }
                });

            }else{
                // An AP row has no more button and no state text. Clicking it stores the AP in
                // stepConfig, drops a name left by an earlier set-up and opens the Wi-Fi mode dialog.
                mBtnMore.setVisibility(View.GONE);
                final AccessPoint kAccessPoint=kItem.ap;
                mNameTv.setText(kAccessPoint.ssid);
                mStateTv.setText("");
                mStateTv.setVisibility(View.GONE);

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is read again at click time from the current mDataList, using
                        // the position captured when the view was bound.
                        DeviceAndAp kItem=mDataList.get(position);
                        CastSessionManager.getInstance().stepConfig.mTubiAp=(kItem.ap);
                        CastSessionManager.getInstance().stepConfig.deviceName=null;
                        new StepWifiModeDialog().show(mFragmentManager,SelectCastDeviceDialog.class.getSimpleName());
                    }
                });

            }

        }
    }


    /**
     * Backs mContentLv with mDataList. Every item id is 0, and getView reuses convertView together
     * with the holder kept in its tag.
     */
    class ItemsAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return mDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            LayoutInflater kInflater= LayoutInflater.from(mContext);
            ItemViewHolder kHolder=null;
            if(view==null){
                // Inflated with a null parent, so the root is not attached to the ListView here;
                // the ListView adds the returned view itself.
                view=kInflater.inflate(R.layout.item_tip_cast,null);
                kHolder=new ItemViewHolder(view);
                view.setTag(kHolder);
            }else{
                kHolder= (ItemViewHolder) view.getTag();
            }
            kHolder.setUpView(i);
            return view;
        }
    }

    /**
     * May be called from any thread; the visibility change is posted to mHandler. mRootView must
     * exist by the time the post runs.
     */
    public void setConflict(final boolean aShow){
        if(mHandler!=null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                   TextView kTextView= mRootView.findViewById(R.id.tv_conflict);
                   if(!aShow){
                       kTextView.setVisibility(View.GONE);
                   }else{
                       kTextView.setVisibility(View.VISIBLE);
                   }
                }
            });
        }
    }

    /**
     * True while the device Wi-Fi editor is shown and configured for mode 1.
     */
    private boolean isRunning4G(){
        boolean isRunning=false;
        // Requires the Wi-Fi editor fragment to be registered in the session's fragment map under
        // its simple name, its soft reference not yet cleared and the fragment added. Mode 1 is
        // the value StepWifiModeDialog stores when layout_2 is clicked.
        HashMap<String,SoftReference<DialogFragment>> aFragmentRef= CastSessionManager.getInstance().getFragmentRef();
        if(aFragmentRef.containsKey(StepDeviceWiFiEditorFragment.class.getSimpleName()) &&
                aFragmentRef.get(StepDeviceWiFiEditorFragment.class.getSimpleName()).get()!=null &&
                aFragmentRef.get(StepDeviceWiFiEditorFragment.class.getSimpleName()).get().isAdded()){
            if(CastSessionManager.getInstance().stepConfig.mode==1) {
                isRunning = true;
            }else{
                isRunning=false;
            }
        }
        return isRunning;
    }

}
