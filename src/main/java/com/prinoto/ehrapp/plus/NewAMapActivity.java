/*
 * Runs an attendance clock-in screen on an AMap map. Once location permission is granted, it
 * tracks the device every two seconds and reverse-geocodes each fix into an address. It then asks
 * the server, on a background thread, which station matches that address. The address, station and
 * coordinates are kept in fields that the photo and submit buttons read later, so a submit only
 * goes ahead after at least one reverse geocode has succeeded. Submitting posts the location,
 * remark, device id and an optional cached photo string as a form to the same service URL. Network
 * calls run on plain threads, and view updates are posted back with runOnUiThread.
 */
package com.prinoto.ehrapp.plus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.prinoto.ehrapp.plus.tools.AESJava;
import com.prinoto.ehrapp.plus.tools.ImageUtil;
import com.prinoto.ehrapp.plus.tools.UserDefult;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The activity registers itself with the map for location changes and with GeocodeSearch for
 * address results, so both callbacks land on this instance.
 */
public class NewAMapActivity extends Activity implements AMap.OnMyLocationChangeListener, GeocodeSearch.OnGeocodeSearchListener {
    private MapView mMapView;
    private AMap aGaodeMap;
    /**
     * Base URL of the location service, built in onCreate. It is used as-is for the sign-in POST,
     * and with a query string appended for the station lookup.
     */
    private String Urlstring = "";
    /**
     * Account as stored, still encrypted. This is the form sent to the server in every request.
     */
    private String NameStrAES = "";
    /**
     * Decrypted account, used only for the camera screen's extras.
     */
    private String NameStr = "";
    private String NumberStr = "";
    private String dateStr = "";
    private String dapartStr = "";
    private String classesStr = "";
    /**
     * Latitude and longitude of the latest fix, kept as strings. They stay empty until the first
     * location callback.
     */
    private String latStr = "";
    private String lngStr = "";
    private String nowTimeStr = "";
    /**
     * Reverse-geocoded address with the nearby suffix appended. An empty value blocks
     * getReadyToUpload.
     */
    private String AddressStr = "";
    /**
     * Taken from preferences. The value "1" makes a photo mandatory before submitting.
     */
    private String UploadImage = "";
    private String clockin = "";
    /**
     * Station name from the last successful lookup. When the server reports no match, it is set to
     * the address instead. Empty means no lookup has answered yet.
     */
    private String StationStr = "";
    /**
     * Action code sent in the POST. It starts at "1", and after each successful sign-in it flips
     * between "1" and "2", so consecutive submissions alternate.
     */
    private String Status = "1";
    private ImageView backImg, loadingImg, prinotoImg, headImg;
    private TextView userNameTxt, dateTxt, dapartTxt, classesTxt, stateTxt, nowTimeTxt, adressTxt;
    private GeocodeSearch geocoderSearch;
    private EditText RemarkTxt;
    private Button SubmitBtn;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups below need the layout to be set first. That is also why initStatusBar
        // runs only after setContentView.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_new_amap);

        initStatusBar();

        backImg = this.findViewById(R.id.backImg);
        loadingImg = this.findViewById(R.id.img_y);
        prinotoImg = this.findViewById(R.id.img_k);
        headImg = this.findViewById(R.id.headImg);

        userNameTxt = this.findViewById(R.id.name_text);
        dateTxt = this.findViewById(R.id.date_text);
        dapartTxt = this.findViewById(R.id.depart_text);
        classesTxt = this.findViewById(R.id.classes_text);
        stateTxt = this.findViewById(R.id.state_text);
        nowTimeTxt = this.findViewById(R.id.nowtime_text);
        adressTxt = this.findViewById(R.id.adress_text);
        RemarkTxt = this.findViewById(R.id.remark_text);
        SubmitBtn = this.findViewById(R.id.submitbtn);

        // A cached preference decides whether the submit path demands a photo.
        SharedPreferences sharedPreferences = getSharedPreferences("Uploadstr", Activity.MODE_PRIVATE);
        UploadImage = sharedPreferences.getString("Uploadstring", "");

        Intent intent = getIntent();
        // The launching intent must carry a "bundle" extra holding "UrlString" and "clockin". The
        // code uses the bundle without a null check.
        Bundle bundle = intent.getBundleExtra("bundle");
        String ipstring = bundle.getString("UrlString");
        clockin = bundle.getString("clockin");
        // Whatever login URL UserDefult.selectLoginString returns, the AppCheckServer path segment
        // is swapped for PortalMobile/LocationService. All requests in this activity go to that
        // endpoint.
        Urlstring = UserDefult.selectLoginString(ipstring).replace("AppCheckServer", "PortalMobile/LocationService");
        SharedPreferences sharedPreferences1 = getSharedPreferences("accountstr", Activity.MODE_PRIVATE);
        NameStrAES = sharedPreferences1.getString("account", "");
        // The encrypted account is kept for the server and the decrypted copy for display. Both
        // come from the same preference value.
        NameStr = AESJava.Decrypt(this, NameStrAES);
        // get the gaodemap view.
        mMapView = findViewById(R.id.gaodemap);
        // MapView needs the activity lifecycle forwarded to it. onCreate is forwarded here, before
        // getMap, and the other lifecycle overrides below forward the rest.
        mMapView.onCreate(savedInstanceState);
        aGaodeMap = mMapView.getMap();

        aGaodeMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        //设置缩放按钮位置
        aGaodeMap.getUiSettings().setZoomPosition(1);

        // Location tracking starts only after permission is settled, either directly or from
        // onRequestPermissionsResult with code 100.
        startLocation();
    }

    //Initial the statusBar
    private void initStatusBar(){
        // The status bar colour comes from the saved title style. An empty style means the
        // tabbarColor resource, and otherwise the string goes through Color.parseColor. The same
        // colour is painted behind the title bar image.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        SharedPreferences sharedPreferences = getSharedPreferences("TitleBgstr", Activity.MODE_PRIVATE);
        String TitleStyle = sharedPreferences.getString("TitleBgstring", "");

        ImageView btitlebg =  findViewById(R.id.back);
        if("".equals(TitleStyle))//状态默认
        {
            window.setStatusBarColor(getResources().getColor(R.color.tabbarColor));
            btitlebg.setBackgroundColor(getResources().getColor(R.color.tabbarColor));
        }
        else
        {
            window.setStatusBarColor(Color.parseColor(TitleStyle));
            btitlebg.setBackgroundColor(Color.parseColor(TitleStyle));
        }

        TextView tt = findViewById(R.id.textnet);
        // When the saved style resolves to the white resource colour, the status bar is switched
        // to dark icons and the title text turns black, so both stay readable on white.
        if(!"".equals(TitleStyle) && Color.parseColor(TitleStyle)==getResources().getColor(R.color.whitecolor))//状态灰色
        {
            // 只有在API Level >= 23(6.0)才可以改变状态栏字体颜色
            View decor = window.getDecorView();
            if (decor != null) {
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            tt.setTextColor(getResources().getColor(R.color.blackcolor));
        }
    }

    /*
    定位
    定位参数
     */
    public void startLocation() {
        // From Android M on, location needs a runtime permission check. Older versions get it at
        // install time, so tracking starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        } else {
            initLocation();
        }
    }

    /**
     * This is the only place geocoderSearch is created, and it happens together with the location
     * listener registration. Location callbacks, and therefore getAddress, can only arrive after
     * this has run.
     */
    private void initLocation() {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationType(1);//连续定位、且将视角移动到地图中心点
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        // Both colours have zero alpha, so the accuracy circle around the location dot is drawn
        // invisibly.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        aGaodeMap.setMyLocationStyle(myLocationStyle);
        aGaodeMap.setMyLocationEnabled(true);
        aGaodeMap.setOnMyLocationChangeListener(this);
        geocoderSearch=new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Each fix overwrites the coordinates. A submit always sends the most recent fix, even if
        // its address lookup has not returned yet.
        latStr = String.valueOf(location.getLatitude());
        lngStr = String.valueOf(location.getLongitude());
        getAddress(new LatLonPoint(location.getLatitude(), location.getLongitude()));
        // The loading overlay is hidden on every fix. This also covers the case where it is still
        // showing when a fix arrives.
        ProgressDismiss();
    }
    public void getAddress(LatLonPoint latLonPoint) {
        // The search radius is 200 metres. The coordinates are taken as AMap's own coordinate
        // system, which matches the positions the map reports.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        String addressName = null;
        // 1000 is the AMap search success code. Any other code, or a result without a formatted
        // address, leaves AddressStr and the label as they were.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // For example, a formatted address "X Road 5" becomes "X Road 5附近". That string is
                // stored, shown, and passed on for the station lookup.
                addressName = result.getRegeocodeAddress().getFormatAddress()
                        + "附近";
                AddressStr = addressName;
                adressTxt.setText("打卡位置："+AddressStr);
                //根据定位的位置更新按钮的状态
                buildThePlace(AddressStr);
            }
        }
    }

    /**
     * 地理编码查询回调
     *
     * @param geocodeResult
     * @param i
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }
    @Override
    protected void onDestroy() {
        // super runs before the MapView is told, in this and the next three overrides. Each one
        // forwards a single lifecycle event to the map.
        super.onDestroy();
        // 当Activity销毁时调用mMapView.onDestroy()
        mMapView.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // 当Activity重新启用时调用mMapView.onResume()
        mMapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // 当Activity暂停时调用mMapView.onPause()
        mMapView.onPause();
    }
    // 当Activity重新保存实例状态时调用mMapView.onSaveInstanceState()
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
    /*
    按钮点击事件
     */
    public void buttonOnclick(View v) throws UnsupportedEncodingException {
        // Dispatches on the id of the clicked view. Ids not listed here do nothing.
        switch(v.getId())
        {
            case R.id.gobackbtn:
                this.finish();
                break;
            case R.id.cameraBtn:
                // On M and later, the camera needs a runtime permission. Request code 99 is
                // matched in onRequestPermissionsResult, which opens the camera once it is
                // granted.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                {
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.CAMERA},99);
                    }else{
                        //执行操作
                        gotoMakeThePhoto();
                    }
                }
                else
                {
                    gotoMakeThePhoto();
                }
                break;
            case R.id.sureBtn:
                //上传签到信息
                //确认图片是否上传
                SharedPreferences sharedPreferences = getSharedPreferences("imagebasestr", Activity.MODE_PRIVATE);
                // A photo taken earlier is expected as a string in the "imagebasestr" preferences.
                // When it is missing and UploadImage is "1", only the notice dialog is shown and
                // nothing is sent.
                String imagebase = sharedPreferences.getString("imagebase","");
                if(TextUtils.isEmpty(imagebase)||"".equals(imagebase))
                {
                    if ("1".equals(UploadImage)) {
                        showNoticeDialog(getResources().getString(R.string.getphoto));
                    } else {
                        //直接传空字符串
                        getReadyToUpload("");
                    }

                }
                else
                {
                    //传图片和签到信息
                    getReadyToUpload(imagebase);
                }
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 99 answers the camera request from buttonOnclick, and 100 answers the location request
        // from checkLocationPermission. A denial only shows a toast, so the action is not retried.
        switch (requestCode) {
            case 99:
                if( grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    // 获得授权
                    gotoMakeThePhoto();
                } else {
                    // 被禁止授权
                    Toast.makeText(this, getResources().getString(R.string.permission), Toast.LENGTH_SHORT).show();
                }
                break;
            case 100:
                if( grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    initLocation();
                } else {
                    // 被禁止授权
                    Toast.makeText(this, getResources().getString(R.string.location), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    private void getReadyToUpload(String imagestring)
    {
        // Submitting needs a reverse-geocoded address. Until onRegeocodeSearched has succeeded
        // once, only a toast is shown.
        if("".equals(AddressStr))
        {
            Toast.makeText(this,getResources().getString(R.string.adressempety),Toast.LENGTH_SHORT).show();
            return;
        }

        String noteStr = RemarkTxt.getText().toString();
        if(noteStr.contains("\n"))
        {
            // The regex "\\n" removes every line break. For example, "late\ntrain" is sent as
            // "latetrain".
            noteStr = noteStr.replaceAll("\\n","");
        }
        String positionStr;
        // The matched station wins. The raw address is only used while no station lookup has
        // answered.
        if ("".equals(StationStr)) {
            positionStr = AddressStr;
        } else {
            positionStr = StationStr;
        }
        //上传签到信息
        ProgressShow();
        // The remark and position are read on the main thread, then copied into finals for the
        // worker thread. The worker therefore never touches the EditText.
        final String finalnotestr = noteStr;
        final String finalpositionstr = positionStr;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SignInTheAdress(finalnotestr , finalpositionstr, imagestring);
            }
        });
        thread.start();
    }

    private void gotoMakeThePhoto()
    {
        // Request code 1000 ties this launch to the check in onActivityResult. The camera screen
        // receives the time, the station or address, and the decrypted user name.
        Intent intent = new Intent(NewAMapActivity.this, MyCameraActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("timestring", nowTimeStr);
        // A station name is shown only when there is a real match. When the station is empty or
        // equals the no-match message, the geocoded address is used.
        if("未匹配站点".equals(StationStr)||"".equals(StationStr))
        {
            bundle.putString("addressstring", AddressStr);
        }
        else
        {
            bundle.putString("addressstring", StationStr);
        }
        bundle.putString("usernamestring", NameStr);
        intent.putExtra("bundle", bundle);

        startActivityForResult(intent, 1000);
    }

    private void closeAndroidPDialog(){
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class  cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String makeTheUUID()
    {
        // Returns the device's ANDROID_ID in upper case, sent as the "UUID" form field.
        return Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
    }

    /*
    请求地理位置接口，确认站点
     */
    public void buildThePlace(String addressstring)
    {
        // Station lookup for the latest fix, for example
        // "...?action=4&account=<enc>&latitude=31.2&longitude=121.4&version=<v>". It uses the
        // encrypted account, as the POST does.
        String requesturl = Urlstring+"?action=4&account="+NameStrAES+"&latitude="+latStr+"&longitude="+lngStr+"&version="+clockin;
        // Each successful reverse geocode, and so potentially every two-second fix, starts a new
        // lookup thread. The lookups are not cancelled or ordered, so whichever answers last sets
        // the station.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                RefreshPlaceInfo(addressstring, requesturl);
            }
        });
        thread.start();
    }

    /**
     * Blocking GET, so it must run off the main thread, as buildThePlace arranges. The reply is
     * parsed as a JSON map with "status" and "msg" fields. StationStr is written only inside
     * runOnUiThread, so the main thread sees it without races.
     */
    public void RefreshPlaceInfo(final String addressstring, final String urlstring)
    {
        HttpURLConnection huc = null;
        try {
            URL url = new URL(urlstring);
            huc = (HttpURLConnection) url.openConnection();
            huc.setRequestMethod("GET");
            // Both timeouts are 10 s. A slow server leaves the label at whatever
            // onRegeocodeSearched set.
            huc.setReadTimeout(10*1000);// 请求的超时时间
            huc.setConnectTimeout(10*1000);// 连接的超时时间
            huc.connect();// 发送请求
            if(huc.getResponseCode()==HttpURLConnection.HTTP_OK)
            {
                InputStream is = huc.getInputStream();
                byte[] sbr = UserDefult.readStream(is);
                //得到返回的信息继续解析
                String jsonstring = new String(sbr, "UTF-8");
                Map<String,String> map = UserDefult.getMapForJson(jsonstring);
                final String getStatus = map.get("status");
                final String mesgStr = map.get("msg");
                if("1".equals(getStatus))
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On status "1" the message is the station name, except for the
                            // literal no-match message. In that case the address is kept as the
                            // position and the message is shown as a toast.
                            if("未匹配站点".equals(mesgStr))
                            {
                                StationStr = addressstring;
                                Toast.makeText(NewAMapActivity.this,mesgStr,Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                StationStr = mesgStr;
                            }
                            //更新地址
                            adressTxt.setText("打卡位置"+ StationStr);
                        }
                    });
                }
                else
                {
                    // A non-"1" status or a non-200 reply shows the plain address without changing
                    // StationStr. An exception is only logged.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adressTxt.setText("打卡位置"+ addressstring);
                        }
                    });
                }
            }
            else
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adressTxt.setText("打卡位置"+ addressstring);
                    }
                });
            }

        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (huc != null) {
                huc.disconnect();
            }
        }
    }

    /**
     * Blocking POST run from getReadyToUpload's thread. It sends a form-encoded body and reports
     * the outcome through runOnUiThread in each of four branches: success, server refusal, HTTP
     * error and exception. Every branch hides the overlay and enables the submit button.
     */
    public void SignInTheAdress(String remarkStr, String positionStr, String photoBase)
    {
        // The action is captured before the request, so the toggle after success flips the value
        // that was actually sent, even if Status changes meanwhile.
        final String sdStatus = this.Status;
        String deviceid = makeTheUUID();
        HttpURLConnection huc = null;

        try {
            URL url = new URL(this.Urlstring);
            huc = (HttpURLConnection) url.openConnection();
            // 把请求的所有数据放在一个map中，首先put请求的常规信息
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", sdStatus);
            params.put("account", NameStrAES);
            params.put("latitude", latStr);
            params.put("longitude", lngStr);
            params.put("position", positionStr);
            params.put("note", remarkStr);
            params.put("UUID", deviceid);// 获取到当前设备的手机UUID
            params.put("version",clockin);

            // The photo field is left out entirely when no photo string was passed, rather than
            // sent empty.
            if (!"".equals(photoBase)) {
                params.put("photoBase64", photoBase);
            }

            StringBuilder sb = new StringBuilder();
            // 获取到请求数据信息和设置请求信息
            if (!params.isEmpty()) {
                // HashMap iteration order decides the field order in the body, not insertion
                // order. Each value is URL-encoded as UTF-8, and a null value, such as a missing
                // clockin, makes URLEncoder throw, which lands in the catch block.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append(entry.getKey())// 获取到参数名称
                            .append("=")
                            // 获取到具体值
                            // 这里需要将值转码 否则传到中文乱码
                            .append(URLEncoder.encode(entry.getValue(),
                                    "UTF-8")).append("&");
                }
                // Removes the '&' left after the last pair. For example, "action=1&note=hi&"
                // becomes "action=1&note=hi".
                sb.deleteCharAt(sb.length() - 1);
            }
            //获取请求信息需要的字节
            byte[] data = sb.toString().getBytes();
            //设置请求超时
            huc.setConnectTimeout(30 * 1000);
            //设置请求类型
            huc.setRequestMethod("POST");
            huc.setDoOutput(true);
            //设置请求头部的内容
            huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length is counted in bytes of the encoded string. After URL-encoding the body is
            // plain ASCII, so that equals its character count.
            huc.setRequestProperty("Content-Length", String.valueOf(data.length));
            huc.setRequestProperty("Charset", "UTF-8");

            //获取请求需要写到http输出流的输出流。
            OutputStream os = huc.getOutputStream();
            //向http的输出流写入
            os.write(data);
            os.flush();
            // Only HTTP 200 reaches the JSON parsing. Any other code gets the generic
            // network-error toast.
            if (huc.getResponseCode() == 200) {
                InputStream is = huc.getInputStream();
                byte[] sbr = UserDefult.readStream(is);
                //得到返回的信息继续解析
                String jsonstring = new String(sbr, "UTF-8");
                Map<String, String> map = UserDefult.getMapForJson(jsonstring);
                final String getStatus = map.get("status");
                final String mesgStr = map.get("msg");
                if ("1".equals(getStatus)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After a successful sign-in, action "1" becomes "2" and "2" becomes
                            // "1". The next submit therefore sends the other action.
                            if ("1".equals(sdStatus)) {
                                Status = "2";
                            }
                            if ("2".equals(sdStatus)) {
                                Status = "1";
                            }
                            ProgressDismiss();
                            SubmitBtn.setEnabled(true);
                            Toast.makeText(NewAMapActivity.this, mesgStr, Toast.LENGTH_SHORT).show();
                            //清除换存图片
                            UserDefult.saveImageInfo(NewAMapActivity.this, "");
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDismiss();
                            SubmitBtn.setEnabled(true);
                            Toast.makeText(NewAMapActivity.this, mesgStr, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDismiss();
                        SubmitBtn.setEnabled(true);
                        Toast.makeText(NewAMapActivity.this, getResources().getString(R.string.webwrong), Toast.LENGTH_SHORT).show();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDismiss();
                    SubmitBtn.setEnabled(true);
                    Toast.makeText(NewAMapActivity.this, getResources().getString(R.string.webwrong), Toast.LENGTH_SHORT).show();
                }
            });
        }finally {
            if (huc != null) {
                huc.disconnect();
            }
        }
    }

    /**
     * Blocking GET with action=3 against the given base URL, so it must not run on the main
     * thread. On status "1", a server msg of "1" sets the next action to "2", and "2" sets it to
     * "1". Any other reply or an exception leaves Status unchanged.
     */
    public void RefreshTheButtonTitle(String urlsting)
    {
        String requesturl ="?action=3&account="+NameStrAES+"&version="+clockin;
        urlsting = urlsting+requesturl;
        HttpURLConnection huc = null;
        try {
            URL url = new URL(urlsting);
            huc = (HttpURLConnection) url.openConnection();
            huc.setRequestMethod("GET");
            huc.setReadTimeout(10*1000);// 请求的超时时间
            huc.setConnectTimeout(10*1000);// 连接的超时时间
            huc.connect();// 发送请求
            if(huc.getResponseCode()==HttpURLConnection.HTTP_OK)
            {
                InputStream is = huc.getInputStream();
                byte[] sbr = UserDefult.readStream(is);
                //得到返回的信息继续解析
                String jsonstring = new String(sbr, "UTF-8");
                Map<String,String> map = UserDefult.getMapForJson(jsonstring);
                String getStatus = map.get("status");
                String mesgStr = map.get("msg");
                if("1".equals(getStatus))
                {
                    if("1".equals(mesgStr))
                    {
                        Status = "2";
                    }
                    if("2".equals(mesgStr))
                    {
                        Status = "1";
                    }
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (huc != null) {
                huc.disconnect();
            }
        }
    }

    /**
     * Builds the current-time label in the GMT+8 zone, as "label：H:MM,Y-M-D weekday". For example,
     * 9:05 gives "9:05", with only minutes zero-padded.
     */
    public String StringData()
    {
        //当前日期
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String yearStr = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar months start at 0, hence the +1.
        String monthStr = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String dayStr = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The chain below maps each number
        // to its localized name.
        String weekStr = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        String hourStr = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String minStr = String.valueOf(calendar.get(Calendar.MINUTE));
        final String secStr = String.valueOf(calendar.get(Calendar.SECOND));
        if ("1".equals(weekStr)) {
            weekStr = getResources().getString(R.string.Sunday);
        } else if ("2".equals(weekStr)) {
            weekStr = getResources().getString(R.string.Monday);
        } else if ("3".equals(weekStr)) {
            weekStr = getResources().getString(R.string.Tuesday);
        } else if ("4".equals(weekStr)) {
            weekStr = getResources().getString(R.string.Wednesday);
        } else if ("5".equals(weekStr)) {
            weekStr = getResources().getString(R.string.Thursday);
        } else if ("6".equals(weekStr)) {
            weekStr = getResources().getString(R.string.Friday);
        } else if ("7".equals(weekStr)) {
            weekStr = getResources().getString(R.string.Saturday);
        }
        if (minStr.length() == 1) {
            return getResources().getString(R.string.nowtime) + "："+ hourStr + ":0" + minStr + "," + yearStr + "-" + monthStr + "-" + dayStr + " " + weekStr;
        } else {
            return getResources().getString(R.string.nowtime) + "："+ hourStr + ":" + minStr + "," + yearStr + "-" + monthStr + "-" + dayStr + " " + weekStr;
        }
    }

    //地址获取案例
    public void checkLocationPermission() {
        // Request code 100 brings the answer back to onRequestPermissionsResult. That method calls
        // initLocation once the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},100);
        } else {
           initLocation();
        }
    }

    /**
     * Shows the three-image loading overlay and spins the loading image with the R.anim.tip
     * animation at constant speed. ProgressDismiss undoes all of it.
     */
    public void ProgressShow()
    {
        backImg.setVisibility(View.VISIBLE);
        loadingImg.setVisibility(View.VISIBLE);
        prinotoImg.setVisibility(View.VISIBLE);
        //使用AnimationUtils的loadAnimation()方法加载子定义的动画效果,第一个参数为上下文，第二个参数是自定义的动画资源。
        Animation anim= AnimationUtils.loadAnimation(this,R.anim.tip);
        //使用LinearInterPolator()方法将插入器设置为线性
        anim.setInterpolator(new LinearInterpolator());
        if(anim!=null){
            //将动画加载到ImageView视图上
            loadingImg.startAnimation(anim);
        }
    }

    public void ProgressDismiss()
    {
        // Views are made invisible rather than gone, so the layout does not shift. Clearing the
        // animation stops the spin.
        backImg.setVisibility(View.INVISIBLE);
        loadingImg.setVisibility(View.INVISIBLE);
        prinotoImg.setVisibility(View.INVISIBLE);
        loadingImg.clearAnimation();
    }

    //提示框
    private void showNoticeDialog(final String message)
    {
        //提示框
        //自定义提示框布局
        LinearLayout layout = new LinearLayout(this);
        // The leading line break adds a blank line above the message inside the centred layout.
        TextView textView = new TextView(this);
        textView.setText("\n" + message);
        textView.setTextSize(17);
        layout.addView(textView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        layout.setGravity(Gravity.CENTER);

        TextView titletText = new TextView(this);
        titletText.setText(getResources().getString(R.string.title));
        titletText.setTextSize(20);
        titletText.setGravity(Gravity.CENTER);//内容居中

        //创建提示框(按钮提示栏)
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(titletText);
        builder.setView(layout);

        // The single button has an empty handler, so clicking it only dismisses the dialog.
        builder.setPositiveButton(getResources().getString(R.string.nowknow),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

            }
        });

        //显示提示框
        builder.create();
        builder.show();
    }

    //拍照返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes or no data are ignored. The preview only changes after
        // a camera round trip started by gotoMakeThePhoto.
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result arrives as an encoded image byte array under "resultImg". It is
        // decoded, rounded to 340x520 with a 6 dp corner radius and shown in headImg.
        if (requestCode == 1000 && data != null){
            byte[] imgBytes = data.getByteArrayExtra("resultImg");
            if (imgBytes != null && !imgBytes.equals("")){
                Bitmap has_img = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                int width = 340;
                int height = 520;
                int checkcircle = 0;
                //原来画圆
                Bitmap bitmap110 = ImageUtil.getRoundBitmapByShader(has_img,width,height,ImageUtil.dp2px(this,6),checkcircle);
                headImg.setImageBitmap(bitmap110);
            }
        }
    }

}
