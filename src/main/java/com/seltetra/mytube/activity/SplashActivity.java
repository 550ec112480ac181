/*
 * Startup screen. onCreate shows SplashFragment, asks PlayListService to start its HTTP server,
 * and runs initWork on its own thread. That thread loads the plugin presenter, syncs ad-block
 * data, starts an async site fetch and creates the image and video cache folders. It then waits
 * two seconds and hands over to MainActivity on the UI thread. The is_forward_step preference,
 * written by setStepForwardStep, decides the from_index extra. The site presenter's result
 * callbacks do nothing here.
 */
package com.seltetra.mytube.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.seltetra.config.Constant;
import com.seltetra.interfaces.contract.ISitesContract;
import com.seltetra.presenters.NewTabAdBlockPresenter;
import com.seltetra.presenters.SitesPresenter;
import com.seltetra.service.PlayListService;
import com.seltetra.videoGetter.LoadPluginPresenter;
import com.tubicast.R;

import java.io.File;

import layout.SplashFragment;

public class SplashActivity extends BaseImersiveActivity implements
		ISitesContract.ISitesView {

	private ISitesContract.ISitesPresenter mPresenter = new SitesPresenter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mPresenter.init(this);
		SplashFragment splashFrag = new SplashFragment();
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
		// commitAllowingStateLoss lets the transaction run even if the activity's state was
		// already saved, at the cost of it not being restored.
		fragmentManager.beginTransaction().add(R.id.frag_container, splashFrag, "splash")
				.show(splashFrag).addToBackStack(null).commitAllowingStateLoss();

		// The action string tells the service what to do. It is started rather than bound, so it
		// keeps running after this activity finishes.
		Intent intent = new Intent(this, PlayListService.class);
		intent.setAction("com.seltetra.action.service.starthttpserver");
		this.startService(intent);

		new Thread(initWork(), "initThread").start();
	}


	@Override
	protected void onStop() {
		super.onStop();
    }

    private Runnable initWork() {
		return new Runnable() {

			@Override
			public void run() {
				LoadPluginPresenter.getInstance();
				NewTabAdBlockPresenter.syncServerData();
				mPresenter.getSitesASync();

				File imageCacheDir = new File(Constant.IMAGECACHE_PATH);
				if (!imageCacheDir.exists()) {
					imageCacheDir.mkdirs();
				}
				
				File videoCacheDir = new File(Constant.VIDEOCACHE_PATH);
				if (!videoCacheDir.exists()) {
					videoCacheDir.mkdirs();
				}
				
				try {
					// The sleep comes after the setup work, so the splash stays up for the work's
					// duration plus 2000 ms. An interrupt only cuts the wait short.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// startActivity and finish are sent to the UI thread from this worker. finish
				// drops the splash, so Back from MainActivity does not return to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The default is true, so with nothing stored from_index is 1. After
						// setStepForwardStep(context, false) it is 0.
						boolean isForward = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this)
								.getBoolean("is_forward_step", true);
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						if(isForward) {
							intent.putExtra("from_index", 1);
						} else {
							intent.putExtra("from_index", 0);
						}
						startActivity(intent);
						finish();
					}
				});
			}

		};
	}


	@Override
	public void getSitesComplete() {
	}

	@Override
	public void getSitesFaild() {
	}


	public static void setStepForwardStep(Context context, boolean isForward) {
		if(context != null) {
			// commit() writes synchronously, so the value is saved before this returns. A null
			// context writes nothing.
			PreferenceManager.getDefaultSharedPreferences(context)
					.edit()
					.putBoolean("is_forward_step", isForward)
					.commit();
		}
	}
}
