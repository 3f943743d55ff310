/*
 * Shared base for the app's screens. setContentView inflates the layout and then calls the
 * subclass's initView, so view binding happens there. Requests started by subclasses are kept in
 * the one subscription field, and onDestroy cancels whatever it holds. checkUpdate posts the
 * installed version code; its observer compares the server's versionCode with it, stores the
 * force-update flag and shows an update dialog whose confirm button opens the download address.
 * dispatchTouchEvent drops a touch-down when CommonUtil.isFastDoubleClick reports one.
 */
package com.tallenia.seventeenlove.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tallenia.seventeenlove.R;
import com.tallenia.seventeenlove.bean.ResultBean;
import com.tallenia.seventeenlove.bean.UpdateInfo;
import com.tallenia.seventeenlove.http.HttpUtils;
import com.tallenia.seventeenlove.utils.CommonUtil;
import com.tallenia.seventeenlove.utils.LogUtil;
import com.tallenia.seventeenlove.utils.SharedPreferencesUtil;
import com.tallenia.seventeenlove.utils.ToastTools;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * BaseActivity,其他Activity继承自它
 */
public abstract class BaseActivity extends FragmentActivity{
    /**
     * Static, so one dialog is shared by every activity of this type; showUpdateDialog dismisses
     * the previous one before it builds a new one.
     */
    public static AlertDialog dialog;

    /**
     * Each new request overwrites this reference, so onDestroy cancels only the request started
     * last.
     */
    public Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // 页面关闭时取消还在进行的请求
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initView();
    }

    /**
     * Runs from setContentView right after the layout is inflated. Subclasses bind and wire their
     * views here, and it runs only if they call setContentView.
     */
    public abstract void initView();

    /**
     * 检查更新
     */
    public void checkUpdate() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("platform", "fundraise");
        map.put("version", String.valueOf(CommonUtil.getVersionCode(this)));
        // initTokenParams returns the map that is actually sent, so its result replaces the local
        // map.
        map = CommonUtil.initTokenParams(map);
        // The request runs on the IO scheduler and results arrive on the main thread, so the
        // observer can show the dialog directly.
        subscription = new HttpUtils().getPost("", false, this).version(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkUpdateObserver);
    }

    Observer<ResultBean<UpdateInfo>> checkUpdateObserver = new HttpUtils.RxObserver<ResultBean<UpdateInfo>>() {
        @Override
        public void onSuccess(ResultBean<UpdateInfo> result) {
            if (result != null) {
                // Only status 0 is acted on; any other status, or a null result, shows nothing.
                if (0 == result.status) {
                    int latestVersionNo = result.data.versionCode;
                    int forceUpdate = result.data.forceUpdate;
                    // The flag is stored before the version check, and showUpdateDialog reads it
                    // back from preferences to choose the forced or the optional layout.
                    SharedPreferencesUtil.getInstance().putBoolean("key_force_update",forceUpdate == 1);
                    int currentVersionNo = CommonUtil.getVersionCode(BaseActivity.this);
                    // For example, installed code 2 and server code 3 shows the dialog; an equal
                    // or lower server code does nothing.
                    if (currentVersionNo < latestVersionNo) {
                        showUpdateDialog(result.msg,result.data.addr);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }
    };


    @SuppressLint("InflateParams")
    private void showUpdateDialog(String updateInfo, final String downLoadAddress) {
        try {
            if (dialog != null && !isFinishing()) {
                dialog.dismiss();
            }
            // The custom layout is set on the window after show(), replacing the dialog's own
            // content.
            dialog = new AlertDialog.Builder(this,R.style.fullScreenDialog).create();
            dialog.show();
            Window window = dialog.getWindow();
            CommonUtil.setAlterdialogWindowAlpha(window);
            Button mBtnCancel;
            // A forced update uses dialog2, with no cancel button and back disabled; the optional
            // dialog1 allows back but ignores touches outside it.
            if (SharedPreferencesUtil.getInstance().getBoolean("key_force_update",false)) {
                window.setContentView(R.layout.dialog2);
                dialog.setCancelable(false);
            } else {
                window.setContentView(R.layout.dialog1);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                mBtnCancel = (Button) window.findViewById(R.id.btnCancel);
                mBtnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && !isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
            TextView mTvContent = (TextView) window.findViewById(R.id.tvContent);
            Button mBtnOK = (Button) window.findViewById(R.id.btnOK);
            // The server message is rendered as HTML.
            mTvContent.setText(Html.fromHtml(updateInfo));
            mBtnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                    if (v != null) {
                        // The button is disabled so repeated taps do not open the address again.
                        v.setEnabled(false);
                    }
                    downloadEvent(downLoadAddress);
                }
            });
        } catch (Exception e) {
            // Any failure while building the dialog is only printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * 下载事件
     */
    private void downloadEvent(String downLoadAddress) {
        // Hands the address to whichever app handles ACTION_VIEW; if none does, the exception from
        // startActivity is caught and printed.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(downLoadAddress);
            intent.setData(content_url);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 公用Toast
     */
    public void showToast(String msg) {
        ToastTools.showToast(this, msg);
    }

    /**
     * 公用Toast
     */
    public void showToast(int msg) {
        ToastTools.showToast(this, getString(msg));
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        // Only ACTION_DOWN is checked; returning true consumes it, so a too-fast tap never reaches
        // the views.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (CommonUtil.isFastDoubleClick()) {
                LogUtil.LogE(BaseActivity.class,"============isFastDoubleClick");
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
