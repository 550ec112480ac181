/*
 * Manages a draggable floating cast button. prepare binds it to an activity, places it near the
 * bottom-right corner, and starts a timer that refreshes its icon every four seconds from the
 * discovered devices and access points. A touch listener either drags the button and slides it to
 * a side edge on release, or passes a tap to the supplied click listener. onClickCastButton picks
 * a device or opens a dialog, and showControler starts playback directly in landscape or opens the
 * remote dialog in portrait. onActivityDestroy must follow prepare, because it cancels the timer
 * and drops the activity.
 */
package com.seltetra.uiwidget;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seltetra.CastMediaInfo;
import com.seltetra.CastMediaInfoConstract;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoStatusPacket;
import com.seltetra.cast.R;
import com.seltetra.connection.AccessPoint;
import com.seltetra.remote.CastSessionManager;
import com.seltetra.remote.RemoteDevice;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.utils.TestXlog;
import com.seltetra.utils.ThreadHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cybergarage.upnp.Device;

public class CastButton implements MemoTVCastSDK.ISetTvWifiListener {

    public static final String sTag=CastButton.class.getSimpleName();

    /**
     * Button side length in pixels, set from 56 dp in initImageButton; it is also used as a clamp
     * limit during a drag.
     */
    int mImageSize=0;
    /**
     * Gap in pixels, from 60 dp, kept between the button and the bottom of the screen.
     */
    int marginBottom=0;

    private boolean isDrag;
    /**
     * dx and dy hold the finger's offset from the button's left and top margins at ACTION_DOWN, so
     * moves keep the grab point under the finger.
     */
    private int dx;
    private int dy;
    /**
     * Finger position at ACTION_DOWN, used to measure total finger travel during a move.
     */
    private int downRawX;
    private int downRawY;
    /**
     * Replaced by the system's scaled touch slop in initImageButton.
     */
    private int touchSlop=10;
    private int screenHeight;
    private int screenWidth;
    /**
     * Release position that decides which side edge the button slides to.
     */
    private int screenWidthHalf;

    /**
     * Timer and task are created together in prepare and cleared together in onActivityDestroy;
     * prepare only schedules when both are null.
     */
    Timer mTimer;
    TimerTask mTask;
    AnimationDrawable mAnimationDrawable;


    private View.OnClickListener mOnClickListener=null;

    public ImageView mImageButton;

    /**
     * Counts layout requests in updateButtonUi; only the first three updates call requestLayout.
     */
    public int requestLayoutTime=0;



    /**
     * Main-thread handler; timer callbacks and async media responses are posted here before they
     * touch views.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());

    public MemoTVCastController mController=new MemoTVCastController();

    public FragmentActivity mActivity;

    /**
     * Requires the activity's layout to already contain R.id.tvcast_btn, since the button is
     * looked up and positioned at once. The button starts hidden through state -1, and the first
     * refresh runs one second later.
     */
    public void prepare(FragmentActivity activity, View.OnClickListener onClickListener){
        mActivity=activity;
        mOnClickListener=onClickListener;
        mImageButton = mActivity.findViewById(R.id.tvcast_btn);
        initImageButton();
        CastSessionManager.getInstance().prepareCastWork(activity);

        RemoteDevice.getInstance().registDeviceConectStateListener(this);
        updateButtonUi(-1);
        // Stops a second timer from being scheduled if prepare is called again before
        // onActivityDestroy.
        if(mTimer==null&&mTask==null){

            mTimer=new Timer();
            mTask=new StateTask();
            mTimer.schedule(mTask,1000,4000);
        }
    }

    /**
     * Expects prepare to have run, since it cancels the timer and task created there; nulling them
     * lets a later prepare schedule a fresh timer.
     */
    public void onActivityDestroy(){
        RemoteDevice.getInstance().unRegistDeviceConectStateListener(this);
        mTimer.cancel();
        mTask.cancel();
        // Clears the media info callback set by onClickCastButton so the session manager no longer
        // holds it.
        CastSessionManager.getInstance().setCastMediaInfoCallBack(null);
        mTimer=null;
        mTask=null;
        mActivity=null;

    }

    /**
     * Empty callbacks required by the Wi-Fi listener interface this button is registered under.
     */
    @Override
    public void onSendFail() {

    }

    @Override
    public void onApStateChanged(MemoStatusPacket packet, boolean changed) {

    }

    /**
     * Runs on the Timer's background thread, so it posts the check to the main looper before
     * touching the image view. Devices take priority over access points: with one device and two
     * access points the icon shows state 3.
     */
    public class StateTask extends TimerTask{

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<Device> devices = DeviceContainer.getInstance().getDevices();
                    List<AccessPoint> apList = RemoteDevice.getInstance().getApList();
                    if(devices.size()>0){
                        updateButtonUi(3);
                    }else if(apList.size()>0){
                        updateButtonUi(1);
                    }else{
                        updateButtonUi(-1);
                    }
                }
            });
        }
    }

    // state: 1 = access point, 2 = connecting, 3 = wifi device, otherwise hidden
    private void updateButtonUi(int state) {
        // The button is made visible first and only the last branch hides it again, so each call
        // ends with the visibility its state calls for.
        mImageButton.setVisibility(View.VISIBLE);
        if(mImageButton!=null){
            if(state==1){

                mImageButton.setImageResource(R.drawable.cast_button_ap);

            }else if(state==2){

                // While the connecting animation is running, repeated state-2 calls return early,
                // so the animation is not restarted and the layout counter does not advance.
                if(mAnimationDrawable!=null&&mAnimationDrawable.isRunning()){
                    return;
                }
                mImageButton.setImageResource(R.drawable.cast_anim_device_connecting);
                // The drawable set from the animation resource is cast to AnimationDrawable and
                // made to loop by turning off one-shot.
                mAnimationDrawable = (AnimationDrawable) mImageButton.getDrawable();
                mAnimationDrawable.setOneShot(false);
                mAnimationDrawable.start();

            }else if(state==3){

                mImageButton.setImageResource(R.drawable.cast_button_wifi);

            }else{
                mImageButton.setVisibility(View.INVISIBLE);
            }
            if(requestLayoutTime<3){
                requestLayoutTime++;
                mImageButton.requestLayout();
            }
        }
    }

    /**
     * Static helper for an activity's options menu; returning true lets the inflated cast menu be
     * displayed.
     */
    public static boolean onShowMenu(Activity activity, Menu menu) {

        activity.getMenuInflater().inflate(R.menu.cast_button, menu);

        return true;

    }



    /**
     * Stores the callback on the session manager first. With exactly one device and no access
     * points, that device is auto-selected; with nothing found, a no-device dialog appears;
     * otherwise, when a callback is given, the picker opens. For example, one access point and no
     * devices gives a count of 1 but fails the empty-AP test, so it reaches the picker.
     */
    public void onClickCastButton(final FragmentActivity activity, final CastMediaInfoConstract.CastMediaInfoCallback callback) {

        CastSessionManager.getInstance().setCastMediaInfoCallBack(callback);
        List<Device> devices = DeviceContainer.getInstance().getDevices();
        List<AccessPoint> aps = RemoteDevice.getInstance().getApList();
        int visibleDeviceCount=devices.size()+aps.size();

        if(visibleDeviceCount==1&& aps.isEmpty()){
            DeviceContainer.getInstance().setSelectedDevice(devices.get(0));
            if(callback!=null){
                // Synchronous callbacks supply the media info at once. The async path gets it
                // later, posts back to the main thread, and casts to whichever device is selected
                // at that moment.
                if (callback.isSyncPlayingInfo()) {
                    showControler(activity, devices.get(0), callback.getSyncCastMediaInfo());
                } else {
                    // async media info
                    callback.getASyncCastMediaInfo(new CastMediaInfoConstract.AyncMediaInfoCallback() {
                        @Override
                        public void onResponseCastMediaInfo(final CastMediaInfo castMediaInfo) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    castVideo(castMediaInfo, DeviceContainer.getInstance().getSelectedDevice());
                                }
                            });
                        }
                    });
                }
            }

        }else if(visibleDeviceCount==0){
            showNoDeviceDialog(activity);
        }else if(callback!=null){
            selectDevice(activity);
        }


    }

    /**
     * Does nothing when activity is null.
     */
    public void showNoDeviceDialog(final FragmentActivity activity) {
        if(activity!=null){
            final String alertBody = activity.getString(R.string.cast_label_no_device_tip);
            final String alertTitle = activity.getString(R.string.cast_cast_to);
            CastAlertDialog.startAlert(activity, alertTitle, alertBody);
        }

    }

    //选择设备的dialog
    private void selectDevice(final Activity activity) {

        // The title comes from the passed activity, but the dialog is shown on the activity stored
        // by prepare; -1 is passed through to the dialog unchanged.
        final String title = activity.getString(R.string.cast_select_device_title);

        SelectCastDeviceDialog.showSelectCastDeviceDialog(this.mActivity, title, -1);

    }

    /**
     * Uses the activity stored by prepare; showControler does nothing if onActivityDestroy has
     * already cleared it.
     */
    private void castVideo(final CastMediaInfo mediaInfo, final Device device) {
        showControler(mActivity, device, mediaInfo);
    }


    /**
     * Has three outcomes. A null model shows an empty-media notice on the UI thread, landscape
     * starts playback directly on a worker thread, and portrait opens the remote control dialog
     * with the model as its argument.
     */
    public static void showControler(final FragmentActivity activity, final Device device, final CastMediaInfo model) {
        if(activity!=null){
            if(model==null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CastAlertDialog.startAlert(activity, activity.getString(R.string.cast_notice), activity.getString(R.string.cast_label_controller_play_empty));
                    }
                });
            }else if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

                // Calls to the TV run off the main thread. The selected device is switched to the
                // player and then stopped, and play is attempted only if the stop succeeded.
                ThreadHelper.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        //横屏直接打开
                        MemoTVCastController mController=new MemoTVCastController();
                        mController.setWifi(DeviceContainer.getInstance().getSelectedDevice(), "option:goto_av_play");
                        boolean stopped = mController.stop(DeviceContainer.getInstance().getSelectedDevice(), true);
                        TestXlog.i(sTag,"mController.stop result:"+stopped);
                        boolean play=false;
                        if(stopped){
                            TestXlog.i(sTag,"mController.play:"+model.realUrl);

                            // With channel set to "tubicast", the equals test fails, so plain play
                            // is called with the real URL and name.
                            String channel="tubicast";
                            if("tmcast".equals(channel)){
                                TestXlog.i(sTag,"play in this channel : tm");
                                play = mController.playDrmContent(DeviceContainer.getInstance().getSelectedDevice(), model.realUrl,
                                        model.name, model.userName, model.userPsw, model.fbToken, model.contentID, model.contentType);
                            }else{
                                TestXlog.i(sTag,"play in this channel : normal");
                                play=mController.play(DeviceContainer.getInstance().getSelectedDevice(), model.realUrl, model.name);
                            }
                            // The media info is recorded on the current session whether or not
                            // play succeeded.
                            CastSessionManager.getInstance().getCurrentCastSession().setCastMediaInfo(model);
                            TestXlog.i(sTag,"mController.play result is "+play);
                            // On success the device is marked PLAYING, and the session's media
                            // client sets up the play action with the title and author avatar.
                            if(play){
                                TestXlog.i(sTag,"===============RemoteImpl PlayListService.sActionCastManual=============");
                                TestXlog.i(MiniController.sTag,"set new playstate,playing "+DeviceContainer.getInstance().getSelectedDevice().hashCode());
                                DeviceContainer.getInstance().getSelectedDevice().setNewPlayingState("PLAYING");
                                CastSessionManager.getInstance().getCurrentCastSession().getRemoteMediaClient().setUpPlayAction(model.name,model==null?"":model.authorAvater);
                            }
                        }



                    }
                });
            } else{
                // isNew is set before the model goes into the bundle, so the model carries whether
                // its raw URL differs from the device's last cast.
                if(model!=null){
                    model.isNew=isNew(device, model);
                }
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                // The dialog is a shared instance, and nothing happens if it is already added. If
                // it is already playing the same raw URL it is shown again with the model;
                // otherwise it is shown only when not visible.
                TubiRemoteDialogFragment remoteDialog = TubiRemoteDialogFragment.getInstance();
                if(!remoteDialog.isAdded()){
                    String playingUrl = remoteDialog.getPlayingUrl();
                    if(!TextUtils.isEmpty(playingUrl)&& TextUtils.equals(playingUrl, model.rawUrl)){
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cast_media_info", model);
                        remoteDialog.setArguments(bundle);
                        remoteDialog.show(supportFragmentManager, "");
                        TestXlog.i("dialog show old");
                    }else{
                        TestXlog.i("dialog show new");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cast_media_info", model);
                        if(!remoteDialog.isVisible()){
                            remoteDialog.setArguments(bundle);
                            remoteDialog.show(supportFragmentManager, "");
                        }
                    }
                }
            }


        }

    }
    /**
     * Returns true when the device's session has no media info yet, when the new raw URL is empty,
     * or when it differs from the stored one; only an equal non-empty URL returns false.
     */
    public static boolean isNew(Device device,CastMediaInfo model) {
        CastMediaInfo oldMode = CastSessionManager.getInstance().getDeviceSession(device).getCastMediaInfo();
        if(oldMode==null){
            return true;
        }
        if(TextUtils.isEmpty(model.rawUrl)){
            return true;
        }
        if(!TextUtils.equals(model.rawUrl,oldMode.rawUrl)){
            return true;
        }
        return false;
    }

    /**
     * Measures the screen, converts the size constants to pixels, places the button and installs
     * the drag-or-click touch handler. The suppression covers the touch listener, which reports
     * taps through mOnClickListener rather than performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initImageButton(){
        screenWidth= DipUtil.getScreenWidth(mActivity);
        screenHeight=DipUtil.getScreenHeight(mActivity);
        screenWidthHalf= screenWidth /2;
        touchSlop= ViewConfiguration.get(mActivity).getScaledTouchSlop();
        mImageSize= DipUtil.dip2px(mActivity,56);
        marginBottom=DipUtil.dip2px(mActivity,60);
        //设置初始位置
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageButton.getLayoutParams();
        // Start position is the bottom-right corner. For a 1080x1920 screen, a 168 px button, a
        // 180 px bottom margin and a 72 px status bar, leftMargin is 912 and topMargin is
        // 1920-180-72-168 = 1500.
        int w=screenWidth-mImageSize;
        int statusBarHeight = DipUtil.getStatusBarHeight(mActivity);
        int h=screenHeight -marginBottom -statusBarHeight -mImageSize;
        layoutParams.leftMargin =w;
        layoutParams.topMargin =h;
        mImageButton.setLayoutParams(layoutParams);
        // Consumes every event by returning true, so the view's own click handling never runs and
        // clicks come only from ACTION_UP.
        mImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                switch (event.getAction()&MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_DOWN:
                        // 阻止父布局截获触摸事件
                        mImageButton.getParent().requestDisallowInterceptTouchEvent(true);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageButton.getLayoutParams();
                        // Records the finger's offset from the button's margins: a press at raw
                        // (950, 1550) on a button at (912, 1500) gives dx 38 and dy 50.
                        dx= rawX - layoutParams.leftMargin;
                        dy= rawY - layoutParams.topMargin;
                        downRawX = rawX;
                        downRawY = rawY;
                        // Each gesture starts as a tap until a move proves otherwise.
                        isDrag=false;
                        TestXlog.i(sTag, String.format("ACTION_DOWN rawX:%d, rawY:%d,\ndownX:%d,downY:%d,\ndx:%d,dy:%d",
                                rawX,rawY,downRawX, downRawY,dx,dy));
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Subtracting the grab offset gives new margins that keep the same point
                        // of the button under the finger.
                        int offsetX = rawX- dx;
                        int offsetY = rawY- dy;
                        TestXlog.i(sTag, String.format("ACTION_MOVE rawX:%d, rawY:%d,\noffsetX:%d, offsetY:%d,\n",
                                rawX,rawY,offsetX,offsetY));
                        int MAX_OFFSET_X= screenWidth -mImageButton.getWidth();
                        int MIN_OFFSET_X=mImageSize;
                        int statusBarHeight = DipUtil.getStatusBarHeight(mActivity);
                        int MAX_OFFSET_Y= screenHeight -marginBottom - statusBarHeight -mImageSize;
                        // Horizontal clamp: a finger closer to the left edge than one button size
                        // pins the margin to 0, and the right side is capped so the button stays
                        // on screen.
                        if(rawX<MIN_OFFSET_X){
                            offsetX=0;
                        }else{
                            if(offsetX>MAX_OFFSET_X){
                                offsetX=MAX_OFFSET_X;
                            }
                        }

                        // Vertical clamp: a finger above the status bar plus half a button pins
                        // the top margin to 0. The lower test compares the raw finger Y with
                        // MAX_OFFSET_Y and, when it is exceeded, sets the margin to that limit.
                        if (rawY < statusBarHeight + mImageButton.getHeight() / 2) {
                            offsetY = 0;
                        } else {
                            if (rawY > MAX_OFFSET_Y) {
                                offsetY = MAX_OFFSET_Y;
                            }
                        }

                        // distance measures the new position from the layout origin, while
                        // fingerDistance measures finger travel since ACTION_DOWN.
                        int distance = (int)Math.sqrt(Math.pow(offsetX,2)+Math.pow(offsetY,2));
                        int fingerDistance = (int)Math.sqrt(Math.pow(Math.abs(rawX - downRawX),2)+Math.pow(Math.abs(rawY - downRawY),2));
                        TestXlog.i(sTag,String.format("ACTION_MOVE distance:%d, fingerDistance:%d",distance,fingerDistance));
                        // The button is moved only when the new margins lie more than touchSlop+10
                        // px from the top-left corner.
                        if(distance>touchSlop+10){

                            TestXlog.i(sTag,"distance>touchSlop+10");
                            isDrag=true;
                            RelativeLayout.LayoutParams dragParams = (RelativeLayout.LayoutParams) mImageButton.getLayoutParams();
                            dragParams.leftMargin=offsetX;
                            dragParams.topMargin=offsetY;
                            mImageButton.setLayoutParams(dragParams);

                        }

                        // This check runs last and overrides the flag set above. With a touch slop
                        // of 8, the gesture counts as a drag only once the finger has moved more
                        // than 16 px; otherwise the release is treated as a click.
                        if (fingerDistance > touchSlop * 2) {
                            TestXlog.i(sTag,"fingerDistance>touchSlop*2,isDrag true");
                            isDrag = true;
                        } else {
                            TestXlog.i(sTag,"fingerDistance<=touchSlop*2,isDrag false");
                            isDrag = false;
                        }

                        break;
                    case MotionEvent.ACTION_UP:

                        TestXlog.i(sTag,"isDrag is "+isDrag);
                        // A drag slides to the side the finger is released on. For a 1080 px
                        // screen and a 168 px button, a release at x 1000 clamps to 912 and
                        // animates to 912; a release at x 300 starts from 132 and animates to 0.
                        if(isDrag){
                            if(rawX>= screenWidthHalf){
                                if(rawX> screenWidth -mImageButton.getWidth()){
                                    rawX= screenWidth -mImageButton.getWidth();
                                }
                                startAnimaLeft(rawX, screenWidth -mImageButton.getWidth());
                            }else{
                                if(rawX<mImageButton.getWidth()){
                                    rawX=0;
                                }else{
                                    rawX=rawX-mImageButton.getWidth();
                                }
                                startAnimaLeft(rawX,0);
                            }
                        }else{
                            if(mOnClickListener!=null)
                                mOnClickListener.onClick(mImageButton);
                        }
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Animates only the left margin, through LayoutWapper, over 500 ms with deceleration after a
     * 100 ms delay; the top margin stays where the drag left it.
     */
    private void startAnimaLeft(int start,int end){
        ObjectAnimator move=ObjectAnimator.ofInt(new LayoutWapper(mImageButton),"leftMargin",start,end);
        move.setDuration(500);
        move.setInterpolator(new DecelerateInterpolator());
        move.setStartDelay(100);
        move.start();
    }

    /**
     * Exposes setLeftMargin so ObjectAnimator can drive the "leftMargin" property by name. It
     * edits mImageButton's layout params and applies them to target, which startAnimaLeft passes
     * as that same button.
     */
    class LayoutWapper{
        private View target;
        public LayoutWapper(View target){
            this.target=target;
        }
        public void setLeftMargin(int leftMargin){
            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mImageButton.getLayoutParams();
            layoutParams.leftMargin=leftMargin;
            target.setLayoutParams(layoutParams);

        }
    }

}
