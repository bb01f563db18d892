/*
 * Runs a full location sign-in on NewAMapActivity using the signedIn, deviceAt, start and waitFor
 * helpers from BaiDuMapActivityTest. After the sign is sent, the test fetches this account's sign
 * records from the server over HTTP and checks the newest one. It then covers the camera round
 * trip, a cancelled camera result, an empty permission result and a sign sent to an address that
 * does not answer.
 */
package com.prinoto.ehrapp.plus;

import static com.prinoto.ehrapp.plus.BaiDuMapActivityTest.deviceAt;
import static com.prinoto.ehrapp.plus.BaiDuMapActivityTest.signedIn;
import static com.prinoto.ehrapp.plus.BaiDuMapActivityTest.start;
import static com.prinoto.ehrapp.plus.BaiDuMapActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinoto.ehrapp.plus.tools.UserDefult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.URL;

/** Location sign-in on the AMap card screen, against the stand-in HR server. */
@RunWith(RobolectricTestRunner.class)
public class NewAMapActivityTest {

    @Test
    public void aFixWithNoStationIsSignedWithTheStoredAccount() throws Exception {
        Context app = signedIn("zhangsan", "");
        deviceAt(31.2400, 121.5000, "上海市浦东新区陆家嘴环路1000号", null);
        NewAMapActivity screen = start(NewAMapActivity.class, BaiDuMapActivityTest.PORTAL, "2").get();
        TextView address = screen.findViewById(R.id.adress_text);
        // The fix is placed where no station matches, so the screen shows a no-match toast and
        // labels the fix's address with a prefix and a suffix.
        waitFor(() -> "未匹配站点".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("打卡位置上海市浦东新区陆家嘴环路1000号附近", address.getText().toString());

        ((EditText) screen.findViewById(R.id.remark_text)).setText("拜访客户");
        screen.findViewById(R.id.sureBtn).performClick();
        waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful sign, both backImg and img_y are INVISIBLE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.backImg).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.img_y).getVisibility());
        String account = app.getSharedPreferences("accountstr", 0).getString("account", "");
        // The stored account is used to query action=0 on the location service. The msg array in
        // the reply holds this account's records, and its last entry must be the sign just made,
        // with its location and remark.
        URL records = new URL("https://www.primary-server.example/ehr/PortalMobile/LocationService.aspx?action=0&account=" + account);
        JSONArray all = new JSONObject(new String(UserDefult.readStream(records.openStream()), "UTF-8")).getJSONArray("msg");
        JSONObject last = all.getJSONObject(all.length() - 1);
        assertEquals("上海市浦东新区陆家嘴环路1000号附近", last.getString("SignLocation"));
        assertEquals("拜访客户", last.getString("SignNote"));

        screen.findViewById(R.id.cameraBtn).performClick();
        // The camera is started for a result, so the returned IntentForResult is what the photo is
        // delivered back against.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MyCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("zhangsan", camera.getBundleExtra("bundle").getString("usernamestring"));
        // the photo comes back rounded to 340x520 in headImg
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 60x80 JPEG is returned under resultImg with request code 1000. headImg shows it at
        // 340x520, not at its own size.
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(screen).receiveResult(camera, 1000, new Intent().putExtra("resultImg", jpeg.toByteArray()));
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.headImg)).getDrawable()).getBitmap();
        assertEquals(340, shown.getWidth());
        assertEquals(520, shown.getHeight());

        // backing out of the camera, or an interrupted permission dialog, keeps the screen
        screen.onActivityResult(1000, Activity.RESULT_CANCELED, null);
        screen.onRequestPermissionsResult(99, new String[0], new int[0]);
        assertEquals(screen.getString(R.string.permission), ShadowToast.getTextOfLatestToast());
        // a sign that cannot reach the server says so
        ReflectionHelpers.setField(screen, "Urlstring", "https://www.primary-server.example:1/ehr/PortalMobile/LocationService.aspx");
        screen.findViewById(R.id.sureBtn).performClick();
        waitFor(() -> screen.getString(R.string.webwrong).equals(ShadowToast.getTextOfLatestToast()));
    }
}
