package com.prinoto.ehrapp.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.prinoto.ehrapp.plus.tools.AESJava;
import com.prinoto.ehrapp.plus.tools.UserDefult;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String URL = "https://www.primary-server.example/ehr/applogin.aspx";
    // the key and IV WebViewActivity encrypts the account and reads the JPushClientKey cookie with
    private static final String KEY = "YOUR_AES_KEY_16B", IV = "0392039203920300";
    private final Context ctx = RuntimeEnvironment.getApplication();

    private WebViewActivity start() {
        Bundle bundle = new Bundle();
        bundle.putString("urlstring", URL);
        bundle.putString("logintype", "");
        bundle.putString("urlAdress", "");
        Intent intent = new Intent(ctx, WebViewActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private String pref(String file, String key) {
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    // J5: the portal URL carries the device query; the finished page's cookie gives the account
    // and the push alias is registered.
    @Test
    public void portalLoadsAndRegistersPushAliasFromCookie() {
        UserDefult.saveCoustemID(ctx, "C1001");
        UserDefult.savePushStatus(ctx, "1");
        WebViewActivity activity = start();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView shadowWeb = shadowOf(webView);
        String loaded = shadowWeb.getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(URL + "?UUID=" + WebViewActivity.makeTheUUID()
                + "&V=Android" + Build.VERSION.RELEASE + "_1.0&ClientLGID=1033"));

        CookieManager.getInstance().setCookie(URL, "JPushClientKey=" + AESJava.Encrypt("zhangsan", KEY, IV));
        shadowWeb.getWebViewClient().onPageFinished(webView, URL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zhangsan", pref("accountstr", "account"));
        assertEquals("注册成功", pref("succeedstr", "succeed"));
    }

    // J5 branches: a load error shows the error page whose button returns to login; a tel: link
    // asks for CALL_PHONE and calls once it is granted; a mailto: link goes to a mail app.
    @Test
    public void errorPageReturnsToLoginAndTelAndMailLinksStartTheirApps() {
        WebViewActivity activity = start();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowActivity shadowActivity = shadowOf(activity);

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        assertEquals(Manifest.permission.CALL_PHONE, shadowActivity.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(111, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:hr@example.com"));
        Intent mail = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:hr@example.com", mail.getDataString());

        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", URL);
        ViewGroup errorView = activity.findViewById(R.id.layoutError);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        errorView.getChildAt(errorView.getChildCount() - 1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowActivity.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    // J6: the page's bridge opens the map sign-in, the scanner (whose URL is then loaded with the
    // account) and the login type screen.
    @Test
    public void bridgeOpensMapScannerAndLoginType() {
        UserDefult.saveAccount(ctx, "zhangsan");
        WebViewActivity activity = start();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowActivity shadowActivity = shadowOf(activity);
        WebViewActivity.JavaScriptMethods bridge =
                (WebViewActivity.JavaScriptMethods) shadowOf(webView).getJavascriptInterface("androidAttendance");

        bridge.locateSuccess();
        shadowOf(Looper.getMainLooper()).idle();
        Intent map = shadowActivity.getNextStartedActivity();
        assertEquals(BaiDuMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(URL, map.getBundleExtra("bundle").getString("UrlString"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bridge.scanCode();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult scan = shadowActivity.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(11002, scan.requestCode);
        String scanned = "https://www.primary-server.example/ehr/PortalMobile/Sign.aspx?id=5";
        shadowActivity.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", scanned));
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(scanned + "&APPAccount="
                + AESJava.Encrypt("zhangsan", KEY, IV) + "&UUID=" + WebViewActivity.makeTheUUID() + "&V=Android"));

        bridge.configAuthenticate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginTypeActivity.class.getName(), shadowActivity.getNextStartedActivity().getComponent().getClassName());
    }
}
