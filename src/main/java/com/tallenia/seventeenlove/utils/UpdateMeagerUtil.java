/*
 * Asks the server whether a newer app version exists and passes any answer to ApkDownloadTools.
 * checkNewVersion sends the platform, this build's version code and token parameters, running the
 * request on an IO thread and delivering the result on the main thread to checkUpdateObserver. The
 * isToast flag is shared state between the call and the later callback.
 */
package com.tallenia.seventeenlove.utils;

import android.app.Activity;
import android.content.Context;

import com.tallenia.seventeenlove.bean.ResultBean;
import com.tallenia.seventeenlove.bean.UpdateInfo;
import com.tallenia.seventeenlove.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdateMeagerUtil {
	private static final String TAG = "Update";
	private Context mContext;
	public Subscription subscription;
	private Boolean isToast = false;

	public UpdateMeagerUtil(Context context) {
		mContext = context;
	}

	/**
	 * The context must be an Activity, since it is cast for the request; a null argument fails
	 * when onSuccess unboxes isToast.
	 */
	public void checkNewVersion(Boolean showToash) {
		isToast = showToash;
		Map<String, Object> map = new HashMap<>();
		map.put("platform", "fundraise");
		map.put("version", String.valueOf(CommonUtil.getVersionCode(mContext)));
		map = CommonUtil.initTokenParams(map);
		subscription = new HttpUtils()
				.getPost("", false, (Activity)mContext)
				.version(map)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(checkUpdateObserver);
	}

	Observer<ResultBean<UpdateInfo>> checkUpdateObserver = new HttpUtils.RxObserver<ResultBean<UpdateInfo>>() {
		@Override
		public void onSuccess(ResultBean<UpdateInfo> resultBean) {
			// Only status 0 with non-null data starts the prompt; any other reply is silently
			// ignored.
			if (null != resultBean && 0 == resultBean.status && null != resultBean.data) {
				UpdateInfo updateInfo = resultBean.data;
				//提示是否下载新版本
				ApkDownloadTools apkDownloadTools = new ApkDownloadTools(mContext);
				apkDownloadTools.setShowToast(isToast);
				// The second flag is the inverse of isToast: a call with true passes false here.
				apkDownloadTools.setUpdateInfo(updateInfo,!isToast);
			}
		}
		@Override
		public void onError(Throwable e) {
			super.onError(e);
		}
	};
}
