/*
 * Tests the location sign-in screen BaiDuMapActivity under Robolectric. signedIn stores the
 * encrypted account, the photo flag, the grants and ANDROID_ID. deviceAt plants a last known fix
 * and the Geocoder's answer for it. start launches a screen with its bundle, and waitFor pumps the
 * main looper until the server's replies have been applied. The first test goes from fix to camera
 * round trip to a new timeline row. The second collects the refusals: no address, no photo, an
 * error message from the server and an unreachable port.
 */
package com.prinoto.ehrapp.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoto.ehrapp.plus.tools.AESJava;
import com.prinoto.ehrapp.plus.tools.ImageUtil;
import com.prinoto.ehrapp.plus.tools.UserDefult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.DeviceLocation;

/** Location sign-in on the Baidu map screen, against the stand-in HR server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaiDuMapActivityTest {
    /**
     * Passed to each screen as the "UrlString" extra; the unreachable URL set later reuses this
     * host and path prefix, with port 1 added.
     */
    static final String PORTAL = "https://www.primary-server.example/ehr/applogin.aspx";

    /**
     * Runs before every test, so each screen starts with no location client, as in a new process.
     */
    @Before
    public void freshProcess() {
        // the screen keeps its location client in a static field, as for the life of a process
        ReflectionHelpers.setStaticField(BaiDuMapActivity.class, "locationClient", null);
    }

    @Test
    public void fixFindsTheStationAndSigningWithAPhotoAddsItToTheTimeline() {
        // The photo flag "1" makes the screen require a photo, so this sign has to go through the
        // camera.
        Context app = signedIn("zhangsan", "1");
        // The geocoder line differs from the name awaited below, so the name the address view
        // shows comes from the server's answer for this fix.
        deviceAt(31.2306, 121.4738, "上海市黄浦区 人民大道200号", "人民广场");
        BaiDuMapActivity screen = start(BaiDuMapActivity.class, PORTAL, null).get();
        TextView address = screen.findViewById(R.id.address);
        ListView timeline = screen.findViewById(R.id.timeline);
        // The adapter stays null until the timeline has loaded, and getCount on the next line
        // would throw without this second condition.
        waitFor(() -> "上海总部".equals(address.getText().toString()) && timeline.getAdapter() != null);
        // Baseline row count; the new sign must add exactly one row after it.
        int before = timeline.getAdapter().getCount();

        // The sign button opens the remark panel; submitbtn then starts the camera for a result.
        screen.findViewById(R.id.sureBtn).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.remarkview).getVisibility());
        screen.findViewById(R.id.submitbtn).performClick();
        // The recorded intent is handed back to receiveResult below so the result is matched to
        // this request.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MyCameraActivity.class.getName(), camera.getComponent().getClassName());
        Bundle shot = camera.getBundleExtra("bundle");
        // The camera gets the current station name and the stored account for the text it stamps
        // on the photo.
        assertEquals("上海总部", shot.getString("addressstring"));
        assertEquals("zhangsan", shot.getString("usernamestring"));
        // MyCameraActivity's answer: the JPEG as result, its base64 kept for the upload
        Bitmap photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Stores the base64 image as MyCameraActivity does; the upload sends this stored copy, not
        // the returned bytes.
        UserDefult.saveImageInfo(app, ImageUtil.bitmapToBase64(photo));
        // 1000 is the result code MyCameraActivity sets, both for a photo and for a cancel.
        shadowOf(screen).receiveResult(camera, 1000, new Intent().putExtra("resultImg", jpeg.toByteArray()));
        // The 60x80 JPEG is shown scaled to 340 pixels wide with rounded corners.
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.downImage)).getDrawable()).getBitmap();
        assertEquals(340, shown.getWidth());
        assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0)); // rounded corner
        // (170, 260) lies well inside the picture; a blue channel above 200 shows the blue fill
        // survived JPEG decoding and scaling.
        assertTrue(Color.blue(shown.getPixel(170, 260)) > 200);

        ((EditText) screen.findViewById(R.id.remarktext)).setText("外勤");
        // sendbtnone sends the sign with the stored image and the remark.
        screen.findViewById(R.id.sendbtnone).performClick();
        // The row appears only once the server has accepted the sign and the timeline has been
        // refreshed.
        waitFor(() -> timeline.getAdapter().getCount() == before + 1);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // On success the remark is cleared and its panel hidden; a refusal keeps both, as the
        // second test shows.
        assertEquals("", ((EditText) screen.findViewById(R.id.remarktext)).getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.remarkview).getVisibility());
        // The new row is appended at the end, so its index is the old count.
        View row = timeline.getAdapter().getView(before, null, timeline);
        assertEquals("上海总部", text(row, R.id.item_signlocation));
        assertEquals("外勤", text(row, R.id.item_signnote));
    }

    @Test
    public void signingStopsWithoutAddressOrPhotoAndShowsTheServersRefusal() {
        // no fix yet: nothing is sent
        signedIn("nobody", "");
        // The controller is kept so this first screen can be torn down before a second one is
        // started in the same test.
        ActivityController<BaiDuMapActivity> first = start(BaiDuMapActivity.class, PORTAL, null);
        // No fix was planted, so the address is empty and the screen refuses with the adressempety
        // toast before sending anything.
        first.get().findViewById(R.id.makebtn).performClick();
        assertEquals(first.get().getString(R.string.adressempety), ShadowToast.getTextOfLatestToast());
        // Destroying it releases the first screen before the account and the fix are set up again.
        first.pause().stop().destroy();

        // photo required and none taken: the getphoto notice
        Context app = signedIn("nobody", "1");
        // A null feature name leaves only the address line in the Geocoder's answer.
        deviceAt(31.2306, 121.4738, "上海市黄浦区人民大道200号", null);
        BaiDuMapActivity screen = start(BaiDuMapActivity.class, PORTAL, null).get();
        TextView address = screen.findViewById(R.id.address);
        waitFor(() -> address.getText().length() > 0);
        // The flag is "1" and no image is stored yet, so sending stops at a dialog.
        screen.findViewById(R.id.sendbtnone).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is a LinearLayout whose first child holds the message text.
        TextView body = (TextView) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
        assertTrue(body.getText().toString().contains(screen.getString(R.string.getphoto)));

        // the server refuses an unknown account: its message shows, the remark stays
        UserDefult.saveImageInfo(app, "AAAA");
        ((EditText) screen.findViewById(R.id.remarktext)).setText("迟到");
        // Clears earlier toasts so the wait below can only match a toast from this send.
        ShadowToast.reset();
        screen.findViewById(R.id.sendbtnone).performClick();
        // makebtn is enabled again once the request has finished, so waiting for it too makes sure
        // the screen has fully handled the reply.
        waitFor(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()) && screen.findViewById(R.id.makebtn).isEnabled());
        // Unlike a success, a refusal keeps the remark so the user can resend it.
        assertEquals("迟到", ((EditText) screen.findViewById(R.id.remarktext)).getText().toString());

        // the server cannot be reached while sending: the failure shows and the sign can be retried
        ReflectionHelpers.setField(screen, "Urlstring", "https://www.primary-server.example:1/ehr/PortalMobile/LocationService.aspx");
        screen.findViewById(R.id.sendbtnone).performClick();
        waitFor(() -> screen.getString(R.string.webwrong).equals(ShadowToast.getTextOfLatestToast()) && screen.findViewById(R.id.makebtn).isEnabled());
        // After the failure backImg is hidden again, and makebtn is enabled, so the sign can be
        // sent again.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.backImg).getVisibility());
    }

    /** The stored login of the portal (the account as the app stores it) and the grants. */
    static Context signedIn(String account, String uploadImage) {
        // Robolectric gives each test a fresh application, so whatever is stored here starts from
        // empty preferences.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // The account is saved AES-encrypted under "accountstr"/"account", the way the screens
        // read it back.
        app.getSharedPreferences("accountstr", 0).edit().putString("account", AESJava.Encrypt(app, account)).commit();
        // "" means no photo is needed; "1" means one is required before sending.
        UserDefult.saveUploadImage(app, uploadImage);
        // the screens read ANDROID_ID through Settings.System, which a device redirects to Secure
        // and Robolectric does not
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7d2b4c60");
        // Returned so callers can store an image later in the same context.
        return app;
    }

    /** The device's last fix and what Android's Geocoder knows there. */
    static void deviceAt(double lat, double lon, String line, String feature) {
        Context app = RuntimeEnvironment.getApplication();
        // A GPS fix at the given coordinates, 15 m accuracy and the current time, set as the last
        // known location below.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(15f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, line);
        address.setFeatureName(feature);
        address.setCountryCode("CN");
        // Any reverse lookup on the Geocoder from DeviceLocation.geocoder then returns this single
        // address.
        shadowOf(DeviceLocation.geocoder(app)).setFromLocation(Collections.singletonList(address));
    }

    /**
     * Wraps the URL and clockin (which may be null) in a "bundle" extra; setup() runs create,
     * start and resume and makes the screen visible.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, String url, String clockin) {
        Bundle bundle = new Bundle();
        bundle.putString("UrlString", url);
        bundle.putString("clockin", clockin);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("bundle", bundle);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Runs the main looper until the screen's server answers have arrived. */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 seconds; the final assert then fails the test instead of letting it
        // hang.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the messages posted to the main looper, such as server replies handed back from
            // background threads.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets background requests make progress between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure.
                throw new AssertionError(e);
            }
        }
        // Checked once more because the loop also ends on the deadline.
        assertTrue(condition.getAsBoolean());
    }

    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A missing id fails here with a clear assert instead of a NullPointerException on the
        // next line.
        assertNotNull(view);
        return view.getText().toString();
    }
}
