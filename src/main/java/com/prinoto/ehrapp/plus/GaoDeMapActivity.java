/*
 * Runs a clock-in screen: it tracks the device on an AMap map, turns each position fix into an
 * address, asks a location service which station matches, shows the user's sign history, and posts
 * sign-in or sign-off records with an optional photo. onCreate builds the service base URL and
 * loads history with action=0; each fix then flows through getAddress, onRegeocodeSearched and
 * buildThePlace (action=4) into StationStr. A submit goes through getReadyToUpload to a POST in
 * SignInTheAdress, which flips the shared Status field between "1" and "2" and reloads history.
 * Network calls run on plain threads and hand their results back through runOnUiThread.
 */
package com.prinoto.ehrapp.plus;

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
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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
import com.prinoto.ehrapp.plus.tools.KuaiDi;
import com.prinoto.ehrapp.plus.tools.KuaiDiAdapter;
import com.prinoto.ehrapp.plus.tools.UserDefult;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives position fixes from the map's my-location layer and reverse geocode results from
 * GeocodeSearch; initLocation registers both listeners.
 */
public class GaoDeMapActivity extends AppCompatActivity implements AMap.OnMyLocationChangeListener,GeocodeSearch.OnGeocodeSearchListener {

    private MapView mMapView;
    private AMap aGaodeMap;
    private GeocodeSearch geocoderSearch;
    private TextView address;
    private Button BackBtn,RefreshBtn,QianBtn,SureBtn,SubmitBtn;
    /**
     * backImg, loadingImg and prinotoImg together form the progress overlay that ProgressShow and
     * ProgressDismiss toggle.
     */
    private ImageView backImg,loadingImg,prinotoImg,downImage;
    /**
     * RemarkView is the remark panel opened by the sign button. onCreate shows either makeView or
     * makeView1, depending on whether a photo is required. permisView explains a pending
     * permission request.
     */
    private LinearLayout RemarkView,makeView,makeView1,BenView,permisView;
    private EditText RemarkText;
    private ListView TimeLine;
    private TextView StatusText,TimeText,showtitle,showdetails;
    private KuaiDiAdapter adapter;
    private List<KuaiDi> list;

    /**
     * latStr and lngStr hold the latest fix as decimal strings and stay null until the first fix.
     * AddressStr is the whitespace-stripped reverse geocode address; it stays empty until one
     * succeeds, and an empty value blocks submitting. StationStr is the station resolved by the
     * service, or the raw address when none matched. UploadImage equal to "1" makes a photo
     * mandatory.
     */
    private String latStr,lngStr,Urlstring,timedateStr = "",nowDayStr,UserNameStr = "",AddressStr = "",UploadImage = "",StationStr = "";
    /**
     * Next action to show and send: "1" is sign-in and "2" is sign-off. It is flipped after a
     * successful POST, set from the server by RefreshTheButtonTitle, and reset to "1" on a new day
     * by gengxinTheButtonStatus.
     */
    private String Status = "1";
    /**
     * Value from the launching bundle; when it is not empty it is appended to every request as the
     * version parameter.
     */
    private String clockin = "";

    /**
     * Order matters here: StringData must run before any status refresh because it sets nowDayStr,
     * and UserName must be read before buildTheTimeLine because every request URL embeds it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制竖屏
        setContentView(R.layout.activity_gao_de_map);

        //初始化状态栏
        initStatusBar();

        address = findViewById(R.id.address);
        backImg = findViewById(R.id.backImg);
        loadingImg = findViewById(R.id.img_y);
        prinotoImg = findViewById(R.id.img_k);
        QianBtn = findViewById(R.id.sureBtn);
        TimeText = findViewById(R.id.timetext);
        // Besides the label text, this call fills nowDayStr and timedateStr; timedateStr is
        // computed only here and is later passed unchanged to the camera screen.
        TimeText.setText(StringData());
        StatusText = findViewById(R.id.statustext);
        TimeLine = findViewById(R.id.timeline);
        RemarkText = findViewById(R.id.remarktext);
        RemarkView = findViewById(R.id.remarkview);
        BenView = findViewById(R.id.benView);
        makeView = findViewById(R.id.makeView);
        makeView1 = findViewById(R.id.makeView1);
        downImage = findViewById(R.id.downImage);
        SureBtn = findViewById(R.id.makebtn);
        SubmitBtn = findViewById(R.id.submitbtn);
        permisView = findViewById(R.id.permisView);
        showtitle = findViewById(R.id.showtitle);
        showdetails = findViewById(R.id.showdetails);

        // A stored "Uploadstring" of "1" switches the screen into photo-required mode.
        SharedPreferences sharTitle = GaoDeMapActivity.this.getSharedPreferences("Uploadstr", MODE_PRIVATE);
        UploadImage = sharTitle.getString("Uploadstring", "");

        ViewGroup.LayoutParams params = BenView.getLayoutParams();
        if ("1".equals(UploadImage)){
            // In photo mode the bottom panel grows to 430 dp, converted to pixels, so it can hold
            // the photo preview and the submit button.
            params.height = ImageUtil.dp2px(GaoDeMapActivity.this, 430);
            Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.back);
            int widthSize = 170;
            int heightSize = 250;
            // The placeholder is scaled to 170 by 250 pixels with 15-pixel corners and no border,
            // since margin is 0.
            Bitmap setBit = getRoundBitmapByShader(bit,widthSize,heightSize,15,0);
            downImage.setImageBitmap(setBit);
            makeView.setVisibility(View.INVISIBLE);
            BenView.setLayoutParams(params);
            SubmitBtn.setVisibility(View.VISIBLE);
            downImage.setVisibility(View.VISIBLE);
            makeView1.setVisibility(View.VISIBLE);
        }else {
            SubmitBtn.setVisibility(View.INVISIBLE);
            downImage.setVisibility(View.INVISIBLE);
            makeView.setVisibility(View.VISIBLE);
            makeView1.setVisibility(View.INVISIBLE);
        }

        // The launching intent must carry a Bundle extra named "bundle"; it supplies UrlString and
        // clockin.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        String urlstr = bundle.getString("UrlString");
        clockin = bundle.getString("clockin");

        // Base URL for every request: the login string from UserDefult.selectLoginString with its
        // "AppCheckServer" segment replaced, so host/AppCheckServer becomes
        // host/PortalMobile/LocationService. GET calls append a query string; the POST uses the
        // URL as is.
        Urlstring = UserDefult.selectLoginString(urlstr).replace("AppCheckServer","PortalMobile/LocationService");
        SharedPreferences shar = GaoDeMapActivity.this.getSharedPreferences("accountstr", MODE_PRIVATE);
        // The stored account value is sent unchanged as the account parameter in every request;
        // only the decrypted copy, UserNameStr, goes to the camera screen.
        UserName = shar.getString("account", "");
        UserNameStr = AESJava.Decrypt(GaoDeMapActivity.this, UserName);
        list = new ArrayList<>();

        // Index "0" marks the first load: if the history is not empty, GetTheInfo then asks the
        // server for the current sign state.
        buildTheTimeLine("0");

        //获取地图控件引用
        mMapView = findViewById(R.id.gaodemap);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);

        // Always true on a fresh onCreate, so zoom level 18 is applied once before location
        // starts.
        if (aGaodeMap == null) {
            aGaodeMap = mMapView.getMap();
            aGaodeMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            aGaodeMap.getUiSettings().setZoomPosition(1);
        }

        // Location starts last because initLocation needs aGaodeMap, and the permission panel
        // views must already be looked up.
        startLocation();
    }

    /**
     * Colours the status bar and the title bar from the "TitleBgstring" preference, which must be
     * a value Color.parseColor accepts, such as #RRGGBB. When the preference is empty, the
     * tabbarColor resource is used.
     */
    private void initStatusBar(){
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        SharedPreferences sharTitle = this.getSharedPreferences("TitleBgstr", MODE_PRIVATE);
        String TitleStr = sharTitle.getString("TitleBgstring", "");

        ImageView backimgy = findViewById(R.id.back);
        TextView title = findViewById(R.id.textnet);
        BackBtn = findViewById(R.id.gobackbtn);
        RefreshBtn = findViewById(R.id.refreshbtn);

        if ("".equals(TitleStr)){
            window.setStatusBarColor(getResources().getColor(R.color.tabbarColor));
            backimgy.setBackgroundColor(getResources().getColor(R.color.tabbarColor));
        }else {
            window.setStatusBarColor(Color.parseColor(TitleStr));
            backimgy.setBackgroundColor(Color.parseColor(TitleStr));

            // On a white bar, white status icons and title would not show. The light status bar
            // flag switches the icons to dark, and the title and both buttons get their dark
            // variants.
            if (Color.parseColor(TitleStr) == getResources().getColor(R.color.whitecolor)){
                View decor = window.getDecorView();
                if (decor != null) {
                    decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏文字颜色及图标为深色
                }

                title.setTextColor(getResources().getColor(R.color.blackcolor));
                BackBtn.setBackground(getResources().getDrawable(R.drawable.popback));
                RefreshBtn.setBackground(getResources().getDrawable(R.drawable.refresh_b));
            }
        }
    }

    /**
     * Scales bitmap to exactly outWidth by outHeight pixels, each axis on its own so the aspect
     * ratio is not kept, and paints it as a rounded rectangle inset by margin. A positive margin
     * also draws a green border of that width. Example: a 340 by 500 source with outWidth 170 and
     * outHeight 250 gives scales of 0.5 and 0.5. A null bitmap returns null.
     */
    public static Bitmap getRoundBitmapByShader(Bitmap bitmap, int outWidth,
                                                int outHeight, int radius,int margin) {

        if (bitmap == null) {

            return null;

        }

        int width = bitmap.getWidth();

        int height = bitmap.getHeight();

        // Multiplying by 1f forces float division; integer division would give 170 / 340 = 0 and
        // an empty image.
        float widthScale = outWidth * 1f / width;

        float heightScale = outHeight * 1f / height;

        Matrix matrix = new Matrix();

        matrix.setScale(widthScale, heightScale);

        Bitmap target = Bitmap.createBitmap(outWidth, outHeight,

                Bitmap.Config.ARGB_8888);



        //创建画布，这里也可以传入一个bitmap来创建画布

        Canvas canvas = new Canvas(target);

        //创建一个画笔

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //创建一个渲染器.

        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // The local matrix maps source pixels onto target coordinates; CLAMP repeats the edge
        // pixels if the rectangle reaches past the scaled image.
        bitmapShader.setLocalMatrix(matrix);

        //将渲染器设置给画笔

        paint.setShader(bitmapShader);

        //在画布上画一个圆角矩形.利用刚刚的画笔

        RectF rectF = new RectF(margin, margin, outWidth - margin, outHeight - margin);

        // radius is used for both corner axes, in target pixels.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        //边距大于0时再画一圈边框

        if (margin > 0) {

            Paint stkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            //设置画笔颜色

            stkPaint.setColor(Color.GREEN);

            //设置画笔为空心画笔

            stkPaint.setStyle(Paint.Style.STROKE);

            //设置画笔边框宽度

            stkPaint.setStrokeWidth(margin);

            // The stroke is centred on the same rounded rectangle, so half of its width falls
            // inside the inset area and half in the margin.
            canvas.drawRoundRect(rectF, radius, radius, stkPaint);

        }

        return target;
    }

    /**
     * Enables the my-location layer with a fix every 2000 ms and creates the geocoder. It must run
     * before any fix arrives, because onMyLocationChange calls getAddress, which uses
     * geocoderSearch. Each call, including each refresh, builds a new style and a new
     * GeocodeSearch.
     */
    private void initLocation(){
        //设置定位样式
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(1);
        myLocationStyle.interval(2000); //定位间隔，单位为毫秒
        // A fully transparent stroke and fill hide the accuracy circle around the position marker.
        myLocationStyle.strokeColor(Color.argb(0,0,0,0));
        myLocationStyle.radiusFillColor(Color.argb(0,0,0,0));
        aGaodeMap.setMyLocationStyle(myLocationStyle);
        aGaodeMap.setMyLocationEnabled(true);
        aGaodeMap.setOnMyLocationChangeListener(this);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * From API 23 the location permission must be granted at runtime, so initLocation waits for
     * checkLocationPermission or the permission callback; older versions grant it at install.
     */
    public void startLocation(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        }else {
            initLocation();
        }
    }

    /**
     * Called on each fix, about every 2000 ms, so the reverse geocode and the station lookup
     * repeat while the screen is open. The coordinates stored here are the ones sent on submit.
     */
    @Override
    public void onMyLocationChange(Location loc) {
        //当前的经纬度位置
        latStr = String.valueOf(loc.getLatitude());
        lngStr = String.valueOf(loc.getLongitude());
        getAddress(new LatLonPoint(loc.getLatitude(), loc.getLongitude()));
        // Hides the overlay shown by UpdateTheInfo once a fix arrives.
        ProgressDismiss();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {}

    /**
     * Asynchronous; the answer comes back in onRegeocodeSearched through the listener set in
     * initLocation.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);//逆地理编码，第二个参数表示搜索范围
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**逆地理编码结果回调，得到地址后查询匹配的站点*/
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int code) {
        //result为对应的逆地理编码结果
        if(code == 1000){
            //逆地理编码查询成功
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // Whitespace is stripped before storing. Any result code other than 1000 leaves
                // AddressStr and the label unchanged.
                AddressStr = getInfoString(result.getRegeocodeAddress().getFormatAddress());
                address.setVisibility(View.VISIBLE);
                // The label is cleared here and filled by RefreshPlaceInfo once the station lookup
                // answers.
                address.setText("");
                buildThePlace(AddressStr);
            }
        }
    }

    /**
     * Removes every space, line feed and carriage return, not just leading or trailing ones.
     * Example: "No. 5 Road\r\n" becomes "No.5Road". Each contains check only skips a replace when
     * there is nothing to remove.
     */
    public String getInfoString(String info){
        String newinfo = info;
        if (newinfo.contains(" ")){
            newinfo = newinfo.replace(" ","");
        }
        if (newinfo.contains("\n")){
            newinfo = newinfo.replace("\n","");
        }
        if (newinfo.contains("\r")){
            newinfo = newinfo.replace("\r","");
        }
        return newinfo;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理，销毁地图
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume() ，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause() ，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState(outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }

    public void BackToUp(View v){
        finish();
    }

    /**
     * Shows the overlay and restarts location; onMyLocationChange hides the overlay on the next
     * fix.
     */
    public void UpdateTheInfo(View v){
        ProgressShow();
        startLocation();
    }

    /**
     * Click handler shared by the panel buttons, dispatched by view id. Opening the remark panel
     * disables back, refresh and sign, so only the panel can act; both cancel ids undo exactly
     * that. The two submit ids behave alike.
     */
    public void BuildTheQianInfo(View v) throws UnsupportedEncodingException{
        switch (v.getId()){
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
            case R.id.makebtn:
                // The photo to send is the "imagebase" string in the "imagebasestr" preferences.
                // If it is present it is sent. If it is absent, a required photo shows the notice
                // instead, while an optional one submits with an empty string, which
                // SignInTheAdress leaves out of the form.
                SharedPreferences sharimage = GaoDeMapActivity.this.getSharedPreferences("imagebasestr", MODE_PRIVATE);
                String image = sharimage.getString("imagebase", "");
                if (!TextUtils.isEmpty(image)){
                    if ("".equals(image)){
                        getReadyToUpload(image);
                    }else {
                        getReadyToUpload(image);
                    }
                }else {
                    if ("1".equals(UploadImage)){
                        showNoticeDialog(getResources().getString(R.string.getphoto));
                    }else {
                        getReadyToUpload("");
                    }
                }
                break;
            case R.id.cancelbtn1:
                RemarkView.setVisibility(View.INVISIBLE);
                BackBtn.setEnabled(true);
                RefreshBtn.setEnabled(true);
                QianBtn.setEnabled(true);
                break;
            case R.id.makebtn1:
                SharedPreferences sharimage1 = GaoDeMapActivity.this.getSharedPreferences("imagebasestr", MODE_PRIVATE);
                String image1 = sharimage1.getString("imagebase", "");
                if (!TextUtils.isEmpty(image1)){
                    if ("".equals(image1)){
                        getReadyToUpload(image1);
                    }else {
                        getReadyToUpload(image1);
                    }
                }else {
                    if ("1".equals(UploadImage)){
                        showNoticeDialog(getResources().getString(R.string.getphoto));
                    }else {
                        getReadyToUpload("");
                    }
                }
                break;
            case R.id.submitbtn:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Camera request code 99 must match onRequestPermissionsResult, which opens
                    // the camera once the permission is granted.
                    int permissionCheck0 = ActivityCompat.checkSelfPermission(GaoDeMapActivity.this, android.Manifest.permission.CAMERA);
                    if (permissionCheck0 != PackageManager.PERMISSION_GRANTED) {
                        showtitle.setText(R.string.permistitleCa);
                        showdetails.setText(R.string.permisdetailsCa);
                        permisView.setVisibility(View.VISIBLE);
                        ActivityCompat.requestPermissions(GaoDeMapActivity.this ,new String[]{android.Manifest.permission.CAMERA},99);
                    }else {
                        permisView.setVisibility(View.INVISIBLE);
                        gotoMakeThePhoto();
                    }
                }else {
                    permisView.setVisibility(View.INVISIBLE);
                    gotoMakeThePhoto();
                }
                break;
        }
    }

    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        // Codes 100 (location, from checkLocationPermission) and 99 (camera, from the submit
        // button) must match the codes used when requesting. A denial only shows a toast; the
        // permission panel stays visible.
        switch (requestCode){
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    permisView.setVisibility(View.INVISIBLE);
                    // A grant continues into initLocation, the same path checkLocationPermission
                    // takes when the permission is already granted.
                    initLocation();
                }else {
                    Toast.makeText(this,getResources().getString(R.string.location),Toast.LENGTH_SHORT).show();
                }
                break;
            case 99:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    permisView.setVisibility(View.INVISIBLE);
                    gotoMakeThePhoto();
                }else {
                    Toast.makeText(this,getResources().getString(R.string.permission),Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Nothing is sent until a reverse geocode has set AddressStr. A known station name takes
     * precedence over the raw address. The progress overlay and the disabled SureBtn are undone in
     * the response and failure branches of SignInTheAdress.
     */
    private void getReadyToUpload(final String imagdata){
        if ("".equals(AddressStr)){
            Toast.makeText(GaoDeMapActivity.this,getResources().getString(R.string.adressempety),Toast.LENGTH_SHORT).show();
        }else {
            String str = RemarkText.getText().toString();
            String rstr = "";
            // The regex \\n removes every line feed, so "late\nbus" is sent as "latebus".
            if (str.contains("\n")){
                rstr = str.replaceAll("\\n","");
            }else {
                rstr = str;
            }
            final String remarkStr = rstr;
            String address = "";
            if ("".equals(StationStr)){
                address = AddressStr;
            }else {
                address = StationStr;
            }
            final String adressstr = address;
            // The overlay and the disabled SureBtn block a second submit while the POST runs.
            ProgressShow();
            SureBtn.setEnabled(false);
            // Network I/O is not allowed on the main thread, so the POST runs on a new thread; the
            // values it needs are captured as final locals.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SignInTheAdress(remarkStr,adressstr,imagdata);
                }
            }).start();
        }
    }

    /**
     * Account value from the "accountstr" preferences, exactly as stored, set in onCreate. It goes
     * into GET URLs without URL encoding and is form-encoded in the POST.
     */
    private String UserName;
    /**
     * Opens MyCameraActivity with the time label, the place and the decrypted user name, using
     * request code 1000, which onActivityResult checks.
     */
    private void gotoMakeThePhoto(){
        Intent intent = new Intent(GaoDeMapActivity.this,MyCameraActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("timestring",timedateStr);
        // The place is the station name when one is known; an empty StationStr or the no-match
        // literal falls back to the raw address.
        if ("未匹配站点".equals(StationStr) || "".equals(StationStr)){
            bundle.putString("addressstring",AddressStr);
        }else {
            bundle.putString("addressstring",StationStr);
        }
        bundle.putString("usernamestring",UserNameStr);
        intent.putExtra("bundle",bundle);
        startActivityForResult(intent,1000);
    }

    /**
     * Current epoch time in milliseconds as a decimal string.
     */
    public static String dateToStamp() {
        long t = System.currentTimeMillis();
        return String.valueOf(t);
    }

    /**
     * Device identifier sent as the UUID field: the ANDROID_ID setting in upper case.
     */
    public String makeTheUUID(){
        return Settings.System.getString(this.getContentResolver(), Settings.System.ANDROID_ID).toUpperCase();
    }

    /**
     * The stored "nowday" is the date from StringData, e.g. "2024-3-7", written after
     * each successful submit. A different stored date resets the next action to sign-in. An
     * empty value, meaning nothing saved yet, keeps the current Status.
     */
    public void gengxinTheButtonStatus(){
        SharedPreferences sharemail = GaoDeMapActivity.this.getSharedPreferences("nowdaystr", MODE_PRIVATE);
        String day = sharemail.getString("nowday","");
        if (!TextUtils.isEmpty(day) && !day.equals(nowDayStr)){//不是当天的状态
            Status = "1";
            QianBtn.setText(getResources().getString(R.string.signin));
            StatusText.setText(getResources().getString(R.string.signin));
        }else {//是当天的状态
            // Same day, or no day saved yet: the label follows Status, where only "2" means
            // sign-off.
            if ("2".equals(Status)){
                QianBtn.setText(getResources().getString(R.string.signoff));
                StatusText.setText(getResources().getString(R.string.signoff));
            }else {
                QianBtn.setText(getResources().getString(R.string.signin));
                StatusText.setText(getResources().getString(R.string.signin));
            }
        }
        // The remark box is cleared on every call, whichever branch ran.
        RemarkText.setText("");
    }

    /**
     * Loads the history with action=0, e.g. Urlstring?action=0&account=A&version=V when clockin is
     * V. idstr is passed on as GetTheInfo's index: "0" on first load also fetches the sign state,
     * while "1" after a submit skips that because Status was already flipped locally.
     */
    public void buildTheTimeLine(String idstr){
        String Urlstr = "";
        if ("".equals(clockin)) {
            Urlstr = Urlstring + "?action=0&account=" + UserName;
        }else {
            Urlstr = Urlstring + "?action=0&account=" + UserName + "&version=" + clockin;
        }
        final String urlstring = Urlstr;
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetTheInfo(urlstring,idstr);
            }
        }).start();
    }

    /**
     * Looks up the station for the latest fix with action=4 plus latitude and longitude. str is
     * the formatted address, shown when the lookup fails or finds no station.
     */
    public void buildThePlace(String str){
        String Urlstr = "";
        if ("".equals(clockin)) {
            Urlstr = Urlstring + "?action=4&account=" + UserName + "&latitude=" + latStr + "&longitude=" + lngStr;
        }else {
            Urlstr = Urlstring + "?action=4&account=" + UserName + "&latitude=" + latStr + "&longitude=" + lngStr + "&version=" + clockin;
        }
        final String urlstring = Urlstr;
        new Thread(new Runnable() {
            @Override
            public void run() {
                RefreshPlaceInfo(str,urlstring);
            }
        }).start();
    }

    /**
     * GET with 10 s connect and read timeouts. A 200 body is parsed by UserDefult.getMapForJson
     * into status and msg; on status "1", msg holds the JSON array text of sign records, which
     * replaces list. Other statuses toast msg and a non-200 code toasts webwrong. Exceptions,
     * timeouts included, are only printed and run no UI callback.
     */
    public void GetTheInfo(String urlstring,final String index){
        HttpURLConnection urlConnection = null;

        System.out.println("=====历史数据：=======" + urlstring);
        try {
            URL url = new URL(urlstring);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            // 连接
            urlConnection.connect();
            if (urlConnection.getResponseCode() == 200) {
                InputStream responseStream = urlConnection.getInputStream();
                byte[] data = UserDefult.readStream(responseStream);
                String jsonStr = new String(data,"UTF-8");
                // Whitespace is stripped from the whole body before parsing, so spaces inside
                // values such as SignLocation are lost too.
                jsonStr = getInfoString(jsonStr);
                Map<String, String> map = UserDefult.getMapForJson(jsonStr);
                final String status = map.get("status");
                final String mesgStr = map.get("msg");
                if ("1".equals(status)){
                    // Status "1" with an empty msg means no records: it only shows a toast, and
                    // the button state is not refreshed.
                    if (mesgStr != null && !"".equals(mesgStr)){
                        try {
                            list = null;
                            list = new ArrayList<KuaiDi>();
                            // A msg that is not a JSON array throws JSONException, which is
                            // printed. Records parsed before it stay in list, and the adapter is
                            // still set.
                            JSONArray array = new JSONArray(mesgStr);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                if (jsonObject != null) {
                                    String SignType = jsonObject.optString("SignType");
                                    // The date-time separator T becomes a space, so a value ending
                                    // in "T08:30:00" reads " 08:30:00".
                                    String SignTime = jsonObject.optString("SignTime").replace("T"," ");
                                    String SignLocation = jsonObject.optString("SignLocation");
                                    String LocationPhotoURL = jsonObject.optString("LocationPhotoURL");
                                    String SignNote = jsonObject.optString("SignNote");
                                    // optString yields the text "null" for a JSON null; it is
                                    // turned into an empty string here so the adapter shows
                                    // nothing.
                                    if (LocationPhotoURL != null && "null".equals(LocationPhotoURL)){
                                        LocationPhotoURL = "";
                                    }
                                    if (SignNote != null && "null".equals(SignNote)){
                                        SignNote = "";
                                    }
                                    // The note is shown with the remark label and a full-width
                                    // colon in front.
                                    list.add(new KuaiDi(SignType, SignTime, SignLocation, getResources().getString(R.string.remark) + "：" + SignNote,LocationPhotoURL));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The adapter is built on this worker thread but attached on the UI
                        // thread, which then also hides the overlay.
                        adapter = new KuaiDiAdapter(this, list);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TimeLine.setAdapter(adapter);
                                ProgressDismiss();
                                // With no records, the button state comes from the saved day
                                // alone; with records on the first load, the server is asked for
                                // the current state.
                                if (list == null || list.size() == 0){
                                    gengxinTheButtonStatus();
                                }else {
                                    if ("0".equals(index)){
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Passes the bare base URL; RefreshTheButtonTitle
                                                // appends the action=3 query itself.
                                                RefreshTheButtonTitle(Urlstring);
                                            }
                                        }).start();
                                    }
                                }
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDismiss();
                                Toast.makeText(GaoDeMapActivity.this,"没有打卡数据",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDismiss();
                            gengxinTheButtonStatus();
                            Toast.makeText(GaoDeMapActivity.this,mesgStr,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDismiss();
                        gengxinTheButtonStatus();
                        Toast.makeText(GaoDeMapActivity.this,getResources().getString(R.string.webwrong),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Handles the action=4 answer. On status "1", msg is the station name, or the literal 未匹配站点
     * when no station matched; then the raw address becomes StationStr and the message is toasted.
     * On any other status or HTTP code, only the label shows the address and StationStr keeps its
     * earlier value. Exceptions are printed and leave the label empty.
     */
    public void RefreshPlaceInfo(final String addressstring,String urlstring){
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(urlstring);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            // 连接
            urlConnection.connect();
            if (urlConnection.getResponseCode() == 200) {
                InputStream responseStream = urlConnection.getInputStream();
                byte[] data = UserDefult.readStream(responseStream);
                String jsonStr = new String(data,"UTF-8");
                Map<String, String> map = UserDefult.getMapForJson(jsonStr);
                final String status = map.get("status");
                final String mesgStr = map.get("msg");
                if ("1".equals(status)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ("未匹配站点".equals(mesgStr)){
                                StationStr = addressstring;
                                Toast.makeText(GaoDeMapActivity.this,mesgStr,Toast.LENGTH_SHORT).show();
                            }else {
                                StationStr = mesgStr;
                            }
                            address.setText(StationStr);
                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            address.setText(addressstring);
                        }
                    });
                }
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        address.setText(addressstring);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Posts one sign record as a form. The action sent is Status as read at entry, and the success
     * branch flips from that snapshot, so a change to Status during the request does not change
     * the direction of the flip. Only a 30 s connect timeout is set.
     */
    public void SignInTheAdress(String remark,String address,String upload){
        final String actionstr = Status;
        System.out.println("============" + address);
        String uuid = makeTheUUID();
        HttpURLConnection urlConnection = null;
        try {
            Map<String,String> paramsMap = new HashMap<String,String>();

            paramsMap.put("action", actionstr);
            paramsMap.put("account",UserName);
            paramsMap.put("latitude",latStr);
            paramsMap.put("longitude",lngStr);
            paramsMap.put("position",address);
            paramsMap.put("note",remark);
            paramsMap.put("UUID",uuid);
            // version and photoBase64 are sent only when they are not empty.
            if (!"".equals(clockin)) {
                paramsMap.put("version",clockin);
            }
            if (!"".equals(upload)){
                paramsMap.put("photoBase64",upload);
            }

            URL url = new URL(Urlstring);
            urlConnection = (HttpURLConnection) url.openConnection();
            StringBuilder strBui = new StringBuilder();
            // Builds key=value pairs joined by &, e.g. action=1&account=A&note=late. HashMap order
            // is unspecified, and form decoding does not depend on it. The trailing & is removed
            // afterwards.
            if (!paramsMap.isEmpty()) {
                Iterator<Map.Entry<String, String>> iterator = paramsMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    strBui.append(entry.getKey()).append("=");
                    strBui.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    strBui.append("&");
                }
                strBui.deleteCharAt(strBui.length() - 1);
            }
            String param = strBui.toString();
            // After URLEncoder every value is ASCII, so the default charset of getBytes gives the
            // same bytes, and Content-Length matches the body.
            byte[] data = param.getBytes();

            urlConnection.setConnectTimeout(30000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length",String.valueOf(data.length));
            urlConnection.setRequestProperty("Charset","UTF-8");

            OutputStream os = urlConnection.getOutputStream();
            os.write(data);
            os.flush();
            if (urlConnection.getResponseCode() == 200){
                InputStream responseStream = urlConnection.getInputStream();
                byte[] data0 = UserDefult.readStream(responseStream);
                String jsonStr = new String(data0,"UTF-8");
                Map<String, String> map = UserDefult.getMapForJson(jsonStr);
                final String status = map.get("status");
                final String mesgStr = map.get("msg");
                if ("1".equals(status)){
                    // The day is saved only on success; gengxinTheButtonStatus compares it with
                    // today on the next check.
                    UserDefult.saveNowDay(GaoDeMapActivity.this,nowDayStr);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Flips the next action: a sent sign-in makes the next one a sign-off,
                            // and the reverse.
                            if ("1".equals(actionstr)){
                                Status = "2";
                            }
                            if ("2".equals(actionstr)){
                                Status = "1";
                            }
                            gengxinTheButtonStatus();
                            RefreshTheView();
                            // The overlay is not hidden here; the callbacks of this history reload
                            // in GetTheInfo dismiss it.
                            buildTheTimeLine("1");
                            SureBtn.setEnabled(true);
                            Toast.makeText(GaoDeMapActivity.this,mesgStr,Toast.LENGTH_SHORT).show();
                            UserDefult.saveImageInfo(GaoDeMapActivity.this,"");
                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failure keeps Status and the saved day, re-enables SureBtn and
                            // leaves the remark panel open for another try.
                            ProgressDismiss();
                            SureBtn.setEnabled(true);
                            Toast.makeText(GaoDeMapActivity.this,mesgStr,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDismiss();
                        SureBtn.setEnabled(true);
                        Toast.makeText(GaoDeMapActivity.this,getResources().getString(R.string.webwrong),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDismiss();
                    SureBtn.setEnabled(true);
                    Toast.makeText(GaoDeMapActivity.this,getResources().getString(R.string.webwrong),Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            if(urlConnection != null){
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Asks the server for the current state with action=3. A status "1" answer with msg "1" sets
     * the next action to "2", and msg "2" sets it to "1", the same flip as after a submit; any
     * other answer leaves Status as is. gengxinTheButtonStatus runs afterwards on every path,
     * failures included.
     */
    public void RefreshTheButtonTitle(String urlstring){
        HttpURLConnection urlConnection = null;
        String Urlstr = "";

        if ("".equals(clockin)) {
            Urlstr = urlstring + "?action=3&account=" + UserName;
        }else {
            Urlstr = urlstring + "?action=3&account=" + UserName + "&version=" + clockin;
        }

        try {
            URL url = new URL(Urlstr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            // 连接
            urlConnection.connect();
            if (urlConnection.getResponseCode() == 200) {
                InputStream responseStream = urlConnection.getInputStream();
                byte[] data = UserDefult.readStream(responseStream);
                String jsonStr = new String(data,"UTF-8");
                Map<String, String> map = UserDefult.getMapForJson(jsonStr);
                final String status = map.get("status");
                final String mesgStr = map.get("msg");
                if ("1".equals(status)){
                    if ("1".equals(mesgStr)){
                        // Status is written on this worker thread and read by the UI callback
                        // queued below.
                        Status = "2";
                    }
                    if ("2".equals(mesgStr)){
                        Status = "1";
                    }
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gengxinTheButtonStatus();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gengxinTheButtonStatus();
                }
            });
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Resets the remark panel after a successful submit and re-enables the buttons that
     * BuildTheQianInfo disabled when the panel opened.
     */
    private void RefreshTheView(){
        RemarkText.setText("");
        RemarkView.setVisibility(View.INVISIBLE);
        BackBtn.setEnabled(true);
        RefreshBtn.setEnabled(true);
        QianBtn.setEnabled(true);
    }

    /**
     * Builds the time label in the fixed GMT+8 zone, whatever the device zone. Month and day are
     * not zero-padded; only the minute is. Month index 2 with day 7 at 8:05 gives nowDayStr
     * "Y-3-7", timedateStr "8:05 Y.3.7" plus the weekday, and a returned label of nowtime +
     * "：8:05,Y-3-7" plus the weekday.
     */
    public String StringData() {
        java.util.Calendar mCalendar = java.util.Calendar.getInstance();
        mCalendar.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8:00"));
        String year = String.valueOf(mCalendar.get(java.util.Calendar.YEAR));

        // Calendar months count from 0, hence the +1.
        String month = String.valueOf(mCalendar.get(java.util.Calendar.MONTH) + 1);

        String day = String.valueOf(mCalendar.get(java.util.Calendar.DAY_OF_MONTH));

        String week = String.valueOf(mCalendar.get(mCalendar.DAY_OF_WEEK));

        String hour = String.valueOf(mCalendar.get(mCalendar.HOUR_OF_DAY));

        String minute = String.valueOf(mCalendar.get(mCalendar.MINUTE));

        String second = String.valueOf(mCalendar.get(mCalendar.SECOND));
        // The date is kept as the day key; it is saved after a successful submit
        // and compared in gengxinTheButtonStatus.
        nowDayStr = year + "-" + month + "-" + day;
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; each number is swapped for its
        // localized name.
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
        String strSpan = "";
        // Only single-digit minutes get a leading zero, so 8:05 is not shown as 8:5; the hour
        // stays unpadded.
        if (minute.length() == 1){
            timedateStr = hour + ":" + "0" + minute + " " + year + "." + month + "." + day + " " + week;
            strSpan = getResources().getString(R.string.nowtime) + "：" + hour + ":" + "0" + minute + "," + year + "-" + month + "-" + day + " " + week;
        }else {
            timedateStr = hour + ":" + minute + " " + year + "." + month + "." + day + " " + week;
            strSpan = getResources().getString(R.string.nowtime) + "：" + hour + ":" + minute + "," + year + "-" + month + "-" + day + " " + week;
        }
        return strSpan;
    }

    //检查权限
    public void checkLocationPermission(){
        // Request code 100 must match onRequestPermissionsResult, which calls initLocation on a
        // grant; meanwhile the panel explains the request.
        if (ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            showtitle.setText(R.string.permistitleGPS);
            showdetails.setText(R.string.permisdetailsGPS);
            permisView.setVisibility(View.VISIBLE);
            ActivityCompat.requestPermissions(GaoDeMapActivity.this,new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},100);
        }else {
            permisView.setVisibility(View.INVISIBLE);
            initLocation();
        }
    }

    /**
     * Shows the three overlay views and spins loadingImg with the tip animation; the linear
     * interpolator keeps the rotation speed constant.
     */
    public void ProgressShow(){
        backImg.setVisibility(View.VISIBLE);
        loadingImg.setVisibility(View.VISIBLE);
        prinotoImg.setVisibility(View.VISIBLE);
        Animation rotate = AnimationUtils.loadAnimation(GaoDeMapActivity.this,R.anim.tip);
        rotate.setInterpolator(new LinearInterpolator());
        if (rotate != null){
            loadingImg.startAnimation(rotate);
        }
    }

    public void ProgressDismiss(){
        backImg.setVisibility(View.INVISIBLE);
        loadingImg.setVisibility(View.INVISIBLE);
        prinotoImg.setVisibility(View.INVISIBLE);
        // clearAnimation stops the rotation along with hiding the views.
        loadingImg.clearAnimation();
    }

    /**
     * Informational dialog; its button only closes it.
     */
    private void showNoticeDialog(String message){
        // Builds a dialog with a centred custom title and message; the leading line feed adds
        // space above the message.
        LinearLayout lly = new LinearLayout(this);

        TextView msg = new TextView(this);
        msg.setText("\n" + message);
        msg.setTextSize(17);
        lly.addView(msg,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        lly.setGravity(Gravity.CENTER);

        TextView  title = new TextView(this);
        title.setText(getResources().getString(R.string.title));
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);

        AlertDialog.Builder builder = new AlertDialog.Builder(GaoDeMapActivity.this);
        builder.setCustomTitle(title);
        builder.setView(lly);
        builder.setPositiveButton(getResources().getString(R.string.nowknow),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1000 is the camera screen opened by gotoMakeThePhoto. The returned resultImg bytes
        // only feed the 340 by 520 preview with 6 dp corners; the photo sent on submit is read
        // from preferences in BuildTheQianInfo.
        if (requestCode == 1000 && data != null){
            byte[] byte_pic = data.getByteArrayExtra("resultImg");
            if (byte_pic != null && !byte_pic.equals("")){
                Bitmap  bitmap = BitmapFactory.decodeByteArray(byte_pic, 0, byte_pic.length);
                Bitmap setBit = ImageUtil.getRoundBitmapByShader(bitmap,340,520,ImageUtil.dp2px(GaoDeMapActivity.this, 6),0);
                downImage.setImageBitmap(setBit);
            }
        }
    }
}
