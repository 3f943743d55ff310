/*
 * Shows five full-screen guide images in a banner with looping off, and reveals a go button only
 * on the last one. That button opens WebViewActivity when a login code is saved and LoginActivity
 * otherwise. onCreate stores the installed version code under is_fast_app_version_code;
 * SplashActivity compares against it, so the guide appears once per version code.
 */
package com.tallenia.seventeenlove.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tallenia.seventeenlove.R;
import com.tallenia.seventeenlove.utils.CommonUtil;
import com.tallenia.seventeenlove.utils.LogUtil;
import com.tallenia.seventeenlove.utils.SharedPreferencesUtil;
import com.tallenia.seventeenlove.widget.CustomBannerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 */
public class GuidePageActivity extends Activity implements View.OnClickListener {
	@Bind(R.id.lay_guide)
	CustomBannerView layGuide;
	@Bind(R.id.lay_go)
	LinearLayout layGo;
	private int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_guidepage);
		ButterKnife.bind(this);
		// Stored as soon as the guide opens, so leaving before the last page still counts as
		// having seen it for this version.
		SharedPreferencesUtil.getInstance().putInt("is_fast_app_version_code",CommonUtil.getVersionCode(this));
		initView();
	}

	public void initView() {
		ButterKnife.bind(this);
		layGuide.setLoop(false);
		List<Integer> viewRes = new ArrayList<>();
		viewRes.add(R.mipmap.bg_guide1);
		viewRes.add(R.mipmap.bg_guide2);
		viewRes.add(R.mipmap.bg_guide3);
		viewRes.add(R.mipmap.bg_guide4);
		viewRes.add(R.mipmap.bg_guide5);
		layGuide.setViewRes(viewRes);
		layGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same key that LoginActivity writes after a successful login decides the
				// destination.
				String code = SharedPreferencesUtil.getInstance().getString("key_login_code", null);
				if (!TextUtils.isEmpty(code)) {
					CommonUtil.openActicity(GuidePageActivity.this, WebViewActivity.class, null,true);
				} else {
					CommonUtil.openActicity(GuidePageActivity.this, LoginActivity.class, null,true);
				}
			}
		});
		layGuide.setBannerOnPageChangeListener(new CustomBannerView.BannerOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				LogUtil.LogE(GuidePageActivity.class,currentIndex + "");
				// Index 4 is the fifth and last image added above; adding or removing images means
				// changing this number.
				if (currentIndex == 4) {
					layGo.setVisibility(View.VISIBLE);
				} else {
					layGo.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

}
