/*
 * Tests MyGestureActivity in its "setting" and "login" modes, started through a "bundle" extra.
 * draw sends synthetic touches to node centres of the 3x3 pattern view. The tests then check the
 * hint text, the "spref" preferences ("password", "tmp_password", "error_count") and the
 * WebViewActivity intent the screen starts. Robolectric gives each test a fresh application, so
 * the preferences start empty unless a test seeds them.
 */
package com.prinoto.ehrapp.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Setting and checking a gesture on MyGestureActivity. */
@RunWith(RobolectricTestRunner.class)
public class GestureActivityTest {
    private static final String URL = "https://www.primary-server.example/ehr/applogin.aspx";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The preferences the screen keeps the gesture and the error count in.
     */
    private final SharedPreferences spref = app.getSharedPreferences("spref", 0);

    private MyGestureActivity start(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("urlstring", URL);
        bundle.putString("type", type);
        return Robolectric.buildActivity(MyGestureActivity.class,
                new Intent(app, MyGestureActivity.class).putExtra("bundle", bundle)).setup().get();
    }

    /** Drags a finger over the nodes (1-9, row by row) of the 3x3 pattern view. */
    private static void draw(MyGestureActivity activity, int... nodes) {
        View view = activity.findViewById(R.id.lock_9_view);
        // The pattern is taken as a square of the shorter side, centred in the view.
        float side = Math.min(view.getWidth(), view.getHeight());
        // Zero size would mean no layout happened, and every touch would hit the same spot.
        assertTrue(side > 0);
        for (int i = 0; i < nodes.length; i++) {
            // Nodes are numbered 1-9 row by row. Example: node 6 has column (5 % 3) = 2 and row 5
            // / 3 = 1, so it sits at 2.5 and 1.5 thirds of the side from the square's corner.
            float x = (view.getWidth() - side) / 2 + side / 3 * ((nodes[i] - 1) % 3 + 0.5f);
            float y = (view.getHeight() - side) / 2 + side / 3 * ((nodes[i] - 1) / 3 + 0.5f);
            // The first node starts the stroke with DOWN; the others extend it with MOVE.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == nodes.length - 1) {
                // UP at the last node ends the stroke.
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private static String hint(MyGestureActivity activity) {
        return ((TextView) activity.findViewById(R.id.hint_desc_tv)).getText().toString();
    }

    private static Bundle startedWebView(MyGestureActivity activity) {
        // Fails unless the next activity started is WebViewActivity; returns its bundle.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        return next.getBundleExtra("bundle");
    }

    @Test
    public void twoEqualDrawsSetTheGesture() {
        MyGestureActivity activity = start("setting");
        draw(activity, 1, 2, 3, 6, 9);
        assertEquals(activity.getString(R.string.patternagain), hint(activity));
        draw(activity, 1, 2, 3, 6, 9);
        // The pattern is stored as its node digits in draw order.
        assertEquals("12369", spref.getString("password", ""));
        // Setting the gesture also makes it the login type.
        assertEquals("Gesture", app.getSharedPreferences("logintypestr", 0).getString("logintype", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortOrUnequalDrawsRestartTheSetup() {
        MyGestureActivity activity = start("setting");
        // Three nodes are too short; the four-node draws below are accepted.
        draw(activity, 1, 2, 3);
        assertEquals(activity.getString(R.string.pointsredraw), hint(activity));
        draw(activity, 1, 5, 9, 8);
        draw(activity, 7, 5, 3, 2);
        // A second draw that differs from the first is refused.
        assertEquals(activity.getString(R.string.inconsistent), hint(activity));
        // the first draw is forgotten: the next draw is a new first draw
        draw(activity, 7, 5, 3, 2);
        assertEquals(activity.getString(R.string.patternagain), hint(activity));
        // A short draw after a first draw resets the setup too.
        draw(activity, 7, 5, 3);
        assertEquals(activity.getString(R.string.pointsredraw), hint(activity));
        // Neither the pending first draw nor a gesture is left stored.
        assertEquals("", spref.getString("tmp_password", ""));
        assertEquals("", spref.getString("password", ""));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void rightDrawOpensThePortalWithQuickLogin() {
        // even on the last try left
        spref.edit().putString("password", "1478").putInt("error_count", 1).commit();
        MyGestureActivity activity = start("login");
        // Nodes 1, 4, 7, 8 match the stored "1478".
        draw(activity, 1, 4, 7, 8);
        Bundle bundle = startedWebView(activity);
        // The "logintype" value asks the portal for quick login.
        assertEquals("logintype", bundle.getString("logintype"));
        assertEquals(URL, bundle.getString("urlstring"));
    }

    @Test
    public void wrongDrawsCountDownThenWipeTheGesture() {
        spref.edit().putString("password", "1478").commit();
        MyGestureActivity activity = start("login");
        // Each wrong try shows one try fewer, from 4 down to 1.
        for (int left = 4; left >= 1; left--) {
            draw(activity, 1, 4, 7);
            assertEquals(activity.getString(R.string.remaining) + left, hint(activity));
        }
        // No screen opens while tries remain.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        draw(activity, 1, 4, 8);   // the fifth wrong try
        assertEquals("", spref.getString("password", null));
        // After five wrong tries the gesture is wiped and the portal opens.
        assertEquals(5, spref.getInt("error_count", 0));
        assertEquals(URL, startedWebView(activity).getString("urlstring"));

        // another way: the portal without quick login
        spref.edit().putString("password", "1478").commit();
        activity = start("login");
        // loginBtn opens the portal with an empty login type.
        activity.findViewById(R.id.loginBtn).performClick();
        assertEquals("", startedWebView(activity).getString("logintype"));
    }
}
