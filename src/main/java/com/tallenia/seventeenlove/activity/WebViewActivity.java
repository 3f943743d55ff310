/*
 * Hosts the app's H5 pages in one WebView and links them to native features. onCreate sets up the
 * WebView with no cache, cleared cookies, a tagged user agent and JavaScript enabled. It routes
 * navigation through a WebViewClient that turns H5Response URLs into native actions: login, tab
 * switches, a share board, a payment call and phone dialing. Pages on the app's own hosts, checked
 * by isOwnPage against the url field, can read the stored login code and set payInfo and backUrl
 * through the "android" object, and backUrl then steers backEvent. File inputs reach the
 * openFileChooserCallBack methods, which keep the pending callback and show a take or choose
 * popup; onActivityResult or receiveNull completes that callback.
 */
package com.tallenia.seventeenlove.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallenia.seventeenlove.BuildConfig;
import com.tallenia.seventeenlove.R;
import com.tallenia.seventeenlove.application.Urls;
import com.tallenia.seventeenlove.share.CustomShareBoard;
import com.tallenia.seventeenlove.utils.CommonUtil;
import com.tallenia.seventeenlove.utils.DpAndPx;
import com.tallenia.seventeenlove.utils.ImageUtil;
import com.tallenia.seventeenlove.utils.MyWebChromeClient;
import com.tallenia.seventeenlove.utils.SharedPreferencesUtil;
import com.tallenia.seventeenlove.utils.UpdateMeagerUtil;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the tabs, retry, back and popup views. It also takes both chrome-client
 * file chooser callbacks: the older one delivers a single Uri and the 5.0+ one delivers an array.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener, MyWebChromeClient.OpenFileChooserCallBack, MyWebChromeClient.OpenFileChooserCallBackForAndroid5 {
    //筹款跳转url
    private static final String TO_RAISE_URL = "H5Response://toApp?page=page_raise";
    //我的跳转url
    private static final String TO_MY_URL = "H5Response://toApp?page=page_my";
    //登录跳转url
    private static final String TO_LOGIN_URL = "H5Response://toApp?page=page_login";
    /**
     * The photo-source popup built by showOptions; dismissPopupWindow sets it back to null so a
     * second dismiss does nothing.
     */
    private PopupWindow popupWindow;
    /**
     * The tap chooses the request code by SDK level: 100/101 fill mUploadMsg and 102/103 fill
     * mUploadMsgForAndroid5. 103 is also the permission request code in showOptions, but
     * permission results come through a different callback and never reach onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_IMAGE_FOR_ANDROID5 = 102;
    private static final int REQUEST_CODE_PICK_IMAGE = 100;
    private static final int REQUEST_CODE_IMAGE_CAPTURE_FOR_ANDROID5 = 103;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 101;
    private String payInfo;
    private RelativeLayout mRlWV;
    private WebView mWv;
    private TextView mTvTitle;
    private LinearLayout mLlFundraising;
    private LinearLayout mLlMine;
    private ImageView mIvFundraising;
    private ImageView mIvMine;
    private TextView mTvFundraising;
    private TextView mTvMine;
    private RelativeLayout mRlBottom;
    private Button mBtnRetry;
    private LinearLayout mLlError;
    private ImageView mIvBack;
    /**
     * URL of the page now loading, refreshed in onPageStarted; isOwnPage, retry and backEvent all
     * read it.
     */
    private String url;
    /**
     * Back target set by the page, either one of the two tab jump URLs or an ordinary URL; tapping
     * a tab clears it.
     */
    private String backUrl;

    /**
     * Request code for CALL_PHONE; the tel branch only requests the permission on that tap and
     * does not dial.
     */
    private int PERMISSIONS_REQUEST_PHONE = 1;
    private ValueCallback<Uri> mUploadMsg;
    private ValueCallback<Uri[]> mUploadMsgForAndroid5;
    private Intent mSourceIntent = null;
    /**
     * While true, dismissing the popup cancels the pending upload with null. dismissPopupWindow
     * sets it to false so a dismiss caused by choosing an option leaves the callback pending for
     * onActivityResult, which sets it back to true.
     */
    private boolean isBackKey = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Creates the image directory before any capture can write into it.
        createDirPath();
        //debug包开启debug模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection of web contents is on only in debug builds.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }
        //联网则检测版本
        if (CommonUtil.isNetworkConnected(this)) {
            UpdateMeagerUtil updateMeagerUtil = new UpdateMeagerUtil(this);
            updateMeagerUtil.checkNewVersion(false);
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            // The extra may be absent; a null or empty url falls back to the fundraising page
            // before the first load.
            url = getIntent().getExtras().getString("url", null);
        }

        mRlWV = (RelativeLayout) findViewById(R.id.rlWv);
        mWv = (WebView) findViewById(R.id.wv);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mLlFundraising = (LinearLayout) findViewById(R.id.llFundraising);
        mLlMine = (LinearLayout) findViewById(R.id.llMine);
        mIvFundraising = (ImageView) findViewById(R.id.ivFundraising);
        mIvMine = (ImageView) findViewById(R.id.ivMine);
        mTvFundraising = (TextView) findViewById(R.id.tvFundraising);
        mTvMine = (TextView) findViewById(R.id.tvMine);
        mRlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
        mBtnRetry = (Button) findViewById(R.id.btnRetry);
        mLlError = (LinearLayout) findViewById(R.id.llError);
        mIvBack = (ImageView) findViewById(R.id.ivBack);

        mLlFundraising.setOnClickListener(this);
        mLlMine.setOnClickListener(this);
        mBtnRetry.setOnClickListener(this);
        mIvBack.setOnClickListener(this);



        // KITKAT_WATCH is API 20, so software layer rendering applies to 4.4W and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH){//4.4及以下
            mWv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        // Cache, history and cookies are all cleared, so each launch starts without earlier page
        // data or session cookies.
        mWv.clearCache(true);
        mWv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWv.clearHistory();
        clearCookies(this);

        WebSettings webSettings = mWv.getSettings();
        String userAgent = webSettings.getUserAgentString();
        // A fixed suffix is appended to the default user agent, and every request from this
        // WebView carries it.
        userAgent = userAgent + "@wmc";
        webSettings.setUserAgentString(userAgent);


        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);



        // Exactly one callback slot gets this activity: on 5.0+ only the array-based chooser
        // callback, below that only the single-Uri one. receiveNull picks by the same SDK check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWv.setWebChromeClient(new MyWebChromeClient(null, WebViewActivity.this, mTvTitle));
        } else {
            mWv.setWebChromeClient(new MyWebChromeClient(WebViewActivity.this, null, mTvTitle));
        }

        // Exposed to page scripts as window.android; each setter checks isOwnPage before storing
        // anything.
        mWv.addJavascriptInterface(new HtmlObject(), "android");

        mWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The three jump URLs are matched case-insensitively anywhere in the URL. The
                // login branch drops the stored code and opens LoginActivity, keeping this page.
                // onRestart then calls the page's loginSuccess.
                if (url.toLowerCase().contains(TO_LOGIN_URL.toLowerCase())) {
                    SharedPreferencesUtil.getInstance().remove("key_login_code");
                    Intent loginIntent = new Intent(WebViewActivity.this, LoginActivity.class);
                    loginIntent.putExtra("url", url);
                    startActivity(loginIntent);
                } else if (url.toLowerCase().contains(TO_RAISE_URL.toLowerCase())) {
                    // Loads the tab page with the app headers and highlights its tab;
                    // onPageStarted then shows the bottom bar for it.
                    mWv.loadUrl(Urls.getFundraisingUrl(), CommonUtil.createHeaderForWebView(WebViewActivity.this));
                    clearViewState();
                    mIvFundraising.setImageResource(R.mipmap.icon_fundraising_select);
                    mTvFundraising.setTextColor(getResources().getColor(R.color.color_tab_select));
                } else if (url.toLowerCase().contains(TO_MY_URL.toLowerCase())) {
                    mWv.loadUrl(Urls.getMyUrl(), CommonUtil.createHeaderForWebView(WebViewActivity.this));
                    clearViewState();
                    mIvMine.setImageResource(R.mipmap.icon_mine_select);
                    mTvMine.setTextColor(getResources().getColor(R.color.color_tab_select));
                }else if (url.contains("h5response://share")){
                    try {
                        // Values are read by position, not by key: title, content, link, image.
                        // Each value is the text between the first and second '=' and is
                        // URL-decoded. For example "?t=Hi%21&c=a&u=b&i=c" gives the title "Hi!".
                        // Fewer than four parameters throw ArrayIndexOutOfBoundsException, which
                        // is caught, so no board appears.
                        String paramsStr = url.substring(url.indexOf("?") +1);
                        String[] params = paramsStr.split("&");
                        String title = params[0].split("=")[1];
                        String content = params[1].split("=")[1];
                        String shareUrl = params[2].split("=")[1];
                        String imageUrl = params[3].split("=")[1];
                        title = URLDecoder.decode(title,"utf-8");
                        content = URLDecoder.decode(content,"utf-8");
                        shareUrl = URLDecoder.decode(shareUrl,"utf-8");
                        imageUrl = URLDecoder.decode(imageUrl,"utf-8");

                        CommonUtil.addWXPlatform();

                        CustomShareBoard customShareBoard = new CustomShareBoard(WebViewActivity.this,shareUrl,title,content,imageUrl);

                        customShareBoard.setShareCallbackListener(new CustomShareBoard.ShareCallbackListener() {
                            @Override
                            public void shareCallback() {
                                // Tells the page that sharing finished by calling its shareSuccess
                                // function.
                                mWv.loadUrl("javascript:shareSuccess()");
                            }
                        });
                        // Uses a translucent dark backdrop and anchors the board at the bottom of
                        // the window.
                        customShareBoard.setBackgroundDrawable(new ColorDrawable(0x55000000));
                        customShareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else if (url.contains("h5response://pay")){
                    // Returning true consumes the URL even when nothing is paid, so the WebView
                    // never tries to load it.
                    if (payInfo == null){
                        return true;
                    }
                    RequestMsg msg = new RequestMsg();
                    msg.setTokenId(payInfo);
                    //微信公众账号支付类型
                    msg.setTradeType(MainApplication.WX_APP_TYPE);
                    //微信分配的公众账号
                    msg.setAppId("YOUR_WX_APP_ID");
                    // The payInfo token becomes the token id of the payment request, which the
                    // plugin starts from this activity.
                    PayPlugin.unifiedAppPay(WebViewActivity.this, msg);
                } else if (url.startsWith("tel:")) {
                    // Without CALL_PHONE, this branch only asks for it; the user must tap the link
                    // again after granting.
                    if (ContextCompat.checkSelfPermission(WebViewActivity.this,
                            Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(WebViewActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                PERMISSIONS_REQUEST_PHONE);
                    } else {
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_CALL, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    // Every other URL is loaded in this WebView with the app headers, so they go
                    // with each navigation. Always returning true means the default loader never
                    // handles a URL.
                    view.loadUrl(url, CommonUtil.createHeaderForWebView(WebViewActivity.this));
                }
                return true;

            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Updating url here means isOwnPage judges the page now loading, not the one that
                // started the activity.
                WebViewActivity.this.url = url;
                // Only an exact match with one of the two tab URLs shows the bar and a 50dp bottom
                // margin, which keeps content above it. Any other page gets no bar, a zero margin
                // and the back arrow.
                if (!(url.equals(Urls.getFundraisingUrl()) || url.equals(Urls.getMyUrl()))) {
                    mRlBottom.setVisibility(View.GONE);
                    setBottom(0);
                    mIvBack.setVisibility(View.VISIBLE);
                } else {
                    mRlBottom.setVisibility(View.VISIBLE);
                    mIvBack.setVisibility(View.GONE);
                    setBottom(50);

                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The header shows the document title once loading ends.
                mTvTitle.setText(view.getTitle());
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // In this variant only a main-frame failure shows the error view; failed images or
                // scripts are ignored and the WebView stays visible.
                if (request.isForMainFrame()) {
                    mLlError.setVisibility(View.VISIBLE);
                }
            }



            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // This older callback has no frame information: it hides the WebView container and
                // shows the error view, and btnRetry reverses both.
                mRlWV.setVisibility(View.GONE);
                mLlError.setVisibility(View.VISIBLE);
            }
        });


        if (TextUtils.isEmpty(url)) {
            url = Urls.getFundraisingUrl();
        }

        mWv.loadUrl(url, CommonUtil.createHeaderForWebView(this));

    }


    @Override
    public void initView() {

    }

    /**
     * Methods annotated for JavaScript run on a WebView thread, not the UI thread, so these only
     * read preferences or assign fields.
     */
    public class HtmlObject {
        @JavascriptInterface
        public String getAppInfo() {

            JSONObject jsonObject = new JSONObject();
            try {
                // Foreign pages get an empty code, so the result is {"code":""}.
                String code = isOwnPage() ? SharedPreferencesUtil.getInstance().getString("key_login_code", "") : "";
                jsonObject.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        @JavascriptInterface
        public void setPayInfo(String payInfo){
            if (isOwnPage()) {
                WebViewActivity.this.payInfo = payInfo;
            }
        }

        @JavascriptInterface
        public void setBackUrl(String backUrl){
            if (isOwnPage()) {
                WebViewActivity.this.backUrl = backUrl;
            }
        }

    }

    /**
     * 当前页面是否是本应用服务器上的页面,其他网站的页面取不到登录code,也不能调用android对象
     */
    private boolean isOwnPage() {
        // Prefix match of the url field against both base URLs; a null url counts as foreign.
        return url != null && (url.startsWith(Urls.dynamicBaseUrlForH5()) || url.startsWith(Urls.dynamicBaseUrl()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled or failed pick still hands null to the pending callback, so the page's
            // file input can be used again.
            if (resultCode != RESULT_OK) {
                receiveNull();
            } else {
                // Resets the flag so dismissing the next popup cancels its upload again.
                isBackKey = true;
                // The request code, chosen by SDK level when the option was tapped, decides which
                // callback receives the file.
                if (requestCode == REQUEST_CODE_IMAGE_CAPTURE || requestCode == REQUEST_CODE_PICK_IMAGE) {
                    receiveData(data);
                } else if (requestCode == REQUEST_CODE_IMAGE_CAPTURE_FOR_ANDROID5 || requestCode == REQUEST_CODE_PICK_IMAGE_FOR_ANDROID5) {
                    receiveDataForAndroid5(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Resolves the file path from the launched intent and the result data. It hands over a file
     * Uri only when the path is non-empty and the file exists; otherwise it cancels with null.
     */
    private void receiveData(Intent data) {
        try {
            if (mUploadMsg != null) {
                String sourcePath = ImageUtil.retrievePath(this, mSourceIntent, data);
                if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                    Uri uri = Uri.fromFile(new File(sourcePath));
                    mUploadMsg.onReceiveValue(uri);
                } else {
                    receiveNull();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same resolution as receiveData, but it wraps the single Uri in the one-element array the
     * 5.0+ callback expects.
     */
    private void receiveDataForAndroid5(Intent data) {
        try {
            if (mUploadMsgForAndroid5 != null) {
                String sourcePath = ImageUtil.retrievePath(this, mSourceIntent, data);
                if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                    Uri uri = Uri.fromFile(new File(sourcePath));
                    mUploadMsgForAndroid5.onReceiveValue(new Uri[]{uri});
                } else {
                    receiveNull();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The accept type is ignored; any request gets the same take or choose popup.
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg = uploadMsg;
        showOptions();
    }

    @SuppressLint("InflateParams")
    public void showOptions() {
        // Camera and storage permissions are requested when missing, but the popup is shown at
        // once without waiting for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103
            );
        }

        final View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_image, null);
        TextView mTvTakePhoto = (TextView) contentView.findViewById(R.id.tvTakePhoto);
        TextView mTvChoosePhoto = (TextView) contentView.findViewById(R.id.tvChoosePhoto);
        Button mBtnCancel = (Button) contentView.findViewById(R.id.btnCancel);

        mTvChoosePhoto.setOnClickListener(this);
        mTvTakePhoto.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        try {
            // The popup fills the screen and is focusable, so the back key or an outside tap
            // dismisses it.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.FILL_VERTICAL, 0, 0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // A dismiss caused by back or an outside tap leaves isBackKey true, so the
                    // pending upload is cancelled.
                    if (isBackKey) {
                        receiveNull();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Ensures the directory from ImageUtil exists; the result of mkdirs is not checked, and errors
     * are only printed.
     */
    private void createDirPath() {
        try {
            String dirPath = ImageUtil.getDirPath();
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void dismissPopupWindow() {
        // Cleared before dismissing so the dismiss listener does not cancel an upload that is
        // still waiting for a result.
        isBackKey = false;
        try {
            if (popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean openFileChooserCallBackForAndroid5(ValueCallback<Uri[]> uploadMsg, String acceptType) {
        // Stores the callback and returns true to the chrome client after showing the options.
        mUploadMsgForAndroid5 = uploadMsg;
        showOptions();
        return true;
    }

    /**
     * Hands null to the callback for this SDK level and drops the reference, so a completed
     * callback is never called twice from here.
     */
    private void receiveNull() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mUploadMsgForAndroid5 != null) {
                    mUploadMsgForAndroid5.onReceiveValue(null);
                }
                mUploadMsgForAndroid5 = null;
            } else {
                if (mUploadMsg != null) {
                    mUploadMsg.onReceiveValue(null);
                }
                mUploadMsg = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs when this activity comes back to the front, for example after LoginActivity. On own
     * pages it passes the stored code, or an empty string, to the page's loginSuccess function.
     */
    @Override
    protected void onRestart() {
        try {
            if (isOwnPage()) {
                String code = SharedPreferencesUtil.getInstance().getString("key_login_code", "");
                mWv.loadUrl("javascript:loginSuccess('" + code + "')");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestart();
    }


    /**
     * From 5.1 removal is asynchronous and flush writes it out; older versions remove all cookies
     * and session cookies through CookieSyncManager.
     */
    @SuppressWarnings("deprecation")
    private void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }


    /**
     * Converts dp to pixels and sets the WebView's bottom margin; 50 leaves room for the tab bar
     * and 0 removes it.
     */
    private void setBottom(float bottomDp) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWv.getLayoutParams();
        layoutParams.bottomMargin = DpAndPx.dip2px(bottomDp);
        mWv.setLayoutParams(layoutParams);
    }


    /**
     * On a tab page, back closes the activity. Elsewhere the order is: a tab jump in backUrl, any
     * other backUrl, WebView history, then finish. For example, with backUrl set to TO_MY_URL on a
     * detail page, back loads the My page and sets url. A second back then finishes, because url
     * now equals the My URL.
     */
    private void backEvent() {
        if ((!Urls.getFundraisingUrl().equals(url)) && (!Urls.getMyUrl().equals(url))) {
            if (TO_RAISE_URL.equals(backUrl)) {
                url = Urls.getFundraisingUrl();
                mWv.loadUrl(url, CommonUtil.createHeaderForWebView(this));
            } else if (TO_MY_URL.equals(backUrl)) {
                url = Urls.getMyUrl();
                mWv.loadUrl(url, CommonUtil.createHeaderForWebView(this));
            } else if (!TextUtils.isEmpty(backUrl)) {
                url = backUrl;
                mWv.loadUrl(backUrl, CommonUtil.createHeaderForWebView(this));
            } else if (mWv.canGoBack()) {
                mWv.goBack();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听手机的物理返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
            // Consuming the key keeps the default handling from closing the activity directly.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        // Also handles the popup's views, since showOptions registers this listener on them.
        switch (v.getId()) {
            case R.id.ivBack:
                backEvent();
                break;
            case R.id.llFundraising:
                // Logs the tap as an analytics event before switching tabs.
                MobclickAgent.onEvent(this, "fundraising");
                clearViewState();
                // Clearing backUrl makes back from later pages use WebView history instead.
                backUrl = null;
                mIvFundraising.setImageResource(R.mipmap.icon_fundraising_select);
                mTvFundraising.setTextColor(getResources().getColor(R.color.color_tab_select));
                mWv.loadUrl(Urls.getFundraisingUrl(), CommonUtil.createHeaderForWebView(this));
                break;
            case R.id.llMine:
                MobclickAgent.onEvent(this, "my");
                clearViewState();
                backUrl = null;
                mIvMine.setImageResource(R.mipmap.icon_mine_select);
                mTvMine.setTextColor(getResources().getColor(R.color.color_tab_select));
                mWv.loadUrl(Urls.getMyUrl(), CommonUtil.createHeaderForWebView(this));
                break;
            case R.id.btnRetry:
                MobclickAgent.onEvent(this, "retry");
                mRlWV.setVisibility(View.VISIBLE);
                mLlError.setVisibility(View.GONE);
                // Reloads the last page that started loading, because url is set in onPageStarted.
                mWv.loadUrl(url, CommonUtil.createHeaderForWebView(this));
                break;
            case R.id.btnCancel:
                // The dismiss stays silent because isBackKey is now false. Cancel then delivers
                // null itself and restores the flag for the next popup.
                dismissPopupWindow();
                receiveNull();
                isBackKey = true;
                break;
            case R.id.tvTakePhoto:
                try {
                    // Kept so receiveData can resolve the captured file from this intent; the
                    // popup is closed without cancelling the upload.
                    mSourceIntent = ImageUtil.takeBigPicture();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE_FOR_ANDROID5);
                    } else {
                        startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
                    }
                    dismissPopupWindow();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.tvChoosePhoto:
                try {
                    // The pick intent replaces any earlier capture intent, so path resolution uses
                    // the source launched last.
                    mSourceIntent = ImageUtil.choosePicture();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE_FOR_ANDROID5);
                    } else {
                        startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
                    }
                    dismissPopupWindow();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }


    }

    /**
     * Resets both tabs to the unselected icon and gray text; callers then highlight the selected
     * tab.
     */
    private void clearViewState() {
        mIvFundraising.setImageResource(R.mipmap.icon_fundraising_normal);
        mIvMine.setImageResource(R.mipmap.icon_mine_normal);
        mTvFundraising.setTextColor(getResources().getColor(R.color.color_666666));
        mTvMine.setTextColor(getResources().getColor(R.color.color_666666));

    }


}
