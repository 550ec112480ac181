/*
 * Runs a remote-control screen for media cast to a selected UPnP device. The hosting fragment
 * calls onCreateView, onResume and onPause, and this class wires the play/pause, volume, seek and
 * exit controls to an IController and to the current CastSession. Blocking device calls run on a
 * five-thread pool, and their results come back as messages to the nested ActionHandler, which
 * updates the buttons, the times and the seek bar; other UI work is posted to a main-looper
 * Handler. The worker threads, the handler and main-thread posts share state: the playing and
 * paused flags, the URL and name, the duration and position in seconds, and the casting media info
 * read from the host's arguments. onCreateView must run before the other lifecycle calls, because
 * it creates the views and the ActionHandler that they all use.
 */
package com.seltetra.uiwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltetra.interfaces.AbsMainHandler;
import com.seltetra.CastMediaInfo;
import com.seltetra.cable.ChipidChecker;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.IController;
import com.seltetra.cable.MediaInfo;
import com.seltetra.cast.R;
import com.seltetra.remote.CastSession;
import com.seltetra.remote.CastSessionManager;
import com.seltetra.remote.RemoteMediaClient;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.utils.TestXlog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.upnp.Device;

/**
 * Gets click events only for the views it registers in onCreateView, and device add/remove
 * callbacks only between onResume, which registers it with DeviceContainer, and onPause, which
 * unregisters it.
 */
public class DeviceRemoteImpl implements View.OnClickListener, DeviceContainer.DeviceChangeListener,
		IDeviceRemoteProxy {

	public static String sTag = DeviceRemoteImpl.class.getSimpleName();
	/**
	 * Every controller call goes through this pool, so up to five device requests can run at once
	 * and their result messages can arrive in any order.
	 */
	private ExecutorService mThreadPool;

	/**
	 * These two flags pick what the play/pause button does in onClick. Both false means no
	 * playback is known, so a tap starts playing the current URL.
	 */
	private boolean mPlaying;
	private boolean mPaused;

	private TextView mCurrentTv;
	private TextView mTotalTv;
	private TextView mTitleTv;

	private SeekBar mSeekBar;
	private ImageView mBtnPause;
	private ImageView mBtnPlay;
	private View mBtnVoiceUp;
	private View mBtnVoiceDown;
	private TextView mDeviceNameTv;
	private TextView mBtnChangeDevice;
	private TextView mExitPlayBtn;
	private ImageView mImageCover;
	View rootView;

	private IController mController;
	private Fragment mHost;
	/** The fragment that created this proxy; it hosts the proxy again when it is shown again. */
	private final Fragment mOwner;
	/**
	 * Both values are in seconds, as produced by getIntLength. mMediaDuration becomes the seek bar
	 * maximum and is the upper bound on the positions that getPositionInfo accepts.
	 */
	private int mCurrentPosition;
	private int mMediaDuration;
	/**
	 * Written by onPause and onResume under the class lock; isAliving reads it so that position
	 * polling and duration retries stop while the screen is paused.
	 */
	private boolean mOperationPaused = false;
	private String mPicUrl;
	private String mRawUrl;
	private String mUrl;
	private String mName;
	private int index;
	/**
	 * Wall-clock time of the last seek in milliseconds, or 0. For 7 seconds after a seek,
	 * getPositionInfo drops session positions so the bar does not jump back to a stale value.
	 */
	private long mSeekAtTime = 0;
	/**
	 * Counts consecutive STOPPED or NO_MEDIA_PRESENT reports. It is reset by any other state, by a
	 * positive duration, by onDismiss and by dismissBig.
	 */
	private long mStopScanTimes = 0;
	/**
	 * Last position string from the session listener or from syncPosOnce; it is empty until a
	 * position is known and is cleared whenever playback restarts or the screen is reset.
	 */
	private String mPositionInfoFromSession = "";
	private Object mLockStarting = new Object();
	/**
	 * True from the moment a play, pause or goon request is issued until its worker or handler
	 * clears it; onClick ignores play/pause taps while it is set.
	 */
	private boolean mStarting;
	/**
	 * Volume in the device's own units, kept between 0 and sMaxVolume by the key and button
	 * handlers.
	 */
	private int mCurrentVolume;

	CastMediaInfo mCastingMediaInfo;

	/**
	 * Message codes for ActionHandler; they only need to differ from one another.
	 */
	private static final int ACTION_PLAY = 0x10001;
	private static final int ACTION_GET_POSITION_INFO = 0x10002;
	private static final int ACTION_SET_MUTE = 0x10003;
	private static final int ACTION_SET_VOICE = 0x10004;
	private static final int ACTION_GET_MEDIE_DURATION = 0x10005;
	private static final int ACTION_SEEK = 0x10006;
	private static final int ACTION_PAUSE = 0x10007;
	private static final int ACTION_INIT_FAVORITE = 0x10012;
	private static final int ACTION_STOP = 0x10011;

	private static final int ACTION_GET_VOICE = 0x100008;
	private static final int ACTION_GET_TRANSPORT = 0x100009;
	private static final int ACTION_DEVICE_ADD = 0x100010;
	/**
	 * Delay in milliseconds before getMediaDuration asks again when the device gives no usable
	 * duration.
	 */
	private static final int RETRY_TIME = 1500;

	private static final int AUTO_INCREASING_TIME_SHORT = 2500;

	/**
	 * Shown for any unknown time; secToTime also returns it for zero or negative seconds.
	 */
	private static final String ZEROTIME = "00:00:00";
	private static final String MUTE = "1";
	private static final String UNMUTE = "0";
	/**
	 * A value the device can return in place of a time; duration and position checks treat it as
	 * unknown.
	 */
	private static final String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";
	
	/**
	 * Static, so every instance shares it. getMaxVolumn fetches it only while it is 0. Until then
	 * the button step sMaxVolume / 10 is 0 and every clamp limits the volume to 0; with a maximum
	 * of 100 the step is 10.
	 */
	private static int sMaxVolume = 0;

	@SuppressLint("HandlerLeak")
	private ActionHandler mActionHandler;
	/**
	 * Used by worker threads and callbacks to run view updates on the main thread.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The play worker and the exit button both lock this, so the exit button's stop and dismissBig
     * never interleave with a stop-then-play sequence; the main thread waits until that sequence
     * ends.
     */
    private byte[] mPlayBlock = new byte[1];

	/**
	 * mHost can later be cleared by release or onDestroy, while mOwner keeps the same fragment so
	 * that onResume can restore it.
	 */
	public DeviceRemoteImpl(Fragment host) {
		mThreadPool = Executors.newFixedThreadPool(5);
		mHost = host;
		mOwner = host;
	}

	private boolean isStarting() {
		synchronized (mLockStarting) {
			return mStarting;
		}
	}

	public void setIsStarting(boolean starting) {
		synchronized (mLockStarting) {
			this.mStarting = starting;
		}
	}

	/**
	 * When the added device is the only one in the container, it becomes the selection at once,
	 * for example the first device found after an empty list. mActionHandler must already exist,
	 * so onCreateView has to run before any callback arrives.
	 */
	public void onDeviceAdd(Device device) {
		if (DeviceContainer.getInstance().getDevices().size() == 1) {
			DeviceContainer.getInstance().setSelectedDevice(device);
		}
		mActionHandler.sendEmptyMessage(ACTION_DEVICE_ADD);
	}

	/**
	 * May be called off the main thread, so view changes are posted. With no selection left, the
	 * screen closes when no devices remain or the SDK reports no selection. With a selection left,
	 * the media listener is attached again and the device name updated, but only when the selected
	 * name differs from the one shown.
	 */
	public void onDeviceRemove(final Device device) {
		TestXlog.i(sTag, "remove device is " + device.getFriendlyName());
		if (DeviceContainer.getInstance().getSelectedDevice() == null) {
			TestXlog.i(sTag, "remove device current select nothing");
			if ((DeviceContainer.getInstance().getDevices().size() == 0 || MemoTVCastSDK
					.getSelectedDevice() == null)) {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissBig();
					}
				});
			}
		} else {
			TestXlog.i(
					sTag,
					"remove device current select device is "
							+ DeviceContainer.getInstance().getSelectedDevice()
									.getFriendlyName());
			final Device selectedDevice = DeviceContainer.getInstance()
					.getSelectedDevice();
			// A different name means the selection has moved to another device since the label was
			// set.
			String shownName = mDeviceNameTv.getText().toString();
			if (!TextUtils.equals(selectedDevice.getFriendlyName(),
					shownName)) {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						addRemoteMediaListener();
						mDeviceNameTv.setText(selectedDevice.getFriendlyName());
					}
				});
			}
		}
	}

	/**
	 * A URL equal to the current one is ignored. Otherwise the new media goes into the host's
	 * arguments with isNew set, and synControl reads the device state. performSyncControl then
	 * reaches startPlay, which plays it because isNew is true whatever the transport state.
	 * Nothing happens while mHost is null.
	 */
	public void playNew(String url, String name) {
		if(TextUtils.equals(url, mUrl)){
			return;
		}
		if (mHost != null) {
			Bundle args = new Bundle();
			mCastingMediaInfo = new CastMediaInfo.Builder().setPlayUrl(url)
					.setVideoName(name).setRawUrl("").setNew(true).build();
			args.putSerializable("cast_media_info", mCastingMediaInfo);
			mHost.setArguments(args);
			synControl();
		}
	}

	/**
	 * A view that already exists is taken off its old parent and returned as it is, so the views,
	 * listeners and ActionHandler are created only once per instance. The first call needs mHost
	 * attached to an activity to get the vibrator.
	 */
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container) {
		TestXlog.i(sTag , "onCreateView register");
		if (rootView != null){
			if(rootView.getParent() != null)
				((ViewGroup)rootView.getParent()).removeView(rootView);
			return rootView;
		}
		mActionHandler = new ActionHandler(this);
		rootView = inflater.inflate(R.layout.fragment_remote_controller,
				container, false);
		mVibrator = (Vibrator) mHost.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		mBtnPlay = rootView.findViewById(R.id.btn_0);
		mBtnPause = rootView.findViewById(R.id.btn_pause);
		mBtnVoiceUp = rootView.findViewById(R.id.btn_1);
		mBtnVoiceDown = rootView.findViewById(R.id.btn_3);
		mSeekBar = rootView.findViewById(R.id.bottom_seekbar);
		mCurrentTv = rootView.findViewById(R.id.bottom_time_current);
		mTotalTv = rootView.findViewById(R.id.bottom_time);
		mTitleTv = rootView.findViewById(R.id.tv_video_name);
		mTitleTv.setSelected(true);
		mExitPlayBtn = rootView.findViewById(R.id.exit_play_btn);
		mImageCover = rootView.findViewById(R.id.iv_video_cover);

		mBtnPause.setOnClickListener(this);
		mBtnPlay.setOnClickListener(this);
		mBtnVoiceUp.setOnClickListener(this);
		mBtnVoiceDown.setOnClickListener(this);

		mExitPlayBtn.setOnClickListener(this);

		// While the thumb is dragged the current-time text follows the progress. On release the
		// progress is sent to seek as a time string; for example, 125 becomes "00:02:05".
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int pos = seekBar.getProgress();

				TestXlog.i(sTag, "onStopTrackingTouch");
					seek(secToTime(pos));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mCurrentTv.setText(secToTime(progress));
			}

		});
		// The maximum stays 0 until a duration message arrives, so the bar cannot move before the
		// length is known.
		mSeekBar.setProgress(0);
		mSeekBar.setMax(0);

		mTotalTv.setText(ZEROTIME);
		mCurrentTv.setText(ZEROTIME);
		mDeviceNameTv = rootView.findViewById(R.id.tv_device_name);
		mBtnChangeDevice = (TextView) rootView
				.findViewById(R.id.btn_change_device);
		return rootView;
	}

	private Vibrator mVibrator;

	/**
	 * Shows the selected device name. The change-device button dismisses the host when it is a
	 * dialog, then opens the device picker with the current casting info, but only if any device
	 * exists.
	 */
	private void initTitleState() {
		Device selectDevice = DeviceContainer.getInstance().getSelectedDevice();
		if (selectDevice != null) {
			mDeviceNameTv.setText(selectDevice.getFriendlyName());
		}
		mBtnChangeDevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mHost instanceof DialogFragment)
					((DialogFragment) mHost).dismiss();
				if (DeviceContainer.getInstance().getDevices().size() > 0)
					SelectCastDeviceDialog.showSelectCastDeviceDialog(mHost.getActivity(),
							v.getContext().getString(R.string.cast_select_device_title), -1,
							mCastingMediaInfo);
			}
		});
	}
	
	@Override
	public String getPlayingUrl(){
		return mUrl;
	}
	

	/**
	 * Volume keys step by a fixed 10 units and act only while playing or paused. The method
	 * returns true only when it consumed the key, so the caller can pass other keys on. Example:
	 * volume 95 with a maximum of 100 goes to 105, which is clamped to 100.
	 */
	public boolean onKeyDown(int keyCode) {
        boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (!mPlaying && !mPaused)
				break;
			if (mVibrator != null) {
				mVibrator.vibrate(100);
			}
			mCurrentVolume += 10;
			if (mCurrentVolume > sMaxVolume) {
				mCurrentVolume = sMaxVolume;
			}
			setVoice(mCurrentVolume);
			handled = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (!mPlaying && !mPaused)
				break;
			if (mVibrator != null) {
				mVibrator.vibrate(100);
			}
			mCurrentVolume -= 10;
			if (mCurrentVolume <= 0) {
				mCurrentVolume = 0;
			}
			setVoice(mCurrentVolume);
			handled = true;
			break;
        }
        return handled;
	}



	/**
	 * Only drops the host reference; onResume restores it from mOwner.
	 */
	public void release() {
		mHost = null;
	}

	/**
	 * Selects the only device when none is selected, installs the seek listener again and copies
	 * the casting info into locals. It returns true and plays only when the info holds a URL and
	 * either isNew is set or from is 0. With from 1 and media that is not new it returns false,
	 * and performSyncControl then follows the playback already on the device.
	 */
	public boolean startPlay(int from) {
		boolean startOperationStarted = true;
		boolean started = false;
		TestXlog.i(sTag, "startPlay()");
		if (DeviceContainer.getInstance().getSelectedDevice() == null) {
			List<Device> devices = DeviceContainer.getInstance().getDevices();
			if (devices.size() == 1) {
				DeviceContainer.getInstance().setSelectedDevice(devices.get(0));
			}
		}
		if (DeviceContainer.getInstance().getSelectedDevice() != null) {

			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					int pos = seekBar.getProgress();
						seek(secToTime(pos));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					mCurrentTv.setText(secToTime(progress));
				}

			});
			String url = "";
			String picUrl = "";
			String rawUrl = "";
			String fileName = "";
			boolean forceNew = true;
			if (mCastingMediaInfo != null) {
				url = mCastingMediaInfo.realUrl;
				fileName = mCastingMediaInfo.name;
				rawUrl = mCastingMediaInfo.rawUrl;
				picUrl = mCastingMediaInfo.picUrl;
				forceNew = mCastingMediaInfo.isNew;
				TestXlog.i(sTag, String.format(
						"getArgument: url is %s,name is %s,rawurl is %s", url,
						fileName, rawUrl));
				// Clearing the arguments stops a later onResume from loading the same media again.
				// Any exception is ignored, because the values are already copied.
				try {
					TestXlog.i(sTag, "Argument set null");
					mHost.setArguments(null);
				} catch (Exception e) {
				}
			}
			if (mController == null) {
				mController = new MemoTVCastController();
				TestXlog.i(sTag, "new MemoTVCastController();");
			}
			if (!TextUtils.isEmpty(url)) {
				mPicUrl = picUrl;
				mRawUrl = rawUrl;
				mName = fileName;
				mUrl = url;
				if (forceNew || from == 0) {
					mMediaDuration = 0;
					play();
					TestXlog.i(sTag, "start play set title name is " + fileName);
					setTitle(fileName);
					// Clearing isNew stops the next sync from restarting the same media.
					// mCastingMediaInfo is not null here, since a non-empty url only comes from
					// it.
					mCastingMediaInfo.isNew = false;
				} else {
					startOperationStarted = false;
				}
				getVoice();
				getMaxVolumn();
				started = startOperationStarted;
			}
		}
        return started;
	}

	/**
	 * Created once and reused. dismissBig removes it from the session and addRemoteMediaListener
	 * adds it back.
	 */
	RemoteMediaClient.RemoteMediaListener mRemoteMediaListener;

	/**
	 * Without a current cast session, no listener is attached and state reports will not arrive.
	 */
	private void addRemoteMediaListener() {
        CastSession castSession = CastSessionManager.getInstance().getCurrentCastSession();
        if (castSession != null) {
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            if (mRemoteMediaListener == null) {
                mRemoteMediaListener = new RemoteMediaClient.RemoteMediaListener() {
                    @Override
                    public void castResult(boolean success) {
                    }

                    @Override
                    public void seekResult(boolean success) {
                    }

                    // An empty state closes the screen at once. Stop states close it after 2 in a
                    // row when the duration is known, or after 5 while casting info is still set;
                    // otherwise it keeps waiting. Any other state resets the count and updates the
                    // buttons, unless the user paused or resumed less than 5 seconds ago, so a
                    // late report cannot undo the tap.
                    @Override
                    public void onRespTransportState(final String state) {
                        TestXlog.i(sTag, "onRespTransportState:" + state);
                        if (TextUtils.isEmpty(state)) {
                            TestXlog.i(sTag, "state is null");
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    disableBtn();
                                    dismissBig();
                                }
                            });
                        } else if (TextUtils.equals(state, "STOPPED") || TextUtils.equals(state, "NO_MEDIA_PRESENT")) {
                            TestXlog.i(sTag, "state is stop");
                            mStopScanTimes++;
                            if (mStopScanTimes >= 2 && mMediaDuration > 0) {
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        disableBtn();
                                        dismissBig();
                                    }
                                });
                            } else if (mCastingMediaInfo != null && mStopScanTimes >= 5) {
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        disableBtn();
                                        dismissBig();
                                    }
                                });
                            }
                        } else {
                            mStopScanTimes = 0;
                            // mManualTime is stamped by pause and goon. Before either has run it
                            // is 0, so the difference is large and the update goes ahead.
                            long diff = Math.abs(System.currentTimeMillis() - mManualTime);
                            if (diff >= 5 * 1000) {
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (TextUtils.equals("PAUSED_PLAYBACK", state)) {
                                            showPlay(true);
                                            mPlaying = false;
                                            mPaused = true;
                                        } else {
                                            showPlay(false);
                                            mPlaying = true;
                                            mPaused = false;
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onRespPositionInfo(String positionInfo) {
                        mPositionInfoFromSession = positionInfo;
                        if (!isAliving()) {
                            return;
                        }
                        getPositionInfo();
                    }

                    @Override
                    public void onRespMediaduration(String duration) {
                    }

                    @Override
                    public void onRespMediainfo(final MediaInfo info) {
                        TestXlog.i(sTag, "onRespMediainfo()");
                        if (info != null) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String durationStr = info.duration;
                                    mName = info.name;
                                    mMediaDuration = getIntLength(durationStr);
                                    if (mMediaDuration > 0)
                                        mStopScanTimes = 0;
                                    TestXlog.i(sTag,
                                            "onRespMediainfo Get media duration and the value is "
                                                    + mMediaDuration);
                                    Message msg = mActionHandler.obtainMessage(ACTION_GET_MEDIE_DURATION,
                                            durationStr);
                                    mActionHandler.sendMessage(msg);
                                    TestXlog.i(sTag,
                                            String.format(
                                                    "onRespMediainfo casting name is %s, device mediainfo name is  %s",
                                                    mCastingMediaInfo == null ? "null"
                                                            : mCastingMediaInfo.name, mName));
                                    if (mCastingMediaInfo == null
                                            || !TextUtils.equals(mCastingMediaInfo.name, mName)) {
                                        if (mCastingMediaInfo != null) {
                                            mCastingMediaInfo.isNew = false;
                                        }
                                        mImageCover.setImageResource(R.drawable.cast_bg_cover);
                                        mSeekBar.setProgress(0);
                                        mSeekBar.setMax(mMediaDuration);
                                        mCastingMediaInfo = null;
                                        TestXlog.i(sTag, "set casting mediainfo ==null on resp");
                                    }

                                    if (!TextUtils.isEmpty(durationStr) && !NOT_IMPLEMENTED.equals(durationStr) && mMediaDuration > 0) {
                                        mTitleTv.setText(mName);
                                    }
                                }
                            });
                        }
                    }
                };
            }
            remoteMediaClient.addRemoteMediaListener(mRemoteMediaListener);
        }
    }

	/**
	 * The play/pause button pauses while playing, resumes with goon while paused, and otherwise
	 * plays the current URL. It does nothing while an operation is starting and closes the screen
	 * when no device can be selected. The volume buttons step by a tenth of the maximum: with a
	 * maximum of 100, 95 goes up to 105 and is clamped to 100.
	 */
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.btn_0 || id == R.id.btn_pause) {
			mVibrator.vibrate(100);
			if (isStarting()) {
				return;
			}
			if (!checkSelectDevice()) {
				dismissBig();
				return;
			}
			if (mPlaying) {
				pause();
			} else if (mPaused) {
				goon(this.mCurrentTv.getText().toString().trim());
			} else {
				play(getCurrentPlayPath(), getName());
			}

		} else if (id == R.id.btn_1) {
			mVibrator.vibrate(100);
			mCurrentVolume += sMaxVolume / 10;
			if (mCurrentVolume > sMaxVolume) {
				mCurrentVolume = sMaxVolume;
			}
			setVoice(mCurrentVolume);
		} else if (id == R.id.btn_3) {
			mVibrator.vibrate(100);
			mCurrentVolume -= sMaxVolume / 10;
			if (mCurrentVolume <= 0) {
				mCurrentVolume = 0;
			}
			setVoice(mCurrentVolume);
		} else if (id == R.id.exit_play_btn) {
			mVibrator.vibrate(100);
			// stop sends the session stop and queues ACTION_STOP before dismissBig clears the
			// state.
			synchronized (mPlayBlock) {
				stop();

				dismissBig();
			}
		}
	}

	public void onDestroy() {
		mHost = null;
	}

	/**
	 * The order matters. Polling resumes, the listener is registered, the controller and host are
	 * restored, and then casting info is read from the arguments; new media resets the GUI. Then
	 * either synControl runs or the screen closes, and finally the media listener is attached.
	 * When no device can be selected, the method returns early and does not attach the listener.
	 */
	public void onResume() {
		initTitleState();
		synchronized (DeviceRemoteImpl.class) {
			mOperationPaused = false;
		}
		TestXlog.i(sTag, "onResume");
		DeviceContainer.getInstance().registDeviceChangeListener(this);
		if (mController == null) {
			mController = new MemoTVCastController();
			TestXlog.i(sTag, "new MemoTVCastController();");
		}
		
		if (mHost == null){
			TestXlog.i(sTag, "mHost==null, back to the fragment that created this proxy");
			// The host was released (onDestroy, release) and its fragment is shown again.
			mHost = mOwner;
		}

		if (mHost.getArguments() != null) {
			TestXlog.i(sTag, "Argument get not null,set come in again false");
			CastMediaInfo mediaInfo = (CastMediaInfo) mHost.getArguments().getSerializable("cast_media_info");
			if (mediaInfo != null) {
				mCastingMediaInfo = mediaInfo;
				if (mediaInfo.isNew) {
					revertGuiState();
				}
				// The cover comes from the casting info, with the default cover drawable passed
				// for the case where no image is available.
				UiImageUtils.loadImageView(mHost.getActivity(), mImageCover, mCastingMediaInfo.coverUrl, R.drawable.cast_bg_cover);
			}
		}
		if (DeviceContainer.getInstance().getDevices().size() != 0) {
			if (!checkSelectDevice()) {
				dismissBig();
				return;
			}
			synControl();
		} else {
			dismissBig();
		}
        addRemoteMediaListener();
	}

	/**
	 * Resets the stop counter so a dialog shown again starts counting stop reports from zero.
	 */
	public void onDismiss(DialogInterface dialog) {
		TestXlog.i(sTag, "onDismiss(),set stop scan time =0");
		mStopScanTimes = 0;
	}

	/**
	 * Besides unregistering, marks the screen paused so that isAliving turns false, and drops
	 * queued duration messages.
	 */
	public void onPause() {
		TestXlog.i(sTag, "onpause()");
		DeviceContainer.getInstance().unRegistDeviceChangeListener(this);
		synchronized (DeviceRemoteImpl.class) {
			mOperationPaused = true;
		}
		stopGetMediaDuration();
	}

	/**
	 * Also zeroes the seek bar and both time labels, so a disabled screen never shows a stale
	 * position.
	 */
	private void disableBtn() {
		mBtnPlay.setEnabled(false);
		mBtnPause.setEnabled(false);
		mSeekBar.setEnabled(false);
		mSeekBar.setProgress(0);
		mCurrentTv.setText(ZEROTIME);
		mTotalTv.setText(ZEROTIME);
		TestXlog.i(sTag, "disableBtns");
	}

	private void enableBtn() {
		TestXlog.i(sTag, "enableBtn");
		mBtnPlay.setEnabled(true);
		mSeekBar.setEnabled(true);
		mBtnPause.setEnabled(true);
	}

	/**
	 * Picks the first device when none is selected; it returns false only when the container is
	 * empty. Worker threads call it too.
	 */
	private boolean checkSelectDevice() {
		if (DeviceContainer.getInstance().getSelectedDevice() == null) {
			if (DeviceContainer.getInstance().getDevices().size() >= 1) {
				DeviceContainer.getInstance().setSelectedDevice(DeviceContainer.getInstance().getDevices().get(0));
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Handles ACTION_GET_TRANSPORT: arg1 1 means PLAYING, 2 means any other active state such as
	 * paused, and 0 means empty, STOPPED or NO_MEDIA_PRESENT. When playing, new casting media
	 * starts through startPlay(1); otherwise the UI follows the running media. Paused or stopped
	 * with arguments: new media or a stop starts it, while existing paused media shows the paused
	 * UI and reads the position once. Without casting info, a stop disables the controls.
	 */
	private void performSyncControl(Message msg) {
		TestXlog.i(sTag, "performSyncControl()");
		if (mHost == null)
			return;
		boolean result = false;
		if (msg.arg1 == 1) {
			TestXlog.i(sTag, "remote state playing");
			if (this.mCastingMediaInfo != null) {
				result = startPlay(1);
			}
			if (!result) {
				getMediaDuration();
				showPlay(false);
				enableBtn();
				getVoice();
				getMaxVolumn();
			}
		} else if (msg.arg1 == 0 || msg.arg1 == 2) {
			TestXlog.i(sTag, "remote state is pause or stop:" + msg.arg1);
			TestXlog.i(sTag, "current position is " + mCurrentPosition);
			if (mHost.getArguments() != null) {
				TestXlog.i(sTag , "mHost.getArguments() != null");
				if (mCastingMediaInfo != null) {
					TestXlog.i(sTag , "mCastingMediaInfo!=null");
					boolean forceNew = mCastingMediaInfo.isNew;
					if (forceNew || msg.arg1 == 0) {
						startPlay(0);
					} else {
						getMediaDuration();
						showPlay(true);
						setCurrentTime(ZEROTIME);
						setTotalTime(ZEROTIME);
						syncPosOnce();
						enableBtn();
						getVoice();
						getMaxVolumn();
					}
				} else {
					TestXlog.i(sTag, "mCastingMediaInfo==null");

					TestXlog.i(sTag,
							"start from onResume when screen off-->on");
					
					if (msg.arg1 == 0) {
						revertGuiState();
						disableBtn();
					} else {
						if (mHost != null) {
							setTitle(mHost
									.getString(R.string.cast_video_playing));
							getMediaDuration();
							syncPosOnce();
							showPlay(true);
							enableBtn();
							getVoice();
							getMaxVolumn();
						}
					}
				}
			} else {
				TestXlog.i(sTag, "mHost.getArguments() == null");
				if (msg.arg1 == 0) {
					disableBtn();
					TestXlog.i(sTag, "remote state is stop");
				} else {
					TestXlog.i(sTag, "remote state is pause or playing");
					TestXlog.i(sTag,
							"perform sync controll settitle video_playing");
					setTitle(mHost.getString(R.string.cast_video_playing));
					getMediaDuration();
					syncPosOnce();
					showPlay(true);
					enableBtn();
					getVoice();
					getMaxVolumn();
				}
			}
		}

	}

	private void initPlayState() {
		revertGuiState();
		getMediaDuration();
		showPlay(false);
		enableBtn();
	}

	/**
	 * Asks the device for its transport state on a worker and sends the result as
	 * ACTION_GET_TRANSPORT. mPlaying or mPaused is set on the worker before the handler runs.
	 * Nothing happens when no device exists.
	 */
	public void synControl() {
		TestXlog.i(sTag, "synControl()");
		mThreadPool.execute(new Runnable() {
			public void run() {
				if (checkSelectDevice()) {
					String state = mController
							.getTransportState(DeviceContainer.getInstance()
									.getSelectedDevice());
					TestXlog.i(sTag, "mController.getTransportState：" + state);

					if (TextUtils.isEmpty(state)
							|| TextUtils.equals(state, "STOPPED")
							|| TextUtils.equals(state, "NO_MEDIA_PRESENT")) {
						mActionHandler.sendMessage(mActionHandler.obtainMessage(
								ACTION_GET_TRANSPORT, 0, 0));
					} else {
						if (TextUtils.equals(state, "PLAYING")) {
							mPlaying = true;
							mActionHandler.sendMessage(mActionHandler.obtainMessage(
										ACTION_GET_TRANSPORT, 1, 0));
						} else {
							mPaused = true;
							mActionHandler.sendMessage(mActionHandler.obtainMessage(
											ACTION_GET_TRANSPORT, 2, 0));
						}
						if (mHost == null)
							return;
					}
				}
			}
		}

		);
	}

	/**
	 * Never returns null, so callers can pass the result straight to setTitle and the controller.
	 */
	private String getName() {
		return TextUtils.isEmpty(mName) ? "" : mName;
	}

    /**
     * Time in milliseconds of the last pause or goon request; the transport listener uses it as a
     * 5-second quiet window.
     */
    private long mManualTime;

	/**
	 * Plays mUrl and mName. The UI is reset first, then a worker holding mPlayBlock goes on only
	 * if the host is not a dialog or the dialog is visible, and the device chip id check does not
	 * give -1. ACTION_PLAY is sent only past those checks and only with a non-null URL and name,
	 * so otherwise the starting state stays as the reset left it.
	 */
	private void play() {
		TestXlog.i(sTag, "play()");
		if (TextUtils.isEmpty(mUrl)) {
			TestXlog.i(sTag, "mUrl is null");
			return;
		}
		mPaused = false;
		showPlay(true);
		setCurrentTime(ZEROTIME);
		setTotalTime(ZEROTIME);
		mCurrentPosition = 0;
		mPositionInfoFromSession = "";
		mSeekBar.setProgress(0);
		TestXlog.i(sTag, "perform  play() settitle name" + getName());
		setTitle(getName());
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				synchronized (mPlayBlock) {
				if (mHost == null || !(mHost instanceof DialogFragment)
						|| ((DialogFragment) mHost).isVisible()) {
					if (checkSelectDevice()
							&& ChipidChecker.getInstace().checkChipid(
									DeviceContainer.getInstance()
											.getSelectedDevice().getChipId()) != -1 ) {

						TestXlog.i(sTag, "mController.stop");
						if (mUrl != null && mName != null) {
							mController
									.setWifi(DeviceContainer.getInstance()
											.getSelectedDevice(),
											"option:goto_av_play");
							// The current media is stopped first, and play is sent only if that
							// stop succeeds. success then carries the play result to ACTION_PLAY.
							boolean success = mController.stop(
									DeviceContainer.getInstance()
											.getSelectedDevice(), true);
							TestXlog.i(sTag, "mController.stop result:"
									+ success);

							if (success) {
								TestXlog.i(sTag, "mController.play:" + mUrl);

								if ("tubicast".equals("tmcast")) {
									TestXlog.i(sTag, "play in this channel : tm");
									success = mController
											.playDrmContent(
													DeviceContainer
															.getInstance()
															.getSelectedDevice(),
													mUrl,
													mName,
													mCastingMediaInfo.userName,
													mCastingMediaInfo.userPsw,
													mCastingMediaInfo.fbToken,
													mCastingMediaInfo.contentID,
													mCastingMediaInfo.contentType);
								} else {
									TestXlog.i(sTag, "play in this channel : normal");
									success = mController
											.play(DeviceContainer
													.getInstance()
													.getSelectedDevice(),
													mUrl,
													mName);

								}

								// The session gets the casting info even when play failed. It gets
								// the PLAYING state and play action only on success with a host
								// present.
								CastSession session = CastSessionManager.getInstance()
										.getCurrentCastSession();
								if (session != null) {
									session.setCastMediaInfo(mCastingMediaInfo);
								}
								TestXlog.i(sTag,
										"mController.play result is "
												+ success);
								if (success && mHost != null && session != null) {
									TestXlog.i(sTag,"===============RemoteImpl PlayListService.sActionCastManual=============");
									TestXlog.i(MiniController.sTag,
											"set new playstate,playing "
													+ DeviceContainer.getInstance().getSelectedDevice().hashCode());
									DeviceContainer.getInstance().getSelectedDevice()
											.setNewPlayingState("PLAYING");
									
									session.getRemoteMediaClient()
											.setUpPlayAction(
													mName,
													(mCastingMediaInfo != null) ? mCastingMediaInfo.authorAvater
															: "");

								}

							}
							mActionHandler.sendMessage(mActionHandler
									.obtainMessage(ACTION_PLAY, success));
						}
					}

				} 
				}
			}
		});
	}

	/**
	 * Fetched only while sMaxVolume is 0, so the first non-zero answer is kept for all instances
	 * and a 0 answer is asked for again on the next call.
	 */
	private synchronized void getMaxVolumn() {
		mThreadPool.execute((new Runnable() {

			@Override
			public void run() {
				if (mController != null && sMaxVolume == 0) {
					TestXlog.i(sTag, "getMaxVolumn()");
					sMaxVolume = mController
							.getMaxVolumeValue(DeviceContainer.getInstance()
									.getSelectedDevice());
				}
			}
		}));
	}

	private void updateVoice() {
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				int currentVoice = mController.getVoice(DeviceContainer
						.getInstance().getSelectedDevice());
				if (currentVoice == -1) {
					TestXlog.i(sTag, "get current voice failed");
				} else {
					TestXlog.i(sTag, "get current voice success");
				}
			}
		});
	}

	private void getMute() {
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				final String currentMute = mController.getMute(DeviceContainer
						.getInstance().getSelectedDevice());
				mHost.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (currentMute == null) {
							TestXlog.i(sTag, "get mute failed...");
						} else {
							TestXlog.i(sTag, "get mute success");
							initMuteImg(currentMute);
						}
					}
				});
			}
		});
	}

	/**
	 * Used by the play button when nothing is playing or paused. Unlike play(), it does not stop
	 * the current media first, and it shows the path as the title. An empty path does nothing.
	 * When no device exists the starting flag is cleared here, because no ACTION_PLAY will arrive.
	 */
	private synchronized void play(final String currentPlayPath,
			final String displayName) {
		if (!TextUtils.isEmpty(currentPlayPath)) {
			mPaused = false;
			showPlay(true);

			setCurrentTime(ZEROTIME);
			setTotalTime(ZEROTIME);

			setTitle(currentPlayPath);
			setIsStarting(true);
			mThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					boolean playSuccess = true;
					if (checkSelectDevice()) {

							TestXlog.i(sTag, "mController.play()");
							playSuccess = mController.play(
									DeviceContainer.getInstance()
											.getSelectedDevice(),
									currentPlayPath, displayName);

						TestXlog.i(sTag, "mController.play() result is "
								+ playSuccess);
						mActionHandler.sendMessage(mActionHandler
								.obtainMessage(ACTION_PLAY, playSuccess));
					} else {
						setIsStarting(false);
					}

				}
			});
		} 
	}

	/**
	 * Shows the play button before the result arrives. The pause goes through the session's
	 * client; with no session, false is sent, and ACTION_PAUSE then shows the pause button again.
	 */
	private synchronized void pause() {
		mManualTime = System.currentTimeMillis();
		TestXlog.i(sTag ,"method");
		showPlay(true);
		setIsStarting(true);
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				TestXlog.i(sTag, "mController.pause");
				CastSession currentSession = CastSessionManager.getInstance().getCurrentCastSession();
				if(currentSession != null) {
					boolean paused = currentSession.getRemoteMediaClient().pauseSync();
					mActionHandler.sendMessage(mActionHandler.obtainMessage(ACTION_PAUSE, paused));
				} else {
					mActionHandler.sendMessage(mActionHandler.obtainMessage(ACTION_PAUSE, false));
				}
			}
		});
	}

	/**
	 * The starting flag is cleared as soon as the worker runs. The resume counts as failed only
	 * when getWifi returns exactly "faild". If the chip check gives -1, nothing updates. The
	 * session's transport state is set to PLAYING whether or not the resume worked.
	 */
	private synchronized void goon(final String time) {
		mManualTime = System.currentTimeMillis();
		setIsStarting(true);
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				setIsStarting(false);
				if (ChipidChecker.getInstace().checkChipid(
						DeviceContainer.getInstance().getSelectedDevice()
								.getChipId()) != -1) {
					final boolean success = !TextUtils.equals(mController
							.getWifi(DeviceContainer.getInstance()
									.getSelectedDevice(), "resume"), "faild");
					if (success) {
						mPlaying = true;
					} else {
						mPlaying = false;
					}
					if(mHost != null && mHost.getActivity() != null)
					mHost.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showPlay(!success);
							CastSession currentSession = CastSessionManager.getInstance().getCurrentCastSession();
							if(currentSession != null) {
								currentSession.getRemoteMediaClient().updateTransportInfo("PLAYING");
							}
						}
					});
				}
			}
		});

	}

	/**
	 * Takes an "HH:MM:SS" target, stamps mSeekAtTime and sends ACTION_SEEK with the target in
	 * seconds; for example, "00:01:30" gives 90.
	 */
	private synchronized void seek(final String targetPosition) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				if (checkSelectDevice()) {
					TestXlog.i(sTag, "seek(" + targetPosition + ")");
					int seconds = getIntLength(targetPosition);
					mSeekAtTime = System.currentTimeMillis();
					TestXlog.i(sTag, "mController.seek");
					boolean result = mController.seek(DeviceContainer
							.getInstance().getSelectedDevice(), targetPosition);
					TestXlog.i(sTag, "mController.seek result is " + result);
					mActionHandler.sendMessage(mActionHandler.obtainMessage(
							ACTION_SEEK, seconds, 0, result));
				}
			}
		});
	}

	/**
	 * A position is accepted only if it is above 0 and no greater than the duration. With a
	 * duration of 0, no position passes, so the bar stays still until the length is known.
	 * Positions within 7 seconds of a seek are dropped; the first one after that clears
	 * mSeekAtTime.
	 */
	private synchronized void getPositionInfo() {
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {

				if (!isAliving())
					return;
				if (checkSelectDevice()) {
					String position = mPositionInfoFromSession;
					int currentPosition = getIntLength(position);
					TestXlog.i(
							sTag,
							String.format(
									"getPositionInfo currentPosition:%d,mSeekToPosition:%d",
									currentPosition, mSeekAtTime));
					if (mSeekAtTime > 0) {
						long seekDiffTime = Math.abs(System
								.currentTimeMillis() - mSeekAtTime);

						if (seekDiffTime < 7 * 1000) {
							TestXlog.i(sTag, "current position is old");
							return;
						} else {
							TestXlog.i(sTag, "current position is normal");
							mSeekAtTime = 0;
						}
					}
					if (!TextUtils.isEmpty(position)
							&& !NOT_IMPLEMENTED.equals(position)
							&& currentPosition > 0
							&& currentPosition <= mMediaDuration) {
						mCurrentPosition = currentPosition;
						mActionHandler.sendMessage(mActionHandler.obtainMessage(
										ACTION_GET_POSITION_INFO,
										currentPosition,
										0, position));
					}
				}
			}
		});
	}

	/**
	 * Removes only queued ACTION_GET_MEDIE_DURATION messages.
	 */
	private synchronized void stopGetMediaDuration() {
		TestXlog.i(sTag ,"stopGetMediaDuration()");
		mActionHandler.removeMessages(ACTION_GET_MEDIE_DURATION);
	}

	/**
	 * With a usable duration, the title is set from the device's media name. With an empty or
	 * NOT_IMPLEMENTED duration, it tries again after RETRY_TIME, but only while the screen is
	 * alive and the host visible. If the media info is null, nothing is sent and no retry happens.
	 */
	private synchronized void getMediaDuration() {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {

				if (checkSelectDevice()) {
					String durationStr = "";
						TestXlog.i(sTag, "mController.getMediaDuration");
						MediaInfo info = mController
								.getMediaInfo(DeviceContainer.getInstance()
										.getSelectedDevice());
						if (info != null) {
							durationStr = info.duration;
							mName = info.name;
							mMediaDuration = getIntLength(durationStr);
						if(mMediaDuration > 0)	
							mStopScanTimes=0;
							TestXlog.i(sTag,
									"Get media duration and the value is "
											+ mMediaDuration);
							Message msg = mActionHandler.obtainMessage(
									ACTION_GET_MEDIE_DURATION, durationStr);
							mActionHandler.sendMessage(msg);

							if (!TextUtils.isEmpty(durationStr)
									&& !NOT_IMPLEMENTED.equals(durationStr) && mMediaDuration>0) {
								mMainHandler.post(new Runnable() {

									@Override
									public void run() {
										TestXlog.i(sTag, "get mediaduration title name is " + mName);
										setTitle(mName);
									}
								});
							} else {
								if (isAliving() && mHost != null
										&& mHost.isVisible()) {
									mActionHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											getMediaDuration();
										}
									}, RETRY_TIME);
								}
							}
						}

				}
			}
		});
	}
	private synchronized void setMute(final String muteValue) {
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				boolean result = mController.setMute(DeviceContainer
						.getInstance().getSelectedDevice(), muteValue);
				if (result)
					mActionHandler.sendMessage(mActionHandler.obtainMessage(
							ACTION_SET_MUTE, muteValue));
			}
		});
	}

	/**
	 * ACTION_SET_VOICE is sent only when the device accepts the volume.
	 */
	private synchronized void setVoice(final int currentVoice) {
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				if (checkSelectDevice()) {
					boolean result = mController.setVoice(DeviceContainer
							.getInstance().getSelectedDevice(), currentVoice);
					if (result)
						mActionHandler.sendMessage(mActionHandler
								.obtainMessage(ACTION_SET_VOICE, currentVoice,
										0));
				}
			}
		});
	}

	/**
	 * Waits 1 second before reading the volume; a result of 0 is handled as muted by
	 * ACTION_GET_VOICE.
	 */
	private synchronized void getVoice() {
		mThreadPool.execute(new Runnable() {
			public void run() {

				if (mController != null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mCurrentVolume = mController.getVoice(DeviceContainer
							.getInstance().getSelectedDevice());
					mActionHandler.sendMessage(mActionHandler.obtainMessage(
							ACTION_GET_VOICE, mCurrentVolume, 0, null));
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread. ACTION_STOP always carries true, so the controls are disabled
	 * even when there is no session to stop.
	 */
	private synchronized void stop() {
		TestXlog.i(sTag, "stop()");
		TestXlog.i(sTag, "stopAutoPlaying;stopAutoIncreasing");
		CastSession currentSession = CastSessionManager.getInstance().getCurrentCastSession();
		if(currentSession != null) {
			currentSession.stopPlay();
		}
		mActionHandler.sendMessage(mActionHandler.obtainMessage(ACTION_STOP, true));
	}

	private synchronized void getTransportState() {
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				if (checkSelectDevice()) {
					TestXlog.i(sTag, "mController.getTransportState");
					String transportState = mController
							.getTransportState(DeviceContainer.getInstance()
									.getSelectedDevice());
					TestXlog.i(sTag, "mController.getTransportState result is "
							+ transportState);
				}
			}
		});
	}

	private synchronized void fastGoOrBack(boolean go) {
		String pos = mCurrentTv.getText().toString();
		int progress = 0;
		if (go) {
			progress = getIntLength(pos) + 20;
			if (progress > mMediaDuration) {
				progress = mMediaDuration;
			}
		} else {
			progress = getIntLength(pos) - 20;
			if (progress < 0) {
				progress = 0;
			}
		}
		mSeekBar.setProgress(progress);
		seek(secToTime(progress));
	}

	/**
	 * Receives results from the worker threads, and the proxy is passed to it as remote. View
	 * updates from device calls happen here.
	 */
	public static class ActionHandler extends
			AbsMainHandler<DeviceRemoteImpl> {

		public ActionHandler(DeviceRemoteImpl remote) {
			super(remote);
		}

		@Override
		public void onHandleMessage(Message msg,
				final DeviceRemoteImpl remote) {
			switch (msg.what) {
			// Success marks playback and enables the controls. Failure with an added host disables
			// them and shows an alert whose button stops playback and closes the screen. In both
			// cases the matching button is shown, the duration is requested and the starting flag
			// is cleared.
			case ACTION_PLAY:
				boolean success = (Boolean) msg.obj;
				if (success) {
					remote.mPlaying = true;
					remote.enableBtn();
					remote.setCurrentTime(ZEROTIME);
					remote.setTotalTime(ZEROTIME);
				}else if (remote.mHost != null
				&& remote.mHost.isAdded() ) {
					FragmentActivity activity = remote.mHost.getActivity();
					if(activity != null) {
						remote.disableBtn();
						String message = activity
								.getString(R.string.cast_label_controller_play_fail);
						CastAlertDialog.startAlert(activity,
								activity.getString(R.string.cast_notice),
								message).setOnClickListener(
								new CastAlertDialog.IViewClickListener() {

									@Override
									public void onViewClick(boolean isCancel , DialogFragment fragment) {
										remote.stop();
										remote.dismissBig();
									}
								});
						
					}
				}
				remote.showPlay(!success);
				remote.getMediaDuration();
					remote.setIsStarting(false);
				break;
			// The string arrives already parsed into arg1, but the bar takes the value from
			// parsing the string again.
			case ACTION_GET_POSITION_INFO:
				String position = (String) msg.obj;
				remote.setCurrentTime(position);
				remote.mSeekBar.setProgress(remote
						.getIntLength(position));
				// close the controller when playback is within 4 seconds of the end
				if (remote.mMediaDuration > 0
						&& Math.abs(
								remote.mSeekBar
										.getProgress()
										- remote.mSeekBar
												.getMax()) <= 4) {
					remote.dismiss();
				}
				break;
			case ACTION_SET_MUTE:
				String mute = (String) msg.obj;
				remote.initMuteImg(mute);
				break;
			case ACTION_GET_VOICE:
				if (msg.arg1 == 0) {
					remote.initMuteImg(MUTE);

				}
				break;
			case ACTION_SET_VOICE:
				if (msg.arg1 == 0) {
					remote.initMuteImg(MUTE);

				}
				break;
			case ACTION_GET_TRANSPORT: {
				remote.performSyncControl(msg);
			}
				break;
			// The label shows the duration text as the device gave it, while the maximum uses the
			// parsed seconds.
			case ACTION_GET_MEDIE_DURATION:
				String duration = (String) msg.obj;
				remote.mTotalTv.setText(duration);
				remote.mSeekBar
						.setMax(remote.mMediaDuration);
				break;
			// On success the bar moves to the target seconds; on failure it keeps whatever the
			// user dragged it to.
			case ACTION_SEEK:
				boolean result = (Boolean) msg.obj;
				int progress = msg.arg1;
				if (result) {
					remote.mSeekBar.setProgress(progress);
				}
				break;
			case ACTION_PAUSE:
				boolean paused = (Boolean) msg.obj;
				remote.showPlay(paused);
				if (paused) {
					remote.mPaused = true;
					remote.mPlaying = false;
				}
				remote.setIsStarting(false);
				break;
			case ACTION_STOP:
				boolean stopped = (Boolean) msg.obj;
				if (stopped) {
					remote.disableBtn();
					remote.setTitle("");
				}
				break;
			}
		}
	}

	/**
	 * Clears only the title, name and cover URL and closes the dialog. Unlike dismissBig, it
	 * leaves the URL, the flags and the listener in place.
	 */
	private void dismiss() {
		mTitleTv.setText("");
		mName = "";
		mPicUrl = "";
		if(mHost != null && mHost instanceof DialogFragment) {
		((DialogFragment) mHost).getDialog().dismiss();
		}
	}

	private void setCurrentTime(String time) {
		mCurrentTv.setText(time);
	}

	private void setTotalTime(String time) {
		mTotalTv.setText(time);
	}

	/**
	 * Posted to the main thread so workers can call it. An empty title shows the generic playing
	 * text.
	 */
	private void setTitle(final String title) {
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				if(TextUtils.isEmpty(title)) {
					mTitleTv.setText(R.string.cast_video_playing);
				} else {
					mTitleTv.setText(title);
				}
			}
		});
	}

	/**
	 * The dialog close is posted, but the state is reset at once on the calling thread. The
	 * session's casting info is cleared and the media listener removed. Because mUrl becomes
	 * empty, a later playNew with the earlier URL is no longer skipped.
	 */
	private void dismissBig() {
		TestXlog.i(sTag, "dismissBig()");
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				mTitleTv.setText("");
				if(mHost != null && mHost instanceof DialogFragment) {
				((DialogFragment) mHost).getDialog().dismiss();
				}
			}
		});
		mPlaying = false;
		mPaused = false;
		mName = "";
		mPicUrl = "";
		mRawUrl = "";
		mUrl = "";
		mCurrentPosition = 0;
		mPositionInfoFromSession = "";
		mMediaDuration = 0;
		mCastingMediaInfo = null;
		mStopScanTimes = 0L;
		if(CastSessionManager.getInstance().getCurrentCastSession() != null) {
			CastSessionManager.getInstance().getCurrentCastSession().setCastMediaInfo(null);
			CastSessionManager.getInstance().getCurrentCastSession()
					.getRemoteMediaClient()
					.removeRemoteMediaListener(mRemoteMediaListener);
		}
	}

	/**
	 * Unlike getPositionInfo, it asks the device directly and accepts any non-empty position,
	 * without the duration or post-seek filters.
	 */
	private void syncPosOnce() {
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				if (!isAliving())
					return;
				if (checkSelectDevice()) {
					mPositionInfoFromSession = mController
							.getPositionInfo(DeviceContainer.getInstance()
									.getSelectedDevice());
					String position = mPositionInfoFromSession;
					int currentPos = getIntLength(position);
					if (!TextUtils.isEmpty(position)
							&& !NOT_IMPLEMENTED.equals(position)) {
						mCurrentPosition = currentPos;
						mActionHandler.sendMessage(mActionHandler.obtainMessage(
										ACTION_GET_POSITION_INFO,
										currentPos,
										0, position));
					}
				}
			}
		});
	}

	/**
	 * true shows the play button for a stopped or paused state; false shows the pause button while
	 * playing.
	 */
	private void showPlay(boolean play) {
		if (play) {
			mBtnPause.setVisibility(View.GONE);
			mBtnPlay.setVisibility(View.VISIBLE);
		} else {
			mBtnPlay.setVisibility(View.GONE);
			mBtnPause.setVisibility(View.VISIBLE);
		}
	}

	private void initMuteImg(String currentMute) {
	}

	private String getCurrentPlayPath() {
		return mUrl;
	}

	/**
	 * converting seconds to time format 00:00:00
	 * 
	 * @return time
	 */
	public static String secToTime(int time) {
		String timeStr = null;
		int hour = 0;
		int minute = 0;
		int second = 0;
		if (time <= 0)
			return ZEROTIME;
		else {
			minute = time / 60;
			if (minute < 60) {
				second = time % 60;
				timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
			} else {
				hour = minute / 60;
				if (hour > 99)
					return "99:59:59";
				minute = minute % 60;
				second = time - hour * 3600 - minute * 60;
				timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"
						+ unitFormat(second);
			}
		}
		return timeStr;
	}

	/**
	 * Values from 0 to 9 get a leading zero, values from 10 to 60 are returned as they are, and
	 * any other value becomes "00".
	 */
	public static String unitFormat(int i) {
		String retStr = null;
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else if (i >= 10 && i <= 60)
			retStr = "" + i;
		else
			retStr = "00";
		return retStr;
	}

	/**
	 * "01:02:05" gives 3725 and "02:05" gives 125; any other number of parts gives 0. If a part
	 * fails to parse, the sum so far is kept, so "00:00:05.000" gives 0 because the seconds part
	 * does not parse.
	 */
	private int getIntLength(String length) {
		int totaltime = 0;
		if (!TextUtils.isEmpty(length)) {
			String[] time = length.split(":");
			try {
				if (time.length == 3) {
					totaltime += Integer.parseInt(time[0]) * 60 * 60;
					totaltime += Integer.parseInt(time[1]) * 60;
					totaltime += Integer.parseInt(time[2]);
				} else if (time.length == 2) {
					totaltime += Integer.parseInt(time[0]) * 60;
					totaltime += Integer.parseInt(time[1]);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		}

		return totaltime;
	}

	private DialogFragment mNoticeAlertDialog;

	private void showAlert(int msg) {
		if(mHost != null) {
			FragmentActivity activity = mHost.getActivity();
			if(activity != null) {
				if(mNoticeAlertDialog != null 
						&& mNoticeAlertDialog.getDialog().isShowing()) {
					mNoticeAlertDialog.getDialog().dismiss();
				}
				mNoticeAlertDialog = CastAlertDialog.startAlert(activity,
						activity.getString(R.string.cast_notice),
						activity.getString(msg));
			}
		}
	}

	/**
	 * Reads mOperationPaused under the same class lock that onPause and onResume use.
	 */
	private boolean isAliving() {
		boolean alive = false;
		synchronized (DeviceRemoteImpl.class) {
			alive = !mOperationPaused;
		}
		return alive;
	}

	/**
	 * Resets the display, position and duration but leaves the URL, name and play flags unchanged.
	 */
	public void revertGuiState() {
		TestXlog.i(sTag, "revertGuiState()");
		mTitleTv.setText("");
		mSeekBar.setMax(0);
		mSeekBar.setProgress(0);
		mCurrentPosition = 0;
		mPositionInfoFromSession = "";
		mMediaDuration = 0;
		mTotalTv.setText(ZEROTIME);
		mCurrentTv.setText(ZEROTIME);
		if (mImageCover != null) {
			mImageCover.setImageResource(R.drawable.cast_bg_cover);
		}
	}

}
