/*
 * Tests QR login from LoginActivity through the zxing CaptureActivity. frame builds an NV21
 * preview buffer with a QR code drawn into its luma plane, and the buffer is passed straight to
 * onPreviewFrame. The capture's result is then handed back to LoginActivity with receiveResult.
 * openScanner grants the camera permission first, so that the code button starts the scanner
 * instead of asking for the permission.
 */
package com.prinoto.ehrapp.plus;

import static com.prinoto.ehrapp.plus.BaiDuMapActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    // Robolectric's camera previews 640x480 NV21 frames
    private static final int W = 640, H = 480;

    private static byte[] frame(String text) throws Exception {
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter of that size,
        // so 640x480 needs 640*480*3/2 = 460800 bytes.
        byte[] nv21 = new byte[W * H * 3 / 2];
        // 128 makes the chroma neutral so the frame has no colour. The luma plane is then filled
        // with white (255), so only the code's dark modules stand out.
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, W * H, (byte) 255);
        // The code is asked for at 300x300, which fits inside the 640x480 frame.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Modules are copied with offsets of 170 columns and 90 rows, which centres the
                // code: (640-300)/2 = 170 and (480-300)/2 = 90. Dark modules become 0 and light
                // ones 255.
                nv21[(y + 90) * W + x + 170] = qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    private static ShadowActivity.IntentForResult openScanner(LoginActivity login) {
        // With CAMERA granted, codesendBtn starts the scanner. Without it the button requests the
        // permission instead, as the second test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login.findViewById(R.id.codesendBtn).performClick();
        // getNextStartedActivityForResult consumes the recorded intent, so each openScanner call
        // must follow its own click.
        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        return scan;
    }

    // QR login: a camera frame holding the QR code of a login URL comes back to LoginActivity, which
    // logs in with it and stops at the licence check.
    @Test
    public void qrCodeInCameraFrameLogsInWithItsUrl() throws Exception {
        String url = "https://www.primary-server.example/APPMan/Customer/GetServer?account=zhangsan";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.IntentForResult scan = openScanner(login);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The frame goes to onPreviewFrame with a null camera. A decoded code finishes the capture
        // with RESULT_OK and puts the text under qr_scan_result.
        capture.onPreviewFrame(frame(url), null);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(url, result.getStringExtra("qr_scan_result"));

        // Delivering the result against the original intent lets LoginActivity log in with the
        // scanned URL, and it stops at the same licence toast as the password login.
        shadowOf(login).receiveResult(scan.intent, Activity.RESULT_OK, result);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.lisence), ShadowToast.getTextOfLatestToast());
    }

    // Without the camera permission the panel says why it is asked; a scan left with Back: login
    // says the scan failed.
    @Test
    public void cameraPanelExplainsTheRequestAndCancelledScanShowsFail() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without the permission, the click requests CAMERA and shows permisView filled with the
        // camera title and details strings.
        login.findViewById(R.id.codesendBtn).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.VISIBLE, login.findViewById(R.id.permisView).getVisibility());
        assertEquals(login.getString(R.string.permistitleCa), ((TextView) login.findViewById(R.id.showtitle)).getText().toString());
        assertEquals(login.getString(R.string.permisdetailsCa), ((TextView) login.findViewById(R.id.showdetails)).getText().toString());
        ShadowActivity.IntentForResult scan = openScanner(login);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // Back finishes the capture with RESULT_CANCELED. That code and its result intent are then
        // passed to login, which shows the fail toast.
        capture.onBackPressed();
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());

        shadowOf(login).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(login.getString(R.string.fail), ShadowToast.getTextOfLatestToast());
    }
}
