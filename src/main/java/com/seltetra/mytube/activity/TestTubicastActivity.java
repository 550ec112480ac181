/*
 * Runs a manual test screen that casts media to the selected device over and over and counts the
 * casts. The cast button loads the entries of urllist.txt once per activity instance and starts a
 * background loop; the stop button, back and onDestroy end it through mStop. Local paths are
 * served over HTTP on port 5000 at the device IP, and other URLs are first resolved by a video
 * getter. The scan button appends local media paths to the same file, so a scan has to happen
 * before the first cast of an instance for those paths to be included. Each play posts
 * ACTION_REFRESH to mMainHandler, which redraws the counter on the main thread.
 */
package com.seltetra.mytube.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavavo.vg.interfaces.IVideoGetter;
import com.quavavo.vg.model.GLVideoModel;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.cable.MemoDeviceServiceHelper;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.util.Utils;
import com.seltetra.videoGetter.VideoGetterProxy;
import com.tubicast.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.chromium.chrome.browser.ChromeApplication;
import org.chromium.ui.widget.Toast;
import org.cybergarage.upnp.Device;
import org.cybergarage.util.FileUtil;

public class TestTubicastActivity extends Activity implements View.OnClickListener
{
	private Button mCastBtn;
	private TextView mCountTv;
	private EditText mPeriodEdt;
	private Button mStopBtn;
	private List<Device> mDeviceList;
	/**
	 * Built during field initialisation, which happens on the main thread, so it handles messages
	 * there. The label changes only while a selected device has a non-empty friendly name, so
	 * casts to an unnamed device are not shown.
	 */
	private Handler mMainHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case ACTION_REFRESH:
			{
				if (DeviceContainer.getInstance().getSelectedDevice() != null && !TextUtils.isEmpty(DeviceContainer.getInstance().getSelectedDevice().getFriendlyName()))
				{
					mCountTv.setText("投屏次数：" + String.valueOf(mCount) + "  \n当前设备：" + DeviceContainer.getInstance().getSelectedDevice().getFriendlyName());
				}
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Incremented both by the loop thread and by the getter callbacks.
	 */
	private int mCount = 0;
	private String[] mUrlList;
	/**
	 * Seconds between entries; 10 unless the period field parses as an integer.
	 */
	private int mPeriod = 10;
	private boolean mStop = false;
	/** The latest cast loop; an older loop that wakes after a stop and a new cast ends itself. */
	private volatile Thread mCastThread;
	/**
	 * Audio query projection: only the file path column is read back.
	 */
	private static String[] proj_music = { MediaStore.Audio.Media.DATA, };
	/**
	 * 60000 ms, so audio must last longer than 60 seconds to be listed; FILTER_SIZE is 1048576
	 * bytes.
	 */
	public static final int FILTER_DURATION = 60 * 1000;
	public static final int FILTER_SIZE = 1 * 1024 * 1024;
	private MemoTVCastController mControler;
	private final int ACTION_REFRESH = 0x00100000;// 刷新

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		mCastBtn = findViewById(R.id.cast_btn);
		mCastBtn.setOnClickListener(this);
		mStopBtn = findViewById(R.id.stop_btn);
		mStopBtn.setOnClickListener(this);
		mCountTv = findViewById(R.id.count_tv);
		mPeriodEdt = findViewById(R.id.period_edt);
		mLocalScanBtn = findViewById(R.id.local_scan_btn);
		mLocalScanBtn.setOnClickListener(this);
		mControler = new MemoTVCastController();
	}

	private Button mLocalScanBtn;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.cast_btn:
		{
			mStop = false;
			try
			{
				// Text that is not an integer, empty included, throws and leaves the previous
				// period in place.
				mPeriod = Integer.valueOf(mPeriodEdt.getText().toString());
			}
			catch (Exception e)
			{
			}
			mDeviceList = MemoDeviceServiceHelper.getInstance().getDevices();
			// Loaded only once, so paths added by a later scan are not seen until the activity is
			// recreated.
			if (mUrlList == null)
			{
				fillUrlList();
			}
			// The loop starts only when at least one device is known, but the button below is
			// greyed either way; stop makes it clickable again.
			if (mDeviceList != null && !mDeviceList.isEmpty())
			{
				cast();
			}
			mCastBtn.setClickable(false);
			mCastBtn.setTextColor(getResources().getColor(R.color.color_grey));
			break;
		}
		case R.id.stop_btn:
		{
			mCastBtn.setClickable(true);
			mCastBtn.setTextColor(getResources().getColor(R.color.white));
			// The loop sees this only at its next check, so an entry already waiting finishes its
			// sleep first.
			mStop = true;
			break;
		}
		case R.id.local_scan_btn:
		{
			loadData();
			Toast.makeText(this, "开始扫描本地多媒体文件！", Toast.LENGTH_SHORT).show();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mStop = true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		mStop = true;
	}

	private void cast()
	{
		mCastThread = new Thread(){
			@Override
			public void run()
			{
				// Stop, back and onDestroy all set mStop, and a newer cast replaces mCastThread. The
				// inner check lets a stop take effect between entries, and the outer loop restarts
				// the list from the first entry.
				while (!mStop && mCastThread == this)
				{
					for (int i = 0; i < mUrlList.length; i++)
					{
						if (mStop || mCastThread != this)
						{
							break;
						}
						String url = mUrlList[i];
						if (url.startsWith("/sdcard/") || url.startsWith("/storage/"))//本地
						{
							if (TextUtils.isEmpty(MemoDeviceService.mIp))
							{
								MemoDeviceService.initIp(TestTubicastActivity.this);
							}
							if (TextUtils.isEmpty(MemoDeviceService.mIp))
							{
							}
							String realUrl = String.format("http://%s:5000%s", MemoDeviceService.mIp, Utils.encodeUrl(url));
							mControler.play(MemoTVCastSDK.getSelectedDevice(), realUrl, "");
							mCount++;
							mMainHandler.sendEmptyMessage(ACTION_REFRESH);
						}
						else
						{
							 // Resolution runs asynchronously; only the first resolved model is
							 // played. A failed lookup neither plays nor counts, and the loop
							 // still waits the full period.
							 IVideoGetter getter = VideoGetterProxy.getVideoGetter(TestTubicastActivity.this, "", url);
							 getter.getVideoUrl(url, new IVideoGetter.VideoGetterListener() {
							
							 @Override
							 public void videoUrlComplete(List<GLVideoModel> models) {
							    mControler.play(MemoTVCastSDK.getSelectedDevice(), models.get(0).realUrl, "");
							    mCount++;
							    mMainHandler.sendEmptyMessage(ACTION_REFRESH);
							 }
							
							 @Override
							 public void videoUrlGetFaild(String videoId) {
							
							 }
							 }, TestTubicastActivity.this);
						}
						//如果没有自定义时间，则投屏间隔时间默认为10s
						try
						{
							try
							{
								// Read again before every wait, so an edit to the period field
								// takes effect during a run.
								mPeriod = Integer.valueOf(mPeriodEdt.getText().toString());
							}
							catch (Exception e)
							{
							}
							Random rnd = new Random();
							// Adds 0 to 9 seconds: with the field holding 10, each wait is 10 to
							// 19 seconds.
							mPeriod = mPeriod + rnd.nextInt(10);					
							Thread.sleep(mPeriod * 1000);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		};
		mCastThread.start();
	}

	private void fillUrlList()
	{
		// One entry per line, as loadData writes them. String.split drops trailing empty strings,
		// so a final newline adds no entry.
		byte[] bytes = FileUtil.load("/sdcard/tubicast_test/urllist.txt");
		String strUrlList = new String(bytes);
		mUrlList = strUrlList.split("\n");

	}

	private void loadData()
	{
		new Thread(){
			@Override
			public void run()
			{
				try
				{
					// Opened in append mode, so each scan adds its paths after those already in
					// the file, repeats included.
					FileOutputStream out = new FileOutputStream("/sdcard/tubicast_test/urllist.txt", true);
					// 加载音乐
					Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					ContentResolver resolver = getContentResolver();
					// 1=1 lets every filter start with "and". Only titled audio over 1 MiB and
					// over 60 seconds is kept.
					StringBuilder where = new StringBuilder(" 1=1 and " + MediaStore.Audio.Media.TITLE + " != ''");
					where.append(" and " + MediaStore.Audio.Media.SIZE + " > " + FILTER_SIZE);
					where.append(" and " + MediaStore.Audio.Media.DURATION + " > " + FILTER_DURATION);
					Cursor cursor = resolver.query(uri, proj_music, where.toString(), null, null);
					if (cursor != null)
					{
						while (cursor.moveToNext())
						{
							String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
							out.write((path + "\n").getBytes());
						}
						cursor.close();
					}
					// 加载视频
					String[] proj_video = { MediaStore.Video.Media.DATA, };
					// Videos are listed without size or duration filters.
					cursor = ChromeApplication.getInstance().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj_video, null, null, null);
					if (cursor != null)
					{
						while (cursor.moveToNext())
						{
							String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
							out.write((path + "\n").getBytes());
						}
						cursor.close();
					}
					out.close();
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// Shown after the thread finishes, including when writing failed, because the IO
				// exceptions are caught above.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run()
					{
						Toast.makeText(TestTubicastActivity.this, "扫描完成，下次不用重复扫描！", Toast.LENGTH_SHORT).show();						
					}
				});
			}
		}.start();
	}
}
