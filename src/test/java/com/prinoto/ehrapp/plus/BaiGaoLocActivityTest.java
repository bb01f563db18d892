/*
 * Tests BaiGaoLocActivity with the helpers of BaiDuMapActivityTest. The first test starts the
 * screen with no fix and waits until a second location listener has been registered beside the
 * first. It then pushes a fix through the LocationManager shadow and signs in or out, whichever
 * the server's last action calls for. The second test signs before any fix and expects the network
 * failure notice.
 */
package com.prinoto.ehrapp.plus;

import static com.prinoto.ehrapp.plus.BaiDuMapActivityTest.deviceAt;
import static com.prinoto.ehrapp.plus.BaiDuMapActivityTest.signedIn;
import static com.prinoto.ehrapp.plus.BaiDuMapActivityTest.start;
import static com.prinoto.ehrapp.plus.BaiDuMapActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Location sign-in with Baidu's client and AMap's as its fallback. */
@RunWith(RobolectricTestRunner.class)
public class BaiGaoLocActivityTest {

    @Test
    public void aFixAfterTheAMapFallbackFindsTheStationAndSigns() {
        // There is no @Before here, so each test clears the static client itself.
        ReflectionHelpers.setStaticField(BaiGaoLocActivity.class, "locationClient", null);
        // The empty photo flag lets makebtn send straight away, without the camera.
        signedIn("lisi", "");
        ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        BaiGaoLocActivity screen = start(BaiGaoLocActivity.class, BaiDuMapActivityTest.PORTAL, null).get();
        // no fix within 1.5 s: the screen starts AMap's client beside Baidu's
        waitFor(() -> device.getLocationUpdateListeners().size() == 2);
        // The fix is planted only after the screen has started, so the screen found none at
        // start-up.
        deviceAt(31.2302, 121.4736, "上海市黄浦区人民大道200号", null);
        // simulateLocation delivers the planted fix to every registered listener.
        device.simulateLocation(((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.GPS_PROVIDER));
        TextView address = screen.findViewById(R.id.address);
        ListView timeline = screen.findViewById(R.id.timeline);
        TextView status = screen.findViewById(R.id.statustext);
        // A non-empty status text shows the server's last-action reply has arrived, and that reply
        // sets the button's label.
        waitFor(() -> "上海总部".equals(address.getText().toString()) && status.getText().length() > 0);
        int before = timeline.getAdapter().getCount();
        Button sign = screen.findViewById(R.id.sureBtn);
        // The label can read sign-in or sign-out depending on the server's state, so the expected
        // toast and label follow it.
        boolean signIn = sign.getText().toString().equals(screen.getString(R.string.signin));

        sign.performClick();
        screen.findViewById(R.id.makebtn).performClick();
        waitFor(() -> timeline.getAdapter().getCount() == before + 1);
        assertEquals(signIn ? "签到成功" : "签退成功", ShadowToast.getTextOfLatestToast());
        // After a successful sign the label flips to the opposite action.
        assertEquals(screen.getString(signIn ? R.string.signoff : R.string.signin), sign.getText().toString());
        assertEquals("上海总部", BaiDuMapActivityTest.text(timeline.getAdapter().getView(before, null, timeline), R.id.item_signlocation));
    }

    @Test
    public void signingBeforeAnyFixShowsTheFailure() {
        ReflectionHelpers.setStaticField(BaiGaoLocActivity.class, "locationClient", null);
        signedIn("lisi", "");
        BaiGaoLocActivity screen = start(BaiGaoLocActivity.class, BaiDuMapActivityTest.PORTAL, null).get();
        screen.findViewById(R.id.sureBtn).performClick();
        ((EditText) screen.findViewById(R.id.remarktext)).setText("在客户处");
        screen.findViewById(R.id.makebtn).performClick();
        // With no fix the send cannot succeed, and the failure shows as the webwrong toast.
        waitFor(() -> screen.getString(R.string.webwrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.backImg).getVisibility());
    }
}
