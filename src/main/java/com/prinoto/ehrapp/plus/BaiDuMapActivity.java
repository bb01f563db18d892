/*
 * Shows the device position on a Baidu map, turns it into an address and a station name, and sends
 * a sign-in or sign-out record with a note and an optional photo to a web service. Each fix from
 * the location listener moves the map dot, stores the coordinates and starts address lookup: the
 * SDK GeoCoder inside China, or a web API call on a worker thread elsewhere. That address is then
 * sent to the server to find a station. The fields latStr, lngStr, AddressStr, StationStr and
 * timedateStr are shared state: callbacks write them, and the photo watermark and the submission
 * read them. Network calls run on plain threads and return to the UI through runOnUiThread, and
 * the record timeline is reloaded at start and after each successful submission.
 */
package com.prinoto.ehrapp.plus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.prinoto.ehrapp.plus.tools.AESJava;
import com.prinoto.ehrapp.plus.tools.ImageUtil;
import com.prinoto.ehrapp.plus.tools.KuaiDi;
import com.prinoto.ehrapp.plus.tools.KuaiDiAdapter;
import com.prinoto.ehrapp.plus.tools.UserDefult;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout onClick attributes call BackToUp, UpdateTheInfo and BuildTheQianInfo, so their public
 * signatures taking a View must be kept.
 */
public class BaiDuMapActivity extends AppCompatActivity {
    //添加定位成员
    private static LocationClient locationClient=null;
    /**
     * Registered with the location client in onCreate and unregistered in onDestroy and BackToUp;
     * its callback runs the whole fix-to-address chain.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    //当前地点纬度/经度/GPS精确信息,信息类部成员。//当前位置
    private double mCurrentLat = 0.0;
    /**
     * Written by the listener and only read back to build latStr and lngStr.
     */
    private double mCurrentLon = 0.0;
    private float mCurrentAccracy;
    //布局控件部分
    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    private Button BackBtn,RefreshBtn;//顶部返回/刷新按钮
    private Button QianBtn,SubmitBtn;//底部签到/签退按钮
    private TextView address;//地点
    private ImageView  backImg,loadingImg,prinotoImg;//加载视图
    private EditText RemarkText;//签到/签退备注文本框
    private TextView StatusText;//签到/签退状态
    private ListView TimeLine;//签到/签退时间轴
    private TextView TimeText,showtitle,showdetails;//实时时间显示
    private LinearLayout RemarkView,permisView,BenView,makeView,makeViewone;//签到签退备注视图，授权提示视图，签到远程照片视图
    private ImageView downImage;//签到签退远程照片视图
    private Button SureBtn;//签到提交按钮
    /**
     * Cleared by the first fix so only that fix re-centres and zooms the map; refreshing does not
     * reset it.
     */
    boolean isFirstLoc = true; // 是否首次定位
    /**
     * 258 ties takePhoto's storage request to its result; 147 ties the camera intent to
     * onActivityResult; location and camera permission use the literal codes 100 and 99.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 258,REQUEST_IMAGE_CAPTURE = 147;//新建照片文件请求码
    /**
     * Set in takePhoto before the camera starts and read back in onActivityResult to open the
     * captured file.
     */
    private Uri  imageUri;//存放照片的uri
    private String imageFileName;//文件名称，内部存储不需要
    //网络工作部分内容
    private String Urlstring,UserName,nowDayStr;//webservice服务地址、登陆账号、现在的日期
    /**
     * Replaced with a new list on each successful timeline fetch, then wrapped in a fresh adapter.
     */
    private List<KuaiDi> list;//打卡记录列表
    private KuaiDiAdapter adapter;//打卡记录列表适配器
    /**
     * latStr and lngStr stay null until the first fix; the empty-string defaults of the other
     * fields are what the emptiness checks in getReadyToUpload, gotoMakeThePhoto and
     * ProcessImageTask test for.
     */
    private String latStr,lngStr,timedateStr="",UserNameStr="",AddressStr="",UploadImage="",StationStr="";
    /**
     * Sent as the action form field of the submission POST, while the timeline GET uses action 0
     * and the station lookup uses action 4.
     */
    private String Status = "1";

    /**
     * Wires up the screen in a fixed order: styling, view lookup, photo mode, service URL and
     * account, timeline fetch, then map and location client setup, ending with startLocation.
     * Urlstring and UserName must be set before buildTheTimeLine starts its thread, because the
     * URL is built from them.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        //主要改变顶部状态栏的颜色与字体颜色（android6.0及以上版本）
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //允许绘制系统状态栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //强制为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_bai_du_map);
        //动态改变顶部的背景
        SharedPreferences spref = getSharedPreferences("TitleBgstr",MODE_PRIVATE);
        // An empty stored colour falls back to the tabbarColor resource; any other value must be a
        // string Color.parseColor accepts, or onCreate throws.
        String backcolorcodestr = spref.getString("TitleBgstring","");
        ImageView Backimg = findViewById(R.id.back);
        final TextView titletv = findViewById(R.id.textnet);
        BackBtn = findViewById(R.id.gobackbtn);
        RefreshBtn = findViewById(R.id.refreshbtn);
        if("".equals(backcolorcodestr)){
            window.setStatusBarColor(getResources().getColor(R.color.tabbarColor));
            Backimg.setBackgroundColor(getResources().getColor(R.color.tabbarColor));
        }else{
            window.setStatusBarColor(Color.parseColor(backcolorcodestr));
            Backimg.setBackgroundColor(Color.parseColor(backcolorcodestr));
            //如果标题栏的颜色为白色，改变状态栏上的字体颜色
            if(Color.parseColor(backcolorcodestr)==getResources().getColor(R.color.whitecolor)){
                View decorView = window.getDecorView();
                if(decorView!=null){
                    int vis = decorView.getSystemUiVisibility();
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    decorView.setSystemUiVisibility(vis);
                }
                titletv.setTextColor(getResources().getColor(R.color.blackcolor));
                BackBtn.setBackground(getResources().getDrawable(R.drawable.popback));
                RefreshBtn.setBackground(getResources().getDrawable(R.drawable.refresh_b));
            }
        }
        //动态加载图片
        address = findViewById(R.id.address);
        backImg = findViewById(R.id.backImg);
        loadingImg = findViewById(R.id.img_y);
        prinotoImg = findViewById(R.id.img_k);
        QianBtn = findViewById(R.id.sureBtn);
        TimeText = findViewById(R.id.timetext);
        TimeText.setText(StringData());
        StatusText = findViewById(R.id.statustext);
        TimeLine = findViewById(R.id.timeline);
        RemarkText = findViewById(R.id.remarktext);
        RemarkView = findViewById(R.id.remarkview);
        BenView = findViewById(R.id.benView);
        makeView = findViewById(R.id.makeView);
        makeViewone = findViewById(R.id.makeViewone);
        downImage = findViewById(R.id.downImage);
        SureBtn = findViewById(R.id.makebtn);
        SubmitBtn = findViewById(R.id.submitbtn);
        permisView = findViewById(R.id.permisView);
        showtitle = findViewById(R.id.showtitle);
        showdetails = findViewById(R.id.showdetails);
        // An UploadImage value of "1" puts the screen in photo-required mode: the panel grows to
        // 400dp, a rounded 170x260 placeholder is shown, and the photo button appears. Any other
        // value hides the photo controls and shows the plain submit view.
        SharedPreferences sharedPreferences = getSharedPreferences("Uploadstr",MODE_PRIVATE);
        UploadImage = sharedPreferences.getString("Uploadstring","");
        ViewGroup.LayoutParams layoutParams = BenView.getLayoutParams();
        if("1".equals(UploadImage)){
            layoutParams.height = ImageUtil.dp2px(BaiDuMapActivity.this,400);
            Bitmap resbitmap = BitmapFactory.decodeResource(getResources(),R.drawable.back);
            // 显示圆角图片
            Bitmap roundBitmap = getRoundBitmapByShader(resbitmap, 170, 260, 15, 0);
            downImage.setImageBitmap(roundBitmap);
            makeView.setVisibility(View.INVISIBLE);
            BenView.setLayoutParams(layoutParams);
            SubmitBtn.setVisibility(View.VISIBLE);
            downImage.setVisibility(View.VISIBLE);
            makeViewone.setVisibility(View.VISIBLE);
        }else{
            SubmitBtn.setVisibility(View.INVISIBLE);
            downImage.setVisibility(View.INVISIBLE);
            makeView.setVisibility(View.VISIBLE);
            makeViewone.setVisibility(View.INVISIBLE);
        }
        //获取webServcie地址的地址。
        String UrlStr = getIntent().getBundleExtra("bundle").getString("UrlString");
        // The service URL comes from the login URL passed in the intent bundle, with its
        // AppCheckServer path segment swapped for PortalMobile/LocationService. The account,
        // lat/lng and action parameters are appended to it later.
        this.Urlstring = UserDefult.selectLoginString(UrlStr).replace("AppCheckServer","PortalMobile/LocationService");
        //获取登陆的信息
        SharedPreferences sharepre = getSharedPreferences("accountstr",MODE_PRIVATE);
        // UserName keeps the stored value as it is and goes into every request. UserNameStr holds
        // the AESJava-decrypted form and is used only for the camera screen and the photo
        // watermark.
        UserName = sharepre.getString("account","");
        UserNameStr=AESJava.Decrypt(BaiDuMapActivity.this,UserName);
        // The list exists before the first fetch so the adapter never sees null from here.
        list = new ArrayList<KuaiDi>();
        buildTheTimeLine();
        mMapView = findViewById(R.id.bmapView);
        //显示比例尺控件
        mMapView.showScaleControl(true);
        //设置缩放控件显示，初始显示
        mMapView.showZoomControls(true);
        //获取地图控制器
        mBaiduMap = mMapView.getMap();
        // Enables the my-location layer that buildlocation feeds with MyLocationData.
        mBaiduMap.setMyLocationEnabled(true);//开启定位
        //隐私合规
        LocationClient.setAgreePrivacy(true);
        // The client is static, so one instance is shared across activity instances and only
        // created on the first run. If construction throws, it stays null and the setLocOption
        // call below fails.
        if (locationClient == null){
            try {
                locationClient = new LocationClient(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //设置定位参数
        LocationClientOption locationClientOption = new LocationClientOption();
        //LocationClientOption.. Hight_Accuracy :
        //高精度定位模式：这种定位模式下，会同时使用网络定位和GPS定位，优先返回最高精度的定位结果；
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //打开 GPS开关
        locationClientOption.setOpenGps(true);
        //声明定位SDK坐标系
        locationClientOption.setCoorType("bd09ll");
        //定位间隔，单位毫秒
        locationClientOption.setScanSpan(1500);
        //可选，是否需要地址信息
        locationClientOption.setIsNeedAddress(true);
        //可选，是否需要位置描述信息
        locationClientOption.setIsNeedLocationDescribe(true);
        //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        locationClientOption.setLocationNotify(true);
        //可选，定位SDK内部是一个service，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        locationClientOption.setIgnoreKillProcess(false);
        //可选，设置是否收集Crash信息，默认收集，即参数为false
        locationClientOption.SetIgnoreCacheException(false);
        //如果设置了该接口，首次启动定位时，会先判断当前WiFi是否超出有效期，若超出有效期，会先重新扫描WiFi，然后定位
        locationClientOption.setWifiCacheTimeOut(5*60*1000);
        //不允许模拟GPS定位结果
        locationClientOption.setEnableSimulateGps(false);
        // Options take effect from the next start. The 1500 ms scan span has little effect here
        // because the listener stops the client after its first handled fix.
        locationClient.setLocOption(locationClientOption);
        //设置监听
        locationClient.registerLocationListener(myListener);
        //开启定位
        startLocation();
    }
    /**
     * 对图片做圆角处理
     * @param bitmap      位图资源
     * @param width      输出图片的宽度
     * @param height      输出图片的高度
     * @param cornerRadius  圆角的大小
     * @param borderWidth  边框宽度
     * @return 圆角图片，bitmap为null时返回null
     */
    public static Bitmap getRoundBitmapByShader(Bitmap bitmap, int width, int height, int cornerRadius,int borderWidth){
        // A null source yields null, which setImageBitmap accepts and shows as no image.
        if (null == bitmap) {
            return null;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The width and height are scaled on their own, so the aspect ratio is not kept. For
        // example, a 340x520 source drawn at 170x260 gets 0.5 on both axes, while a 200x200 source
        // gets 0.85 and 1.3.
        float widthScale = width * 1f / bitmapWidth;
        float heightScale = height * 1f / bitmapHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(widthScale, heightScale);
        //创建输出的bitmap
        Bitmap desBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //创建canvas并传入desBitmap，这样绘制的内容都会在desBitmap上
        Canvas canvas = new Canvas(desBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // CLAMP repeats the edge pixels if the scaled image falls short of the target, but with
        // the scale above the image fills the target exactly.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapShader.setLocalMatrix(matrix);
        paint.setShader(bitmapShader);
        // The rounded rectangle is inset by borderWidth on each side. With 0, as in every call in
        // this class, it covers the whole bitmap.
        RectF rectf = new RectF(borderWidth,
                borderWidth,
                width - borderWidth,
                height - borderWidth);
        canvas.drawRoundRect(rectf, cornerRadius, cornerRadius, paint);

        //绘制边框
        if (borderWidth > 0) {
            // The border is drawn over the image as an opaque green stroke on the same rounded
            // rect.
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(0xFF00FF00);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            canvas.drawRoundRect(rectf,cornerRadius,cornerRadius,borderPaint);
        }
        return desBitmap;
    }
    //开启定位
    @SuppressLint("MissingPermission")
    public void startLocation(){
        // From Android 6.0 on, location needs a runtime grant, so the check may show the
        // permission panel and defer initLocation until onRequestPermissionsResult gets code 100.
        // Older versions start right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        }else{
            initLocation();
        }
    }
    //当加载出来或者地图移动的时候把该值改成当前位置。
    private void buildlocation(BDLocation location) {
        //时间随着地址的改变而改变。
        TimeText.setText(StringData());
        // Refreshes the clock text on every fix, and with it nowDayStr and timedateStr, which are
        // later used for the saved day and the watermark.
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        //构造定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                // 设置定位数据的方向信息，顺时针0-360
                .direction(100)
                .latitude(latitude)
                .longitude(longitude).build();
        //设置定位数据
        mBaiduMap.setMyLocationData(locData);
        // Only the first fix animates the camera to zoom 18. Later fixes just move the location
        // dot, so a user who panned away is not pulled back.
        if (isFirstLoc) {
            isFirstLoc = false;
            //地图状态改变相关接口
            LatLng ll = new LatLng(latitude,longitude);
            //以动画方式更新地图状态
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll,18));
        }
    }

    //初始化定位方式
    private void initLocation() {
        // The SDK calls onReceiveLocation on myListener. The listener stops the client again after
        // one fix, so each call to this method gives one handled update.
        locationClient.start();
    }
    //调用geocoding获取地理编码
    private void reverseGeocode(final LatLng point){
        //获取具体地址信息
        GeoCoder geoCoder = GeoCoder.newInstance();
        // The result arrives asynchronously. The lookup leads to buildThePlace, which sends the
        // address on to the station lookup.
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                //只使用反地理编码，正向编码结果不处理
            }
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // getPoiList may return null or an empty list. In both cases AddressStr keeps the
                // SDK address set by the listener.
                List<PoiInfo> poiList = result.getPoiList();

                // Only the first POI name is used. It is appended to the SDK address, and spaces
                // and line breaks are stripped from the result.
                if(poiList!=null && !poiList.isEmpty()){
                    PoiInfo poiInfo = poiList.get(0);
                    String addressinfo = poiInfo.name;//获取地址信息
                    String addressstring = AddressStr+addressinfo;
                    //排除空格
                    addressstring = getInfoString(addressstring);
                    AddressStr = addressstring;
                }
                // Runs whether or not a POI was found, so the station lookup always gets some
                // address text.
                buildThePlace(AddressStr);
            }
        };
        geoCoder.setOnGetGeoCodeResultListener(listener);
        //获取具体位置信息
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));//反地理编码
    }
    //过滤字符串中含有的空格与换行。
    public String getInfoString(String OrgString){
        // Removes spaces, line feeds and carriage returns; for example "No. 5 \r\nRoad" becomes
        // "No.5Road". The input must not be null, since calling contains on null throws.
        String newString = OrgString;
        if(newString.contains(" ")){
            newString= newString.replace(" ","");
        }
        //排除换行
        if(newString.contains("\n")){
            newString= newString.replace("\n","");
        }
        //排除回车
        if(newString.contains("\r")){
            newString= newString.replace("\r","");
        }

        return newString;
    }
    /**
     * 国外的定位url 信息:
     */
    public void GetTheOutInfo(){
        // Coordinates go in latitude-first order, in the same bd09ll system the location client is
        // set to. This runs on a worker thread, so it blocks while the request is made.
        String urlstring = "https://api.map.baidu.com/reverse_geocoding/v3/?ak=YOUR_BAIDU_AK&output=json&coordtype=bd09ll&location="+latStr+","+lngStr;
        HttpURLConnection con = null;
        InputStream inputStream;
        try {
            URL url = new URL(urlstring);
            //采取get的方式进行请求。
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            //超时设置
            con.setReadTimeout(10*1000);
            con.setConnectTimeout(10 * 1000);
            //真正连接到url
            con.connect();
            int responseCode = con.getResponseCode();
            // Only HTTP 200 is parsed. Any other code dismisses the spinner and shows the generic
            // network error on the UI thread.
            if(responseCode==200){
                inputStream = con.getInputStream();
                byte[] data = UserDefult.readStream(inputStream);
                String resultStr = new String(data,"UTF-8");
                Map<String,String> orgmap = UserDefult.getMapForJson(resultStr);
                String statusstr = orgmap.get("status");
                // This API reports success with a status of "0", unlike the app's own service,
                // which uses "1" for success.
                if("0".equals(statusstr)){
                    //表示是成功了。
                    String newresstr = orgmap.get("result");
                    Map<String,String> resultMap = UserDefult.getMapForJson(newresstr);
                    // formatted_address sits inside the nested result object, so the result string
                    // is parsed again into its own map.
                    AddressStr = resultMap.get("formatted_address");
                    AddressStr= getInfoString(AddressStr);
                    // Starts one more thread for the station lookup; this worker thread returns
                    // without waiting for it.
                    buildThePlace(AddressStr);
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDismiss();
                            Toast.makeText(BaiDuMapActivity.this,"无法获取国外具体位置信息。",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            else{
                runOnUiThread(new Runnable() {
                    public void run() {
                        ProgressDismiss();
                        Toast.makeText(BaiDuMapActivity.this, getResources().getString(R.string.webwrong),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(con!=null){
                con.disconnect();
            }
        }
    }

    @Override
    protected void onPause() {
        // The TextureMapView needs the activity's pause and resume forwarded to it to stop and
        // restart map rendering.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the shared static client and detaches this instance's listener so it gets no more
        // callbacks after the activity is gone.
        if(locationClient!=null){
            locationClient.stop();
            //取消监听函数
            locationClient.unRegisterLocationListener(myListener);
        }
        //关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Nulling the view makes the listener's null check drop any fix that is still delivered.
        mMapView = null;
        super.onDestroy();
    }

    /**
     * Stops location updates before finishing, so a fix arriving during the exit is not handled.
     */
    public void BackToUp(View view){
        if(locationClient!=null){
            locationClient.stop();
            //取消监听函数
            locationClient.unRegisterLocationListener(myListener);
        }
        finish();
    }
    //手动更新详细地址
    public void UpdateTheInfo(View view){
        // Restarting goes through startLocation again, so permission is checked again. The spinner
        // shown here is hidden by the listener once the next fix arrives; if no fix arrives, it
        // stays up.
        locationClient.stop();
        ProgressShow();
        startLocation();
    }
    //上传信息的按钮
    public void BuildTheQianInfo(View view){
        // One click handler for six buttons, chosen by view id. The remark panel is opened and
        // closed here, a photo is taken, or a submission starts.
        switch (view.getId()){
            // Taking a photo needs the camera permission on Android 6.0 and later. Code 99 sends
            // the grant back to onRequestPermissionsResult, which opens the camera screen.
            case R.id.submitbtn:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasCameraPermission = ActivityCompat.checkSelfPermission(BaiDuMapActivity.this, Manifest.permission.CAMERA);
                    if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                        //没有访问该权限,需要进行权限申请
                        showtitle.setText(R.string.permistitleCa);
                        showdetails.setText(R.string.permisdetailsCa);
                        permisView.setVisibility(View.VISIBLE);
                        ActivityCompat.requestPermissions(BaiDuMapActivity.this,
                                new String[]{Manifest.permission.CAMERA}, 99);
                    } else {
                        //申请成功，弹出新界面准备拍摄.
                        permisView.setVisibility(View.INVISIBLE);
                        gotoMakeThePhoto();
                    }
                }else{
                    permisView.setVisibility(View.INVISIBLE);
                    gotoMakeThePhoto();
                }
                break;
            // The photo is read from the imagebase preference, written by ProcessImageTask. With
            // no stored photo, photo-required mode only shows a notice; otherwise the record is
            // sent with an empty photo string, which leaves photoBase64 out of the form.
            case R.id.makebtn:
                SharedPreferences spref = getSharedPreferences("imagebasestr",MODE_PRIVATE);

                String imagebase = spref.getString("imagebase",  "");
                if(!TextUtils.isEmpty(imagebase) && !"".equals(imagebase)){
                    getReadyToUpload(imagebase);
                }else{
                    if("1".equals(UploadImage)){
                        showNoticeDialog(getResources().getString(R.string.getphoto));
                    }else{
                        getReadyToUpload("");
                    }
                }
                break;
            // Same decision as makebtn, for the send button of the other submit view.
            case R.id.sendbtnone:
                SharedPreferences spref2 = getSharedPreferences("imagebasestr",MODE_PRIVATE);

                String imagebase2 = spref2.getString("imagebase",  "");
                if(!TextUtils.isEmpty(imagebase2) && !"".equals(imagebase2)){
                    getReadyToUpload(imagebase2);
                }else{
                    if("1".equals(UploadImage)){
                        showNoticeDialog(getResources().getString(R.string.getphoto));
                    }else{
                        getReadyToUpload("");
                    }
                }
                break;
            // Closing the remark panel turns back on the three buttons that sureBtn turned off.
            case R.id.canbtnone:
                RemarkView.setVisibility(View.INVISIBLE);
                BackBtn.setEnabled(true);
                RefreshBtn.setEnabled(true);
                QianBtn.setEnabled(true);
                break;
            // While the remark panel is open, the back, refresh and sign buttons are off, so
            // location cannot restart and the screen cannot close in the middle of an entry.
            case R.id.sureBtn:
                RemarkView.setVisibility(View.VISIBLE);
                BackBtn.setEnabled(false);
                RefreshBtn.setEnabled(false);
                QianBtn.setEnabled(false);
                break;
            case R.id.cancelbtn:
                RemarkView.setVisibility(View.INVISIBLE);
                BackBtn.setEnabled(true);
                RefreshBtn.setEnabled(true);
                QianBtn.setEnabled(true);
                break;
        }
    }



    /**
     * If storage permission is missing, this only asks for it; onRequestPermissionsResult calls
     * takePhoto again once code 258 is granted.
     */
    private void takePhoto() {
        //检查存储权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //请求存储权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With no camera app to handle the intent, nothing happens and no message is shown.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = createPhotoFile();
                if (photoFile != null) {
                    imageUri = Uri.fromFile(photoFile);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(this, "com.prinoto.ehrapp.plus.fileProvider", photoFile);
                    }
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // The camera writes the full image to imageUri, so onActivityResult reads the
                    // file instead of the intent extras.
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            }
        }
    }

    /**
     * Files go in the shared Pictures folder under names of the form JPEG_yyyyMMdd_HHmmss_ with a
     * random suffix from createTempFile and a .jpg ending. If creation fails, this returns null
     * and takePhoto does not start the camera.
     */
    private File createPhotoFile() {
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        imageFileName = "JPEG_" + timeStamp + "_";
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Two return paths exist: 1000 from MyCameraActivity with the image bytes in an extra, and
     * REQUEST_IMAGE_CAPTURE from the system camera with the image in the file at imageUri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1000 is the MyCameraActivity result. data is null when that screen returns without a
        // result, and the resulting exception is caught here.
        if (requestCode == 1000) {
            try {
                // These bytes only set the preview. The base64 that is submitted is stored through
                // the imagebase preference, which this branch does not write.
                byte[] bis = data.getByteArrayExtra("resultImg");
                if(bis!=null&&!bis.equals("")){
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);

                    // 6dp is turned into pixels for the corner radius of the 340x520 preview.
                    int r = ImageUtil.dp2px(BaiDuMapActivity.this,6);
                    Bitmap roundBitmap = ImageUtil.getRoundBitmapByShader(bitmap,340,520,r,0);
                    downImage.setImageBitmap(roundBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            try {
                // The file at imageUri is decoded whole, then rounded, and ProcessImageTask adds
                // the watermark off the UI thread. Errors are only printed.
                InputStream in = getContentResolver().openInputStream(imageUri);
                Bitmap bm = BitmapFactory.decodeStream(in);
                in.close();
                int r = ImageUtil.dp2px(BaiDuMapActivity.this,6);
                Bitmap roundBitmap = ImageUtil.getRoundBitmapByShader(bm,340,520,r,0);
                // 显示圆角图片
                new ProcessImageTask().execute(roundBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sorts the results by request code: 258 storage for the system camera, 100 fine location, 99
     * camera for MyCameraActivity. An empty grantResults array, as happens when the request is
     * interrupted, counts as denied.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,@NonNull int[] grantResults) {
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                Toast.makeText(this, "需要文件写入权限才能拍照", Toast.LENGTH_SHORT).show();
            }
        }
        // 100 is the location request sent from checkLocationPermission.
        if (requestCode == 100) {
            // When location is denied, the permission panel stays up and location is not started;
            // a toast explains why.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                //开启定位
                permisView.setVisibility(View.INVISIBLE);
                try {
                    initLocation();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this,getResources().getString(R.string.location),Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 99){
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                //开启拍照
                permisView.setVisibility(View.INVISIBLE);
                // The camera screen opens as soon as the grant arrives, so the user need not tap
                // again.
                gotoMakeThePhoto();
            } else {
                Toast.makeText(this,getResources().getString(R.string.permission) ,Toast.LENGTH_SHORT).show();
            }
        }
        // Passed on to the superclass so fragments can still get their own permission results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    //点击确定的时候全力发送服务的数据。
    private void getReadyToUpload(final String base64){
        // AddressStr is empty until the first fix, and nothing is sent before then.
        if("".equals(AddressStr)){
            Toast.makeText(this,getResources().getString(R.string.adressempety),Toast.LENGTH_SHORT).show();
        }else{
            String remarkstr = RemarkText.getText().toString();
            String remarkreplace = remarkstr;
            // Line breaks are taken out of the remark before sending; for example "late\nbus"
            // becomes "latebus".
            if(remarkstr.contains("\n")){
                remarkreplace = remarkstr.replaceAll("\\n","");
            }else{
                remarkreplace = remarkstr;
            }
            String addressString = "";
            // StationStr wins once the station lookup has set it. On a no-match reply,
            // RefreshPlaceInfo sets it to the address.
            if("".equals(StationStr)){
                addressString = AddressStr;
            }else{
                addressString = StationStr;
            }
            final  String remarkStr = remarkreplace;
            final String PositionStr = addressString;

            // The spinner is shown and SureBtn turned off here. Every branch of SignInTheAdress
            // turns SureBtn back on, so a double tap cannot send twice.
            ProgressShow();
            SureBtn.setEnabled(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SignInTheAdress(remarkStr,PositionStr,base64);
                }
            }).start();
        }
    }

    /**
     * Gives the camera screen the watermark data: time text, place (the address when no station
     * matched) and the decrypted user name. Its result comes back under code 1000.
     */
    private void gotoMakeThePhoto(){
        Intent intent = new Intent(BaiDuMapActivity.this,MyCameraActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("timestring",timedateStr);
        if("未匹配站点".equals(StationStr)||"".equals(StationStr)){
            bundle.putString("addressstring",AddressStr);
        }else{
            bundle.putString("addressstring",StationStr);
        }
        bundle.putString("usernamestring",UserNameStr);
        intent.putExtra("bundle",bundle);
        startActivityForResult(intent,1000);
    }
    /**
     * The upper-cased ANDROID_ID is sent as the UUID field with each submission.
     */
    public String makeTheUUID(){
        String  deviceId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId.toUpperCase();
    }
    //改变当前的按钮的状态
    public void gengxinTheButtonStatus(){
        // Clears the remark and puts back the 170x260 rounded placeholder, as set up in onCreate.
        RemarkText.setText("");
        //默认背景图片
        Bitmap resbitmap = BitmapFactory.decodeResource(getResources(),R.drawable.back);
        // 显示圆角图片
        Bitmap roundBitmap = getRoundBitmapByShader(resbitmap, 170, 260, 15, 0);
        downImage.setImageBitmap(roundBitmap);
    }
    public void buildTheTimeLine(){
        // Action 0 returns the user's sign records. The request runs on a new thread because
        // network access on the main thread throws.
        final String urlstring2 = Urlstring+"?action=0&account="+UserName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetTheInfo(urlstring2);
            }
        }).start();
    }
    public void buildThePlace(final String address){
        // Action 4 matches the coordinates to a station. The address argument is only used as the
        // label text when no station is found.
        final String urlstring3 = Urlstring+"?action=4&account="+UserName+"&latitude="+latStr+"&longitude="+lngStr;
        new Thread(new Runnable() {
            @Override
            public void run() {
                RefreshPlaceInfo(address,urlstring3);
            }
        }).start();
    }
    /**
     * 获取打卡的时间轴信息。
     */
    public void GetTheInfo(String urlString){
        // Runs on a worker thread. Only HTTP 200 with status "1" fills the timeline; the other
        // outcomes reset the entry area and show a message.
        HttpURLConnection con = null;
        InputStream inputStream;
        try {
            URL url = new URL(urlString);
            //采取get的方式进行请求。
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            //超时设置
            con.setReadTimeout(10*1000);
            con.setConnectTimeout(10 * 1000);
            //真正连接到url
            con.connect();
            int responseCode = con.getResponseCode();
            if(responseCode==200){
                inputStream = con.getInputStream();
                byte[] data = UserDefult.readStream(inputStream);
                String resultStr = new String(data,"UTF-8");
                // Whitespace is stripped from the whole response before parsing, so spaces inside
                // values such as SignLocation are gone as well.
                resultStr = getInfoString(resultStr);
                Map<String,String> resultMap = UserDefult.getMapForJson(resultStr);
                final String statusstr = resultMap.get("status");
                final String  mesgStr = resultMap.get("msg");
                // On success, msg holds a JSON array of records as a string. An empty msg gives an
                // empty list.
                if("1".equals(statusstr)){
                    try{
                        // A new list is built each time, so the old adapter's data is never
                        // changed while it is on screen.
                        list = null;
                        list = new ArrayList<KuaiDi>();
                        if(!TextUtils.isEmpty(mesgStr)){
                            JSONArray jsonArray = new JSONArray(mesgStr);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject != null) {
                                    String SignType = jsonObject.optString("SignType");//获取类型。
                                    String SignTime = jsonObject.optString("SignTime");//获取打卡时间
                                    // A time like dateTtime has its T separator replaced by a
                                    // space for display.
                                    SignTime = SignTime.replace("T"," ");
                                    String SignLocation = jsonObject.optString("SignLocation");
                                    String SignNote = jsonObject.optString("SignNote");
                                    String URL = jsonObject.optString("LocationPhotoURL");
                                    // optString returns the text "null" for JSON null, so that
                                    // value is turned into an empty string for the photo URL and
                                    // the note.
                                    if(URL!=null&&"null".equals(URL)){
                                        URL="";
                                    }
                                    //SignNote
                                    if(SignNote!=null && "null".equals(SignNote)){
                                        SignNote="";
                                    }
                                    list.add(new KuaiDi(SignType,SignTime,SignLocation,SignNote,URL));
                                }
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // The adapter is built here but set on the UI thread, since ListView must only
                    // be touched there.
                    adapter = new KuaiDiAdapter(BaiDuMapActivity.this,list);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            TimeLine.setAdapter(adapter);
                            ProgressDismiss();
                            //当前没有数据时，恢复初始的显示。
                            if(list==null){
                                gengxinTheButtonStatus();
                            }else if(list.size()==0){
                                gengxinTheButtonStatus();
                            }
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ProgressDismiss();
                            gengxinTheButtonStatus();
                            Toast.makeText(BaiDuMapActivity.this,mesgStr,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            else{
                runOnUiThread(new Runnable() {
                    public void run() {
                        ProgressDismiss();
                        gengxinTheButtonStatus();
                        Toast.makeText(BaiDuMapActivity.this, getResources().getString(R.string.webwrong),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDismiss();
                }
            });
            e.printStackTrace();
        } finally {
            if(con!=null){
                con.disconnect();
            }
        }
    }

    /**
     * 刷新站点信息。
     */
    public void RefreshPlaceInfo(final String addressString, String urlString){
        // Runs on a worker thread and changes only the address label and StationStr, on the UI
        // thread.
        HttpURLConnection con = null;
        InputStream inputStream;
        try {
            URL url = new URL(urlString);
            //采取get的方式进行请求。
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            //超时设置
            con.setReadTimeout(10*1000);
            con.setConnectTimeout(10 * 1000);
            //真正连接到url
            con.connect();
            int responseCode = con.getResponseCode();
            if(responseCode==200){
                inputStream = con.getInputStream();
                byte[] data = UserDefult.readStream(inputStream);
                String resultStr = new String(data,"UTF-8");
                Map<String,String> resultMap = UserDefult.getMapForJson(resultStr);
                final String statusstr = resultMap.get("status");
                final String  mesgStr = resultMap.get("msg");
                // On status "1", msg is either a station name or the no-matched-station text. In
                // the second case StationStr becomes the address and the text is shown as a toast.
                if("1".equals(statusstr)){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if("未匹配站点".equals(mesgStr)){
                                StationStr =addressString;
                                Toast.makeText(BaiDuMapActivity.this,mesgStr,Toast.LENGTH_SHORT).show();
                            }else{
                                StationStr = mesgStr;
                            }
                            address.setText(StationStr);
                        }
                    });
                }else{
                    // On a service failure or a non-200 reply, only the label shows the address;
                    // StationStr keeps any earlier value.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            address.setText(addressString);
                        }
                    });
                }
            }
            else{
                runOnUiThread(new Runnable() {
                    public void run() {
                        address.setText(addressString);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(con!=null){
                con.disconnect();
            }
        }
    }
    /**
     * 签到的数据发送给服务器。
     */
    public void SignInTheAdress(String remarkstr,String addressString,String base64){
        // Form fields sent in the POST. The photo is added only when base64 is not empty.
        Map<String,String> parms = new HashMap<String,String>();
        parms.put("action",Status);
        parms.put("account",UserName);
        parms.put("latitude",latStr);
        parms.put("longitude",lngStr);
        parms.put("position",addressString);
        parms.put("note",remarkstr);
        parms.put("UUID",makeTheUUID());
        if(!"".equals(base64)){
            parms.put("photoBase64",base64);
        }
        HttpURLConnection con = null;
        InputStream inputStream;
        try {
            URL url = new URL(Urlstring);
            //采取post的方式进行请求。
            con = (HttpURLConnection) url.openConnection();
            // Builds an x-www-form-urlencoded body of key=value pairs joined by "&", removing the
            // trailing "&". For example, action 1 and note "a b" give "action=1&note=a+b", since
            // URLEncoder writes spaces as "+". HashMap does not fix the order of the pairs.
            StringBuilder sb = new StringBuilder();
            if(!parms.isEmpty()){
                for(Map.Entry<String,String> entry:parms.entrySet()){
                    sb.append(entry.getKey()).append("=");
                    sb.append(URLEncoder.encode(entry.getValue(),"UTF-8"));
                    sb.append("&");
                }
                sb.deleteCharAt(sb.length()-1);
            }
            String QuerParam = sb.toString();
            // After URL encoding, the body is plain ASCII, so its byte count equals its length and
            // matches Content-Length.
            byte[] entity = QuerParam.getBytes();
            //超时设置
            con.setConnectTimeout(30 * 1000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            con.setRequestProperty("Content-Length",String.valueOf(entity.length));
            con.setRequestProperty("Charset", "UTF-8");
            // Opening the output stream makes the connection, so the request properties must be
            // set before this line.
            OutputStream outputStream = con.getOutputStream();
            outputStream.write(entity);
            outputStream.flush();
            //真正连接到url
            int responseCode = con.getResponseCode();
            if(responseCode==200){
                inputStream = con.getInputStream();
                byte[] data = UserDefult.readStream(inputStream);
                String resultStr = new String(data,"UTF-8");
                Map<String,String> resultMap = UserDefult.getMapForJson(resultStr);
                final String statusstr = resultMap.get("status");
                final String  mesgStr = resultMap.get("msg");
                // Success saves the day from the last StringData call, then on the UI thread
                // resets the entry area, reloads the timeline (which hides the spinner) and clears
                // the stored photo, so the next record needs a new one.
                if("1".equals(statusstr)){
                    // Saves the date captured by the last StringData call.
                    UserDefult.saveNowDay(BaiDuMapActivity.this,nowDayStr);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            //改变背景的图片以及清空备注
                            gengxinTheButtonStatus();
                            RefreshTheView();
                            buildTheTimeLine();
                            SureBtn.setEnabled(true);
                            Toast.makeText(BaiDuMapActivity.this,mesgStr,Toast.LENGTH_SHORT).show();
                            UserDefult.saveImageInfo(BaiDuMapActivity.this,"");
                        }
                    });
                }else{
                    // On failure the spinner is hidden and SureBtn turned back on so the user can
                    // try again; the remark and photo are kept.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ProgressDismiss();
                            SureBtn.setEnabled(true);
                            Toast.makeText(BaiDuMapActivity.this,mesgStr,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            else{
                runOnUiThread(new Runnable() {
                    public void run() {
                        ProgressDismiss();
                        SureBtn.setEnabled(true);
                        Toast.makeText(BaiDuMapActivity.this, getResources().getString(R.string.webwrong),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    ProgressDismiss();
                    SureBtn.setEnabled(true);
                    Toast.makeText(BaiDuMapActivity.this, getResources().getString(R.string.webwrong),Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            if(con!=null){
                con.disconnect();
            }
        }
    }
    /**
     * Closes the remark panel and turns the three buttons back on, as the cancel buttons do.
     */
    private void RefreshTheView(){
        RemarkText.setText("");
        //隐藏备注视图并恢复按钮
        RemarkView.setVisibility(View.INVISIBLE);
        BackBtn.setEnabled(true);
        RefreshBtn.setEnabled(true);
        QianBtn.setEnabled(true);
    }
    /**
     * 实时的位置时间，尤其是判断什么时间。
     */
    public String StringData() {
        // Besides returning the label, this sets nowDayStr and timedateStr, so callers depend on
        // it for those fields.
        Calendar c = Calendar.getInstance();
        // The time is read in GMT+8 whatever the device's time zone is.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
        // Calendar.MONTH counts from 0, hence the +1. Neither month nor day gets a leading zero,
        // so March 5 gives -3-5.
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each value is mapped to its
        // localised weekday name.
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(c.get(Calendar.MINUTE));
        String second = String.valueOf(c.get(Calendar.SECOND));
        this.nowDayStr = mYear+"-"+mMonth+"-"+mDay;
        if("1".equals(mWay)){
            mWay =getResources().getString(R.string.Sunday);
        }else if("2".equals(mWay)){
            mWay = getResources().getString(R.string.Monday) ;
        }else if("3".equals(mWay)){
            mWay = getResources().getString(R.string.Tuesday);
        }else if("4".equals(mWay)){
            mWay = getResources().getString(R.string.Wednesday);
        }else if("5".equals(mWay)){
            mWay = getResources().getString(R.string.Thursday);
        }else if("6".equals(mWay)){
            mWay = getResources().getString(R.string.Friday);
        }else if("7".equals(mWay)){
            mWay = getResources().getString(R.string.Saturday);
        }
        // Only the minute gets a leading zero; the hour does not. So 9:05 shows as "9:05" and
        // 14:30 as "14:30". timedateStr uses dots in the date for the watermark, while the
        // returned label uses dashes after the nowtime prefix.
        if(minute.length()==1){
            timedateStr = hour +":0"+minute+" "+mYear+"."+mMonth+ "."+mDay+" "+mWay;
            return getResources().getString(R.string.nowtime)+"："+hour +":0"+minute+","+mYear+"-"+mMonth+ "-"+mDay+" "+mWay;
        }
        else{
            timedateStr = hour +":"+minute+" "+mYear+"."+mMonth+ "."+mDay+" "+mWay;
            return getResources().getString(R.string.nowtime)+"："+hour +":"+minute+","+mYear+"-"+mMonth+ "-"+mDay+" "+mWay;
        }
    }
    public void checkLocationPermission() {
        // Code 100 sends a denied or pending request on to onRequestPermissionsResult. Until then
        // the permission panel stays up with the GPS text.
        if (ActivityCompat.checkSelfPermission(BaiDuMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            showtitle.setText(R.string.permistitleGPS);
            showdetails.setText(R.string.permisdetailsGPS);
            permisView.setVisibility(View.VISIBLE);
            ActivityCompat.requestPermissions(BaiDuMapActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }else{
            // If the permission is already granted, the panel is hidden and location starts right
            // away.
            permisView.setVisibility(View.INVISIBLE);
            initLocation();
        }
    }
    /**
     * 菊花图
     */
    public void ProgressShow(){
        // Shows the backdrop, the spinner image and the logo together, then rotates the spinner at
        // a steady speed.
        backImg.setVisibility(View.VISIBLE);
        loadingImg.setVisibility(View.VISIBLE);
        prinotoImg.setVisibility(View.VISIBLE);
        //设置动画
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.tip);
        //匀速播放动画
        animation.setInterpolator(new LinearInterpolator());
        if (animation != null) {
            // The rotation keeps going until ProgressDismiss clears it.
            loadingImg.startAnimation(animation);
        }
    }
    /**
     * Must run on the UI thread; the worker-thread callers reach it through runOnUiThread.
     */
    public void ProgressDismiss(){
        backImg.setVisibility(View.INVISIBLE);
        loadingImg.setVisibility(View.INVISIBLE);
        prinotoImg.setVisibility(View.INVISIBLE);
        loadingImg.clearAnimation();
    }
    //提示对话框
    @SuppressLint("NewApi")
    private void showNoticeDialog(String message){
        // Builds a dialog with a centred custom title and message; the single button only closes
        // it.
        LinearLayout layout = new LinearLayout(BaiDuMapActivity.this);
        final TextView messageTv = new TextView(BaiDuMapActivity.this);
        messageTv.setText("\n"+message);
        messageTv.setTextSize(17);
        layout.addView(messageTv,new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER);
        TextView titleTv = new TextView(BaiDuMapActivity.this);
        titleTv.setText(getResources().getString(R.string.title));
        titleTv.setTextSize(20);
        titleTv.setGravity(Gravity.CENTER);
        AlertDialog.Builder builder = new AlertDialog.Builder(BaiDuMapActivity.this);
        builder.setCustomTitle(titleTv);
        builder.setView(layout);
        builder.setPositiveButton(getResources().getString(R.string.nowknow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        // show() builds the dialog again, so the result of create() here is not used.
        builder.create();
        builder.show();
    }

    /**
     * 定位结果监听。
     */
    public class MyLocationListenner extends BDAbstractLocationListener {
        /**
         * Called by the location SDK for each fix. The chain goes from map update to address text,
         * then station lookup, then stopping the client.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //mapView 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                // A fix arriving after onDestroy has set mMapView to null is ignored.
                return;
            }
            //改变位置信息
            buildlocation(location);
            // AddressStr is reset to the SDK address on every fix, so the POI name appended in
            // reverseGeocode is added to a fresh value each time.
            AddressStr = getInfoString(location.getAddrStr());
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            mCurrentAccracy = location.getRadius();
            latStr = String.valueOf(mCurrentLat);
            lngStr = String.valueOf(mCurrentLon);
            // The label is cleared until RefreshPlaceInfo fills it with the station or the
            // address.
            address.setVisibility(View.VISIBLE);
            address.setText("");
            LatLng point = new LatLng(mCurrentLat,mCurrentLon);
            //1表示位于国内
            if(location.getLocationWhere()==BDLocation.LOCATION_WHERE_IN_CN){
                // Inside China the SDK GeoCoder gives the address. Elsewhere a web request on a
                // new thread is used, since it blocks.
                reverseGeocode(point);
            }else{
                //新开线程获取国外的实际位置
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GetTheOutInfo();
                    }
                }).start();
            }
            // The client is stopped after the first handled fix, so the refresh button is the only
            // way to get a new position.
            locationClient.stop();
            // This hides the spinner that UpdateTheInfo showed.
            ProgressDismiss();
        }
    }
    /**
     * 异步处理增加水印与日期
     */
    private class ProcessImageTask extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * Adds a watermark and text to the rounded capture off the UI thread, saves it as base64
         * for the submit buttons, and returns it for the preview.
         */
        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            //得到的是圆角图片
            Bitmap roundBitmap  = params[0];
            //增加水印
            Bitmap markBitmap = ImageUtil.WaterMask(getWindowManager().getDefaultDisplay().getWidth(),roundBitmap,
                    BitmapFactory.decodeResource(getResources(),R.drawable.xian));
            // Stays as the plain watermarked image if no time text is set yet.
            Bitmap curWaterMarkBitmap2=markBitmap;
            //添加日期
            if("".equals(timedateStr)){
                // With no time text, the image is only shrunk and gets no text.
                curWaterMarkBitmap2 = ImageUtil.getsamilimage(markBitmap);
            }else{
                // Uses the same place rule as gotoMakeThePhoto: the address when StationStr is
                // empty or the no-match text.
                String placestr = "";
                if("未匹配站点".equals(StationStr)||"".equals(StationStr)){
                    placestr = AddressStr;
                }else{
                    placestr = StationStr;
                }
                String color = "#ffffff";
                int size = 15;
                // Draws time, place and user name in white, size 15, on three lines at y 20, 50
                // and 80, all 20 from the left.
                curWaterMarkBitmap2 =ImageUtil.drawTextToLeftTop(BaiDuMapActivity.this,markBitmap,timedateStr,size,Color.parseColor(color),20,20);
                curWaterMarkBitmap2 =ImageUtil.drawTextToLeftTop(BaiDuMapActivity.this,curWaterMarkBitmap2,placestr,size,
                        Color.parseColor(color),20,50);
                curWaterMarkBitmap2 =ImageUtil.drawTextToLeftTop(BaiDuMapActivity.this,curWaterMarkBitmap2,UserNameStr,size,
                        Color.parseColor(color),20,80);
                //缩小bitmap
                curWaterMarkBitmap2 = ImageUtil.getsamilimage(curWaterMarkBitmap2);
            }
            // The stored base64 is what makebtn and sendbtnone read from the imagebase preference.
            // A successful submission clears it.
            String base64 = ImageUtil.bitmapToBase64(curWaterMarkBitmap2);
            UserDefult.saveImageInfo(BaiDuMapActivity.this,base64);
            return  curWaterMarkBitmap2;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread, so the preview can be set directly here.
            downImage.setImageBitmap(result);
        }
    }
}
