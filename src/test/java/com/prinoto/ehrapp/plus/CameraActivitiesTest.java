/*
 * Tests the two camera screens by calling their picture callbacks directly with a synthetic JPEG
 * and decoding what comes back. shot() makes a frame with a white top half and a black bottom
 * half. bright() counts light pixels in a band of rows, which shows where the white half ended up
 * after any rotation and where text was stamped. ShadowBusyCamera, used only where @Config names
 * it, counts takePicture calls without ever answering them and can make startPreview throw. Its
 * static fields are reset at the start of each test that uses it. MyCameraActivity answers with
 * result code 1000 and LoctionCameraActivity with 6000.
 */
package com.prinoto.ehrapp.plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;

/** The stamped photo (MyCameraActivity) and the plain photo (LoctionCameraActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivitiesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** A camera as on a device: a shot stays in flight, and the preview can fail to start. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        /**
         * Static, so it outlives a test; each test using this shadow sets it first.
         */
        static boolean failPreview;
        /**
         * Counts takePicture calls; reset at the start of each test that uses this shadow.
         */
        static int shots;

        @Implementation
        protected void startPreview() {
            // Throws before the real shadow runs, so the preview never counts as started.
            if (failPreview) {
                throw new RuntimeException("startPreview failed");
            }
            super.startPreview();
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // The callbacks are never called, so a shot stays pending, which is what a double tap
            // must respect.
            shots++;
        }
    }

    /** A 640x480 JPEG as the camera gives it: white upper half, black lower half. */
    private static byte[] shot() {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // Black fill, then rows 0-239 of the 480 are painted white.
        bitmap.eraseColor(Color.BLACK);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 640; x++) {
                bitmap.setPixel(x, y, Color.WHITE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the white and black halves close to pure, so the exact counts in the
        // tests hold.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * Counts pixels with red above 128 in rows top (inclusive) to bottom (exclusive); white counts
     * and black does not. Example: a fully white band of 110 rows in a 320-wide photo gives 35200.
     */
    private static int bright(Bitmap bitmap, int top, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                count += Color.red(bitmap.getPixel(x, y)) > 128 ? 1 : 0;
            }
        }
        return count;
    }

    private static void backAndFrontCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Id 0 is the back camera and id 1 the front one.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    private MyCameraActivity startMyCamera(Bundle bundle) {
        return Robolectric.buildActivity(MyCameraActivity.class,
                new Intent(app, MyCameraActivity.class).putExtra("bundle", bundle)).setup().get();
    }

    private Bitmap takeStampedShot(MyCameraActivity activity) {
        // AsyncTask work then runs on the calling thread, so one idle of the main looper completes
        // the whole processing.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.myPictureCallback.onPictureTaken(shot(), Camera.open());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, shadowOf(activity).getResultCode());
        byte[] jpeg = shadowOf(activity).getResultIntent().getByteArrayExtra("resultImg");
        // The base64 kept in "imagebasestr"/"imagebase" must decode to exactly the returned JPEG
        // bytes.
        String stored = app.getSharedPreferences("imagebasestr", 0).getString("imagebase", "");
        assertArrayEquals(jpeg, Base64.decode(stored, Base64.DEFAULT));
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void stampedPhotoComesBackAsSmallerJpeg() {
        Bundle bundle = new Bundle();
        bundle.putString("timestring", "8:30 2024.5.6 Monday");
        bundle.putString("addressstring", "No. 1 Street");
        bundle.putString("usernamestring", "zhangsan");
        MyCameraActivity activity = startMyCamera(bundle);
        Bitmap photo = takeStampedShot(activity);
        assertTrue(activity.isFinishing());
        // 640x480 is halved to 320x240.
        assertEquals(320, photo.getWidth());
        assertEquals(240, photo.getHeight());
        // turned 180 degrees: the white half is below; three text lines are stamped on the dark
        // top (rows 10-50 after scaling, below the watermark line)
        assertEquals(320 * 110, bright(photo, 130, 240));
        assertTrue(bright(photo, 10, 50) > 50);
        // Rows 55-114 stay dark, so the stamp is limited to the top band.
        assertEquals(0, bright(photo, 55, 115));
    }

    @Test
    public void photoWithoutTimeOrUserAndCancel() {
        Bundle bundle = new Bundle();
        bundle.putString("addressstring", "No. 1 Street");
        // Missing time and user still give a halved photo.
        Bitmap photo = takeStampedShot(startMyCamera(bundle));
        assertEquals(320, photo.getWidth());

        MyCameraActivity activity = startMyCamera(bundle);
        // Cancel also answers 1000, with an empty string instead of a byte array.
        activity.findViewById(R.id.btn_cancel).performClick();
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("resultImg"));
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void shutterAfterFailedPreviewAndDoubleTap() {
        ShadowBusyCamera.shots = 0;
        ShadowBusyCamera.failPreview = true;
        // An empty bundle is enough for the screen to start.
        MyCameraActivity activity = startMyCamera(new Bundle());
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Robolectric creates no real surface, so the screen's surface callbacks are called by
            // hand.
            callback.surfaceCreated(holder);
        }
        // the camera released by the failed preview is not shot with
        activity.findViewById(R.id.btn_take_photo).performClick();
        assertEquals(0, ShadowBusyCamera.shots);

        ShadowBusyCamera.failPreview = false;
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // With the preview now working, the surface change gives the screen a usable camera
            // again.
            callback.surfaceChanged(holder, 0, 480, 640);
        }
        // a second tap while the shot is in flight takes no second picture
        activity.findViewById(R.id.btn_take_photo).performClick();
        activity.findViewById(R.id.btn_take_photo).performClick();
        // Only the first tap reached takePicture; the second came while the first shot was still
        // pending.
        assertEquals(1, ShadowBusyCamera.shots);
    }

    @Test
    public void plainPhotoSwitchCameraAndCancel() {
        backAndFrontCameras();
        // Started without a bundle; this screen needs none.
        LoctionCameraActivity activity = Robolectric.setupActivity(LoctionCameraActivity.class);
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The front camera (id 1) is opened first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Each tap on btn_change switches to the other camera: back, then front again.
        activity.findViewById(R.id.btn_change).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.btn_change).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // a front camera shot is turned 180 degrees and halved
        activity.myPictureCallback.onPictureTaken(shot(), Camera.open());
        // 6000 tells this screen's result apart from MyCameraActivity's 1000.
        assertEquals(6000, shadowOf(activity).getResultCode());
        byte[] jpeg = shadowOf(activity).getResultIntent().getByteArrayExtra("resultImg");
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(320, photo.getWidth());
        // Rows 0-109 are dark because the white half was turned to the bottom.
        assertEquals(0, bright(photo, 0, 110));
        assertEquals(320 * 110, bright(photo, 130, 240));

        // A fresh screen, so the cancel is not mixed up with the result above.
        Activity cancelled = Robolectric.setupActivity(LoctionCameraActivity.class);
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertEquals(6000, shadowOf(cancelled).getResultCode());
        // The cancel answers with the same code and an empty string.
        assertEquals("", shadowOf(cancelled).getResultIntent().getStringExtra("resultImg"));
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void plainBackPhotoAfterSurfaceChangeAndDoubleTap() {
        ShadowBusyCamera.shots = 0;
        ShadowBusyCamera.failPreview = false;
        backAndFrontCameras();
        LoctionCameraActivity activity = Robolectric.setupActivity(LoctionCameraActivity.class);
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        activity.findViewById(R.id.btn_change).performClick();
        // Two switches end back at the front camera.
        activity.findViewById(R.id.btn_change).performClick();
        // back at the front camera, the surface changes and the back camera is opened
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceChanged(holder, 0, 480, 640);
        }
        // The back camera (id 0) was the last one opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // a second tap while the shot is in flight takes no second picture
        activity.findViewById(R.id.btn_take_photo).performClick();
        activity.findViewById(R.id.btn_take_photo).performClick();
        assertEquals(1, ShadowBusyCamera.shots);

        // a back camera shot is not turned
        activity.myPictureCallback.onPictureTaken(shot(), Camera.open());
        byte[] jpeg = shadowOf(activity).getResultIntent().getByteArrayExtra("resultImg");
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Rows 0-109 stay white, so the back camera's shot keeps the white half on top.
        assertEquals(320 * 110, bright(photo, 0, 110));
    }
}
