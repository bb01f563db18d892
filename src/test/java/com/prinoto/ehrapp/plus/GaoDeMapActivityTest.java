/*
 * Tests GaoDeMapActivity with the helpers of BaiDuMapActivityTest. A first screen signs in with no
 * photo. A second screen learns from the server that the last action was a sign-in, offers
 * sign-out and sends it. The same screen then handles a cancelled camera result and a send to an
 * unreachable port.
 */
package com.prinoto.ehrapp.plus;

import static com.prinoto.ehrapp.plus.BaiDuMapActivityTest.deviceAt;
import static com.prinoto.ehrapp.plus.BaiDuMapActivityTest.signedIn;
import static com.prinoto.ehrapp.plus.BaiDuMapActivityTest.start;
import static com.prinoto.ehrapp.plus.BaiDuMapActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Location sign-in on the AMap screen, against the stand-in HR server. */
@RunWith(RobolectricTestRunner.class)
public class GaoDeMapActivityTest {
    /**
     * A second host; its path prefix reappears in the unreachable URL below.
     */
    static final String PORTAL = "https://www.backup-server.example/demo/applogin.aspx";

    @Test
    public void signsInThenTheServersLastActionMakesTheNextOneASignOut() {
        signedIn("wangwu", "");
        deviceAt(22.5432, 114.0579, "深圳市福田区 福华三路", null);
        // Both screens get "2" as clockin.
        GaoDeMapActivity screen = start(GaoDeMapActivity.class, PORTAL, "2").get();
        TextView address = screen.findViewById(R.id.address);
        Button sign = screen.findViewById(R.id.sureBtn);
        TextView status = screen.findViewById(R.id.statustext);
        waitFor(() -> "深圳办公室".equals(address.getText().toString()) && status.getText().length() > 0);
        // Before the first sign the label offers sign-in.
        assertEquals(screen.getString(R.string.signin), sign.getText().toString());
        ListView timeline = screen.findViewById(R.id.timeline);
        int before = timeline.getAdapter().getCount();

        // The photo flag is "", so makebtn sends at once.
        sign.performClick();
        screen.findViewById(R.id.makebtn).performClick();
        waitFor(() -> timeline.getAdapter().getCount() == before + 1);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // A successful sign-in turns the label to sign-out.
        assertEquals(screen.getString(R.string.signoff), sign.getText().toString());

        // a new screen asks the server for the last action (action 3)
        GaoDeMapActivity next = start(GaoDeMapActivity.class, PORTAL, "2").get();
        Button nextSign = next.findViewById(R.id.sureBtn);
        TextView nextAddress = next.findViewById(R.id.address);
        // The label reflects the server's last-action reply, so it is waited for, not read at
        // once.
        waitFor(() -> nextSign.getText().toString().equals(next.getString(R.string.signoff))
                && nextAddress.getText().length() > 0);
        nextSign.performClick();
        next.findViewById(R.id.makebtn).performClick();
        waitFor(() -> "签退成功".equals(ShadowToast.getTextOfLatestToast()));
        // Waited for on its own, since the label may change after the toast is shown.
        waitFor(() -> nextSign.getText().toString().equals(next.getString(R.string.signin)));

        // backing out of the camera keeps the screen; a sign that cannot reach the server can be retried
        next.onActivityResult(1000, Activity.RESULT_CANCELED, null);
        // Port 1 refuses connections, so the send fails at the network level.
        ReflectionHelpers.setField(next, "Urlstring", "https://www.backup-server.example:1/demo/PortalMobile/LocationService.aspx");
        nextSign.performClick();
        next.findViewById(R.id.makebtn).performClick();
        // webwrong shows and makebtn is usable again, so the sign can be retried.
        waitFor(() -> next.getString(R.string.webwrong).equals(ShadowToast.getTextOfLatestToast()) && next.findViewById(R.id.makebtn).isEnabled());
        assertEquals(View.INVISIBLE, next.findViewById(R.id.backImg).getVisibility());
    }
}
