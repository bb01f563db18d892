/*
 * Shows a portrait camera preview, takes one photo, stamps it with time, address and user name
 * text, and returns it as JPEG bytes in the activity result. MySurfaceCallback opens and releases
 * the camera with the surface, and initCameraParamsAndOpen binds the preview and sets the picture
 * size. A shutter press calls takePicture. myPictureCallback passes the decoded shot to
 * ProcessImageTask, which rotates, overlays and shrinks it off the main thread. saveBitmap then
 * returns it with result code 1000. The fields camera, status, bBack and currentCameraIndex are
 * shared by the click handlers, the surface callbacks and the image task.
 */
package com.prinoto.ehrapp.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.prinoto.ehrapp.plus.tools.ImageUtil;
import com.prinoto.ehrapp.plus.tools.UserDefult;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class MyCameraActivity extends Activity {

    private SurfaceView surfaceview;
    private Button btnCancel;
    private Button btnTakePhoto;
    private Button btnFinish;

    private TextView TimeText;
    private TextView AddressText;
    private TextView UsernameText;

    /**
     * The single held Camera, or null when none is open; cancel, saveBitmap and surfaceDestroyed
     * release it before the activity ends.
     */
    private Camera camera;
    private boolean status = false;
    /**
     * True while the back camera is the open one. onChange reads it to choose the other camera,
     * and the surface callbacks set it to match the camera they open.
     */
    private boolean bBack = false;
    /**
     * Overlay texts from the caller's bundle; onCreate replaces an empty or null time with
     * StringData.
     */
    private String TimeString = "";
    private String AddressString = "";
    private String UsernameString = "";

    private SurfaceHolder holder;
    /**
     * Final processed image, written in doInBackground on the worker thread and read in
     * onPostExecute on the main thread.
     */
    private Bitmap tempBitmap;

    private int iBackCameraIndex = 0;
    /**
     * Id of the camera opened last. Only a match with iFrontCameraIndex makes
     * ProcessImageTask turn the shot 180 degrees.
     */
    private int currentCameraIndex = 0;
    private int iFrontCameraIndex = 0;

    /**
     * The focus result is ignored; the touch listener passes this no-op callback to autoFocus.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }
    };
    Camera.PictureCallback myPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The stored image info is emptied first and stays empty until ProcessImageTask stores
            // the new Base64.
            UserDefult.saveImageInfo(MyCameraActivity.this, "");
            camera.stopPreview();
            // Decoding happens here, and the heavier rotation, overlay and compression steps run
            // in ProcessImageTask off the main thread.
            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            new ProcessImageTask().execute(bm);
        }
    };

    /**
     * On a worker thread, front-camera shots are turned 180 degrees, and the shot goes to
     * ImageUtil.WaterMask with the screen width and R.drawable.xian. Up to three white text lines
     * at size 15 are drawn, and ImageUtil.getsamilimage gives the result kept in tempBitmap. A
     * Base64 copy is stored through UserDefult. onPostExecute then hands the image to saveBitmap,
     * which ends the activity.
     */
    private class ProcessImageTask extends AsyncTask<Bitmap, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            Bitmap bm = bitmaps[0];
            if (currentCameraIndex == iFrontCameraIndex) {
                bm = ImageUtil.rotateBitmap(bm,180);
            }
            Bitmap marinPaper = BitmapFactory.decodeResource(getResources(), R.drawable.xian);
            bm = ImageUtil.WaterMask(getWindowManager().getDefaultDisplay().getWidth(),bm,marinPaper);
            // With no time text, all three overlay strings are emptied and no text is drawn.
            if ("".equals(TimeString)) {
                TimeString = "";
                AddressString ="";
                UsernameString = "";
                tempBitmap = ImageUtil.getsamilimage(bm);
            }else {
                // Lines start at (20, 20) and are 30 pixels apart; each draw works on the bitmap
                // returned by the one before.
                bm = ImageUtil.drawTextToLeftTop(MyCameraActivity.this, bm, TimeString, 15, Color.WHITE, 20, 20);//左上角
                bm = ImageUtil.drawTextToLeftTop(MyCameraActivity.this, bm, AddressString, 15, Color.WHITE, 20, 50);//左上角
                bm = ImageUtil.drawTextToLeftTop(MyCameraActivity.this, bm, UsernameString, 15, Color.WHITE, 20, 80);//左上角
                tempBitmap = ImageUtil.getsamilimage(bm);
            }

            // The Base64 copy is made from the same shrunken image that saveBitmap later returns
            // as JPEG bytes.
            String strBase64Img = ImageUtil.bitmapToBase64(tempBitmap);
            UserDefult.saveImageInfo(MyCameraActivity.this, strBase64Img);
            return tempBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Uses tempBitmap rather than result; both hold the bitmap doInBackground returned.
            saveBitmap(tempBitmap);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置当前Activity为无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /*requestFeature必须放在setContentView前面否则会报错*/

        //设置显示为竖屏模式
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window = getWindow();
        // 取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
        window. clearFlags(WindowManager. LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 需要设置这个 flag 才能设置状态栏
        window. addFlags(WindowManager. LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // An empty preference value falls back to R.color.tabbarColor. A non-empty one goes
        // through Color.parseColor, which throws IllegalArgumentException for unparsable text, and
        // it also switches the status bar to dark icons.
        String titleBgstring = getSharedPreferences("TitleBgstr", Context.MODE_PRIVATE).getString("TitleBgstring", "");
        if ("".equals(titleBgstring)){
            window.setStatusBarColor(getResources().getColor(R.color.tabbarColor));
        }else {
            window.setStatusBarColor(Color.parseColor(titleBgstring));
            View view = window.getDecorView();
            if (view != null) {
                int vis = view.getSystemUiVisibility();
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                view.setSystemUiVisibility(vis);
            }
        }

        //获得界面
        setContentView(R.layout.activity_my_camera);
        surfaceview = findViewById(R.id.surfaceView);
        btnCancel = findViewById(R.id.btn_cancel);
        btnTakePhoto = findViewById(R.id.btn_take_photo);
        btnFinish = findViewById(R.id.btn_change);

        TimeText= findViewById(R.id.timetext);
        AddressText= findViewById(R.id.addresstext);
        UsernameText= findViewById(R.id.usernametext);

        // btn_change starts hidden; onClick still routes it to onChange.
        btnFinish.setVisibility(View.INVISIBLE);

        // The launching intent must carry a "bundle" extra, or getString throws a
        // NullPointerException; address and user name are used as given, even if null.
        Bundle bundle =  this.getIntent().getBundleExtra("bundle");
        TimeString = bundle.getString("timestring");

        if ("".equals(TimeString) || TimeString == null) {
            TimeString = StringData();
        }
        AddressString = bundle.getString("addressstring");
        UsernameString = bundle.getString("usernamestring");

        TimeText.setText(TimeString);
        AddressText.setText(AddressString);
        UsernameText.setText(UsernameString);

        // The camera itself is opened later, by the surface callbacks registered in initCamera.
        initCamera();
    }
    /**
     * Builds the overlay time in the fixed GMT+8 zone, whatever the device zone, as "hour:minute
     * year.month.day weekday". Only the minute is zero-padded: at 9:05 the time part is "9:05",
     * with an unpadded date after it. DAY_OF_WEEK runs from 1 for Sunday to 7, and 7 falls to the
     * final else as Saturday.
     */
    public String StringData() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String week = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        String format;
        String week1;
        if ("1".equals(week)) {
            week1 = getResources().getString(R.string.Sunday);
        } else if ("2".equals(week)) {
            week1 = getResources().getString(R.string.Monday);
        } else if ("3".equals(week)) {
            week1 = getResources().getString(R.string.Tuesday);
        } else if ("4".equals(week)) {
            week1 = getResources().getString(R.string.Wednesday);
        } else if ("5".equals(week)) {
            week1 = getResources().getString(R.string.Thursday);
        } else if ("6".equals(week)) {
            week1 = getResources().getString(R.string.Friday);
        } else {
            week1 = getResources().getString(R.string.Saturday);
        }
        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(calendar.get(Calendar.MINUTE));
        String second = String.valueOf(calendar.get(Calendar.SECOND));

        if (minute.length()==1){
            format=  hour + ":0" + minute + " " + year + "." + month + "." + day
                    + " " + week1;
        }else {
            format=  hour + ":" + minute + " " + year + "." + month + "." + day
                    + " " + week1;
        }
        return format;
    }
    /**
     * Cancel finishes with result code 1000 and an empty String in "resultImg", while saveBitmap
     * uses the same code with a byte array, so callers tell the two apart by the extra's type.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_change:
                onChange();
                break;
            case R.id.btn_cancel:
                if (camera !=null){
                    camera.stopPreview();
                    camera.release();
                    camera=null;

                }
                Intent intent = new Intent();
                intent.putExtra("resultImg", "");
                setResult(1000 , intent);
                finish();
                break;
            case R.id.btn_take_photo:
                if (camera!=null){
                    // status = true blocks tap-to-focus and a second shot while the capture is
                    // in flight. surfaceChanged sets it back to false.
                    if (!status){
                        camera.takePicture(null, null, myPictureCallback);
                    }
                    status = true;
                }else {
                    // No camera is held here, so there is nothing to release.
                    status =false;
                    camera = null;
                    initCameraParamsAndOpen();
                }

                break;
        }
    }

    /**
     * Releases the held camera first, because Camera.open fails while that camera is still in use.
     * Then it opens the camera that is not current: bBack true means the back one is open, so the
     * front one comes next, and the flag is flipped to match.
     */
    private void onChange()
    {
        if ( camera!= null )
        {
            camera.release();
            camera= null;
        }
        if ( bBack )
        {
            camera= Camera.open(iFrontCameraIndex);
            currentCameraIndex = iFrontCameraIndex;
            initCameraParamsAndOpen();
            bBack= false;
        }
        else
        {
            camera= Camera.open(iBackCameraIndex);
            currentCameraIndex = iBackCameraIndex;

            initCameraParamsAndOpen();
            bBack= true;
        }
    }
    private void initCamera(){
        // Touches request autofocus only while no capture is pending; returning false leaves the
        // event for other handlers.
        surfaceview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(!status){
                    if(camera!=null){
                        camera.autoFocus(autoFocusCallback);
                    }
                }
                return false;
            }
        });
        // Camera open and release are tied to the surface lifetime through this callback.
        MySurfaceCallback callback = new MySurfaceCallback();
        holder = surfaceview.getHolder();
        holder.setKeepScreenOn(true);
        holder.addCallback(callback);
        holder.lockCanvas();
    }

    /**
     * If several cameras face the same way, the last id wins. Without a front camera,
     * iFrontCameraIndex stays 0.
     */
    protected void getCameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                iFrontCameraIndex = i;
            }else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                iBackCameraIndex = i;
            }
        }
    }
    /**
     * surfaceCreated finds the camera ids and opens the back camera. Android always calls
     * surfaceChanged at least once after creation, and it releases that camera and opens the front
     * one, so after setup the preview is from the front camera with bBack false. surfaceChanged
     * also clears status, which allows the shutter again.
     */
    class MySurfaceCallback implements SurfaceHolder.Callback{

        public void surfaceCreated(SurfaceHolder holder) {
            getCameraInfo();
            camera=Camera.open(iBackCameraIndex);
            currentCameraIndex = iBackCameraIndex;
            bBack= true;
            initCameraParamsAndOpen();
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            status =false;
            if (camera!=null){
                camera.release();
            }
            camera = null;
            camera=Camera.open(iFrontCameraIndex);
            currentCameraIndex = iFrontCameraIndex;
            bBack= false;
            initCameraParamsAndOpen();
        }
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releases the camera when the surface goes away, so surfaceCreated can open it again
            // when the surface returns.
            if (camera!=null){
                camera.stopPreview();
                camera.release();
                camera=null;
            }
        }
    }
    /**
     * The preview is bound to the holder and turned 90 degrees for portrait before parameters are
     * applied. Any exception releases and drops the camera and is only printed, leaving the screen
     * without a preview.
     */
    private void initCameraParamsAndOpen(){
        try {
            camera.setPreviewDisplay(holder);//show the preview on the holder
            camera.setDisplayOrientation(90);//90 is the direction of vertical

            //------camera parameter begin
            updateCameraParameters();

            camera.startPreview();
        } catch (Exception e) {
            if(camera!=null){
                camera.release();
                camera = null;
            }
            e.printStackTrace();
        }
    }
    /**
     * Reads the current parameters, asks for a preview and a picture size, and keeps the current
     * size wherever null comes back. It sets rotation 270 and writes everything in one
     * setParameters call. getOptimalPreviewSize returns null, so the preview size stays as the
     * camera reports it. A RuntimeException from setParameters reaches the catch in
     * initCameraParamsAndOpen.
     */
    private void updateCameraParameters(){
        if (camera != null) {
            Camera.Parameters camParams = camera.getParameters();
            Camera.Size size = camParams.getPreviewSize();
            double aspectRatio = size.width / (double) size.height;
            List<Camera.Size> sizes = camParams.getSupportedPreviewSizes();
            Camera.Size optimalSize = getOptimalPreviewSize(sizes, aspectRatio);
            if (optimalSize != null) {
                camParams.setPreviewSize(optimalSize.width, optimalSize.height);
            }
            size = camParams.getPictureSize();
            aspectRatio = size.width / (double) size.height;
            sizes = camParams.getSupportedPictureSizes();
            optimalSize = getOptimalPictureSize(sizes, aspectRatio);
            if (optimalSize != null) {
                camParams.setPictureSize(optimalSize.width, optimalSize.height);
            }
            camParams.setRotation(270);
            camera.setParameters(camParams);
        }
    }

    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes,
                                              double aspectRatio) {
        if (sizes == null)
            return null;

        // Sorts the list in place by ascending width before returning null.
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size s1, Camera.Size s2) {
                return new Double(s1.width).compareTo(new Double(s2.width));
            }
        });
        return null;
    }
    private Camera.Size getOptimalPictureSize(List<Camera.Size> sizes,
                                              double aspectRatio) {
        if (sizes == null)
            return null;
        Camera.Size optimalSize = null;
        // Starting at 100, far above any real ratio gap, makes the first size always the first
        // candidate.
        double minDiff = 100.0;

        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size s1, Camera.Size s2) {
                return new Double(s1.width).compareTo(new Double(s2.width));
            }
        });
        // pick the size whose aspect ratio is closest to 1.6
        double targetRatio = 1.60;
        // Sizes arrive in ascending width, and only a strictly smaller gap replaces the candidate,
        // so among equal gaps the narrowest stays. Example: 1280x800 (ratio 1.60, gap 0) comes
        // before 1920x1080 (1.78, gap 0.18), so 1280x800 is kept.
        for (Camera.Size size : sizes) {
            // The cast forces floating-point division, so 4000x3000 gives 1.333 rather than the
            // integer 1.
            double ratio = (float) size.width / size.height;
            double diff = Math.abs(ratio - targetRatio);
            if (diff < minDiff) {
                optimalSize = size;
                minDiff = diff;
            }
        }
        return optimalSize;
    }

    /**
     * Runs on the main thread from onPostExecute. It releases the camera, compresses at JPEG
     * quality 100 into "resultImg", sets result code 1000 and finishes.
     */
    private void saveBitmap(Bitmap wbitmap) {
        if (camera!=null){
            camera.release();
            camera=null;
        }
        Intent intent = new Intent();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        wbitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        intent.putExtra("resultImg", baos.toByteArray());
        setResult(1000 , intent);
        finish();
    }
}
