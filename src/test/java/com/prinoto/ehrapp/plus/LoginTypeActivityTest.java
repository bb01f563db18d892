/*
 * Checks the two SwitchButtons on LoginTypeActivity against Robolectric's shadow of the system
 * FingerprintManager. Before each test the hardware is reported present with one enrolled
 * fingerprint. A test taps a switch, makes the shadow succeed or fail authentication, and reads
 * the stored login type from the logintypestr preferences. A match stores TouchID, a failure or a
 * cancel leaves the value unset (null), and turning a switch off stores the empty string.
 */
package com.prinoto.ehrapp.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.prinoto.ehrapp.plus.gusture.SwitchButton;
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
import org.robolectric.shadows.ShadowToast;

/** Choosing fingerprint or gesture login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTypeActivityTest {
    /**
     * Application context shared by the shadow lookup and the preference reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ShadowFingerprintManager finger;

    @Before
    public void fingerprintHardware() {
        // Shadow.extract returns the shadow of the same FingerprintManager the activity obtains,
        // so calls on finger reach the activity's authentication callback.
        finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
    }

    private String storedType() {
        // Returns null rather than "" when nothing was saved, which lets the tests tell an unset
        // type from a cleared one.
        return app.getSharedPreferences("logintypestr", Context.MODE_PRIVATE).getString("logintype", null);
    }

    @Test
    public void matchingFingerChoosesTouchIdAndTurnsGestureOff() {
        // With Gesture stored, the gesture switch starts on, so the test can see the fingerprint
        // match turn it off.
        UserDefult.saveLoginType(app, "Gesture");
        LoginTypeActivity activity = Robolectric.setupActivity(LoginTypeActivity.class);
        SwitchButton fingerButton = activity.findViewById(R.id.fingerButton);
        SwitchButton gestureButton = activity.findViewById(R.id.gestureButton);

        fingerButton.performClick();
        // A tap on the finger switch shows a dialog while the scan is pending. A successful
        // authentication stores TouchID and dismisses the dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        finger.authenticationSucceeds();
        assertEquals("TouchID", storedType());
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // the gesture switch is off now: a tap turns it on and opens the gesture setup
        gestureButton.performClick();
        // Tapping the gesture switch starts MyGestureActivity with type setting, but it does not
        // change the stored type, which is still TouchID.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyGestureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("setting", next.getBundleExtra("bundle").getString("type"));
        assertEquals("TouchID", storedType());
    }

    @Test
    public void failedFingerNoFingerprintAndSwitchingOff() {
        LoginTypeActivity activity = Robolectric.setupActivity(LoginTypeActivity.class);
        SwitchButton fingerButton = activity.findViewById(R.id.fingerButton);

        // a finger that does not match: the switch goes back off and nothing is stored
        fingerButton.performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        finger.authenticationFails();
        // A failed match leaves the preference unset.
        assertEquals(null, storedType());
        // off again, so the next tap asks for a finger once more; cancelling stores nothing either
        fingerButton.performClick();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // assertNotSame shows the second tap builds a new dialog instead of showing the first one
        // again.
        assertNotSame(first, second);
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the button click posted to the main thread before
        // the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, storedType());

        // no fingerprint enrolled
        finger.setDefaultFingerprints(0);
        fingerButton.performClick();
        // With no fingerprint enrolled, the tap shows the fingerprint toast and stores nothing.
        assertEquals(activity.getString(R.string.fingerprint), ShadowToast.getTextOfLatestToast());
        assertEquals(null, storedType());

        // a switch turned off clears the stored type
        UserDefult.saveLoginType(app, "TouchID");
        // A new activity is built after TouchID is saved, so the finger switch starts on. One tap
        // turns it off and stores the empty string.
        activity = Robolectric.setupActivity(LoginTypeActivity.class);
        ((SwitchButton) activity.findViewById(R.id.fingerButton)).performClick();
        assertEquals("", storedType());
    }
}
