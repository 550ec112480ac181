/*
 * Keeps UI settings in one private SharedPreferences file behind a lazily created singleton. Each
 * public getter or setter pairs a fixed key with a private typed helper. Reads return the caller's
 * default when the key is absent. Writes go through an editor and then applyToEditor. The
 * preferences handle is opened once in the constructor and reused by every helper, so all callers
 * share one file and one in-memory copy. getInstance needs ChromeApplication.getInstance() to
 * return a context already, because the constructor dereferences it.
 */
package com.seltetra.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import org.chromium.chrome.browser.ChromeApplication;

/**
 * 此类为SharedPreference的管理类，用于界面UI时候的配置项，
 * 通过 {@link #getInstance()} 获取实例
 */

public class UIConfigManager {
	
	/**
	 * 通过double check方式实现线程安全的单例模式
	 */
	private volatile static UIConfigManager mConfigManager = null;
	
	 /**
     * key，判断wifi开关
     */
	private final static String CONFIG_DOWNLOAD_ONLY_WIFI = "config_download_only_wifi";
	
	
	 /**
     * key，选择语言
     */
	private final static String CONFIG_LANGUAGE_SELECTED = "config_language_selected";
	
	 /**
     * key，选择国家
     */
	private final static String CONFIG_COUNTRY_SELECTED = "config_country_selected";
	
	 /**
     * key，下载文件的保存路径
     */
	private final static String CONFIG_SAVE_DOWNLOAD_FILE_NAME = "config_save_download_file_name";
	
	 /**
     * key，第一次进入关于引导
     */
	private final static String CONFIG_GUIDE_DOWNLOAD_FIRST_TIME = "config_guide_download_first_time";
	
	/** 保存当前日期 */
	private static final String CONFIF_SAVE_CURRENT_DATE = "date";
	/** 保存显示次数 */
	private static final String CONFIF_SAVE_SHOW_TIMES = "times";
	
	/**
	 * Set once in the constructor and never reassigned, so every helper reads and writes the same
	 * file.
	 */
	private SharedPreferences mSharedPreferences = null;
	private String mSharedPreferenceName = null;
	private Context mContext = null;
	
	
	/**
     * key，是否正在下载更新
     */
	private final static String CONFGI_IS_DOWNLOADING_UPDATE = "confgi_is_downloading_update";
	
	/**
	 * UIConfigManager构造函数
	 * 初始化
	 */
	private UIConfigManager( )
	{
		// The application object is the context, so the preferences do not depend on any
		// activity's lifetime; a null here makes the next statement throw.
		this.mContext = ChromeApplication.getInstance();
		// The file name comes from the package name, e.g. "com.seltetra" gives
		// "com.seltetra_ui_preferences"; changing it abandons saved settings.
		this.mSharedPreferenceName = this.mContext.getPackageName() + "_ui_preferences";
		// MODE_PRIVATE keeps the file readable and writable only by this app.
		this.mSharedPreferences = this.mContext.getSharedPreferences(this.mSharedPreferenceName, Context.MODE_PRIVATE);
	}
	
	/**
	 * 单例模式
	 * 返回唯一的UIConfigManager 实例
	 * @return UIConfigManager 实例
	 */
	public static UIConfigManager getInstance() 
	{
		// This unsynchronized check skips the lock once the instance exists; the field is
		// volatile, so other threads see a fully constructed object.
		if (mConfigManager == null) 
		{
			synchronized(UIConfigManager.class)
			{
				// Checked again under the lock so two threads that both passed the outer check
				// cannot each build an instance.
				if(mConfigManager == null)
				{
					mConfigManager = new UIConfigManager();
				}
			}
		}
		
		return  mConfigManager;
	}
	
	/**
	 * 判断获取WiFi网络设置是否开启，默认true ，意味着是开启
	 * @return boolean
	 */
	
	public boolean getWifiSwitchValue()
	{
		return getBooleanValue(CONFIG_DOWNLOAD_ONLY_WIFI ,true );
		
	}
	/**
	 * 设置WiFi下载开关
	 * @param value boolean型
	 */
	public void setWifiSwitchValue( boolean  value )
	{
		setBooleanValue(CONFIG_DOWNLOAD_ONLY_WIFI, value);
	}
	
	/**
	 * 保存语言值
	 * @param value
	 */
	public void  setLanguageValue( String  value )
	{
		setStringValue( CONFIG_LANGUAGE_SELECTED, value);
		
	}
	
	/**
	 * 获取语言值
	 * @return String
	 */
	public String getLanguageValue()
	{
		// An unset language reads as the empty string, not null, so callers should test for
		// emptiness.
		return getStringValue(CONFIG_LANGUAGE_SELECTED, "");
	}
	
	
	/**
	 * 保存国家名
	 * @param value
	 */
	public void  setCountryNameValue( String  value )
	{
		setStringValue( CONFIG_COUNTRY_SELECTED, value);
		
	}
	
	/**
	 * 获取国家名
	 * @return String
	 */
	public String getCountryNameValue()
	{
		return getStringValue(CONFIG_COUNTRY_SELECTED, "");
	}
	
	
	/**
	 * 保存下载文件保存的路径
	 * @param value
	 */
	public void setDownloadFilePath( String value )
	{
		setStringValue( CONFIG_SAVE_DOWNLOAD_FILE_NAME, value );
	}
	
	/**
	 * 获取下载文件保存的路径
	 * @return String
	 */
	public String getDownloadFilePath(  )
	{
		// Returns an empty string until a path is stored, so callers need their own fallback
		// location.
		return getStringValue( CONFIG_SAVE_DOWNLOAD_FILE_NAME , "");
	}
	
	/**
	 * 获取是否显示布局标识
	 * @return boolean
	 */
	public boolean getGuideFlag()
	{
		// True until setGuideFlag(false) is stored, so a fresh install reports that the guide
		// should show.
		return getBooleanValue(CONFIG_GUIDE_DOWNLOAD_FIRST_TIME, true);
	}
	
	/**
	 * 设置是否显示布局标识
	 * @param flag
	 */
	public void setGuideFlag(boolean  flag )
	{
		setBooleanValue(CONFIG_GUIDE_DOWNLOAD_FIRST_TIME, flag);
		
	}
	
	/**
	 * 设置当前日期
	 * @param currentDate
	 */
	public void setCurrentDate(String currentDate)
	{
		this.setStringValue(CONFIF_SAVE_CURRENT_DATE, currentDate);
	}
	
	/**
	 * 获取当前日期
	 * @return String
	 */
	public String getCurrentDate()
	{
		// The date is stored as an opaque string; comparing it with today and resetting the show
		// count is left to callers.
		return getStringValue(CONFIF_SAVE_CURRENT_DATE, "");
	}
	
	/**
	 * 设置显示次数
	 * @param value
	 */
	public void setShowTimes(int value){
		setIntValue(CONFIF_SAVE_SHOW_TIMES, value);
	}
	
	/**
	 * 获取显示次数
	 * @return int
	 */
	public int getShowTimes(){
		// Returns 0 when nothing is stored; a counter is kept by reading this, adding one and
		// passing the result to setShowTimes, e.g. 0 becomes 1.
		return getIntValue(CONFIF_SAVE_SHOW_TIMES, 0);
	}
	
	/**
	 * 是否在远程下载更新
	 * @return boolean
	 */
	public boolean isDownloadingUpdate()
	{
		// The flag persists across restarts, so it stays true until setDownloadingUpdate(false) is
		// written.
		return getBooleanValue(CONFGI_IS_DOWNLOADING_UPDATE, false);
	}
	
	/**
	 * 设置正在更新
	 */
	public void setDownloadingUpdate(boolean  flag )
	{
		setBooleanValue(CONFGI_IS_DOWNLOADING_UPDATE, flag);
	}
	
	/*
	 *下面是私有函数，主要有 CURD 保存在Shared Preference 文件中
	 */
	private int	getIntValue( String keyName , int defaultValue )
	{
		SharedPreferences sharedPreference = getSharedPreference( );
		// Android's getInt throws ClassCastException if the key holds a value of another type, so
		// each key must always be written with the same typed setter.
		return sharedPreference.getInt( keyName , defaultValue );
	}
	private void	setIntValue( String keyName , int value )
	{
		SharedPreferences sharedPreference = getSharedPreference( );
		Editor editor = sharedPreference.edit( );
		editor.putInt( keyName , value );
		applyToEditor( editor );
	}
	
	private long getLongValue(String keyName, long defaultValue) {
		SharedPreferences sharedPreference=getSharedPreference();
		return sharedPreference.getLong(keyName, defaultValue);
	}
	
	private void setLongValue(String keyName, Long value) {
		SharedPreferences sharedPreference=getSharedPreference();
		Editor editor=sharedPreference.edit();
		// The boxed Long is unboxed here, so passing null throws NullPointerException.
		editor.putLong(keyName, value);
		applyToEditor(editor);
	}
	
	private boolean getBooleanValue(String keyName, boolean defaultValue) {
		SharedPreferences sharedPreference=getSharedPreference();
		return sharedPreference.getBoolean(keyName, defaultValue);
	}
	
	private void setBooleanValue(String keyName, boolean value) {
		SharedPreferences sharedPreference=getSharedPreference();
		Editor editor=sharedPreference.edit();
		editor.putBoolean(keyName, value);
		applyToEditor(editor);
	}
	private String getStringValue(String keyName, String defaultValue) {
		SharedPreferences sharedPreference=getSharedPreference();
		return sharedPreference.getString(keyName, defaultValue);
	}
	private void  setStringValue(String keyName, String value) {
		SharedPreferences sharedPreference=getSharedPreference();
		Editor editor=sharedPreference.edit();
		// In Android, putString with a null value removes the key, so the matching getter then
		// returns its default.
		editor.putString(keyName, value);
		applyToEditor(editor);
	}
	
	/**
	 * apply() exists only from API level 9, so lint would flag it without this annotation; the
	 * version check below guards the call.
	 */
	@SuppressLint("NewApi")
	private void  applyToEditor( Editor editor )
	{
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// apply() updates the in-memory map immediately and writes to disk in the background,
			// so a read right after a setter already sees the new value.
			editor.apply();
		} else {
			// commit() writes synchronously on the calling thread and returns a success flag,
			// which this method does not pass on.
			editor.commit();
		}
	}
	
	private SharedPreferences getSharedPreference( )
	{
		// Returns the handle cached by the constructor rather than calling getSharedPreferences on
		// each access.
		return this.mSharedPreferences;
	}
	

}
