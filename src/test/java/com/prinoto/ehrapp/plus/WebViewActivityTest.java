/*
 * Covers WebViewActivity after it is started with the portal URL and an empty logintype and
 * urlAdress. The tests call the WebView's client, its chrome client and the androidAttendance
 * JavaScript bridge directly through ShadowWebView. They read the results from loaded URLs,
 * started intents, toasts and SharedPreferences. KEY and IV must match what the activity uses,
 * because the expected URLs are built with AESJava.Encrypt and compared by prefix.
 */
package com.prinoto.ehrapp.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String URL = "https://www.primary-server.example/ehr/applogin.aspx";
    // the key and IV WebViewActivity encrypts the account and reads the JPushClientKey cookie with
    private static final String KEY = "YOUR_AES_KEY_16B", IV = "0392039203920300";
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * All three bundle strings are set because the activity reads them from the bundle extra. An
     * empty logintype gives the ordinary portal load.
     */
    private WebViewActivity start() {
        Bundle bundle = new Bundle();
        bundle.putString("urlstring", URL);
        bundle.putString("logintype", "");
        bundle.putString("urlAdress", "");
        Intent intent = new Intent(ctx, WebViewActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private String pref(String file, String key) {
        // Returns null for a missing key, so the assertions can tell unset values apart.
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    // The portal URL carries the device query (its UUID from ANDROID_ID); a page without the
    // cookie keeps the stored account and login type; the finished page's cookie gives the account
    // and the push alias is registered; the portal page's lgid sets the language.
    @Test
    public void portalLoadsAndRegistersPushAliasFromCookie() {
        UserDefult.saveCoustemID(ctx, "C1001");
        UserDefult.savePushStatus(ctx, "1");
        UserDefult.saveAccount(ctx, "lisi");
        UserDefult.saveLoginType(ctx, "Gesture");
        // ANDROID_ID is fixed so the expected UUID can be computed by encrypting it with KEY and
        // IV. After it, the URL must carry V=Android with the OS release and _1.0, then
        // ClientLGID=1033.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7d2b4c60");
        WebViewActivity activity = start();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView shadowWeb = shadowOf(webView);
        String loaded = shadowWeb.getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(URL + "?UUID=" + AESJava.Encrypt("5f3c9a1e7d2b4c60", KEY, IV)
                + "&V=Android" + Build.VERSION.RELEASE + "_1.0&ClientLGID=1033"));

        // A finished page on another host, and then a portal JPushClientKey cookie with an empty
        // value, must leave the saved account and login type as they were.
        shadowWeb.getWebViewClient().onPageFinished(webView, "https://www.backup-server.example/ehr/applogin.aspx");
        CookieManager.getInstance().setCookie(URL, "JPushClientKey=");
        shadowWeb.getWebViewClient().onPageFinished(webView, URL);
        assertEquals("lisi", pref("accountstr", "account"));
        assertEquals("Gesture", pref("logintypestr", "logintype"));
        // The start with an empty lgid comes first and the one with lgid=2052 comes last. Only
        // 2052 is asserted, and the trailing aikey parameter must not end up in the stored
        // language.
        shadowWeb.getWebViewClient().onPageStarted(webView, URL.replace("applogin.aspx", "PortalMobile/Portal.aspx?lgid="), null);
        shadowWeb.getWebViewClient().onPageStarted(webView, URL.replace("applogin.aspx", "PortalMobile/Portal.aspx?lgid=2052&aikey=7"), null);
        assertEquals("2052", pref("config", "Language"));

        // With the account encrypted in the cookie, onPageFinished turns it back into zhangsan,
        // which overwrites lisi, and registers the push alias. Idling the main looper lets the
        // registration result be written to succeedstr before it is read.
        CookieManager.getInstance().setCookie(URL, "JPushClientKey=" + AESJava.Encrypt("zhangsan", KEY, IV));
        shadowWeb.getWebViewClient().onPageFinished(webView, URL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zhangsan", pref("accountstr", "account"));
        assertEquals("注册成功", pref("succeedstr", "succeed"));
    }

    // Portal branches: a load error shows the error page whose button returns to login; a tel: link
    // asks for CALL_PHONE and opens the dialer once it is granted, a page whose address only
    // contains "tel" loads; a mailto: link goes to a mail app; only the portal's own pages get the
    // location, and not for good.
    @Test
    public void errorPageReturnsToLoginAndTelAndMailLinksStartTheirApps() {
        WebViewActivity activity = start();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowActivity shadowActivity = shadowOf(activity);

        // An address that only contains "tel" in its path is not treated as a phone link. false
        // means the WebView loads it, and no activity is started.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://www.primary-server.example/ehr/hotel.aspx"));
        assertNull(shadowActivity.getNextStartedActivity());
        // The app handles tel: itself (true) and first requests CALL_PHONE. The dialer intent is
        // sent from onRequestPermissionsResult for request 111 once the permission is granted.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        assertEquals(Manifest.permission.CALL_PHONE, shadowActivity.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(111, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        // mailto: becomes ACTION_SENDTO with the whole address kept, including its query and
        // slash.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:hr@example.com?subject=a/b"));
        Intent mail = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:hr@example.com?subject=a/b", mail.getDataString());

        // allowed[0] records the allow flag and allowed[1] the retain flag passed to the
        // geolocation callback.
        boolean[] allowed = new boolean[2];
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> {
            allowed[0] = allow;
            allowed[1] = retain;
        };
        // A foreign origin is refused. The portal's origin is allowed but not retained, so the
        // prompt is shown again next time.
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.example.com", callback);
        assertFalse(allowed[0]);
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.primary-server.example", callback);
        assertTrue(allowed[0]);
        assertFalse(allowed[1]);

        // Error -2 on the portal URL shows layoutError. Its last child is the button that starts
        // LoginActivity and finishes this activity.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", URL);
        ViewGroup errorView = activity.findViewById(R.id.layoutError);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        errorView.getChildAt(errorView.getChildCount() - 1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowActivity.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    // The page's bridge opens the map sign-in, the scanner (asking again for the camera after
    // a refusal; whose URL is then loaded with the account, if it is the portal's) and the login
    // type screen.
    @Test
    public void bridgeOpensMapScannerAndLoginType() {
        UserDefult.saveAccount(ctx, "zhangsan");
        WebViewActivity activity = start();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowActivity shadowActivity = shadowOf(activity);
        // This is the object registered under androidAttendance, so calling its methods acts as
        // the page would.
        WebViewActivity.JavaScriptMethods bridge =
                (WebViewActivity.JavaScriptMethods) shadowOf(webView).getJavascriptInterface("androidAttendance");

        bridge.locateSuccess();
        // The main looper has to idle before the intent is read. The started intent opens
        // BaiDuMapActivity with the portal URL as UrlString.
        shadowOf(Looper.getMainLooper()).idle();
        Intent map = shadowActivity.getNextStartedActivity();
        assertEquals(BaiDuMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(URL, map.getBundleExtra("bundle").getString("UrlString"));

        // With the rationale flag set, the first scan asks for CAMERA. An empty result for request
        // 200 counts as refused and shows the permission toast.
        shadowOf(ctx.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        bridge.scanCode();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CAMERA, shadowActivity.getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(200, new String[0], new int[0]);
        assertEquals(activity.getString(R.string.permission), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bridge.scanCode();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the permission is granted, scanCode starts CaptureActivity for request code 11002.
        ShadowActivity.IntentForResult scan = shadowActivity.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(11002, scan.requestCode);
        String scanned = "https://www.primary-server.example/ehr/PortalMobile/Sign.aspx?id=5";
        shadowActivity.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", scanned));
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // A scanned portal address is loaded with &APPAccount (the encrypted account), &UUID from
        // makeTheUUID and a version parameter added after its existing query.
        assertTrue(loaded.startsWith(scanned + "&APPAccount="
                + AESJava.Encrypt("zhangsan", KEY, IV) + "&UUID=" + WebViewActivity.makeTheUUID(ctx) + "&V=Android"));
        // A scanned address on another host loads nothing new and shows the fail toast.
        shadowActivity.receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("qr_scan_result", "https://www.example.com/menu?id=1"));
        assertEquals(loaded, shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.fail), ShadowToast.getTextOfLatestToast());

        // configAuthenticate opens LoginTypeActivity once the main looper has run.
        bridge.configAuthenticate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginTypeActivity.class.getName(), shadowActivity.getNextStartedActivity().getComponent().getClassName());
    }
}
