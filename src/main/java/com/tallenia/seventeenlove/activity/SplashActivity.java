/*
 * Shows the splash layout in portrait. Any login code in the older preference file is moved into
 * the SharedPreferencesUtil store. After three seconds the screen opens GuidePageActivity if the
 * installed version code is above the one GuidePageActivity last stored; otherwise it opens
 * WebViewActivity when a login code exists, or LoginActivity. onDestroy removes the pending jump.
 */
package com.tallenia.seventeenlove.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.tallenia.seventeenlove.R;
import com.tallenia.seventeenlove.application.MyApplicaion;
import com.tallenia.seventeenlove.utils.CommonUtil;
import com.tallenia.seventeenlove.utils.SharedPreferencesUtil;

/**
 * 闪屏页
 */
public class SplashActivity extends Activity {
	/**
	 * Delay in milliseconds before leaving the splash screen.
	 */
	public static final int DEFAULT_SPLASH_TIME = 3000;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_splash);
		initView();
	}
	
	@SuppressLint("CommitPrefEdits")
	public void initView(){
		/**
		 * 旧的code值移到新的Sp里面,维护登录状态
		 */
		SharedPreferences	sp = MyApplicaion.getContext().getSharedPreferences("17huzhu", Context.MODE_PRIVATE);
		String code = sp.getString("key_login_code", null);
		// The old value is overwritten with an empty string; isEmpty treats that as absent, so the
		// copy runs only once, and commit writes it before continuing.
		if(!TextUtils.isEmpty(code)){
			SharedPreferencesUtil.getInstance().putString("key_login_code",code);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("key_login_code","");
			edit.commit();
		}

		handler.postDelayed(new Loading(), DEFAULT_SPLASH_TIME);
	}

	@Override
	protected void onDestroy() {
		// 闪屏页关闭时取消还未执行的跳转
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Posted through the Handler, so initGoTo runs on the main thread.
	 */
	class Loading implements Runnable {
		@Override
		public void run() {
			initGoTo();
		}
	}

	/**
	 * 跳转
	 */
	private void initGoTo(){

		int mNewAppVerNo = CommonUtil.getVersionCode(this);

		// Defaults to 0, so a first install with version code 2 shows the guide. Once the guide
		// stores 2, 2 > 2 is false and login or the web view opens; an update to 3 shows the guide
		// again.
		int mOldAppVerNo = SharedPreferencesUtil.getInstance().getInt("is_fast_app_version_code", 0);
		//第一次进入或者版本更新后显示引导页面
		if(mNewAppVerNo > mOldAppVerNo){
			CommonUtil.openActicity(this, GuidePageActivity.class, null,true);
		}else{
			String code = SharedPreferencesUtil.getInstance().getString("key_login_code", null);
			if (!TextUtils.isEmpty(code)) {
				CommonUtil.openActicity(this, WebViewActivity.class, null,true);
			} else {
				CommonUtil.openActicity(this, LoginActivity.class, null,true);
			}
		}
	}
}
