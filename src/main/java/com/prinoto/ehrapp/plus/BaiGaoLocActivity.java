/*
 * Runs a check-in screen that signs the user in or out at the device's current position. Location
 * comes from the Baidu client, with AMap used as a fallback and, once it succeeds, as the only
 * source. Either way the coordinates are sent to the app's location service, which can replace the
 * device address with a site name. Sign history is fetched from the same service into a timeline
 * list, and the next action (sign in or sign out) is derived from the server or a saved day. A
 * submit posts position, remark, device ID and an optional Base64 photo. Network work runs on new
 * threads; results return through runOnUiThread. AddressStr, latStr, lngStr and Status are shared
 * by callbacks, worker threads and the UI thread.
 */
package com.prinoto.ehrapp.plus;

import android.Manifest;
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
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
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

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AMapLocationListener itself, so AMap fixes arrive in onLocationChanged, while Baidu
 * fixes arrive through the inner MyLocationListenner held in myListener.
 */
public class BaiGaoLocActivity extends AppCompatActivity implements AMapLocationListener {

    /**
     * Static, so it is created once, with the context of the first instance that builds it, and
     * reused by later instances; each instance registers and unregisters its own listener on it.
     */
    private static LocationClient locationClient;
    /**
     * Set up in onCreate and started only through GaoDeLocation; it is stopped in
     * onLocationChanged after the first successful fix.
     */
    private AMapLocationClient mlocationClient = null;
    /**
     * Holds the AMap settings: high accuracy, 2000 ms interval, address wanted, repeating.
     */
    private AMapLocationClientOption mLocationOption = null;

    /**
     * Registered on the shared Baidu client in onCreate and removed again in BackToUp and
     * onDestroy.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Latest fix from either provider; stays 0 until a callback arrives.
     */
    private double mCurrentLat = 0;
    private double mCurrentLon =0;

    /**
     * Text views for the address, the permission explanation panel, the clock line and the current
     * action label.
     */
    private TextView address,showtitle,showdetails,TimeText,StatusText;
    private EditText RemarkText;
    private ImageView backImg,loadingImg,prinotoImg,downImage;
    /**
     * Rebuilt from scratch on each timeline load in GetTheInfo and set on TimeLine from the UI
     * thread.
     */
    private KuaiDiAdapter adapter;
    /**
     * Replaced, not cleared, on each successful timeline load, so the adapter built from it keeps
     * its own snapshot.
     */
    private List<KuaiDi> list;

    private Button QianBtn,SureBtn,BackBtn,RefreshBtn,SubmitBtn;
    private ListView TimeLine;
    private LinearLayout RemarkView,BenView,makeView,makeViewone,permisView;

    /**
     * UserName stays encrypted and is sent as is in every server request; UserNameStr is its
     * decrypted form, passed only to the camera screen. An empty AddressStr means no address yet;
     * this drives the AMap fallback and input checks. Status is the next action sent to the
     * server: "1" signs in, "2" signs out. UploadImage equal to "1" selects photo mode.
     */
    private String latStr,lngStr,Urlstring,timedateStr="",nowDayStr,UserName,UserNameStr="",AddressStr="",UploadImage="",Status="1";
    /**
     * Becomes true after the first AMap success, after which initLocation skips Baidu entirely for
     * this instance.
     */
    private Boolean IsgaodeMap = false;

    /**
     * Builds the screen, reads stored settings, starts the first timeline load, configures both
     * location clients and only then calls startLocation, because initLocation starts the clients
     * without configuring them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_bai_gao_loc);
        // An empty stored colour keeps the default tab bar colour; any other value must be in a
        // form Color.parseColor accepts, such as #RRGGBB.
        SharedPreferences preferolor = getSharedPreferences("TitleBgstr",MODE_PRIVATE);
        String colorstring = preferolor.getString("TitleBgstring","");
        //SystemBar Color
        ImageView imgzk = findViewById(R.id.back);
        TextView texttx = findViewById(R.id.textnet);
        BackBtn = findViewById(R.id.gobackbtn);
        RefreshBtn = findViewById(R.id.refreshbtn);
        if("".equals(colorstring)){
            window.setStatusBarColor(getResources().getColor(R.color.tabbarColor));
            imgzk.setBackgroundColor(getResources().getColor(R.color.tabbarColor));
        }else{
            window.setStatusBarColor(Color.parseColor(colorstring));
            imgzk.setBackgroundColor(Color.parseColor(colorstring));
            // On a white bar, light status-bar mode gives dark icons, and the title text and
            // buttons switch to dark variants so they stay visible.
            if(Color.parseColor(colorstring)==getResources().getColor(R.color.whitecolor)){
                View decor = window.getDecorView();
                if(decor!=null){
                    decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                texttx.setTextColor(getResources().getColor(R.color.blackcolor));
                BackBtn.setBackground(getResources().getDrawable(R.drawable.popback));
                RefreshBtn.setBackground(getResources().getDrawable(R.drawable.refresh_b));
            }
        }
        address = findViewById(R.id.address);
        backImg = findViewById(R.id.backImg);
        loadingImg = findViewById(R.id.img_y);
        prinotoImg = findViewById(R.id.img_k);
        QianBtn = findViewById(R.id.sureBtn);
        TimeText = findViewById(R.id.timetext);
        // StringData also fills nowDayStr and timedateStr as a side effect, so it has to run
        // before anything compares against nowDayStr, such as the label update after the timeline
        // load started below.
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

        SharedPreferences preferupload = getSharedPreferences("Uploadstr",MODE_PRIVATE);
        UploadImage = preferupload.getString("Uploadstring","");
        ViewGroup.LayoutParams layoutParams = BenView.getLayoutParams();
        // Photo mode grows the panel to 400 dp and shows a placeholder preview with the submit
        // button. Otherwise the one-tap sign button (makeView) is shown and the photo controls are
        // hidden.
        if("1".equals(UploadImage)){
            //前往拍照
            layoutParams.height=ImageUtil.dp2px(this,400);
            Bitmap bitmapimg = BitmapFactory.decodeResource(getResources(),
                    R.drawable.back);
            // Scales the placeholder to 170 by 260 px with 15 px corners and no border;
            // gengxinTheButtonStatus draws the same placeholder again after each reset.
            bitmapimg = getRoundBitmapByShader(bitmapimg, 170, 260, 15, 0);
            downImage.setImageBitmap(bitmapimg);
            makeView.setVisibility(View.INVISIBLE);
            BenView.setLayoutParams(layoutParams);
            SubmitBtn.setVisibility(View.VISIBLE);
            downImage.setVisibility(View.VISIBLE);
            makeViewone.setVisibility(View.VISIBLE);
        }else{
            //直接签到
            SubmitBtn.setVisibility(View.INVISIBLE);
            downImage.setVisibility(View.INVISIBLE);
            makeView.setVisibility(View.VISIBLE);
            makeViewone.setVisibility(View.INVISIBLE);
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        // The caller must pass a bundle under "bundle" holding "UrlString"; without it this line
        // fails before any location work starts.
        String Urlstringdata = bundle.getString("UrlString");
        Urlstring = UserDefult.selectLoginString(Urlstringdata);
        // Turns the stored login address into the location service endpoint by swapping the path
        // segment, e.g. ".../AppCheckServer" becomes ".../PortalMobile/LocationService". All later
        // GETs and the sign POST use this base.
        Urlstring = Urlstring.replace("AppCheckServer","PortalMobile/LocationService");

        SharedPreferences preferacc = getSharedPreferences("accountstr",MODE_PRIVATE);
        UserName = preferacc.getString("account","");
        // Only the decrypted form goes to the camera screen; queries keep the encrypted UserName.
        UserNameStr = AESJava.Decrypt(this,UserName);

        list = new ArrayList<>();
        // "0" marks the first load, after which GetTheInfo also asks the server for the current
        // sign state (action=3) if any records came back.
        buildTheTimeLine("0");
        //设置定位条件
        LocationClient.setAgreePrivacy(true);
        // The static client is built only when none exists yet; a construction failure is only
        // logged.
        if (locationClient==null){
            try {
                //注册定位
                locationClient = new LocationClient(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度 LocationMode.Hight_Accuracy：高精度；LocationMode. Battery_Saving：低功耗；LocationMode. Device_Sensors：仅使用设备；
        option.setOpenGps(true); //是否需要使用GPS
        option.setCoorType("bd09ll"); //可选，设置返回经纬度坐标类型，默认gcj02 gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        // Baidu asks for a fix every 1500 ms, but onReceiveLocation stops the client after the
        // first result, so each start gives one fix. The same 1500 ms is the wait used by the AMap
        // fallback thread in initLocation.
        option.setScanSpan(1500);  //设置发起定位请求的间隔，int类型，单位ms
        option.setIsNeedAddress(true); //可选，设置是否需要地址信息，默认不需要
        option.setIsNeedLocationDescribe(true);  //可选，设置是否需要地址描述
        option.setLocationNotify(true); // 设置是否当卫星定位有效时按照1S/1次频率输出GPS结果，默认false
        option.setIgnoreKillProcess(false); //定位SDK内部是一个service，并放到了独立进程。
        option.SetIgnoreCacheException(false); //设置是否收集Crash信息，默认收集，即参数为false
        // Wi-Fi cache lifetime: 5 * 60 * 1000 = 300000 ms, i.e. five minutes.
        option.setWifiCacheTimeOut(5*60*1000);//可选，如果设置了该接口，首次启动定位时，会先判断当前Wi-Fi是否超出有效期，若超出有效期，会先重新扫描Wi-Fi，然后定位，可以在IgnoreKillProcess为false的情况下使用
        option.setEnableSimulateGps(false); // 设置是否需要过滤GPS仿真结果，默认需要，即参数为false
        //配置百度地图定位
        locationClient.setLocOption(option);
        //注册
        locationClient.registerLocationListener(myListener);
        //初始化高德定位
        mlocationClient = new AMapLocationClient(getApplicationContext());
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(2000);
        // Once-location is off, so AMap would report every 2000 ms until stopped;
        // onLocationChanged stops it after its first successful fix.
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        startLocation();
    }

    /**
     * From Android 6.0 on, location needs a runtime grant, so checkLocationPermission either
     * starts location at once or requests it, and onRequestPermissionsResult resumes with code
     * 100. Older versions grant at install and start directly.
     */
    public void startLocation(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        }else{
            initLocation();
        }
    }

    /**
     * Starts Baidu and a helper thread that waits 1.5 s, then starts AMap if AddressStr is still
     * empty. AddressStr is not cleared on refresh, so this fallback only fires while no address
     * has been found at all.
     */
    private void initLocation() {
        if(IsgaodeMap){
            GaoDeLocation();
        }else{
            //启动定位
            locationClient.start();
            // A plain thread is enough here because the wait only gates a start call; no view is
            // touched from it.
            new Thread(){
                @Override
                public void run() {
                    try {
                        sleep(1500);
                        if("".equals(AddressStr)){
                            GaoDeLocation();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Asks Baidu's geocoder for places around the fix. The first POI name is appended to the SDK
     * address, whitespace is stripped, and the result goes to the server through buildThePlace. A
     * new GeoCoder is made per call.
     */
    private void reverseGeocode(LatLng ll) {
        final GeoCoder geoCoder = GeoCoder.newInstance();
        //设置反地理编码位置坐标
        ReverseGeoCodeOption op = new ReverseGeoCodeOption();
        op.location(ll);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // Forward geocoding is never requested here, so this branch is empty; only the
                // reverse result below is used.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {

                }
            }
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A null POI list leaves AddressStr as the SDK gave it, and that address is still
                // sent on.
                List<PoiInfo> allinfo = result.getPoiList();
                if(allinfo!=null){
                    String placetxt = allinfo.get(0).name;
                    // Example: address "A Road 1" and POI "B Tower" give "A Road 1B Tower", which
                    // getInfoString turns into "ARoad1BTower".
                    placetxt = AddressStr+placetxt;
                    AddressStr = getInfoString(placetxt);
                }
                //更新地址数据
                buildThePlace(AddressStr);
            }
        });
        //发起反地理编码请求(经纬度->地址信息)
        geoCoder.reverseGeoCode(op);
    }

    /**
     * Only starts the client; the fix arrives in onLocationChanged on the AMap callback.
     */
    private void GaoDeLocation() {
        //启动定位
        mlocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Error code 0 is success; any other code is logged and the client keeps retrying at the
        // 2000 ms interval until a fix succeeds.
        if (location != null) {
            if (location.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                AddressStr = location.getAddress() ; //地址
                // The AMap address above is used as returned, without the whitespace stripping
                // applied to Baidu addresses.
                mCurrentLat = location.getLatitude();
                mCurrentLon = location.getLongitude();
                latStr = String.valueOf(mCurrentLat);
                lngStr = String.valueOf(mCurrentLon);
                // From here on initLocation goes straight to AMap for this instance.
                IsgaodeMap = true;
                buildThePlace(AddressStr);
                // Stopping after one success makes each start produce a single address and server
                // lookup.
                ProgressDismiss();
                //定位停止,只定位一次
                mlocationClient.stopLocation();
            } else {
                Log.e("AmapError","location Error, ErrCode:"
                        + location.getErrorCode() + ", errInfo:"
                        + location.getErrorInfo());
            }
        }
    }


    /********************************
     *
     * 百度定位回调接口
     *
     */
    public class MyLocationListenner extends BDAbstractLocationListener {
        /**
         * Whitespace is removed from the SDK address before it becomes the base for the POI join
         * or the web lookup. The client is stopped after this first fix, and the progress overlay
         * is hidden while the address lookups may still be running.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //百度地图获得的地址
            AddressStr = getInfoString(location.getAddrStr());
            //百度地图获取的经纬度【建议使用】BD09ll
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            //转换为字符串
            latStr = String.valueOf(mCurrentLat);
            lngStr = String.valueOf(mCurrentLon);
            // Baidu coordinates are bd09ll, as configured in onCreate, and are passed to the
            // geocoder unchanged.
            LatLng mlatLng = new LatLng(mCurrentLat,mCurrentLon);
            //判断是否是国内
            int locnumber = location.getLocationWhere();
            // Addresses inside China come from the SDK, joined with the geocoder's first POI; elsewhere they are fetched from
            // the Baidu web service on a new thread, since that request blocks.
            if(locnumber==BDLocation.LOCATION_WHERE_IN_CN){
                //国内地址加上反地理编码的POI后更新位置信息
                reverseGeocode(mlatLng);
            }else{
                //国外地址通过百度Web服务获取
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GetTheOutInfo();
                    }
                }).start();
            }
            //停止百度地图定位
            locationClient.stop();
            //隐藏进度条
            ProgressDismiss();
        }
    }

    /**
     * Runs on a worker thread because the HTTP call blocks. It reads latStr and lngStr, set just
     * before the thread started, and both timeouts are 10 s.
     */
    public void GetTheOutInfo(){
        //用于得到国外的具体信息
        String out_url = "https://api.map.baidu.com/reverse_geocoding/v3/?ak=YOUR_BAIDU_AK&output=json&coordtype=bd09ll&location="+latStr+","+lngStr;
        HttpURLConnection con = null;
        try {
            URL url = new URL(out_url);
            con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("GET");
            con.setReadTimeout(10000);
            con.setConnectTimeout(10000);
            con.connect();
            int code = con.getResponseCode();
            // Only HTTP 200 is parsed; any other code dismisses the overlay and shows the generic
            // network error.
            if(code==200){
                InputStream inStr = con.getInputStream();
                byte[] data = UserDefult.readStream(inStr);
                String jsonStr = new String(data,"UTF-8");

                // The nested result object comes back from the map as a string, so it is parsed a
                // second time to reach formatted_address.
                Map<String,String> tempMap = UserDefult.getMapForJson(jsonStr);
                String status = tempMap.get("status");
                // For this web service a status of "0" means success; any other value gives a
                // toast that the foreign address is unavailable.
                if("0".equals(status)){
                    String resultinfo = tempMap.get("result");
                    Map<String,String> mapGaoDe = UserDefult.getMapForJson(resultinfo);
                    String daode = mapGaoDe.get("formatted_address");
                    AddressStr = getInfoString(daode);
                    // buildThePlace starts its own thread for the server lookup, so calling it
                    // from this worker thread is fine.
                    buildThePlace(AddressStr);
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDismiss();
                            Toast.makeText(BaiGaoLocActivity.this,"无法获取国外具体位置信息。",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDismiss();
                        Toast.makeText(BaiGaoLocActivity.this,getResources().getString(R.string.webwrong),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions are only logged; the address label keeps its previous text.
            e.printStackTrace();
        }finally {
            if(con!=null){
                con.disconnect();
            }
        }
    }

    /************************************
     *
     * 回到上层页面
     *
     */
    public void BackToUp(View view) {
        // Because the Baidu client is static and outlives this screen, the listener is removed
        // before finishing so later fixes no longer reach this instance.
        if(locationClient!=null){
            locationClient.stop();
            locationClient.unRegisterLocationListener(myListener);
        }
        finish();
    }

    /*************************************
     *
     * 刷新获取位置信息
     *
     */
    public void UpdateTheInfo(View view) {
        //结束百度地图定位
        locationClient.stop();
        //开始更新定位位置方法
        ProgressShow();
        // Baidu is stopped first so start() begins a fresh request; the overlay shown here is
        // hidden by whichever location callback answers.
        startLocation();
    }

    /*************************************
     *
     * 签入签出
     *
     *
     */
    public void BuildTheQianInfo(View view) {
        // One click handler for several buttons, chosen by view id. Opening the remark panel
        // disables back, refresh and the sign button so the screen cannot change mid-entry; both
        // cancel ids undo exactly that.
        switch (view.getId()){
            case R.id.sureBtn:
                //进签入签出
                RemarkView.setVisibility(View.VISIBLE);
                BackBtn.setEnabled(false);
                RefreshBtn.setEnabled(false);
                QianBtn.setEnabled(false);
                break;
            case R.id.submitbtn:
                // Photo path: checks address or remark, then camera permission, then opens the
                // camera.
                takeTheInfo();
                break;
            case R.id.canbtnone:
            case R.id.cancelbtn:
                RemarkView.setVisibility(View.INVISIBLE);
                BackBtn.setEnabled(true);
                RefreshBtn.setEnabled(true);
                QianBtn.setEnabled(true);
                break;
            case R.id.makebtn:
                //直接签到，只是没有图片
                getReadyToUpload("");
                break;
            case R.id.sendbtnone:
                // Blocks repeated sends; every outcome of SignInTheAdress enables it again.
                SureBtn.setEnabled(false);
                //发送签到
                SharedPreferences prefer = getSharedPreferences("imagebasestr",MODE_PRIVATE);
                // The photo is read as a Base64 string from preferences, not from the preview
                // image; a successful sign clears it through saveImageInfo.
                String imagbase = prefer.getString("imagebase","");
                if(TextUtils.isEmpty(imagbase) || "".equals(imagbase)){
                    // In photo mode a missing photo stops the send with a notice; otherwise the
                    // sign goes ahead without one.
                    if("1".equals(UploadImage)){
                        showNoticeDialog(getResources().getString(R.string.getphoto));
                    }else{
                        //直接签到，只是没有图片
                        getReadyToUpload("");
                    }
                }else{
                    getReadyToUpload(imagbase);
                }
                break;
        }
    }

    private void takeTheInfo() {
        // Either an address or a typed remark is required; with neither, the user is asked to type
        // the location.
        if("".equals(AddressStr)&&"".equals(RemarkText.getText().toString())){
            showNoticeDialog("请在备注中输入您的当前位置信息！");
        }else{
           if("".equals(AddressStr)){
               // The remark stands in as the address, so both the camera screen and the later
               // upload carry it as the position.
               AddressStr = RemarkText.getText().toString();
           }
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
               // Request code 99 brings the camera grant back through onRequestPermissionsResult,
               // which then opens the camera.
               if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                   showtitle.setText(R.string.permistitleCa);
                   showdetails.setText(R.string.permisdetailsCa);
                   permisView.setVisibility(View.VISIBLE);
                   //请求权限
                   ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 99);
               }else{
                   permisView.setVisibility(View.INVISIBLE);
                   //可以拍照
                   gotoMakeThePhoto();
               }
           }else{
               permisView.setVisibility(View.INVISIBLE);
               //拍照
               gotoMakeThePhoto();
           }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1000 from gotoMakeThePhoto is handled; other codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            //签到返回图片
            case 1000:
                try {
                    // A cancelled camera can return null data; the exception is caught below and
                    // the preview keeps the placeholder.
                    byte[] resultbase = data.getByteArrayExtra("resultImg");
                    if(resultbase!=null&&!resultbase.equals("")){
                        Bitmap mBitmap = BitmapFactory.decodeByteArray(resultbase, 0, resultbase.length);
                        // Uses ImageUtil's version, with the corner radius given as 6 dp converted
                        // to pixels, unlike the fixed 15 px placeholder.
                        Bitmap bitmap = ImageUtil.getRoundBitmapByShader(mBitmap, 340, 520,ImageUtil.dp2px(this, 6f),0 );
                        downImage.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void getReadyToUpload(String imagdata) {
        // Either the address or the remark must be non-empty before anything is sent.
        String remakstr = RemarkText.getText().toString();
        if("".equals(AddressStr)&&"".equals(remakstr)){
            showNoticeDialog("地址信息或备注信息不能为空！");
        }else{
            String remarkstring = remakstr;
            //先替换其中的空白格
            if(AddressStr.contains("\n")){
                // The regex "\\n" matches a newline, so the shared AddressStr itself is rewritten
                // without line breaks, not just the copy sent.
                AddressStr = AddressStr.replaceAll("\\n","");
            }
            if(remarkstring.contains("\n")){
                remarkstring = remarkstring.replaceAll("\\n","");
            }
            // Frozen copies for the worker thread, so later changes to AddressStr or the remark
            // field do not alter the request already started.
            String aadressString = AddressStr;
            String remarkStr = remarkstring;
            // The overlay stays up until SignInTheAdress fails or, on success, until the timeline
            // reload hides it.
            ProgressShow();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SignInTheAdress(remarkStr,aadressString,imagdata);
                }
            }).start();
        }
    }

    /******************************************************
     *
     * 转跳签到界面
     *
     */
    private void gotoMakeThePhoto() {
        //前往拍照上传
        Intent intent = new Intent(BaiGaoLocActivity.this, MyCameraActivity.class);
        // The camera screen gets the address and the decrypted user name; its image bytes return
        // in onActivityResult under request code 1000.
        Bundle data = new Bundle();
        data.putString("addressstring",AddressStr);
        data.putString("usernamestring",UserNameStr);
        intent.putExtra("bundle",data);
        startActivityForResult(intent,1000);
    }

    /************************************
     *
     * 获取设备Android ID
     *
     */
    public String makeTheUUID() {
        // The ANDROID_ID value is read through Settings.System with the Secure key name and
        // upper-cased; it is sent as the UUID field of each sign.
        String androidID = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidID.toUpperCase();
    }

    /***************************************************
     *
     * 更新按钮值
     *
     */
    public void gengxinTheButtonStatus(){
      // If a day was saved by an earlier successful sign and it differs from today's nowDayStr,
      // the next action resets to sign in; otherwise the label follows Status. Example: a sign
      // saved yesterday makes today's first action sign in even when Status was "2".
      SharedPreferences preferday = getSharedPreferences("nowdaystr",MODE_PRIVATE);
      String daystr = preferday.getString("nowday","");
      if(!TextUtils.isEmpty(daystr) && !daystr.equals(nowDayStr)){
          Status = "1";
          //进行清除操作
          QianBtn.setText(getResources().getString(R.string.signin));
          StatusText.setText(getResources().getString(R.string.signin));
      }else{
          // Only "2" shows the sign-out label; any other value, including the default "1", shows
          // sign in.
          if("2".equals(Status)){
              QianBtn.setText(getResources().getString(R.string.signoff));
              StatusText.setText(getResources().getString(R.string.signoff));
          }else{
              QianBtn.setText(getResources().getString(R.string.signin));
              StatusText.setText(getResources().getString(R.string.signin));
          }
      }
      // Every call also clears the remark and puts the placeholder preview back, so it serves as
      // the reset after a sign.
      RemarkText.setText("");
      Bitmap bitmapimg = BitmapFactory.decodeResource(getResources(),
              R.drawable.back);
      bitmapimg = getRoundBitmapByShader(bitmapimg, 170, 260, 15, 0);
      downImage.setImageBitmap(bitmapimg);
    }
    //获取到时间线信息
    public void buildTheTimeLine(final String status){
        // action=0 lists the sign records; status is passed through only to decide, after loading,
        // whether to also ask for the current state.
        final String urlString = Urlstring+"?action=0&account="+UserName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetTheInfo(urlString,status);
            }
        }).start();
    }
    //获取具体位置信息
    public void buildThePlace(final String address){
        // action=4 sends the current coordinates so the server can name a site; address is the
        // device-side text to fall back on.
        final String urlString = Urlstring+"?action=4&account="+UserName+"&latitude="+latStr+"&longitude="+lngStr;
        new Thread(new Runnable() {
            @Override
            public void run() {
                RefreshPlaceInfo(address,urlString);
            }
        }).start();
    }
    /**
     * Blocking GET run from buildTheTimeLine's worker thread. It replaces the list, sets a new
     * adapter on the UI thread and updates the button labels; every path except an exception also
     * hides the overlay.
     */
    public void GetTheInfo(String urlstr,String status){
        HttpURLConnection con=null;
        try {
            URL url = new URL(urlstr);
            con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("GET");
            con.setReadTimeout(10000);
            con.setConnectTimeout(10000);
            con.connect();
            int code = con.getResponseCode();
            if(code==200){
                InputStream inStr = con.getInputStream();
                byte[] data = UserDefult.readStream(inStr);
                String jsonStr = new String(data,"UTF-8");
                // All spaces and line breaks are stripped from the whole JSON text before parsing,
                // so values such as locations and notes lose their spaces too.
                jsonStr = getInfoString(jsonStr);
                Map<String ,String> map = UserDefult.getMapForJson(jsonStr);
                String keyStatus = map.get("status");
                final String keyMsg = map.get("msg");
                // "1" means msg holds a JSON array of sign records as text; any other status shows
                // msg as a toast.
                if("1".equals(keyStatus)){
                    try {
                        list = null;
                        list = new ArrayList<KuaiDi>();
                        // An empty msg gives an empty list, which leads to the local label reset
                        // below.
                        if(!TextUtils.isEmpty(keyMsg)){
                            JSONArray arr = new JSONArray(keyMsg);
                            for(int i = 0; i < arr.length(); i++){
                                JSONObject jsonObj = arr.getJSONObject(i);
                                if(jsonObj!=null){
                                    // 得到每个对象中的属性
                                    String SignType = jsonObj.optString("SignType");//签位置
                                    String SignTime = jsonObj.optString("SignTime");//时间
                                    // The ISO separator becomes a space, e.g. "...T08:30:00"
                                    // becomes "... 08:30:00"; this is the only space left in the
                                    // stripped text.
                                    SignTime = SignTime.replace("T"," ");
                                    String SignLocation = jsonObj.optString("SignLocation");//位置
                                    String SignNote = jsonObj.optString("SignNote");//备注
                                    String LocationPhotoURL = jsonObj.optString("LocationPhotoURL");//图片网络地址
                                    // org.json's optString returns the text "null" for a JSON
                                    // null, so that case is turned into an empty string.
                                    if(LocationPhotoURL!=null&&"null".equals(LocationPhotoURL)){
                                        LocationPhotoURL = "";
                                    }
                                    if(SignNote!=null&&"null".equals(SignNote)){
                                        SignNote = "";
                                    }
                                    // The note is shown with the localized remark label and a
                                    // full-width colon in front.
                                    list.add(new KuaiDi(SignType,SignTime,SignLocation,getResources().getString(R.string.remark)+"："+SignNote,LocationPhotoURL));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter = new KuaiDiAdapter(this,list);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TimeLine.setAdapter(adapter);
                            //隐藏进度条
                            ProgressDismiss();
                            // No records means no prior sign, so labels are set locally without
                            // asking the server.
                            if(list==null||list.size()==0){
                                //更新所有的Button
                                gengxinTheButtonStatus();
                            }else{
                                // Only the first load ("0") queries action=3; after a sign ("1")
                                // Status has already been flipped locally.
                                if("0".equals(status)){
                                    //如果是初始化完毕，则更新按键显示值
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            RefreshTheButtonTitle(Urlstring);
                                        }
                                    }).start();
                                }
                            }
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //隐藏进度条
                            ProgressDismiss();
                            //更新所有的Button
                            gengxinTheButtonStatus();
                            Toast.makeText(BaiGaoLocActivity.this,keyMsg,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //隐藏进度条
                        ProgressDismiss();
                        //更新所有的Button
                        gengxinTheButtonStatus();
                        Toast.makeText(BaiGaoLocActivity.this,getResources().getString(R.string.webwrong),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            // Parse or network exceptions only hide the overlay; the labels and the previous list
            // stay as they were.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //隐藏进度条
                    ProgressDismiss();
                }
            });
            e.printStackTrace();
        }finally {
            if(null!=con)
            {
                con.disconnect();
            }
        }
    }

    /**
     * The server may map the coordinates to a site name. Status "1" with the fixed no-match
     * message keeps the device address; any other message replaces AddressStr. On other statuses
     * or HTTP errors only the label shows the device address, and AddressStr keeps its value.
     */
    public void RefreshPlaceInfo(final String addressstring,String urlstr){
        HttpURLConnection con = null;
        try {
            URL url = new URL(urlstr);
            con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("GET");
            con.setReadTimeout(10000);
            con.setConnectTimeout(10000);
            con.connect();
            int code = con.getResponseCode();
            if(code==200){
                InputStream inStr = con.getInputStream();
                byte[] data = UserDefult.readStream(inStr);
                String jsonStr = new String(data,"UTF-8");
                Map<String ,String> map = UserDefult.getMapForJson(jsonStr);
                String keyStatus = map.get("status");
                final String keyMsg = map.get("msg");
                if("1".equals(keyStatus)){
                    // AddressStr is written on the UI thread here, after the worker thread has
                    // finished the request.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if("未匹配站点".equals(keyMsg)){
                                AddressStr = addressstring;
                            }else{
                                AddressStr = keyMsg;
                            }
                            //更新定位信息
                            address.setText(AddressStr);
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //更新地址数据
                            address.setText(addressstring);
                        }
                    });
                }
            }
            else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //更新地址数据
                        address.setText(addressstring);
                    }
                });
            }
        } catch (Exception e) {
            // On an exception the address label is left unchanged.
            e.printStackTrace();
        }
        finally {
            if(null!=con)
            {
                con.disconnect();
            }
        }
    }

    /*************************************
     *
     * 签入签出时间
     *
     */
    public void SignInTheAdress(final String remarkstring,final String addressstr,String imagbase){
        // Snapshot of the action actually sent, so the toggle after success matches the request
        // even if Status changes meanwhile.
        final String action = Status;
        HttpURLConnection con = null;
        final String androidID = makeTheUUID();
        try {
            // HashMap gives no fixed field order, and form decoding on the server side does not
            // depend on it.
            Map<String, String> params = new HashMap<>();
            params.put("action", action);
            params.put("account",UserName);
            params.put("latitude",latStr);
            params.put("longitude",lngStr);
            params.put("position",addressstr);
            params.put("note",remarkstring);
            params.put("UUID",androidID);
            params.put("dkbiaoji","1");
            // An empty image string leaves photoBase64 out entirely, which is how the one-tap sign
            // differs from the photo sign.
            if(!"".equals(imagbase)){
                params.put("photoBase64", imagbase);//要上传的base64转码数据
            }
            URL url = new URL(Urlstring);
            con = (HttpURLConnection) url.openConnection();
            StringBuilder dataForPost = new StringBuilder();
            if(!params.isEmpty()){
                for(Map.Entry<String, String> entry : params.entrySet()){
                    // Keys go in raw and only values are URL-encoded; the keys are fixed ASCII
                    // names. A null value, such as latStr before any fix, makes URLEncoder.encode
                    // throw, and the request ends in the catch below, which shows the network error.
                    dataForPost.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(),"UTF-8")).append("&");
                }
                // Drops the trailing "&", e.g. "action=1&account=x&" becomes "action=1&account=x".
                dataForPost.deleteCharAt(dataForPost.length()-1);
            }
            String data = dataForPost.toString();
            // After URL encoding every value is ASCII, and the keys are ASCII too, so the default
            // charset gives one byte per character and Content-Length matches the body.
            byte[] dataAsBytes = data.getBytes();
            // Only a 30 s connect timeout is set; no read timeout is set for this request.
            con.setConnectTimeout(30000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Content-Length", String.valueOf(dataAsBytes.length));
            con.setRequestProperty("Charset", "UTF-8");
            OutputStream out = con.getOutputStream();
            out.write(dataAsBytes);
            out.flush();
            int code = con.getResponseCode();
            if(code==200) {
                InputStream inStr = con.getInputStream();
                byte[] in2b = UserDefult.readStream(inStr);
                String mes = new String(in2b,"UTF-8");
                Map<String, String> map = UserDefult.getMapForJson(mes);
                // A status of "1" means success; msg is shown as the toast on both success and
                // rejection.
                String value = map.get("status");
                final String msg = map.get("msg");
                if ("1".equals(value)) {
                    //成功签到
                    UserDefult.saveNowDay(this,nowDayStr);
                    // Before this, today's date is saved so gengxinTheButtonStatus can reset the
                    // action on a later day. The UI work then flips Status, resets the form, and
                    // reloads the timeline with "1"; that reload also hides the overlay.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A sign in ("1") makes the next action sign out ("2"), and the
                            // reverse.
                            if("1".equals(action)){
                                Status = "2";
                            }
                            if("2".equals(action)){
                                Status = "1";
                            }
                            //更新按钮
                            gengxinTheButtonStatus();
                            //更新界面
                            RefreshTheView();
                            //刷新
                            buildTheTimeLine("1");
                            SureBtn.setEnabled(true);
                            Toast.makeText(BaiGaoLocActivity.this,msg,Toast.LENGTH_SHORT).show();
                            //删除存入的图片
                            UserDefult.saveImageInfo(BaiGaoLocActivity.this,"");
                        }
                    });
                } else {
                    // On rejection the overlay hides and the send button unlocks, but Status and
                    // the form stay as they were.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDismiss();
                            SureBtn.setEnabled(true);
                            Toast.makeText(BaiGaoLocActivity.this,msg,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDismiss();
                        SureBtn.setEnabled(true);
                        Toast.makeText(BaiGaoLocActivity.this,getResources().getString(R.string.webwrong),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a null field value failing to encode, ends with the generic
            // network error and unlocks the send button.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDismiss();
                    SureBtn.setEnabled(true);
                    Toast.makeText(BaiGaoLocActivity.this,getResources().getString(R.string.webwrong),Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            if(null!=con)
            {
                con.disconnect();
            }
        }
    }
    //显示设置按钮字样
    public void RefreshTheButtonTitle(String urlstring){
        // action=3 returns the last action: "1" (signed in) makes the next one sign out, Status
        // "2"; "2" makes it sign in, Status "1". Other replies leave Status unchanged, and the
        // labels are refreshed on every path.
        HttpURLConnection con=null;
        try {
            String urlstr = urlstring+"?action=3&account="+UserName;
            URL url = new URL(urlstr);
            con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("GET");
            con.setReadTimeout(10000);
            con.setConnectTimeout(10000);
            con.connect();
            int code = con.getResponseCode();
            if(code==200){
                InputStream inStr = con.getInputStream();
                byte[] data = UserDefult.readStream(inStr);
                String jsonStr = new String(data,"UTF-8");
                Map<String ,String> map = UserDefult.getMapForJson(jsonStr);
                String resultdata = map.get("status");
                String msg =map.get("msg");
                if("1".equals(resultdata)){
                    if("1".equals(msg)){
                        // 1 签入 2签出
                        Status = "2";
                    }
                    if("2".equals(msg)){
                        Status = "1";
                    }
                }
            }
            // This label refresh also applies the day-change reset, which can override the value
            // just set from the server.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //更新所有的Button
                    gengxinTheButtonStatus();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //更新所有的Button
                    gengxinTheButtonStatus();
                }
            });
        } finally {
            if(null!=con)
            {
                con.disconnect();
            }
        }
    }

    /****************************
     * 刷新界面
     */
    private void RefreshTheView() {
        // Closes the remark panel and enables the buttons that were disabled when it opened.
        RemarkText.setText("");
        RemarkView.setVisibility(View.INVISIBLE);
        BackBtn.setEnabled(true);
        RefreshBtn.setEnabled(true);
        QianBtn.setEnabled(true);
    }

    /**************************************************
     *
     * 获得当前系统时间
     *
     */

    public String StringData() {
        // Builds the clock line "label：H:MM,Y-M-D weekday" in the fixed GMT+8 zone and stores a
        // dotted variant in timedateStr. Month, day and hour are not zero-padded.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        //年
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        //月
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        //日
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        //星期
        String week = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        //小时
        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        //分钟
        String minute = String.valueOf(calendar.get(Calendar.MINUTE));
        //秒
        String second = String.valueOf(calendar.get(Calendar.SECOND));

        // The date, e.g. "2024-3-7". It is compared with the day saved by UserDefult.saveNowDay
        // after a successful sign.
        nowDayStr = year+"-"+month+"-"+day;

        // Calendar numbers weekdays from 1 for Sunday to 7 for Saturday, which this chain maps to
        // localized names.
        if("1".equals(week)){
            week = getResources().getString(R.string.Sunday);
        }else if("2".equals(week)){
            week = getResources().getString(R.string.Monday);
        }else if("3".equals(week)){
            week = getResources().getString(R.string.Tuesday);
        }else if("4".equals(week)){
            week = getResources().getString(R.string.Wednesday);
        }else if("5".equals(week)){
            week = getResources().getString(R.string.Thursday);
        }else if("6".equals(week)){
            week = getResources().getString(R.string.Friday);
        }else if("7".equals(week)){
            week = getResources().getString(R.string.Saturday);
        }
        // Only minutes are padded: 9 hours and 5 minutes give "9:05", while 9 hours and 15 minutes
        // give "9:15".
        if(minute.length()==1){
            timedateStr = hour+":0"+minute+" "
                    + year+"."+month+"."
                    + day+" "+week;
            return getResources().getString(R.string.nowtime)+"："+
                    hour+":0"+minute+","
                    + year+"-"+month+"-"
                    + day+" "+week;
        }else{
            timedateStr = hour+":"+minute+" "
                    + year+"."+month+"."
                    + day+" "+week;
            return getResources().getString(R.string.nowtime)+"："+
                    hour+":"+minute+","
                    + year+"-"+month+"-"
                    + day+" "+week;
        }
    }

    /***********************************************
     *
     * 动态申请权限弹框
     *
     */
    public void checkLocationPermission() {
        // Only fine location is checked. When it is missing, the explanation panel stays visible
        // while the system dialog asks, and the answer returns as request 100.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showtitle.setText(R.string.permistitleGPS);
            showdetails.setText(R.string.permisdetailsGPS);
            permisView.setVisibility(View.VISIBLE);
            //请求权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }else{
            permisView.setVisibility(View.INVISIBLE);
            //进行定位
            initLocation();
        }
    }
    /**
     * Request 100 continues location and request 99 opens the camera. A denial only shows a toast,
     * and the explanation panel stays visible.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permisView.setVisibility(View.INVISIBLE);
                    //进行定位更新
                    try {
                        // initLocation starts the clients here; any failure during start is only
                        // logged.
                        initLocation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(BaiGaoLocActivity.this,getResources().getString(R.string.location),Toast.LENGTH_SHORT).show();
                }
                break;
            case 99:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permisView.setVisibility(View.INVISIBLE);
                    gotoMakeThePhoto();
                } else {
                    Toast.makeText(BaiGaoLocActivity.this,getResources().getString(R.string.permission),Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    //显示进度条
    public void ProgressShow(){
        // The overlay is three image views; a linear interpolator gives the loading image a
        // constant-speed animation.
        backImg.setVisibility(View.VISIBLE);
        loadingImg.setVisibility(View.VISIBLE);
        prinotoImg.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this,R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        if(animation!=null){
            loadingImg.startAnimation(animation);
        }
    }
    //隐藏进度条
    public void ProgressDismiss(){
        // It can be called any number of times; every callback and request path calls it without
        // checking whether the overlay is shown.
        backImg.setVisibility(View.INVISIBLE);
        loadingImg.setVisibility(View.INVISIBLE);
        prinotoImg.setVisibility(View.INVISIBLE);
        loadingImg.clearAnimation();
    }

    /**
     * Builds a centered message under a custom title; the leading newline adds space above the
     * text. The single button only closes the dialog.
     */
    private void showNoticeDialog(String message) {
        LinearLayout layout = new LinearLayout(this);
        TextView text = new TextView(this);
        text.setText("\n"+message);
        text.setTextSize(17f);
        layout.addView(text,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER);
        //创建标题
        TextView title = new TextView(this);//创建对象
        title.setText(getResources().getString(R.string.title));
        title.setTextSize(20f);
        title.setGravity(Gravity.CENTER);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(title);
        builder.setView(layout);
        builder.setPositiveButton(getResources().getString(R.string.nowknow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create();
        builder.show();
    }

    /**
     * 获取圆角图
     * @param bitmap 传入Bitmap对象
     * @param outWidth 输出宽
     * @param outHeight 输出高
     * @param radius 圆角的弧度
     * @param borderWidth 边框的宽度(px)
     * @return RoundedCornerBitmap 圆角图
     */
    public static Bitmap getRoundBitmapByShader(Bitmap bitmap, int outWidth,
                                                int outHeight, int radius,int borderWidth) {

        // Scales the source to exactly outWidth by outHeight through the shader matrix, without
        // keeping its aspect ratio, and draws it as a rounded rectangle. A border, when wanted, is
        // a green stroke on the same rectangle. A null bitmap returns null.
        Bitmap output;
        if (bitmap == null) {
            return null;
        };
        int bitmapHeight = bitmap.getHeight();
        // Example: a 340 by 520 source drawn at 170 by 260 gives sx = 0.5 and sy = 0.5.
        float sx = outWidth * 1.0f / bitmap.getWidth();
        float sy = outHeight * 1.0f / bitmapHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy);

        output = Bitmap.createBitmap(outWidth, outHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // CLAMP repeats edge pixels if the rectangle reaches past the scaled image.
        Shader mShader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
        mShader.setLocalMatrix(matrix);

        paint.setShader(mShader);
        // With borderWidth 0 the rectangle covers the whole output; a positive width insets it by
        // that many pixels on each side.
        RectF rect = new RectF(borderWidth, borderWidth, outWidth - borderWidth, outHeight - borderWidth);
        canvas.drawRoundRect(rect, radius, radius, paint);
        //边框
        if(borderWidth > 0){
            Paint paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintBorder.setColor(Color.GREEN);
            paintBorder.setStyle(Style.STROKE);
            paintBorder.setStrokeWidth(borderWidth);
            canvas.drawRoundRect(rect, radius, radius, paintBorder);
        }
        return output;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //释放百度资源
    @Override
    protected void onDestroy() {
        //释放百度资源
        if(locationClient!=null){
            // The static client outlives this screen, so it is stopped and this instance's
            // listener removed before destruction.
            locationClient.stop();
            locationClient.unRegisterLocationListener(myListener);
        }
        super.onDestroy();
    }

    /**
     * Removes every space, newline and carriage return, e.g. "A Road\n1" becomes "ARoad1".
     * Addresses, the timeline JSON and the web geocoder's address all pass through it.
     */
    public String getInfoString(String infoStr){
        if(infoStr.contains(" ")){
            infoStr = infoStr.replace(" ","");
        }
        if(infoStr.contains("\n")){
            infoStr = infoStr.replace("\n","");
        }
        if(infoStr.contains("\r")){
            infoStr = infoStr.replace("\r","");
        }
        return infoStr;
    }

}
