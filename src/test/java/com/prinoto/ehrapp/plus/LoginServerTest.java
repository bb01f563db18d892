/*
 * Exercises LoginActivity's network paths: password login through the login button, login against
 * a given server base with loginByPostWay, and the portal check that stores theme colours and
 * opens WebViewActivity. Each test gets a fresh activity from setUp and reads results from toasts,
 * alert dialogs, the next started intent and SharedPreferences through pref. Where a reply does
 * not arrive at once, a test polls with waitFor from BaiDuMapActivityTest before asserting.
 */
package com.prinoto.ehrapp.plus;

import static com.prinoto.ehrapp.plus.BaiDuMapActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prinoto.ehrapp.plus.tools.UserDefult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

/**
 * Password login and opening the portal through LoginActivity, against the stand-in HR server
 * (stubs/hrserver) that the build starts on 127.0.0.1:443; its data: accounts.txt, customers.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginServerTest {
    /**
     * Portal login page used both as the address the server recognises and as the urlstring
     * expected in the started intent.
     */
    private static final String PORTAL = "https://www.primary-server.example/ehr/applogin.aspx";
    private LoginActivity activity;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the login screen's views exist before any test
        // clicks them.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void passwordLoginStopsAtTheExpiredLicence() throws Exception {
        login("zhangsan", "123456");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.lisence), ShadowToast.getTextOfLatestToast());
        // The stored end date is yesterday in BASIC_ISO_DATE form, that is yyyyMMdd with no
        // separators, which matches the expired-licence toast above.
        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals(yesterday, pref("endtimestr", "endstring"));
        assertEquals("C1001", pref("coustemStr", "coustemid"));
        assertEquals("1", pref("pushststr", "pushstring"));
        assertEquals("0", pref("Uploadstr", "Uploadstring"));
        // The name preference is still empty even though the customer, push and upload settings
        // were written, and no activity has been started.
        assertEquals("", pref("userstr", "nameStr"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the first server does not answer: the backup server gives the same refusal
        ShadowToast.reset();
        // Port 1 on the primary host is used as an address that does not answer. The toast is read
        // directly after the call with no waitFor, so this path finishes inside loginByPostWay.
        activity.loginByPostWay("https://www.primary-server.example:1/APPMan/Customer/", "zhangsan", "123456");
        assertEquals(activity.getString(R.string.lisence), ShadowToast.getTextOfLatestToast());
    }

    // An account and password saved as the login saves them fill the fields on the next start.
    @Test
    public void rememberedPasswordLogsInAgainOnTheNextStart() throws Exception {
        // Saving the name and password before rebuilding the activity gives the new instance a
        // remembered login to read during setup.
        UserDefult.saveNameStr(activity, "lisi");
        UserDefult.savePassStr(activity, "lisi2024");
        // activity is reassigned so that the field check and the button click use the new
        // instance, not the one from setUp.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("lisi2024", ((EditText) activity.findViewById(R.id.text2)).getText().toString());
        activity.findViewById(R.id.button1).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.lisence), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongOrEmptyPasswordIsRefused() throws Exception {
        // The empty password is refused without a server round trip: the empty toast is read
        // without waiting, and img_y is not made visible.
        login("zhangsan", "");
        assertEquals(activity.getString(R.string.empty), ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.img_y).getVisibility());

        login("zhangsan", "654321");
        // The wrong password is refused by the server, and the refusal arrives as the custom title
        // view of an alert dialog rather than as a toast. The customer id preference stays empty.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("密码错误", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        assertEquals("", pref("coustemStr", "coustemid"));
    }

    @Test
    public void portalCheckStoresColoursAndOpensThePortal() {
        // CheckTheURLToWebView stores the title and footer colours for this portal, then starts
        // WebViewActivity with the URL and an empty logintype inside the bundle extra.
        activity.CheckTheURLToWebView(PORTAL);
        assertEquals("#1E88E5", pref("TitleBgstr", "TitleBgstring"));
        assertEquals("#FFFFFF", pref("FooterBgstr", "FooterBgstring"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PORTAL, started.getBundleExtra("bundle").getString("urlstring"));
        assertEquals("", started.getBundleExtra("bundle").getString("logintype"));

        // A portal the server does not know: no screen opens.
        activity.CheckTheURLToWebView("https://www.primary-server.example/none/applogin.aspx");
        // getNextStartedActivity consumes the intent it returns, so the null below shows that this
        // call started nothing new.
        assertEquals(activity.getString(R.string.appnointer), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Opening the portal when an address does not answer: the next address is tried, and after the
    // last one the network message shows; a logo that can't be fetched gives no picture.
    @Test
    @SuppressWarnings("unchecked")
    public void unreachablePortalTriesTheNextAddressThenTellsTheUser() throws Exception {
        String down = "https://www.primary-server.example:1/ehr/applogin.aspx";
        // URLArray is private, so reflection is used to reach it. The dead address and then the
        // working portal are appended, giving the fallback a next entry.
        Field field = LoginActivity.class.getDeclaredField("URLArray");
        field.setAccessible(true);
        ((List<String>) field.get(activity)).addAll(Arrays.asList(down, PORTAL));
        // Starting from the dead address, the activity moves on to the next entry, so the started
        // intent carries PORTAL and not the address that was passed in.
        activity.CheckTheURLToWebView(down);
        assertEquals(PORTAL, shadowOf(activity).getNextStartedActivity().getBundleExtra("bundle").getString("urlstring"));

        // Repeating the call with the dead address ends in the netmiss toast, and no activity is
        // started.
        activity.CheckTheURLToWebView(down);
        assertEquals(activity.getString(R.string.netmiss), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // getHttpBitmap is static and returns null when the image address does not answer.
        assertNull(LoginActivity.getHttpBitmap("https://www.primary-server.example:1/logo.png"));
    }

    /**
     * Fills the account (text1) and the password (text2), then presses button1, the same path a
     * user takes. All checks on the response are left to the caller.
     */
    private void login(String account, String password) {
        ((EditText) activity.findViewById(R.id.text1)).setText(account);
        ((EditText) activity.findViewById(R.id.text2)).setText(password);
        activity.findViewById(R.id.button1).performClick();
    }

    /**
     * Reads from the named preferences file in private mode (0) and falls back to "", so
     * assertions on keys that were never set compare with the empty string.
     */
    private String pref(String file, String key) {
        return activity.getSharedPreferences(file, 0).getString(key, "");
    }
}
