/*
 * Robolectric tests of WebViewActivity in which the test acts as the WebView: it fires
 * page-started, title, error and link callbacks through the shadow's clients, then checks what the
 * activity loaded, which bars and tabs it shows and what it started or changed. Each test starts
 * from open(), which stores a login code, builds the activity and looks up the web view and its
 * "android" JavaScript object. Expected addresses come from the base class's server, so they match
 * what the activity loads. Links are read from the served raise page, so a test taps exactly the
 * address that page offers.
 */
package com.tallenia.seventeenlove;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.tallenia.seventeenlove.activity.LoginActivity;
import com.tallenia.seventeenlove.activity.WebViewActivity;
import com.tallenia.seventeenlove.share.CustomShareBoard;
import com.tallenia.seventeenlove.utils.DpAndPx;
import com.tallenia.seventeenlove.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The main screen; the test plays the WebView's part (page events, links the user taps) with the replacement's pages. */
public class WebViewActivityTest extends AppTestBase {
    /**
     * Kept so a test can drive the activity through pause, stop and restart after setup.
     */
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private WebView wv;
    private WebViewActivity.HtmlObject js;
    private String raise;
    private String mine;
    private String detail;

    @Before
    public void open() {
        // Stored before setup, so the activity sees the code "c1" from creation on; getAppInfo is
        // checked against it.
        SharedPreferencesUtil.getInstance().putString("key_login_code", "c1");
        // setup runs create, start and resume, so the first page load has already happened when a
        // test begins.
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
        wv = activity.findViewById(R.id.wv);
        // The object registered under "android" is the one the served pages call
        // (android.getAppInfo, setBackUrl, setPayInfo); the cast fails if another type is
        // registered there.
        js = (WebViewActivity.HtmlObject) web().getJavascriptInterface("android");
        // server.url() ends with a slash, so each address is built by plain string addition and
        // must equal the loaded URL string exactly.
        raise = server.url() + "app-raise.html";
        mine = server.url() + "app-volunteer.html";
        detail = server.url() + "detail.html";
    }

    private ShadowWebView web() {
        return shadowOf(wv);
    }

    private WebViewClient client() {
        return web().getWebViewClient();
    }

    /**
     * Fetches the page over HTTP from the test server and decodes it as UTF-8, so the Chinese link
     * texts match the patterns below.
     */
    private String page(String name) throws IOException {
        return new String(new URL(server.url() + name).openStream().readAllBytes(), UTF_8);
    }

    /** The address of the raise page's link with this text. */
    private String link(String text) throws IOException {
        // Captures the href value, skips the rest of the tag (such as an onclick) up to '>', then
        // requires the exact text followed by '<'; for "详情" this yields the server's detail.html
        // address. The text goes into the pattern unescaped, so it must hold no regex
        // metacharacters.
        Matcher m = Pattern.compile("href=\"([^\"]*)\"[^>]*>" + text + "<").matcher(page("app-raise.html"));
        // Fails the test at once if the raise page has no link with that text.
        assertTrue(m.find());
        return m.group(1);
    }

    /** The WebView hands the link on with its scheme in lower case. */
    private boolean tap(String text) throws IOException {
        String url = link(text);
        int colon = url.indexOf(':');
        return client().shouldOverrideUrlLoading(wv, url.substring(0, colon).toLowerCase() + url.substring(colon));
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Checks both text colours, but only the selected tab's icon, taking ivMine when tvMine is
     * selected and ivFundraising otherwise; getCreatedFromResId gives the resource the drawable
     * was loaded from.
     */
    private void assertTab(int selected, int normal, int selectedIcon) {
        assertEquals(activity.getResources().getColor(R.color.color_tab_select), ((TextView) activity.findViewById(selected)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.color_666666), ((TextView) activity.findViewById(normal)).getCurrentTextColor());
        ImageView icon = activity.findViewById(selected == R.id.tvMine ? R.id.ivMine : R.id.ivFundraising);
        assertEquals(selectedIcon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void opensFundraisingPageAndSwitchesTabs() throws Exception {
        // The load made during setup is the raise page, sent with the server address as Referer.
        assertEquals(raise, web().getLastLoadedUrl());
        assertEquals(server.url(), web().getLastAdditionalHttpHeaders().get("Referer"));
        client().onPageStarted(wv, raise, null);
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(page("app-raise.html"));
        assertTrue(title.find());
        // The title is taken from the served page's title element, so the chrome client gets the
        // same string a real page would send.
        web().getWebChromeClient().onReceivedTitle(wv, title.group(1));
        assertEquals("筹款", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // On a tab page the bottom bar shows, the back arrow is hidden and the web view leaves a
        // 50 dp bottom margin for the bar.
        assertEquals(View.VISIBLE, visibility(R.id.rlBottom));
        assertEquals(View.GONE, visibility(R.id.ivBack));
        assertEquals(DpAndPx.dip2px(50), ((RelativeLayout.LayoutParams) wv.getLayoutParams()).bottomMargin);

        activity.findViewById(R.id.llMine).performClick();
        assertEquals(mine, web().getLastLoadedUrl());
        assertTab(R.id.tvMine, R.id.tvFundraising, R.mipmap.icon_mine_select);
        activity.findViewById(R.id.llFundraising).performClick();
        assertEquals(raise, web().getLastLoadedUrl());
        assertTab(R.id.tvFundraising, R.id.tvMine, R.mipmap.icon_fundraising_select);

        // A page that is not a tab page hides the bar, shows the back arrow and drops the margin
        // to 0.
        client().onPageStarted(wv, detail, null);
        assertEquals(View.GONE, visibility(R.id.rlBottom));
        assertEquals(View.VISIBLE, visibility(R.id.ivBack));
        assertEquals(0, ((RelativeLayout.LayoutParams) wv.getLayoutParams()).bottomMargin);
    }

    @Test
    public void backFollowsBackUrlThenHistoryThenCloses() {
        client().onPageStarted(wv, detail, null);
        // An app-scheme back address naming page_my sends the back key to the mine tab rather than
        // to history.
        js.setBackUrl("H5Response://toApp?page=page_my");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(mine, web().getLastLoadedUrl());
        client().onPageStarted(wv, detail, null);
        // A plain http back address is loaded as given, query included.
        js.setBackUrl(detail + "?from=1");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(detail + "?from=1", web().getLastLoadedUrl());

        activity.findViewById(R.id.llFundraising).performClick();
        client().onPageStarted(wv, detail, null);
        // With history available, the back arrow calls goBack once and leaves the activity open.
        web().setCanGoBack(true);
        activity.findViewById(R.id.ivBack).performClick();
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web().setCanGoBack(false);
        // Keys other than back are not consumed: onKeyDown returns false.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // With no history and no back address, the back arrow finishes the activity.
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());

        // A fresh activity still on its start tab page finishes on the first back key.
        WebViewActivity onTab = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        onTab.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(onTab.isFinishing());
    }

    @Test
    public void loadErrorShowsErrorViewAndRetryReloads() {
        client().onPageStarted(wv, detail, null);
        // Every call on this proxy returns Boolean false, so isForMainFrame reports a subresource;
        // an error for it must leave the error view hidden.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        client().onReceivedError(wv, image, null);
        assertEquals(View.GONE, visibility(R.id.llError));
        // The older four-argument callback for a refused connection swaps the web view for the
        // error view.
        client().onReceivedError(wv, WebViewClient.ERROR_CONNECT, "refused", detail);
        assertEquals(View.GONE, visibility(R.id.rlWv));
        assertEquals(View.VISIBLE, visibility(R.id.llError));
        // Retry brings the web view back and reloads the failed page, here detail.html.
        activity.findViewById(R.id.btnRetry).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.rlWv));
        assertEquals(View.GONE, visibility(R.id.llError));
        assertEquals(detail, web().getLastLoadedUrl());
    }

    @Test
    public void jsObjectGivesLoginCodeAndPageHearsOfLoginOnRestart() {
        assertEquals("{\"code\":\"c1\"}", js.getAppInfo());
        SharedPreferencesUtil.getInstance().putString("key_login_code", "c2");
        // onRestart rereads the stored code and passes it to the page's loginSuccess through a
        // javascript: URL.
        controller.pause().stop().restart();
        assertEquals("javascript:loginSuccess('c2')", web().getLastLoadedUrl());
        // Once a page of another host has started, getAppInfo gives an empty code instead of the
        // stored one.
        client().onPageStarted(wv, "https://other.example/", null);
        assertEquals("{\"code\":\"\"}", js.getAppInfo());
    }

    @Test
    public void tabAndPlainLinksLoadInTheWebView() throws Exception {
        // App-scheme tab links are handled in the app: true is returned, the tab page loads and
        // the tab styling changes.
        assertTrue(tap("我的"));
        assertEquals(mine, web().getLastLoadedUrl());
        assertTab(R.id.tvMine, R.id.tvFundraising, R.mipmap.icon_mine_select);
        assertTrue(tap("筹款"));
        assertEquals(raise, web().getLastLoadedUrl());
        // A plain http link is also taken over and loaded by the activity with the Referer header.
        assertTrue(tap("详情"));
        assertEquals(detail, web().getLastLoadedUrl());
        assertEquals(server.url(), web().getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void loginLinkClearsLoginAndOpensLogin() throws Exception {
        tap("重新登录");
        assertNull(SharedPreferencesUtil.getInstance().getString("key_login_code", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen receives the lower-cased address that tap passed in, as the "url"
        // extra.
        assertEquals("h5response://toApp?page=page_login", next.getStringExtra("url"));
    }

    @Test
    public void shareLinkOpensBoardAndReportsSuccess() throws Exception {
        tap("分享");
        // The board is the latest popup window; its fields, read through the base class's get,
        // must equal the URL-decoded query values of the page's share link.
        CustomShareBoard board = (CustomShareBoard) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("筹款分享", get(board, "title"));
        assertEquals("一起来帮忙", get(board, "content"));
        assertEquals(detail, get(board, "url"));
        assertEquals(server.url() + "logo.png", get(board, "imageUrl"));
        // The stub ShareAction reports onResult only when a WeChat app id is registered, so the
        // success toast and shareSuccess call also prove that the app registered one.
        board.getContentView().findViewById(R.id.rlWechatCircle).performClick();
        assertFalse(board.isShowing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:shareSuccess()", web().getLastLoadedUrl());
    }

    @Test
    public void payLinkNeedsPayInfoFirst() throws Exception {
        // lastRequest is static and outlives a test, so it is cleared before the first tap.
        PayPlugin.lastRequest = null;
        tap("支付");
        assertNull(PayPlugin.lastRequest);
        // Called directly in place of the link's onclick, which would pass 'token-' plus the
        // page's code.
        js.setPayInfo("token-c1");
        tap("支付");
        assertEquals("token-c1", PayPlugin.lastRequest.tokenId);
        assertEquals(MainApplication.WX_APP_TYPE, PayPlugin.lastRequest.tradeType);
        assertEquals("YOUR_WX_APP_ID", PayPlugin.lastRequest.appId);
    }

    @Test
    public void telLinkAsksForCallPermissionThenCalls() throws Exception {
        // Without the CALL_PHONE permission the tel link only asks for it.
        tap("客服电话");
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Drains every started intent; none may be a call.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_CALL.equals(started.getAction()));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once granted, the same link starts ACTION_CALL with the tel address unchanged.
        tap("客服电话");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
    }
}
