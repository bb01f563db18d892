/*
 * Starts WebViewActivity with logintype set to "logintype" after storing an account and a login
 * type, and checks what the WebView loads. With Gesture stored, the SSO page loads at once. With
 * TouchID stored, nothing loads until fingerprint authentication: a match loads the SSO page,
 * while cancelling the dialog loads the plain portal URL with a UUID query.
 */
package com.prinoto.ehrapp.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.prinoto.ehrapp.plus.tools.AESJava;
import com.prinoto.ehrapp.plus.tools.UserDefult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Quick login into the portal (gesture or fingerprint). */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {
    private static final String URL = "https://www.primary-server.example/ehr/applogin.aspx";
    private static final String SSO = "https://www.primary-server.example/ehr/AppPushMessage.aspx?account=";
    private final Context app = RuntimeEnvironment.getApplication();
    private ShadowFingerprintManager finger;

    @Before
    public void storedAccountAndFingerprint() {
        // Each test stores the account zhangsan, which the SSO address must carry in encrypted
        // form.
        UserDefult.saveAccount(app, "zhangsan");
        finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
    }

    /**
     * Saves the requested login type before the activity is built, then returns its WebView so the
     * caller can read the last loaded URL.
     */
    private WebView startQuickLogin(String storedType) {
        UserDefult.saveLoginType(app, storedType);
        Bundle bundle = new Bundle();
        bundle.putString("urlstring", URL);
        bundle.putString("logintype", "logintype");
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().findViewById(R.id.webView);
    }

    private static String loaded(WebView webView) {
        // Null while nothing has been loaded.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static void assertSsoForStoredAccount(String loaded) {
        // The loaded URL is passed as the assertion message so that a failure shows it. Decrypting
        // the account parameter with the fixed key and IV must give back zhangsan.
        assertTrue(loaded, loaded.startsWith(SSO));
        String account = Uri.parse(loaded).getQueryParameter("account");
        assertEquals("zhangsan", AESJava.Decrypt(account, "YOUR_AES_KEY_16B", "0392039203920300"));
        assertEquals("1", Uri.parse(loaded).getQueryParameter("APPSSO"));
    }

    @Test
    public void gestureQuickLoginLoadsTheSsoPage() {
        assertSsoForStoredAccount(loaded(startQuickLogin("Gesture")));
    }

    @Test
    public void fingerprintQuickLoginMatchOrCancel() {
        WebView webView = startQuickLogin("TouchID");
        // Nothing is loaded before the finger is read, so the fingerprint step comes before any
        // page.
        assertEquals(null, loaded(webView));
        finger.authenticationSucceeds();
        assertSsoForStoredAccount(loaded(webView));

        webView = startQuickLogin("TouchID");
        // The positive button cancels the scan. After the looper idles, the WebView falls back to
        // URL with a UUID query instead of the SSO page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded(webView), loaded(webView).startsWith(URL + "?UUID="));
    }
}
