/*
 * Phone login guarded by an image captcha and an SMS code. onCreate inflates the layout, which
 * binds the views through initView, and then generateCode asks the server for an identifier. On
 * success that identifier is stored in code and used to load the captcha image.
 * sendGetVerificationCode sends the phone, captcha and code, and on success starts a 60-second
 * countdown. login sends the phone, SMS code, channel and code; on success code is saved under
 * key_login_code, which SplashActivity and GuidePageActivity read. All three requests share the
 * code field, so generateCode must succeed first.
 */
package com.tallenia.seventeenlove.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.tallenia.seventeenlove.R;
import com.tallenia.seventeenlove.application.Urls;
import com.tallenia.seventeenlove.bean.LoginResult;
import com.tallenia.seventeenlove.bean.ResultBean;
import com.tallenia.seventeenlove.http.HttpUtils;
import com.tallenia.seventeenlove.utils.CommonUtil;
import com.tallenia.seventeenlove.utils.LogUtil;
import com.tallenia.seventeenlove.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.et_phone)
    EditText etPhone;
    @Bind(R.id.et_code)
    EditText etCode;
    @Bind(R.id.tv_get_code)
    TextView tvGetCode;
    @Bind(R.id.tv_login)
    TextView tvLogin;
    @Bind(R.id.imv_code)
    ImageView imvCode;//验证码图片
    @Bind(R.id.et_image_code)
    EditText etImageCode;//输入图片验证码
    private String phoneNo;
    private String verifyCode;
    private String captchaCode = null;
    private String url;
    /**
     * Stays null until generateCode succeeds; it is then sent with the captcha URL, the SMS
     * request and the login request.
     */
    private String code = null;//服务端下发的验证码标识,登录成功后保存

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString("url", null);
        }

        // Must come before generateCode, because its success path loads the captcha into imvCode,
        // which is only bound inside initView.
        setContentView(R.layout.activity_login);
        generateCode();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so onTick and onFinish do not touch views after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void initView() {
        // Binding comes first; the listeners below would otherwise be set on null fields.
        ButterKnife.bind(this);
        tvGetCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        imvCode.setOnClickListener(this);

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher copies its text into a field and re-checks the login button, so the
                // button always reflects all three inputs.
                phoneNo = s.toString();
                initButtonStatus();
            }
        });
        etImageCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                captchaCode = s.toString();
                initButtonStatus();
            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyCode = s.toString();
                initButtonStatus();
            }
        });

    }

    private void initButtonStatus(){
        // Login is enabled only with an 11-character phone number, an SMS code of exactly 6
        // characters such as 123456, and a non-empty captcha. The isEmpty checks come first, so
        // the length calls never run on null.
        if (TextUtils.isEmpty(phoneNo) || TextUtils.isEmpty(verifyCode) || phoneNo.length() != 11 || verifyCode.length() != 6 || TextUtils.isEmpty(captchaCode)) {
            tvLogin.setEnabled(false);
            tvLogin.setTextColor(getResources().getColor(R.color.white2));
        }else{
            tvLogin.setEnabled(true);
            tvLogin.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imv_code://点击重新获取验证码
                getImageCode();
                break;
            case R.id.tv_get_code://获取短信验证码
                // The analytics event is logged before validation, so every tap is counted.
                MobclickAgent.onEvent(this, "GetVerificationCode");
                if (TextUtils.isEmpty(phoneNo)) {
                    showToast(R.string.please_input_phone_no);
                } else if (!CommonUtil.isMobileNO(phoneNo)) {
                    showToast(R.string.please_input_phone_no2);
                } else if (TextUtils.isEmpty(captchaCode)) {
                    showToast("请输入图片校验码");
                } else if (CommonUtil.isNetworkConnected(this)) {
                    // Disabled before the request so a second tap cannot send it twice; the
                    // failure paths or the countdown's onFinish enable it again.
                    tvGetCode.setEnabled(false);
                    sendGetVerificationCode();
                }
                break;
            case R.id.tv_login:
                MobclickAgent.onEvent(this, "login");
                if (TextUtils.isEmpty(phoneNo)) {
                    showToast(R.string.please_input_phone_no);
                } else if (TextUtils.isEmpty(etCode.getText().toString())) {
                    showToast(R.string.please_input_verification_code);
                } else if (etCode.getText().toString().length() < 6) {
                    showToast(R.string.please_input_verification_code_tip);
                } else if (!CommonUtil.isMobileNO(phoneNo)) {
                    showToast(R.string.please_input_phone_no2);
                } else if (CommonUtil.isNetworkConnected(this)) {
                    login();

                }
                break;

            default:
                break;
        }
    }

    /**
     * 获取图片验证码
     */
    private void getImageCode() {
        String imageUrl = Urls.dynamicBaseUrl() + "fundraiseapi/user/fundraiseuser/showCaptchPic?code=" + code;
        Glide.with(this).load(imageUrl)
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .into(imvCode);

    }

    /**
     * 获取验证码
     */
    public void sendGetVerificationCode() {
        Map<String, Object> map = new HashMap<>();
        map.put("cellphone", phoneNo);
        map.put("captchaCode", captchaCode);
        map.put("code", code);
        LogUtil.LogE(LoginActivity.class,"sendGetVerificationCode");

        // Stored in the base class field so onDestroy can cancel the request.
        subscription = new HttpUtils().getPost("", true, this).sendCode(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    Observer<ResultBean> observer = new HttpUtils.RxObserver<ResultBean>() {

        @Override
        public void onSuccess(ResultBean result) {
            if (result != null) {
                if (0 == result.status) {
                    showToast("验证码获取成功");
                    // The button stays disabled while the countdown runs.
                    timer.start();
                } else {
                    // On failure the server message is shown, a new captcha is loaded, the button
                    // is enabled again and the captcha input is cleared. Clearing it also resets
                    // captchaCode through the watcher.
                    showToast(result.msg);
                    //获取图片验证码
                    getImageCode();
                    tvGetCode.setEnabled(true);
                    etImageCode.setText("");
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // A network error resets the screen the same way as a failed status.
            super.onError(e);
            tvGetCode.setEnabled(true);
            //获取图片验证码
            getImageCode();
            etImageCode.setText("");
        }
    };

    private void login() {
        Map<String, Object> map = new HashMap<>();
        // Reads the phone from the input rather than phoneNo; the watcher keeps both equal.
        map.put("cellphone", etPhone.getText().toString());
        map.put("device", "Android");
        map.put("channel", CommonUtil.getChannelName(this));
        map.put("verifycode", verifyCode);
        map.put("code", code);
        subscription = new HttpUtils().getPost("", true, this).login(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginObserver);
    }

    Observer<ResultBean<LoginResult>> loginObserver = new HttpUtils.RxObserver<ResultBean<LoginResult>>() {

        @Override
        public void onSuccess(ResultBean<LoginResult> result) {
            if (result != null) {
                if (0 == result.status) {
                    // Saves the server identifier, not anything from the login result; a non-empty
                    // value is what later screens treat as logged in.
                    SharedPreferencesUtil.getInstance().putString("key_login_code", code);
                    CommonUtil.openActicity(LoginActivity.this, WebViewActivity.class, null,true);
                } else {
                    showToast(result.msg);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }
    };

    /**
     * 60000 ms in 1000 ms steps. Integer division drops the fraction, so 59999 ms left shows 59秒.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            tvGetCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Enables the button again and restores its label once the minute is over.
            tvGetCode.setEnabled(true);
            tvGetCode.setText(getResources().getString(R.string.get_verification_code));
        }
    };

    /**
     * 生成验证码标识
     */
    public void generateCode() {
        Map<String, Object> map = new HashMap<>();
        subscription = new HttpUtils().getPost("", false, this).generateCode(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(generateCodeObserver);
    }


    Observer<ResultBean> generateCodeObserver = new HttpUtils.RxObserver<ResultBean>() {

        @Override
        public void onSuccess(ResultBean result) {
            if (result != null) {
                if (0 == result.status) {
                    // The identifier arrives as data and is cast to String. A non-zero status
                    // leaves code unchanged and shows the message.
                    code = (String) result.data;
                    getImageCode();
                } else {
                    showToast(result.msg);
                }
            }
        }
    };
}
