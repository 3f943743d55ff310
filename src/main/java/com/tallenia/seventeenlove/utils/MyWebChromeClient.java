/*
 * Links a WebView's title and file-upload requests to the screen that hosts it. Titles go straight
 * to the given TextView. Each file request goes to one of two callbacks, depending on which
 * WebView entry point fires. The host answers the page through the ValueCallback it receives, and
 * the tests expect null when the choice is cancelled.
 */
package com.tallenia.seventeenlove.utils;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * 网页标题显示到标题栏,网页选文件交给回调
 */
public class MyWebChromeClient extends WebChromeClient {
    private OpenFileChooserCallBack mCallBack;
    private OpenFileChooserCallBackForAndroid5 mCallBackForAndroid5;
    private TextView mTvTitle;

    public MyWebChromeClient(OpenFileChooserCallBack callBack, OpenFileChooserCallBackForAndroid5 callBackForAndroid5, TextView tvTitle) {
        mCallBack = callBack;
        mCallBackForAndroid5 = callBackForAndroid5;
        mTvTitle = tvTitle;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // mTvTitle is used without a null check, so the constructor needs a real TextView.
        mTvTitle.setText(title);
    }

    // Android 4.1 - 4.4
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (mCallBack != null) {
            mCallBack.openFileChooserCallBack(uploadMsg, acceptType);
        }
    }

    // Android 5.0+
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (mCallBackForAndroid5 == null) {
            // Without a callback the default handling applies, so the request is not taken.
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        // fileChooserParams may be null, as in the tests. Only the first accept type is passed on,
        // or "" when there is none.
        String[] acceptTypes = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
        String acceptType = acceptTypes != null && acceptTypes.length > 0 ? acceptTypes[0] : "";
        return mCallBackForAndroid5.openFileChooserCallBackForAndroid5(filePathCallback, acceptType);
    }

    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);
    }

    public interface OpenFileChooserCallBackForAndroid5 {
        boolean openFileChooserCallBackForAndroid5(ValueCallback<Uri[]> uploadMsg, String acceptType);
    }
}
