/*
 * Keeps simple app settings in a single private SharedPreferences file named "wmc", reached
 * through one lazily created shared instance. Every accessor reopens that file through
 * getSharedPreferences, so all keys live side by side and no preferences object is cached between
 * calls. Each put or remove opens a fresh editor, changes one entry, commits it, and returns the
 * same instance so writes can be chained. Getters hand back the caller's default when a key is
 * absent.
 */
package com.tallenia.seventeenlove.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallenia.seventeenlove.application.MyApplicaion;

/**
 * SharedPreferences的工具类
 * 
 */
public class SharedPreferencesUtil {
	private Context ctx;
	private static SharedPreferencesUtil sharedUtil;

	//登陆信息
	public static final String	KEY_LOGIN_CODE									= "key_login_code";		//验证码登陆
	//新版上线版本号
	public static final String	KEY_FORCE_UPDATE									= "key_force_update";		//强制升级版本号
	public static final String	KEY_UPDATE_TIME									= "key_update_time";		//检测升级时间
	//是否是快速应用版本号
	public static final String	IS_FAST_APP_VERSION_CODE									= "is_fast_app_version_code";		//是否快速应用版本号
	public static final String	NEW_VERSION_INFO									= "new_version_info";		//最新版本信息


	private SharedPreferencesUtil() {
		// The context is read once here and reused for every later preference lookup.
		ctx = MyApplicaion.getContext();
	}

	/**
	 * The method-level lock already serializes callers, so only one instance is ever created, on
	 * the first call.
	 */
	public synchronized static SharedPreferencesUtil getInstance() {
		if (sharedUtil == null) {
			synchronized (SharedPreferencesUtil.class) {
				if (sharedUtil == null) {
					sharedUtil = new SharedPreferencesUtil();
				}
			}
		}
		return sharedUtil;
	}

	private SharedPreferences getSharedPreferences() {
		// The name and mode are fixed, so clear() below also wipes every key the rest of the app
		// stores here.
		SharedPreferences preference = ctx.getSharedPreferences("wmc", Context.MODE_PRIVATE);
		return preference;
	}

	public SharedPreferencesUtil putString(String key, String value) {
		SharedPreferences preference = getSharedPreferences();
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, value);
		// commit writes to disk on the calling thread before the method returns, so a following
		// getter already sees the new value.
		editor.commit();
		return this;
	}

	public SharedPreferencesUtil putBoolean(String key, boolean value) {
		SharedPreferences preference = getSharedPreferences();
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(key, value);
		editor.commit();
		return this;
	}

	public boolean getBoolean(String key, boolean defValue) {
		SharedPreferences preference = getSharedPreferences();
		return preference.getBoolean(key, defValue);
	}

	public String getString(String key, String defValue) {
		SharedPreferences preference = getSharedPreferences();
		return preference.getString(key, defValue);
	}

	/**
	 * Android throws ClassCastException if the key holds a value of another type, e.g. a string
	 * saved with putString.
	 */
	public int getInt(String key, int defValue) {
		SharedPreferences preference = getSharedPreferences();
		return preference.getInt(key, defValue);
	}

	public SharedPreferencesUtil putInt(String key, int value) {
		SharedPreferences preference = getSharedPreferences();
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(key, value);
		editor.commit();
		return this;
	}

	public long getLong(String key, long defValue) {
		SharedPreferences preference = getSharedPreferences();
		return preference.getLong(key, defValue);
	}

	public SharedPreferencesUtil putLong(String key, long value) {
		SharedPreferences preference = getSharedPreferences();
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong(key, value);
		editor.commit();
		return this;
	}

	public boolean contains(String key) {
		SharedPreferences preference = getSharedPreferences();
		return preference.contains(key);
	}

	public SharedPreferencesUtil remove(String key) {
		SharedPreferences preference = getSharedPreferences();
		SharedPreferences.Editor editor = preference.edit();
		editor.remove(key);
		editor.commit();
		return this;
	}

	/**
	 * Unlike the put methods this returns nothing, so it cannot end a chain.
	 */
	public void clear() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.clear();
		editor.commit();
	}

}
