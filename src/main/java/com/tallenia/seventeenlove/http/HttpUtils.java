/*
 * Builds a fresh Retrofit client for AppApi on each call and, when asked, shows one shared loading
 * dialog for the request. The static loadingDialog ties the two halves together. getPost opens the
 * dialog, and an RxObserver's onCompleted or onError closes it, so a caller that asks for the
 * dialog must subscribe with an RxObserver for it to go away. Results go through onNext to the
 * subclass's onSuccess. Errors are logged and shown as a network-failure toast.
 */
package com.tallenia.seventeenlove.http;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.tallenia.seventeenlove.application.MyApplicaion;
import com.tallenia.seventeenlove.application.Urls;
import com.tallenia.seventeenlove.utils.LogUtil;
import com.tallenia.seventeenlove.utils.ToastTools;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observer;

/**
 * 网络请求统一入口
 */
public class HttpUtils {
    /**
     * 请求进行中的加载框,请求结束时由RxObserver关闭
     */
    private static Dialog loadingDialog;

    /**
     * baseUrl为空时用当前环境的服务器地址;showDialog为true时请求期间显示加载框
     */
    public AppApi getPost(String baseUrl, boolean showDialog, Activity activity) {
        // The dialog is skipped when the activity is null or finishing, so it is never attached to
        // a screen that is going away.
        if (showDialog && activity != null && !activity.isFinishing()) {
            // Closes any dialog still open from an earlier request first; otherwise the reference
            // would be overwritten and that dialog would never be dismissed.
            dismissDialog();
            loadingDialog = ProgressDialog.show(activity, null, "加载中...");
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(TextUtils.isEmpty(baseUrl) ? Urls.dynamicBaseUrl() : baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(AppApi.class);
    }

    private static void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Clears the reference even when the dialog was already hidden, so a later dismiss does
        // nothing.
        loadingDialog = null;
    }

    /**
     * 请求结果交给onSuccess;结束或出错时关闭加载框,出错时提示网络失败
     */
    public abstract static class RxObserver<T> implements Observer<T> {
        @Override
        public void onCompleted() {
            dismissDialog();
        }

        @Override
        public void onError(Throwable e) {
            dismissDialog();
            LogUtil.LogE(HttpUtils.class, String.valueOf(e));
            ToastTools.showToast(MyApplicaion.getContext(), "网络连接失败,请稍后重试");
        }

        @Override
        public void onNext(T t) {
            // Each emitted item goes straight to onSuccess; the dialog stays up until onCompleted
            // or onError.
            onSuccess(t);
        }

        public abstract void onSuccess(T t);
    }
}
