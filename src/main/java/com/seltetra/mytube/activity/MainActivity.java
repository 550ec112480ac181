/*
 * Runs the app's main screen: a four-tab host whose tabs are fragments, plus a media bar that
 * shows what the selected device is playing. Media info flows from the presenter into
 * getMediaInfoComplete, then through MainHandler into refreshMediaInfo, which sets the bar's text
 * and visibility. EventBus delivers device, video, crash and finish events, and links in shared
 * text are opened in ChromeTabbedActivity. onCreate must set the layout before initView looks up
 * views, and initView must run before any tab is selected. The Cast listener is added in onResume
 * and removed in onPause, but only when a SessionManager was obtained.
 */
package com.seltetra.mytube.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.elvishew.xlog.XlogInstance;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MediaInfo;
import com.seltetra.config.Constant;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.interfaces.AbsMainHandler;
import com.seltetra.interfaces.contract.IDeviceMediaInfoContract;
import com.seltetra.mytube.activity.event.EventCrash;
import com.seltetra.mytube.activity.event.EventDeviceState;
import com.seltetra.mytube.activity.event.EventFinish;
import com.seltetra.mytube.activity.event.EventVideoBean;
import com.seltetra.mytube.activity.event.VideoBarEventHandler;
import com.seltetra.presenters.DeviceMediaInfoPresenter;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.service.PlayListService;
import com.seltetra.update.VersionUpdateModule;
import com.seltetra.util.AdInterceptUtils;
import com.seltetra.util.IOUtil;
import com.seltetra.util.LogUtil;
import com.seltetra.util.PermissionUtils;
import com.seltetra.util.ToastUtil;
import com.seltetra.util.Utils;
import com.tendcloud.tenddata.TCAgent;
import com.tubicast.R;

import java.io.File;

import org.chromium.chrome.browser.ChromeTabbedActivity;
import org.chromium.chrome.browser.init.AsyncInitializationActivity;

import de.greenrobot.event.EventBus;

/**
 * Acts as the presenter's view: the presenter reports results through getMediaInfoComplete, and
 * the tab host reports tab switches through onTabChanged.
 */
public class MainActivity extends AsyncInitializationActivity implements View.OnClickListener,
		TabHost.OnTabChangeListener, IDeviceMediaInfoContract.IDeviceMediaInfoView {
	protected static final String TAG = "MainActivity";
	/**
	 * onActivityResult compares the returned request code with this value before it checks
	 * WRITE_SETTINGS on API 23 and above.
	 */
	public static int REQUEST_SETTING_REQUEST_CODE = 16;

	private FragmentTabHost mTabhost;

	private LayoutInflater mInflater;

	private TextView mMediaNameTv, mMediaDurationTv;
	
	private LinearLayout mMediaInfoLl;

	/**
	 * Index of MoreFragment in the three parallel arrays below; the media bar is kept hidden while
	 * this tab is current.
	 */
	private int POSITION_MORE = 3;
	
	/**
	 * mFragments, mImages and mTitle are indexed together by tab position in initView, so they
	 * must keep the same length and order.
	 */
	private Class mFragments[] = { DeviceListFragment.class, HomeFragment.class, 
			LocalCategoryFragment.class, MoreFragment.class };
	
	private int[] mImages = { R.drawable.btn_main_tab1_, R.drawable.btn_main_tab2_,
			R.drawable.btn_main_tab4_, R.drawable.btn_main_tab3_ };
	
	private int[] mTitle = { R.string.device, R.string.content, R.string.home_item_local_content, 
			R.string.more };

	/**
	 * Message code that getMediaInfoComplete sends and MainHandler matches to route a MediaInfo to
	 * refreshMediaInfo.
	 */
	private static final int GET_MEDIAINFO = 0x10004;
	
	private MainHandler mMainHandler;

	/**
	 * Created with the activity, bound in onCreate through init(this) and released in onDestroy.
	 */
	private IDeviceMediaInfoContract.IDeviceMediaInfoPresenter mMediaInfoPresenter = new DeviceMediaInfoPresenter();
	
    private CastSession mCastSession;
    private SessionManager mSessionManager;
    /**
     * Final, so onResume and onPause add and remove the same listener instance.
     */
    private final SessionManagerListener mSessionManagerListener =
            new SessionManagerListenerImpl();
	
	/**
	 * Left empty; the layout is set from onCreate through the int overload further down.
	 */
	@Override
	protected void setContentView() {
	}

	/**
	 * Only the media bar is registered with this listener, and tapping it opens the shared
	 * remote-control dialog.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mediainfo_ll:
			TubiRemoteDialogFragment.getInstance().show(getSupportFragmentManager(), "");
			break;
		}
	}

	public void onTabChanged(String tabId) {
		// Tab ids are the localized titles passed to newTabSpec in initView, so comparing with the
		// More title detects the last tab. Any other tab triggers a fresh query, and
		// refreshMediaInfo later decides whether the bar shows.
		if (TextUtils.equals(tabId, getString(mTitle[POSITION_MORE]))) {
			mMediaInfoLl.setVisibility(View.GONE);
		} else {
			mMediaInfoPresenter.getMediaInfo();
		}
	}

	@SuppressLint("InflateParams") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Translucent status bar
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		AdInterceptUtils.initHosts(getApplicationContext());
		
		// The handler must exist before presenter.init and getMediaInfo, because results come back
		// through getMediaInfoComplete, which posts to it.
		mMainHandler = new MainHandler(this);
		// Lets the onEventMainThread methods receive events; onDestroy unregisters the activity.
		EventBus.getDefault().register(this);
		// Goes through the overrides below, which inflate with a null parent and fill the window;
		// initView's findViewById calls depend on this running first.
		setContentView(R.layout.activity_main);
		mMediaInfoPresenter.init(this);
		File fileDir = new File(Constant.IMAGE_PATH);
		if (fileDir != null && !fileDir.exists()) {
			fileDir.mkdirs();
		}
		DeviceContainer deviceContainer = DeviceContainer.getInstance();
		// Media info is only requested at startup when a device is already selected.
		if (deviceContainer.getSelectedDevice() != null) {
			mMediaInfoPresenter.getMediaInfo();
		}
		MemoTVCastSDK.startSearchLiveDevice(this);
		updateCheck();
		// mPermissionGrant initializes Xlog once permission is granted; system results are routed
		// back through onRequestPermissionsResult.
		PermissionUtils.requestMultiPermissions(this, mPermissionGrant);

		initView();
		initSlidingMenu();
		
		// The dialog is always built but only shown on API 23 and above when location is off.
		// Button index 0 opens the settings.
		MemoSimpleTextDialog dialog = new MemoSimpleTextDialog(this, getString(R.string.tip_open_gps));
		dialog.setOnClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				if (which == 0) {
					// Open the location settings, falling back to the general settings screen
					Activity activity = MainActivity.this;
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// If no activity handles the location settings action, the same intent is
					// retried with the general settings action, and a second failure is swallowed.
					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						intent.setAction(Settings.ACTION_SETTINGS);
						try {
							activity.startActivity(intent);
						} catch (Exception ignored) {
						}
					}
				}
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.isLocationEnabled(this)) {
			dialog.setButtonText(getString(R.string.open_gps), null);
			dialog.show();
		}
		
		XlogInstance.printBasic(getApplicationContext());

		// Without the extra, tab 1 (HomeFragment) opens. This has to come after initView has added
		// the tabs.
		int index = getIntent().getIntExtra("from_index", 1);
		mTabhost.setCurrentTab(index);
		int availableService = GoogleApiAvailability
				.getInstance().isGooglePlayServicesAvailable(this);
		// mSessionManager stays null when Play services are unavailable or CastContext throws, and
		// the lifecycle methods check for that null.
		if (availableService == ConnectionResult.SUCCESS) {
			try {
				CastContext.getSharedInstance(this);
				mSessionManager = CastContext.getSharedInstance(this).getSessionManager();
			} catch (Exception e) {
			}
		}
		
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		LogUtil.d("share_url", "share type  =  " + type);
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		LogUtil.d("share_url", "share text  =  " + text);
		// For a shared text made of "Look at ", a URL and " now", substring keeps everything from
		// the first "http", and the whitespace split keeps only the URL token. Text without "http"
		// opens nothing.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			String url = intent.getStringExtra(Intent.EXTRA_TEXT);
			int start = url == null ? -1 : url.indexOf("http");
			if (start >= 0) {
				url = url.substring(start);
				String link = url.split("\\s+")[0];
				LogUtil.d("share_url", "share text  =  " + link);
				loadUrlByHomePage(link);
			}
		}
		initToolbar();
	}

	/**
	 * The toolbar is optional; with no tb_toolbar in the layout, no action bar is set.
	 */
	private void initToolbar(){
		//初始化工具栏
		Toolbar toolbar = findViewById(R.id.tb_toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mInflater = LayoutInflater.from(this);
		mTabhost = findViewById(android.R.id.tabhost);
		mTabhost.setOnTabChangedListener(this);
		mMediaNameTv = findViewById(R.id.media_name);
		mMediaDurationTv = findViewById(R.id.media_duration);
		mMediaInfoLl = findViewById(R.id.mediainfo_ll);
		mMediaInfoLl.setOnClickListener(this);
		mTabhost.setBackgroundColor(getResources().getColor(R.color.bg_black_titlebar));
		mTabhost.setup(this, getSupportFragmentManager(), R.id.content_fl);
		mTabhost.getTabWidget().setDividerDrawable(null);
		mTabhost.clearAllTabs();
		int size = mFragments.length;
		for (int i = 0; i < size; i++) {
			String title = getResources().getString(mTitle[i]);
			TabHost.TabSpec tabSpec = mTabhost
					.newTabSpec(title)
					.setIndicator(getTabItemView(i));
			mTabhost.addTab(tabSpec, mFragments[i], null);
		}
	}

	/**
	 * A null info or an empty name hides the bar. The duration text is only overwritten when
	 * non-empty, so an empty duration leaves the previous value shown. A name made only of spaces
	 * updates the text but leaves visibility as it was.
	 */
	private void refreshMediaInfo(MediaInfo info) {
		int index = mTabhost.getCurrentTab();
		if (info != null && !TextUtils.isEmpty(info.name)) {
			mMediaNameTv.setText(info.name);
			if (!TextUtils.isEmpty(info.duration)) {
				mMediaDurationTv.setText(info.duration);
			} 
			if (index == POSITION_MORE) {
				mMediaInfoLl.setVisibility(View.GONE);
			} else if (!TextUtils.isEmpty(info.name.trim())) {
				mMediaInfoLl.setVisibility(View.VISIBLE);
			}
		} else {
			mMediaInfoLl.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflated without a parent, because the tab widget attaches the indicator view itself.
	 */
	private View getTabItemView(int position) {
		View view = mInflater.inflate(R.layout.item_tabhost, null);
		ImageView iv = view.findViewById(R.id.tab_iv);
		iv.setImageResource(mImages[position]);
		TextView tv = view.findViewById(R.id.tab_tv);
		tv.setText(mTitle[position]);
		return view;
	}

	public IDeviceMediaInfoContract.IDeviceMediaInfoPresenter getMediaPresenter() {
		return mMediaInfoPresenter;
	}

	/**
	 * Requests fresh info and hides the bar; the bar reappears only when a later result reaches
	 * refreshMediaInfo.
	 */
	public void onSelectedDeviceChanged() {
		getMediaPresenter().getMediaInfo();
		mMediaInfoLl.setVisibility(View.GONE);
	}

	/**
	 * Skipped when offline; otherwise the version check is posted to the main looper 300 ms later.
	 */
	private void updateCheck() {
		if (IOUtil.isOnline(this)) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					VersionUpdateModule update = new VersionUpdateModule(
							MainActivity.this, VersionUpdateModule.sTypeShowDialog);
					update.checkAppVersionData();
				}
			}, 300);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume, so session callbacks arrive only while the activity is in the
		// foreground.
		if (mSessionManager != null) {
			mSessionManager.removeSessionManagerListener(mSessionManagerListener);
		}
		TCAgent.onPageEnd(this, TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mSessionManager != null) {
			mSessionManager.addSessionManagerListener(mSessionManagerListener);
		}
		TCAgent.onPageStart(this, TAG);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Uses the "index_tab" extra, unlike onCreate's "from_index"; -1 means no tab change. The
		// share-link parsing matches the one in onCreate.
		int index = intent.getIntExtra("index_tab", -1);
		if (index != -1)
			mTabhost.setCurrentTab(index);
		String action = intent.getAction();
		String type = intent.getType();
		LogUtil.d("share_url", "new share type  =  " + type);
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		LogUtil.d("share_url", "new share text  =  " + text);
		if (!Intent.ACTION_SEND.equals(action) || type == null)
			return;
		String url = intent.getStringExtra(Intent.EXTRA_TEXT);
		int start = url == null ? -1 : url.indexOf("http");
		if (start < 0)
			return;
		url = url.substring(start);
		String link = url.split("\\s+")[0];
		LogUtil.d("share_url", "new share text  =  " + link);
		loadUrlByHomePage(link);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Releases the dialog singleton and the presenter that were used while the activity was
		// alive.
		TubiRemoteDialogFragment.getInstance().release();
		mMediaInfoPresenter.onDestroy();
	}

	/**
	 * On a crash event, this activity finishes and PlayListService is started.
	 */
	public void onEventMainThread(EventCrash event) {
		finish();
		Intent startService = new Intent(this, PlayListService.class);
		startService(startService);
	}

	private void initSlidingMenu() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Tab 0 holds DeviceListFragment.
	 */
	public void goToDeviceFragment() {
		mTabhost.setCurrentTab(0);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated with a null parent, so the next overload gives the root explicit match-parent
		// size.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Shows a toast with the WRITE_SETTINGS state when returning from the settings request;
		// other request codes are ignored.
		if (requestCode == REQUEST_SETTING_REQUEST_CODE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.System.canWrite(this)) {
					Toast.makeText(this, "WRITE_SETTINGS permission granted", 
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "WRITE_SETTINGS permission not granted", 
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * 通过主页加载url
	 */
	public void loadUrlByHomePage(String playUrl) {
		Intent intent = new Intent();
		intent.setClass(this, ChromeTabbedActivity.class);
		intent.setData(Uri.parse(playUrl));
		intent.putExtra("com.android.browser.application_id", getPackageName());
		intent.putExtra("play_url", playUrl);
		startActivity(intent);
	}

	/**
	 * The first back press only sets this flag and shows a toast. Once it is set, a back press
	 * closes the activity, exits the cast SDK and posts EventFinish.
	 */
	boolean isToExit = false;
	@Override
	public void onBackPressed() {
		if(isToExit) {
			super.onBackPressed();
			MemoTVCastSDK.exit();
			EventFinish event = new EventFinish();
			EventBus.getDefault().post(event);
		}else{
			isToExit = true;
			ToastUtil.showToast( getString(R.string.exit_double_time), true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
	}
	
	/**
	 * On a granted request, Xlog is initialized with the application context.
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode) {
			XlogInstance.init(getApplicationContext());
		}
	};
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	/**
	 * The bar's views and the presenter are handed to VideoBarEventHandler, which updates the bar
	 * for the device event.
	 */
	public void onEventMainThread(EventDeviceState event) {
		LogUtil.d("onEventMainThread", "device callback from MainActivity");
		VideoBarEventHandler.onDeviceEvent(this, event, mMediaInfoLl, mMediaNameTv, 
				mMediaDurationTv, mMediaInfoPresenter);
	}

	public void onEventMainThread(EventVideoBean event) {
		LogUtil.d("onEventMainThread", "video callback from MainActivity");
		// Video events are dropped while the More tab is shown, so the bar stays hidden there.
		if (mTabhost.getCurrentTab() != POSITION_MORE) {
			VideoBarEventHandler.onVideoEvent(event, mMediaInfoLl, mMediaNameTv, mMediaDurationTv,
					mMediaInfoPresenter);
		}
	}

	/**
	 * Static, so it holds no implicit outer reference; the activity reaches onHandleMessage as a
	 * parameter.
	 */
	static class MainHandler extends AbsMainHandler<MainActivity> {

		public MainHandler(MainActivity activity) {
			super(activity);
		}

		@Override
		public void onHandleMessage(Message msg, MainActivity activity) {
			switch (msg.what) {
			case GET_MEDIAINFO:
				activity.refreshMediaInfo((MediaInfo) msg.obj);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void getMediaInfoComplete(MediaInfo mediaInfo) {
		Message msg = new Message();
		msg.obj = mediaInfo;
		msg.what = GET_MEDIAINFO;
		mMainHandler.sendMessage(msg);
	}

	@Override
	public void deviceEvent(EventDeviceState event) {

	}

	/**
	 * A session that starts or resumes rebuilds the options menu, and a session that ends finishes
	 * the activity; all other callbacks do nothing.
	 */
	class SessionManagerListenerImpl implements SessionManagerListener {

		private SessionManagerListenerImpl() {
		}

		@Override
		public void onSessionStarting(Session session) {
		}

		@Override
		public void onSessionStarted(Session session, String sessionId) {
			invalidateOptionsMenu();
		}

		@Override
		public void onSessionStartFailed(Session session, int error) {
		}

		@Override
		public void onSessionEnding(Session session) {
		}

		@Override
		public void onSessionResumed(Session session, boolean wasSuspended) {
			invalidateOptionsMenu();
		}

		@Override
		public void onSessionResumeFailed(Session session, int error) {
		}

		@Override
		public void onSessionSuspended(Session session, int reason) {
		}

		@Override
		public void onSessionEnded(Session session, int error) {
			finish();
		}

		@Override
		public void onSessionResuming(Session session, String sessionId) {
		}
	}
}
