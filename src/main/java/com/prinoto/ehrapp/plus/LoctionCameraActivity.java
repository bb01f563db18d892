/*
 * Shows a portrait camera preview, lets the user switch between front and back cameras and take
 * one picture, and hands that picture back to the caller as JPEG bytes. Every camera open goes
 * through initCameraParamsAndOpen, which binds the preview surface, sets sizes and rotation, and
 * starts preview. The button handler, the surface callback and the picture callback share the
 * camera, bBack, currentCameraIndex and status fields. A taken picture goes through
 * myPictureCallback, which rotates and shrinks it, and then saveBitmap, which releases the camera
 * and finishes with result code 6000.
 */
package com.prinoto.ehrapp.plus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.prinoto.ehrapp.plus.tools.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LoctionCameraActivity extends Activity {

    Button btnCancel,btnChange,btnTakePhoto;
    SurfaceView surfaceview;
    Camera camera;
    SurfaceHolder holder;
    /**
     * Set to true once a picture is requested, so touching the preview no longer starts autofocus
     * and the shutter no longer asks for a second picture.
     */
    boolean status = false;
    /**
     * True while the back camera is the open one; onChange reads it to pick the next camera and
     * flips it afterwards.
     */
    boolean bBack = false;
    /**
     * Both indices start at 0 and getCameraInfo only overwrites the ones it finds, so on a device
     * with no front camera iFrontCameraIndex stays 0, the same as the back index.
     */
    int iBackCameraIndex = 0;
    /**
     * Index of the camera opened last; the picture callback compares it with
     * iFrontCameraIndex to decide the 180 degree turn.
     */
    int currentCameraIndex = 0; //当前摄像头索引

    int iFrontCameraIndex = 0; //前置

    Bitmap tempBitmap;


    /**
     * The shutter asks for a picture only on the first press while a camera is open. status then
     * stays true, so later presses do nothing until surfaceChanged resets it.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                if (camera != null) {
                    if (!status) {
                        camera.takePicture(null, null, myPictureCallback);
                    }

                    status = true;

                } else {
                    status = false;
                    if (camera != null) {
                        camera.release();
                    }
                    camera = null;
                    initCameraParamsAndOpen();

                }
                break;
            case R.id.btn_cancel:
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                // Cancel returns the same result code 6000 as a taken picture, but with an empty
                // string under resultImg instead of a byte array, so the caller can tell the two
                // apart only by the extra's type.
                Intent intent = new Intent();
                intent.putExtra("resultImg", "");
                setResult(6000,intent);
                finish();
                break;
            case R.id.btn_change:
                onChange();
                break;
            default:
                break;
        }

    }

    /**
     * The current camera is released before the other one is opened, because a camera that is
     * still held cannot be opened again. currentCameraIndex records the new index so the picture
     * callback knows whether to apply the front-camera turn.
     */
    private void onChange() {
        if (camera != null) {
            camera.release();
            camera = null;
        }

        if (bBack) {

            camera = Camera.open(iFrontCameraIndex);
            currentCameraIndex = iFrontCameraIndex;
            initCameraParamsAndOpen();
            bBack = false;
        } else {
            camera = Camera.open(iBackCameraIndex);
            currentCameraIndex = iBackCameraIndex;
            initCameraParamsAndOpen();
            bBack = true;
        }

    }

    private void initCamera() {

        // Tapping the preview starts autofocus only before a picture is requested and while a
        // camera is open. Returning false leaves the touch unconsumed.
        surfaceview
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {

                        if (!status) {
                            if (camera != null) {
                                camera.autoFocus(autoFocusCallback);

                            }
                        }
                        return false;
                    }
                });

        // 获取到SurfaceView的SurfaceHolder。
        holder = surfaceview.getHolder();
        // 屏幕保持高亮
        holder.setKeepScreenOn(true);
        // 增加一个内部类负责预览画面
        MySurfaceCallback msc = new MySurfaceCallback();
        // No camera is opened here; the callback opens one once the surface exists, so the preview
        // has somewhere to draw.
        holder.addCallback(msc);
        // 调用surfaceview的lockCanvas()方法，可以锁定其中的SurfaceHolder对象
        holder.lockCanvas();

    }

    //启动摄像头预览
    class MySurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            //初始化前后置索引
            getCameraInfo();
            //默认前置
            camera = Camera.open(iFrontCameraIndex);
            currentCameraIndex = iFrontCameraIndex;
            bBack = false;
            initCameraParamsAndOpen();

        }

        /**
         * This runs at least once after surfaceCreated, so the front camera opened there is
         * released and the preview ends on the back camera with bBack true. It also clears status
         * so the shutter works again.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {
            status = false;
            if (camera != null) {
                camera.release();
            }
            camera = null;


            camera = Camera.open(iBackCameraIndex);
            currentCameraIndex = iBackCameraIndex;
            bBack = true;
            initCameraParamsAndOpen();

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }

    }

    //前后置摄像头索引
    protected void getCameraInfo() {
        // One CameraInfo is reused for every index. If several cameras face the same way, the
        // highest index wins because later matches overwrite earlier ones.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            //前置
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                iFrontCameraIndex = i;
            }
            //后置
            else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                iBackCameraIndex = i;
            }

        }
    }


    // 拍照回调
    Camera.PictureCallback myPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            camera.stopPreview();

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // 前置摄像头照片旋转180度
            if (currentCameraIndex == iFrontCameraIndex) {
                bitmap = ImageUtil.rotateBitmap(bitmap, 180);
            }

            String phoneName = Build.BRAND;
            // Build.BRAND is matched ignoring case, so "Xiaomi" or "REDMI" also match. A front
            // picture on those brands is turned twice, first by 180 and then by 90 degrees.
            if ("xiaomi".equalsIgnoreCase(phoneName) || "redmi".equalsIgnoreCase(phoneName)) {
                // 小米手机的照片再旋转90度
                bitmap = ImageUtil.rotateBitmap(bitmap, 90);
            }
            tempBitmap = ImageUtil.getsamilimage(bitmap);


            saveBitmap(tempBitmap);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window =LoctionCameraActivity.this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The status bar colour comes from the stored TitleBgstring, and an empty value falls back
        // to tabbarColor. Any other value goes to Color.parseColor, which throws
        // IllegalArgumentException on text it cannot read.
        SharedPreferences pref = LoctionCameraActivity.this.getSharedPreferences("TitleBgstr", MODE_PRIVATE);
        String typeface = pref.getString("TitleBgstring", "");
        if("".equals(typeface)) {
            window.setStatusBarColor(getResources().getColor(R.color.tabbarColor));//设置状态栏颜色
        }else{
            window.setStatusBarColor(Color.parseColor(typeface));//设置状态栏颜色
            View decorView = window.getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                // With a custom colour the light-status-bar flag is always added, which draws dark
                // icons whatever the colour is.
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(vis);
            }
        }
        // WindowManager管理窗体，创建窗体并放在内部。
        setContentView(R.layout.activity_loction_camera);

        surfaceview = findViewById(R.id.surfaceView);
        btnCancel= findViewById(R.id.btn_cancel);
        btnTakePhoto= findViewById(R.id.btn_take_photo);
        btnChange= findViewById(R.id.btn_change);
        initCamera();
    }

    //摄像头初始开启预览
    private void initCameraParamsAndOpen() {
        // The caller must have opened camera already. The surface is bound and the parameters are
        // set before startPreview. On any exception the camera is released and nulled, so later
        // null checks treat it as closed.
        try {

            camera.setPreviewDisplay(holder);
            // This turns only the on-screen preview to match the fixed portrait orientation; the
            // saved picture is turned separately by setRotation.
            camera.setDisplayOrientation(90);
            updateCameraParameters();
            camera.startPreview();
        } catch (Exception e) {
            if (null != camera) {
                camera.release();
                camera = null;
            }
            e.printStackTrace();
        }

    }

    /**
     * 设置最佳样式
     */
    private void updateCameraParameters() {
        // Nothing changes if no camera is open. The preview size and the picture size are each
        // replaced only when their helper returns a size.
        if (null != camera) {

            Camera.Parameters cameraParameters = camera.getParameters();
            Camera.Size previewSize = cameraParameters.getPreviewSize();
            List<Camera.Size> previewSizes = cameraParameters.getSupportedPreviewSizes();
            Camera.Size currentSize = getOptimalPreviewSize(previewSizes, (double) previewSize.width / previewSize.height);
            if (currentSize != null) {
                cameraParameters.setPreviewSize(currentSize.width, currentSize.height);
            }
            Camera.Size pictureSize = cameraParameters.getPictureSize();
            List<Camera.Size> pictureSizes = cameraParameters.getSupportedPictureSizes();

            currentSize = getOptimalPictureSize(pictureSizes, (double) pictureSize.width / pictureSize.height);
            if (currentSize != null) {
                cameraParameters.setPictureSize(currentSize.width, currentSize.height);
            }

            cameraParameters.setRotation(90);

            camera.setParameters(cameraParameters);
        }
    }

    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, double targetRatio) {
        if (sizes == null) {
            return null;
        }
        Camera.Size optimalSize = null;
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                Double a = new Double(lhs.width);
                Double b = new Double(rhs.width);
                return (a.compareTo(b));
            }
        });

        return optimalSize;
    }


    /**
     * Picks the size whose width-to-height ratio is closest to 1.6. Sizes are sorted in place by
     * ascending width, and only a strictly smaller difference replaces the choice, so on a tie the
     * narrowest size wins. For example, 1920x1080 gives 1.78 (difference 0.18) and 1280x800 gives
     * 1.6 (difference 0), so 1280x800 is chosen.
     */
    private Camera.Size getOptimalPictureSize(List<Camera.Size> sizes, double targetRatio) {
        if (sizes == null) {
            return null;
        }
        Camera.Size optimalSize = null;
        // Starting at 100 means the first size always passes the check, so any non-empty list
        // yields a size. An empty list returns null.
        double minDiff = 100.0;
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                Double a = new Double(lhs.width);
                Double b = new Double(rhs.width);
                return (a.compareTo(b));
            }
        });

        // 取宽高比最接近1.6的尺寸
        {
            for (Camera.Size size : sizes) {
                double ratio = (float) size.width / size.height;
                double diff = Math.abs(ratio - 1.6);
                if (diff < minDiff) {
                    optimalSize = size;
                    minDiff = diff;
                }
            }
        }
        return optimalSize;
    }


    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {

        }
    };

    /**
     * The camera is released before finishing. The bitmap is compressed at JPEG quality 100 and
     * returned under resultImg with code 6000.
     */
    private void saveBitmap(Bitmap bitmap){
        if (null != camera) {
            camera.release();
            camera = null;
        }

        Intent intent =new Intent();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        intent.putExtra("resultImg", out.toByteArray());
        setResult(6000,intent);
        finish();
    }

}
