/*
 * Drives LoginActivity under Robolectric to check two behaviours. Clicking either login-way button
 * shows its own layout, hides the other, and gives the pressed button white text and the other
 * dark text. Creating the activity while the connectivity service reports no active network shows
 * an alert whose first child text view contains the noInternet string.
 */
package com.prinoto.ehrapp.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The login page switch and the notice shown when there is no network. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void selectWaySwapsTheLoginLayoutsAndColours() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        Button codeBtn = activity.findViewById(R.id.codbtn);
        Button useBtn = activity.findViewById(R.id.usebtn);
        LinearLayout code = activity.findViewById(R.id.layoutCode);
        LinearLayout user = activity.findViewById(R.id.layoutUser);
        int white = activity.getResources().getColor(R.color.whitecolor);
        int dark = activity.getResources().getColor(R.color.dackcolor);

        // The code button is clicked first to reach a known state, so the test does not depend on
        // which layout the activity starts with.
        codeBtn.performClick();
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals(View.INVISIBLE, user.getVisibility());
        assertEquals(white, codeBtn.getCurrentTextColor());
        assertEquals(dark, useBtn.getCurrentTextColor());

        // The second click checks the swap the other way: every visibility and colour is the exact
        // mirror of the first block.
        useBtn.performClick();
        assertEquals(View.INVISIBLE, code.getVisibility());
        assertEquals(View.VISIBLE, user.getVisibility());
        assertEquals(dark, codeBtn.getCurrentTextColor());
        assertEquals(white, useBtn.getCurrentTextColor());
    }

    @Test
    public void startingWithoutNetworkShowsTheNoInternetNotice() {
        Context app = RuntimeEnvironment.getApplication();
        // The null network has to be set before setupActivity, because the dialog is read right
        // after creation and a later change could not affect it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog view is cast to a LinearLayout whose first child holds the message, so a
        // different dialog layout fails here with a ClassCastException.
        TextView body = (TextView) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
        // contains rather than equals lets extra text around the noInternet string still pass.
        assertTrue(body.getText().toString().contains(activity.getString(R.string.noInternet)));
    }
}
