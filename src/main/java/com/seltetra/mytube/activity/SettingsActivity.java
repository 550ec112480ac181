/*
 * Settings screen. initViews binds the rows and restores the adult-lock icon from the SETTING_PRE
 * preferences, and onResume refills every label through setTextViewText. onClick stores the
 * adult-lock toggle, confirms and runs cache cleaning, opens the Play Store page, and starts the
 * IP guide or the language screen. It also uploads logs. The shown cache size comes from
 * getTotalCacheSize, which sums folders with getFolderSize and formats the total with
 * getFormatSize. clearWebViewCache empties those same folders, after which the size is recomputed.
 */
package com.seltetra.mytube.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvishew.xlog.XlogInstance;
import com.seltetra.config.Constant;
import com.seltetra.dialog.MemoLoadingSimpleDialog;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.language.Commons;
import com.seltetra.language.LanguageActivity;
import com.seltetra.util.ManifestUtil;
import com.seltetra.util.SharePreferenceDataManager;
import com.seltetra.util.ToastUtil;
import com.tubicast.R;

import java.io.File;
import java.math.BigDecimal;

public class SettingsActivity extends BaseImersiveActivity implements
		View.OnClickListener {
	private TextView mCleanCacheMessage;

	private TextView mLanguageMessage;

	private TextView mUpdateMessage;

	private TextView mCleanCacheTitle;

	private TextView mLanguageTitle;

	private TextView mUpdateTitle;

	private TextView mErrorPortTv;
	private TextView mIpTv;

	private ImageView iv_lock;
	/**
	 * Mirror of the stored adult-lock flag. onClick re-reads it from preferences after every
	 * write, so the two stay equal.
	 */
	private boolean mAdult_Lock;

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initActionBar(getString(R.string.setting_general));
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTextViewText();

	}

	private void initViews() {
		findViewById(R.id.settings_change_language_ll).setOnClickListener(this);
		mLanguageTitle = findViewById(R.id.settings_change_language_title);
		mLanguageMessage = findViewById(R.id.settings_change_language_message);

		findViewById(R.id.settings_check_update_ll).setOnClickListener(this);
		mUpdateTitle = findViewById(R.id.settings_check_update_title);
		mUpdateMessage = findViewById(R.id.settings_check_update_message);

		findViewById(R.id.settings_clean_cache_ll).setOnClickListener(this);
		mCleanCacheTitle = findViewById(R.id.settings_clean_cache_title);
		mCleanCacheMessage = findViewById(R.id.settings_cache_size_tv);
		findViewById(R.id.settings_error_rpt_ll).setOnClickListener(this);

		findViewById(R.id.settings_ip_config_ll).setOnClickListener(this);
		iv_lock = findViewById(R.id.btn_adult_lock);
		iv_lock.setOnClickListener(this);

		// false selects the closed-lock icon and true the open one. The default false applies when
		// nothing has been stored yet.
		mAdult_Lock = SharePreferenceDataManager.getLockCon(this, "SETTING_PRE",
				SharePreferenceDataManager.SettingsXml.KEY_SETTING_ADULT_LOCK.key, false);
		if(mAdult_Lock==false)
			iv_lock.setImageDrawable(getResources().getDrawable(R.drawable.sett_lock_close));
		else
		iv_lock.setImageDrawable(getResources().getDrawable(R.drawable.sett_lock_open));

		mErrorPortTv = findViewById(R.id.settings_error_rpt_title);
		mIpTv = findViewById(R.id.settings_ip_config_title);
	}

	// 获取文件
	//Context.getExternalFilesDir() --> SDCard/Android/data/你的应用的包名/files/
	// 目录，一般放一些长时间保存的数据
	//Context.getExternalCacheDir() --> SDCard/Android/data/你的应用包名/cache/目录，
	//一般存放临时缓存数据
	public static long getFolderSize(File file) {
		long size = 0;
		try {
			// listFiles returns null for a non-directory or unreadable path, and a null file
			// throws here as well. Either way the catch returns what was summed so far, e.g. 0
			// when getExternalCacheDir() is null. Subdirectories are summed recursively.
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				// 如果下面还有文件
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 格式化缓存值
	 */
	public static String getFormatSize(double size) {
		// Each step divides by 1024, and the first quotient under 1 selects the previous unit. So
		// 1536 bytes is 1.5 KB, giving "1.50KB", and 5,242,880 bytes gives "5.00MB". Anything
		// below 1024 bytes is "0KB". Results are rounded half-up to two decimals.
		double kiloByte = size / 1024;

		if (kiloByte < 1) {
			return "0KB";

		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Double.toString keeps the short decimal form, so rounding starts from e.g. 1.5
			// rather than the double's full binary expansion.
			BigDecimal result2 = new BigDecimal(Double.toString(kiloByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(gigaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";
	}

	/**
	 * 计算应用缓存的总大小
	 *
	 * @return 计算好的带KB、MB、GB、TB的字符串
	 */
	@RequiresApi(api = Build.VERSION_CODES.FROYO)
	public static String getTotalCacheSize(Context context) {
		// The app cache always counts. The external cache and the image cache count only while
		// external storage is mounted. These are the folders clearWebViewCache empties, so the
		// number falls after cleaning.
		long cacheSize = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
			cacheSize += getFolderSize(new File(Constant.IMAGECACHE_PATH));
		}
		return getFormatSize(cacheSize);
	}

	private void setTextViewText() {
		mCleanCacheTitle.setText(R.string.settings_cleancache_title);
		// The cache size is read only on FROYO and later. Any failure while walking the files
		// leaves the previous text in place.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			try {
				mCleanCacheMessage.setText(getTotalCacheSize(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mLanguageTitle.setText(R.string.settings_language_title);
		mLanguageMessage.setText(Commons.getLanguageSelected()
				.getLanguageName());
		mUpdateTitle.setText(R.string.settings_check_update_title);
		mUpdateMessage.setText(ManifestUtil.getVersionName(this));
		mErrorPortTv.setText(R.string.settings_error_rpt_title);
		mIpTv.setText(R.string.ip_configuration);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_layout:
			finish();
			break;
		case R.id.btn_adult_lock: {
			// Flips the stored flag in three steps: change the icon, write the opposite value,
			// then re-read mAdult_Lock from preferences instead of assigning it directly.
			if(!mAdult_Lock)
			{
				iv_lock.setImageDrawable(getResources().getDrawable(R.drawable.sett_lock_open));
				SharePreferenceDataManager.setLockCon(this, "SETTING_PRE",
						SharePreferenceDataManager.SettingsXml.KEY_SETTING_ADULT_LOCK.key, true);
				mAdult_Lock = SharePreferenceDataManager.getLockCon(this, "SETTING_PRE",
						SharePreferenceDataManager.SettingsXml.KEY_SETTING_ADULT_LOCK.key, false);
			}
			else
			{
				iv_lock.setImageDrawable(getResources().getDrawable(R.drawable.sett_lock_close));
				SharePreferenceDataManager.setLockCon(this, "SETTING_PRE",
						SharePreferenceDataManager.SettingsXml.KEY_SETTING_ADULT_LOCK.key, false);
				mAdult_Lock = SharePreferenceDataManager.getLockCon(this, "SETTING_PRE",
						SharePreferenceDataManager.SettingsXml.KEY_SETTING_ADULT_LOCK.key, false);
			}
			break;
		}
		case R.id.settings_clean_cache_ll: {
			MemoSimpleTextDialog dialog = new MemoSimpleTextDialog(this,
                    getString(R.string.sure_clean_cache));
			dialog.setButtonText(getString(R.string.clean),
					getString(R.string.cancel));

			dialog.setOnClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int position) {
					// Position 1 only dismisses the dialog. Any other position clears the caches
					// and recomputes the size text in place.
					if (1 == position) {
						dialog.dismiss();
					} else {
						clearWebViewCache();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
							try {
								mCleanCacheMessage
										.setText(getTotalCacheSize(SettingsActivity.this));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
			dialog.show();
		}
			break;
		case R.id.settings_ip_config_ll:
			startActivity(new Intent(this, DeviceGuideActivity.class));
			break;
		case R.id.settings_change_language_ll:
			Commons.startActivity(SettingsActivity.this,
					LanguageActivity.class);
			break;
		case R.id.settings_check_update_ll: {
			String packageName = this.getPackageName();
			try {
				// getLaunchIntentForPackage returns null when the store app is absent, so
				// setComponent throws and the catch opens the web details page instead. The same
				// catch covers a store activity that cannot be found.
				Intent intent = getPackageManager()
						.getLaunchIntentForPackage("com.android.vending");
				intent.setComponent(new ComponentName("com.android.vending",
						"com.google.android.finsky.activities.LaunchUrlHandlerActivity"));

				intent.setData(Uri.parse("market://details?id=" + packageName));
				startActivity(intent);

			} catch (Exception e) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ packageName)));
			}
		}

			break;
		case R.id.settings_error_rpt_ll: {
			// The dialog is passed to uploadLog, and the toast follows at once without waiting on
			// any result here.
			MemoLoadingSimpleDialog dialog = new MemoLoadingSimpleDialog(this,
					"       Uploading...     ");
			dialog.show();
			XlogInstance.getInstance().uploadLog(dialog);
			ToastUtil.showToast(getString(R.string.error_uploading), true);

		}

			break;
		}
	}

	// 清除webview缓存
    private void clearWebViewCache() {
        // Any exception skips the remaining steps and the success toast, and nothing is shown to
        // the user.
        try {
            //清理Webview缓存数据库
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");

            //WebView 缓存文件
            clearCacheFolder(getCacheDir(), 30);
            clearCacheFolder(getExternalCacheDir(), 30);

            clearCacheFolder(new File(Constant.IMAGECACHE_PATH), 30);
            startSuccessTick();
        } catch (Exception e) {
        }
    }

	private void startSuccessTick() {
		ToastUtil.showToast(R.string.clean_success,true);
	}
    /**
     * * 递归删除 文件/文件夹
     *
     * @param dir 缓存目录
	 * @param days 未使用，仅向下传递
     */
   private int clearCacheFolder(File dir, long days) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // Depth-first: a subdirectory is emptied before its own delete(), because
                // File.delete fails on a non-empty directory. Directories count too: a/ holding x
                // and y plus a file z gives 2 from a's contents, 1 for a and 1 for z, so 4. A null
                // listFiles result is swallowed by the catch, which returns the count so far.
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, days);
                    }
					if (child.delete()) {
						deletedFiles++;
					}
                }
            } catch (Exception e) {
            }
        }
        return deletedFiles;
    }
}
