/*
 * Tests the login screen against the backend server from AppTestBase. Opening the screen fetches a
 * captcha keyed by the screen's "code" field. The test reads that field by reflection and uses it
 * to ask the server for the matching captcha and SMS code. The tests cover a full login, the field
 * checks behind the get-code and login buttons, server refusals and a stopped server. The
 * 60-second countdown is advanced by idling the main looper.
 */
package com.tallenia.seventeenlove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.tallenia.seventeenlove.activity.LoginActivity;
import com.tallenia.seventeenlove.activity.WebViewActivity;
import com.tallenia.seventeenlove.utils.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {
    /**
     * A number that passes the mobile-number check.
     */
    private static final String PHONE = "13800138000";
    private LoginActivity login;
    /**
     * The key the server uses for this screen's captcha and SMS code.
     */
    private String id;

    @Before
    public void openLogin() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Opening the screen must send exactly one captcha request.
        await(() -> server.captchaRequests.size() == 1);
        // Read by reflection from the screen's private "code" field.
        id = (String) get(login, "code");
        assertEquals(id, server.captchaRequests.get(0));
    }

    private void type(int field, String text) {
        ((EditText) login.findViewById(field)).setText(text);
    }

    private TextView view(int id) {
        return (TextView) login.findViewById(id);
    }

    private void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void userLogsInWithCaptchaAndSmsCode() throws Exception {
        // Tapping the captcha image fetches a new one. The answer below is lower-cased, so the
        // check must still accept it.
        login.findViewById(R.id.imv_code).performClick();
        await(() -> server.captchaRequests.size() == 2);

        type(R.id.et_phone, PHONE);
        type(R.id.et_image_code, server.captcha(id).toLowerCase());
        view(R.id.tv_get_code).performClick();
        awaitToast("验证码获取成功");
        assertFalse(view(R.id.tv_get_code).isEnabled());
        String first = view(R.id.tv_get_code).getText().toString();
        // The label shows 60 or 59 seconds, depending on whether one tick has already passed.
        assertTrue(first.matches("(59|60)秒"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Example: "60秒" becomes "59秒" after one more second.
        assertEquals(Integer.parseInt(first.replace("秒", "")) - 1 + "秒", view(R.id.tv_get_code).getText().toString());

        type(R.id.et_code, server.smsCode(id, PHONE));
        assertTrue(view(R.id.tv_login).isEnabled());
        view(R.id.tv_login).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(WebViewActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // After login, the stored login code is the same id that keyed the captcha.
        assertEquals(id, SharedPreferencesUtil.getInstance().getString("key_login_code", null));
        assertEquals("Android", server.lastForms.get("/fundraiseapi/user/fundraiseuser/applogin").get("device"));
        assertEquals("tengxun01", server.lastForms.get("/fundraiseapi/user/fundraiseuser/applogin").get("channel"));

        // Once the 60 seconds have passed, the button is reset and usable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", view(R.id.tv_get_code).getText().toString());
        assertTrue(view(R.id.tv_get_code).isEnabled());
    }

    @Test
    public void getCodeAndLoginButtonCheckTheFields() {
        // The checks run in order: empty phone, invalid phone, then missing captcha. No request is
        // sent, so the button stays enabled.
        view(R.id.tv_get_code).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(R.id.et_phone, "12800138000");
        view(R.id.tv_get_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(R.id.et_phone, PHONE);
        view(R.id.tv_get_code).performClick();
        assertEquals("请输入图片校验码", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.tv_get_code).isEnabled());

        type(R.id.et_code, "123456");
        // Login is enabled only with an 11-digit phone, a non-empty captcha and a 6-character
        // code; each change below toggles it.
        assertFalse(view(R.id.tv_login).isEnabled());
        type(R.id.et_image_code, "ABCD");
        assertTrue(view(R.id.tv_login).isEnabled());
        type(R.id.et_code, "12345");
        assertFalse(view(R.id.tv_login).isEnabled());
        type(R.id.et_code, "123456");
        type(R.id.et_phone, "1380013800");
        assertFalse(view(R.id.tv_login).isEnabled());
    }

    @Test
    public void serverRefusalsShowItsMessage() throws Exception {
        type(R.id.et_phone, PHONE);
        type(R.id.et_image_code, "wrong");
        view(R.id.tv_get_code).performClick();
        // A wrong captcha shows the server's message, fetches a new captcha, clears the field and
        // re-enables the button.
        awaitToast("图片验证码错误");
        await(() -> server.captchaRequests.size() == 2);
        assertEquals("", view(R.id.et_image_code).getText().toString());
        assertTrue(view(R.id.tv_get_code).isEnabled());

        type(R.id.et_image_code, server.captcha(id));
        // Picks a code that is sure to differ from the one the server issued.
        type(R.id.et_code, "000000".equals(server.smsCode(id, PHONE)) ? "111111" : "000000");
        view(R.id.tv_login).performClick();
        awaitToast("短信验证码错误");
        // A refused login neither navigates nor stores a login code.
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
        assertEquals(null, SharedPreferencesUtil.getInstance().getString("key_login_code", null));
    }

    @Test
    public void networkFailureEndsInOnError() throws Exception {
        // With the server stopped, the button is disabled while the request is pending.
        // RxObserver's onError then shows the toast, after which the button is re-enabled and the
        // captcha field cleared.
        server.stop();
        type(R.id.et_phone, PHONE);
        type(R.id.et_image_code, "ABCD");
        view(R.id.tv_get_code).performClick();
        assertFalse(view(R.id.tv_get_code).isEnabled());
        awaitToast("网络连接失败,请稍后重试");
        assertTrue(view(R.id.tv_get_code).isEnabled());
        assertEquals("", view(R.id.et_image_code).getText().toString());
    }
}
