/*
 * Hosts the portal in a WebView. onCreate reads saved branding, Wi-Fi and language settings,
 * configures the WebView with a ProgressView on top, and then calls buildTheUrl. buildTheUrl picks
 * a start URL from the launching intent's bundle: a push message, a gesture or fingerprint short
 * login, or a plain login. initLoadtheWeView then adds the Wi-Fi parameters and loads that URL.
 * When a page finishes, the JPushClientKey cookie is decoded into the saved account, and that
 * account drives push alias registration, which mHandler retries after 30 seconds on code 6002.
 * Page scripts reach the activity through the androidAttendance bridge, and scanner, file-chooser
 * and permission answers come back through onActivityResult and onRequestPermissionsResult.
 */
package com.prinoto.ehrapp.plus;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.prinoto.ehrapp.plus.biometriclib.BiometricPromptManager;
import com.prinoto.ehrapp.plus.tools.AESJava;
import com.prinoto.ehrapp.plus.tools.UserDefult;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class WebViewActivity extends Activity {
    /**
     * Static handle to the running activity, assigned in onCreate and reset to null in onDestroy,
     * so any reader must allow for null.
     */
    public static WebViewActivity instance;
    private WebView webView;
    /**
     * Last JPushClientKey cookie value seen in onPageFinished; it persists across pages, so a page
     * without that cookie reuses the previous value.
     */
    private String JPushClientKey;
    private ImageView backImg, loadingImg, prinotoImg;
    private TextView textloading;
    /**
     * Back-key state read by onKeyDown: 0 normal, 1 after the exit tip with no history, 3 after
     * the exit tip on the start page, 2 after a load error.
     */
    private int webindex = 0;
    /**
     * URLStr is the base login URL from the intent, URLString the last built start URL, StatusURL
     * the page most recently started, uuidstring the upper-cased device id, and VersionStr plus
     * DeviceVerStr form the V parameter.
     */
    private String URLString, VersionStr, DeviceVerStr, AccountName, URLStr, uuidstring, StatusURL;
    /**
     * Boolean extra that, when true on a new intent, makes onNewIntent finish this activity.
     */
    private static final String TAG_EXIT = "exit";
    /**
     * Request code shared by every file-chooser launch; onActivityResult routes uploads on it.
     */
    private static final int FILE_SELECT_CODE = 0;
    /**
     * Pending upload callbacks: mUploadMsg for the openFileChooser hooks, mUploadCallbackAboveL
     * for onShowFileChooser; each is answered once in onActivityResult and then set to null.
     */
    private ValueCallback<Uri> mUploadMsg;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private LinearLayout ErrorView;
    /**
     * Passed with IVParameter to every AESJava.Encrypt and AESJava.Decrypt call in this class.
     */
    private static final String Key = "YOUR_AES_KEY_16B";
    private static final String IVParameter = "0392039203920300";
    /**
     * Request code for the location permission prompt raised from the geolocation callback;
     * onRequestPermissionsResult only shows a toast on denial.
     */
    private final static int COARSE_LOCATION = 0x01;
    private ProgressView progressView;     //添加进度条
    /**
     * Request code for the camera permission; a grant in onRequestPermissionsResult opens the
     * scanner directly.
     */
    private static final int CAMERAInt = 200;
    /**
     * Language id sent as ClientLGID: the saved Language preference if present, else 2052 for
     * zh-CN and 1033 for any other locale. It is replaced whenever a portal page URL carries
     * lgid=.
     */
    private String ClientLGID;//ClientLGID=

    //定义极光推送TAG
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Tag set from the last setAliasAndTags call; the mHandler retry reuses it, and it is always
     * assigned before a retry is scheduled.
     */
    private Set<String> setTags;
    /**
     * Created only in the TouchID branch of buildTheUrl, just before loginforFinger reads it.
     */
    private BiometricPromptManager mManager;//指纹登录管理类
    /**
     * SSID holds the encoded network name and BSSID the raw access-point address; both are
     * appended to loaded URLs only when neither equals the empty string.
     */
    private String SSID, BSSID;
    /**
     * Last URL passed to shouldOverrideUrlLoading, kept so a dial can be repeated once the
     * CALL_PHONE permission result arrives.
     */
    private String phoneNumber;
    private int Sessionindex = 0;
    private String NET_SessionId = "";
    private String UserAuth;
    /**
     * Request codes matched in onRequestPermissionsResult for the phone and SMS permissions.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 111;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去掉活动的Title（标题），默认是显示的
        //去除标题必须要写在setContentView之前
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is requested before super.onCreate and setContentView, so the window is built
        // in that orientation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_web);
        // Set early so other screens can reach this activity while it is alive.
        instance = this;
        //判断API_LEVEL
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            // Runs only above API 27 (Android P and later), where the reflective access in
            // closeAndroidPDialog is used.
            closeAndroidPDialog();
        }
        //获取用户的WiFiInfo
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        // The SSID is encoded once here, so every URL built later carries the same value; the
        // BSSID is sent exactly as the platform returns it.
        SSID = AESJava.Encrypt(wifiInfo.getSSID(), Key, IVParameter);
        BSSID = wifiInfo.getBSSID();

        //标题控件
        backImg = findViewById(R.id.backImg);
        //加载LOGO控件
        loadingImg = findViewById(R.id.img_y);
        //LOGO控件
        prinotoImg = findViewById(R.id.img_k);
        //加载控件
        textloading = findViewById(R.id.textView1);
        //异常控件显示
        ErrorView = findViewById(R.id.layoutError);
        TextView userName = findViewById(R.id.textload);
        // The error panel text is four string resources, one per line.
        userName.setText(getResources().getString(R.string.noticetitle) + "\n" + getResources().getString(R.string.reson1) + "\n"
                + getResources().getString(R.string.reson2) + "\n" + getResources().getString(R.string.reson3));

        //获得标题控件信息
        SharedPreferences sharedtitle = getSharedPreferences("titlestr", MODE_PRIVATE);//用MODE_PRIVATE表示预设只在该应用内部读取
        // Branding strings come from three separate preference files, and an empty string means
        // nothing was saved.
        String titleString = sharedtitle.getString("titlestring", "");
        //获得加载图片信息
        SharedPreferences sharedload = getSharedPreferences("loadingstr", MODE_PRIVATE);//用MODE_PRIVATE表示预设只在该应用内部读取
        String loadString = sharedload.getString("loadstring", "");
        //获得LOGO信息
        SharedPreferences sharedback = getSharedPreferences("bgroundstr", MODE_PRIVATE);//用MODE_PRIVATE表示预设只在该应用内部读取
        String backString = sharedback.getString("backstring", "");
        if (!TextUtils.isEmpty(titleString)) {
            textloading.setText(titleString);
        }
        // Custom images are applied only when both strings are present; the logo view is then
        // resized to 240 by 240 pixels, not dp.
        if (!TextUtils.isEmpty(loadString) && !TextUtils.isEmpty(backString)) {
            ViewGroup.LayoutParams para = prinotoImg.getLayoutParams();
            para.height = 240;
            para.width = 240;
            prinotoImg.setLayoutParams(para);
            // convertStringToIcon returns null for data it cannot decode, and setImageBitmap(null)
            // leaves the view without an image.
            Bitmap bmload = convertStringToIcon(loadString);
            loadingImg.setImageBitmap(bmload);
            //用backString来获得LOGO信息
            Bitmap bmback = convertStringToIcon(backString);
            prinotoImg.setImageBitmap(bmback);
        }
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        //创建一个ProgressView对象
        progressView = new ProgressView(this);
        // The bar spans the WebView's width and is 3 dp tall; at density 2.0, dp2px gives (int)(6
        // + 1) = 7 pixels.
        progressView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(this, 3)));

        progressView.setColor(getResources().getColor(R.color.maincolor));
        // Shows a 10% bar until MyWebChromeClient reports real progress.
        progressView.setProgress(10);
        //将progressbar加入到WebView中
        webView.addView(progressView);

        //设置支持js
        settings.setJavaScriptEnabled(true);
        // 设置可以访问文件
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        //支持缩放
        settings.setBuiltInZoomControls(true);
        //开启数据库
        settings.setDatabaseEnabled(true);
        //设置数据库定位
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationEnabled(true);
        // Geolocation data is kept in the app's private database directory.
        settings.setGeolocationDatabasePath(dir);
        //允许DomStorage加载LocalStorage
        settings.setDomStorageEnabled(true);
        //设置缓存正常加载
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置是否想保存表单数据
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        //设置调用调试工具(只在可调试的构建里打开)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        //WebView调用JS方法
        webView.addJavascriptInterface(new JavaScriptMethods(this, webView), "androidAttendance");

        //设置UUID和设备
        uuidstring = makeTheUUID(this);
        // getVersionCode actually returns versionName. Together with DeviceVerStr it yields a V
        // value such as Android9_2.1.
        VersionStr = getVersionCode(this);
        DeviceVerStr = "Android" + Build.VERSION.RELEASE;
        //获取手机的语言
        Locale locale = Locale.getDefault();
        // Language plus country, for example zh-CN or en-US.
        String language = locale.getLanguage() + "-" + locale.getCountry();
        SharedPreferences sharedlgid = getSharedPreferences("config", MODE_PRIVATE);//用MODE_PRIVATE表示预设只在该应用内部读取
        //上面是关于语言系统的内容，用来判断是那种语言登录系统
        ClientLGID = sharedlgid.getString("Language", "");
        // A saved preference wins. Otherwise only the exact tag zh-CN maps to 2052, and every
        // other locale, including zh-TW, maps to 1033.
        if (TextUtils.isEmpty(ClientLGID)) {
            if ("zh-CN".equals(language)) {
                ClientLGID = "2052";
            } else {
                ClientLGID = "1033";
            }
        }

        // Must run last, because it reads uuidstring, VersionStr, DeviceVerStr, ClientLGID and the
        // Wi-Fi fields set above.
        buildTheUrl();
    }

    /**
     * Works by reflection on framework internals. It first makes the String constructor of
     * PackageParser$Package accessible, then sets ActivityThread's mHiddenApiWarningShown to true
     * on the current thread object. Each step has its own try, so a missing class, method or field
     * only prints a stack trace and the other step still runs.
     */
    private void closeAndroidPDialog(){
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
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

    /**
     * The intent must carry a Bundle extra named bundle; logintype is read with equals on the
     * value itself, so it must be non-null unless urlAdress is pushmessage.
     */
    private void buildTheUrl() {
        //WebView加载得到的URL
        //初始化传递过来的url
        Bundle bundle = getIntent().getBundleExtra("bundle");
        String pushmesg = bundle.getString("urlAdress");// 通知
        String logintype = bundle.getString("logintype");//从不同的登录方式来--指纹和手势登录
        URLStr = bundle.getString("urlstring");
        // Push-message URLs are loaded unchanged, without UUID or language parameters;
        // initLoadtheWeView may still add Wi-Fi fields.
        if ("pushmessage".equals(pushmesg)) {
            URLString = URLStr;
            initLoadtheWeView(URLString);
        } else if (logintype.equals("logintype")) {
            //指纹和手势登陆
            SharedPreferences shareType = getSharedPreferences("logintypestr", MODE_PRIVATE);//用MODE_PRIVATE表示预设只在该应用内部读取
            // Only the saved values Gesture and TouchID start a load in this branch.
            String stringType = shareType.getString("logintype", "");

            //在app sso里增加了指纹和指纹短登
            if (stringType.equals("Gesture")) {
                //用来判断短登录--根据UUID去判断的用户最后的登录手势信息，来判断用户的合法性
                SharedPreferences shareacc = getSharedPreferences("accountstr", MODE_PRIVATE);//用MODE_PRIVATE表示预设只在该应用内部读取
                String accountStr = shareacc.getString("account", "");
                String accEncr = AESJava.Encrypt(accountStr, Key, IVParameter);
                // replace swaps every occurrence, so a base path ending in /applogin becomes
                // /AppPushMessage.
                String noticurlStr = URLStr.replace("applogin", "AppPushMessage");
                // Produces base?account=<encoded
                // account>&APPSSO=1&UUID=<id>&V=Android9_2.1&ClientLGID=2052.
                URLString = noticurlStr + "?account=" + accEncr + "&APPSSO=1&UUID=" + uuidstring + "&V="
                        + DeviceVerStr + "_" + VersionStr + "&ClientLGID=" + ClientLGID;
                initLoadtheWeView(URLString);
            }

            if (stringType.equals("TouchID")) {
                // The manager must exist before loginforFinger, which calls it right away.
                mManager = BiometricPromptManager.from(this);
                loginforFinger();
            }
        } else {
            // Plain login: base?UUID=<id>&V=<device>_<version>&ClientLGID=<lgid>, with no account.
            URLString = URLStr + "?UUID=" + uuidstring + "&V=" + DeviceVerStr + "_" + VersionStr + "&ClientLGID=" + ClientLGID;
            initLoadtheWeView(URLString);
        }
    }

    /**
     * Only fingPass builds the short-login URL, using the encoded saved account and APPSSO=1; any
     * other value falls back to the plain login URL. Either way the result goes into URLString and
     * is loaded.
     */
    private void selectTheLogin(String loginby) {
        if ("fingPass".equals(loginby)) {
            SharedPreferences shareacc = getSharedPreferences("accountstr", MODE_PRIVATE);//用MODE_PRIVATE表示预设只在该应用内部读取
            String accountStr = shareacc.getString("account", "");
            //判断登录方式
            String accEncr = AESJava.Encrypt(accountStr, Key, IVParameter);//用来判断短登录--根据UUID去判断的用户最后的登录手势信息，来判断用户的合法性
            String noticurlStr = URLStr.replace("applogin","AppPushMessage");
            URLString = noticurlStr + "?account=" + accEncr + "&APPSSO=1&UUID=" + uuidstring + "&V="
                    + DeviceVerStr + "_" + VersionStr + "&ClientLGID=" + ClientLGID;
        } else {
            URLString = URLStr + "?UUID=" + uuidstring + "&V=" + DeviceVerStr + "_" + VersionStr + "&ClientLGID=" + ClientLGID;
        }
        initLoadtheWeView(URLString);
    }

    /**
     * 指纹登录
     */
    private void loginforFinger() {
        // If a biometric prompt is available, success leads to the short login, and every other
        // outcome (password, failure, error, cancel) leads to the plain login. If no prompt is
        // available, the plain login loads at once and a toast says no fingerprint is enrolled.
        if (mManager.isBiometricPromptEnable()) {
            mManager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
                @Override
                public void onUsePassword() {
                    selectTheLogin("");
                }

                //成功
                @Override
                public void onSucceeded() {
                    selectTheLogin("fingPass");
                }

                //失败
                @Override
                public void onFailed() {
                    selectTheLogin("");
                }

                @Override
                public void onError(int code, String reason) {
                    selectTheLogin("");
                }

                @Override
                public void onCancel() {
                    selectTheLogin("");
                }
            });
        } else {
            selectTheLogin("");
            Toast.makeText(WebViewActivity.this, "您的设备未录入指纹信息！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scales dp by density and adds 1 before truncating; 3 dp at density 2.75 gives (int)(8.25 +
     * 1) = 9 pixels.
     */
    private int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 1.0f);
    }

    /**
     * 生产UUID(Android 8起应用读到的序列号都是unknown, 改用ANDROID_ID)
     */
    public static String makeTheUUID(Context ctx) {
        // From API 26 the ANDROID_ID setting is the source, and before that Build.SERIAL. The
        // value is run through AESJava.Encrypt and then upper-cased.
        String uuidstring = AESJava.Encrypt(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID) : Build.SERIAL, Key, IVParameter);
        return uuidstring.toUpperCase();
    }

    /**
     * 获取设备的版本信息
     */
    public static String getVersionCode(Context ctx) {
        // Reads versionName from getPackageInfo; if that lookup returned null, this line throws
        // NullPointerException.
        return getPackageInfo(ctx).versionName;
    }

    private static PackageInfo getPackageInfo(Context ctx) {
        // Returns null when the lookup throws. The GET_CONFIGURATIONS flag adds configuration data
        // that no caller here reads.
        PackageInfo pi = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * 处理中文乱码问题
     */
    public static String StringToUTF8(String str) {
        String strvalue = null;
        try {
            // Encodes to UTF-8 bytes and decodes them with the same charset. It returns null only
            // on an unsupported-encoding error and throws NullPointerException for null input.
            strvalue = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strvalue;
    }

    /**
     * 初始化网页
     */
    private void initLoadtheWeView(String urlstr) {
        // Wi-Fi fields are joined with & when the URL already has a query and with ? otherwise;
        // for example x?UUID=1 becomes x?UUID=1&WIFIName=<ssid>&WIFIMac=<bssid>.
        String entireURL = urlstr;
        if (!"".equals(BSSID) && !"".equals(SSID)) {
            //认证的公共部分URL，这部分公需要判断WIfi信息的传递
            //末尾处也做了相应的设备登录的判断
            entireURL = urlstr + (urlstr.contains("?") ? "&" : "?") + "WIFIName=" + SSID + "&WIFIMac=" + BSSID;
        }
        // Each call starts a load and then installs a fresh chrome client, download listener and
        // WebView client, replacing those from the previous call.
        webView.loadUrl(entireURL);
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String content, String mimetype,
                                        long size) {
                // Appends the AccountName set in onPageFinished and hands the link to ACTION_VIEW,
                // so whichever app handles the URI performs the download.
                String open = url + "&account=" + AccountName;
                Uri uri = Uri.parse(open);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);// 启动浏览器下载
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for tel: and mailto: links keeps the WebView from loading them
                // itself; every other URL gets the default decision from super.
                boolean handled = true;
                phoneNumber = url;
                if (url.startsWith("tel:")) {
                    //截取到电话号码
                    String mobile = url.substring(url.lastIndexOf("/") + 1);
                    //打开拨号界面, 由用户确认拨打
                    Intent mIntent = new Intent(Intent.ACTION_DIAL);
                    //指定拨打哪个号码
                    Uri data = Uri.parse(mobile);
                    mIntent.setData(data);
                    // The dial is gated on CALL_PHONE; without it the permission is requested, and
                    // onRequestPermissionsResult repeats the dial from phoneNumber.
                    if (ActivityCompat.checkSelfPermission(WebViewActivity.this, android.Manifest.permission.CALL_PHONE)
                            == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        startActivity(mIntent);
                    } else {
                        //先进行动态授权，再进行拨打电话的操作
                        ActivityCompat.requestPermissions(WebViewActivity.this,
                                new String[]{android.Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);

                    }
                } else if (url.startsWith("mailto:")) {
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO);
                    //指定发送的地址(整个mailto:链接, 发邮件不需要短信权限)
                    Uri data = Uri.parse(url);
                    mIntent.setData(data);
                    startActivity(mIntent);
                } else {
                    handled = super.shouldOverrideUrlLoading(view, url);
                }

                return handled;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // onKeyDown compares this URL with URLStr to choose between going back and showing
                // the exit tip.
                StatusURL = url;
                String urllowstr = StatusURL.toLowerCase();
                if (urllowstr.contains("api.map.baidu.com")
                        || urllowstr.contains("webapi.amap.com") || urllowstr.contains("map.qq.com")) {
                }
                //lgid=2052&aikey=
                if (urllowstr.contains("portalmobile/portal.aspx?lgid=")) {
                    // Takes the text between lgid= and the next &, so
                    // .../portal.aspx?lgid=2052&aikey=x yields 2052. The value comes from the
                    // lower-cased URL; it updates ClientLGID and is saved through
                    // UserDefult.saveLanguage.
                    String[] temp = urllowstr.split("lgid=");
                    if (temp.length > 1) {
                        String lgidStr = temp[1].split("&")[0];
                        ClientLGID = lgidStr;
                        UserDefult.saveLanguage(WebViewActivity.this, lgidStr);
                    }
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CookieManager cookieManager = CookieManager.getInstance();
                String CookieStr = cookieManager.getCookie(url);
                if (CookieStr != null && !CookieStr.equals("null")) {
                    // Cookies are split on ; and the first entry containing JPushClientKey
                    // supplies the text after its first =. A cookie string of a=1;
                    // JPushClientKey=abc yields abc, and a value containing = is cut at that sign.
                    String[] strarray = CookieStr.split("[;]");
                    String userStr = "";
                    for (int i = 0; i < strarray.length; i++) {
                        userStr = strarray[i];
                        if (userStr.contains("JPushClientKey")) {
                            String[] userarray = userStr.split("[=]");
                            if (userarray.length > 1) {
                                JPushClientKey = userarray[1];
                            }
                        }
                    }

                }

                // The decoded cookie becomes the signed-in account name; an empty result leaves
                // the saved account untouched.
                String username = AESJava.Decrypt(JPushClientKey, Key, IVParameter);

                SharedPreferences accountstr = getSharedPreferences("accountstr", MODE_PRIVATE);//用MODE_PRIVATE表示预设只在该应用内部读取
                String account = accountstr.getString("account", "");
                //切换用户，断开连接(没有JPushClientKey时保留原来的账号)
                if (!"".equals(username)) {
                    // A different account clears the saved succeed flag and login type through
                    // UserDefult before the new account is saved.
                    if (!account.equals(username)) {
                        UserDefult.saveSucceed(WebViewActivity.this, "");
                        UserDefult.saveLoginType(WebViewActivity.this, "");
                    }
                    UserDefult.saveAccount(WebViewActivity.this, username);
                }
                //获得推送的配置信息
                SharedPreferences coustemidStr = getSharedPreferences("coustemStr", MODE_PRIVATE);//用MODE_PRIVATE表示预设只在该应用内部读取
                String coustemid = coustemidStr.getString("coustemid", "");
                SharedPreferences sharedpush = getSharedPreferences("pushststr", MODE_PRIVATE);//用MODE_PRIVATE表示预设只在该应用内部读取
                String pushStatus = sharedpush.getString("pushstring", "");

                SharedPreferences succeedstr = getSharedPreferences("succeedstr", MODE_PRIVATE);//用MODE_PRIVATE表示预设只在该应用内部读取
                String succeed = succeedstr.getString("succeed", "");
                // Registration needs push set to "1", a non-empty coustemid and an account, and
                // runs only while the saved succeed value is empty. The alias is
                // coustemid_account, for example c01 and jdoe give c01_jdoe.
                if ("1".equals(pushStatus) && !coustemid.equals("") && !"".equals(username)) {
                    String RealAlias = coustemid + "_" + username;
                    AccountName = username;
                    if ("".equals(succeed)) {
                        setAliasAndTags(coustemid, RealAlias);
                    }
                }
                super.onPageFinished(view, url);
            }

            //加载出错时显示异常界面
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // webindex 2 skips the exit tip: with no history the next back press goes to the
                // default handling, and on the start page with history it does nothing.
                webindex = 2;
                ErrorView.setVisibility(View.VISIBLE);
            }
        });
    }

    //点击事件,回到登录主界面.
    public void selectWay(View v) {
        // Opens LoginActivity and finishes this one, so this activity does not stay on the back
        // stack.
        Intent myIntent = new Intent(WebViewActivity.this, LoginActivity.class);
        startActivity(myIntent);
        WebViewActivity.this.finish();
    }

    //极光推送初始化
    private void setAliasAndTags(String coustemid, String RealAlias) {
        // setTags is replaced with just coustemid before registering. Result 0 saves the succeed
        // flag, 6002 schedules a retry with the same alias after 1000 * 30 = 30000 ms, and any
        // other code is ignored.
        setTags = new HashSet<>();
        setTags.add(coustemid);
        JPushInterface.setAliasAndTags(this, RealAlias, setTags, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                switch (i) {
                    case 0:
                        UserDefult.saveSucceed(WebViewActivity.this,"注册成功");
                        break;
                    case 6002:
                        //延迟30秒来调用 Handler 设置别名
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, RealAlias), 1000 * 30);
                        break;
                }
            }
        });
    }

    /**
     * Callback for the retries with the same handling, so a repeated 6002 keeps retrying every 30
     * seconds until another code arrives.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> set) {
            switch (code) {
                case 0:
                    UserDefult.saveSucceed(WebViewActivity.this,"注册成功");
                    break;
                case 6002:
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS,alias) , 1000*30);
                    break;
            }
        }
    };

    /**
     * Created while the activity is built, so it delivers on that thread's looper; it reads
     * setTags when the message arrives, not when it was sent.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // msg.obj is the alias string stored when the retry was scheduled.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, setTags, mAliasCallback);
                    break;
            }
        }
    };

    /**
     * 返回值--设置为不退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        //按系统返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                // The current page without its query is compared with URLStr, ignoring case; for
                // example .../AppLogin?UUID=1 matches a base of .../applogin.
                String urlString = StatusURL.toLowerCase().split("\\?")[0];
                if (!urlString.equals(URLStr.toLowerCase())) {
                    webindex = 0;
                    // Leaving a non-start page resets webindex to 0, so the exit tip can appear
                    // again later.
                    webView.goBack();
                } else {
                    // On the start page, the first back press shows the tip and sets webindex to
                    // 3; the next press finishes the activity and ends the process with
                    // System.exit.
                    if (webindex == 0) {
                        String tips = getResources().getString(R.string.tips);
                        Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
                        webindex = 3;
                    } else if (webindex == 3) {
                        finish();
                        System.exit(0);
                    }
                }
            } else {
                // With no history, the first press shows the tip and sets webindex to 1; a later
                // press, or any press after a load error, uses the default key handling.
                if (webindex == 0) {
                    String tips = getResources().getString(R.string.tips);
                    Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
                    webindex = 1;
                } else {
                    handled = super.onKeyDown(keyCode, event);
                }
            }
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Goes back within the WebView while it has history; otherwise the default back behaviour
        // closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Only an exit extra of true finishes this instance; any other intent is ignored.
            boolean isExit = intent.getBooleanExtra(TAG_EXIT, false);
            if (isExit) {
                this.finish();
            }
        }
    }

    //打开上传文件夹
    private class MyWebChromeClient extends WebChromeClient {
        // 配置权限；设置progressBar进度变化
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again and redraws it at that
            // width.
            if (newProgress == 100) {
                progressView.setVisibility(View.INVISIBLE);
            } else {
                progressView.setVisibility(View.VISIBLE);
                progressView.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            try {
                // Asks for each missing location permission, but does not wait for the answer
                // before replying to the page below.
                requestPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, COARSE_LOCATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //只允许门户自己的页面定位, 且不记住
            callback.invoke(origin, isPortalUrl(origin), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            super.onPermissionRequestCanceled(request);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // For Android 3.0+
            mUploadMsg = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_SELECT_CODE);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            // For Android 3.0+
            mUploadMsg = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), FILE_SELECT_CODE);
        }

        // For Android 4.1
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMsg = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_SELECT_CODE);
        }

        //For Android 5.0+
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The callback is held until onActivityResult answers it, and returning true tells the
            // WebView the chooser is handled here.
            mUploadCallbackAboveL = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), FILE_SELECT_CODE);
            return true;
        }
    }

    public static Bitmap convertStringToIcon(String st) {
        Bitmap bitmap = null;
        try {
            // Undecodable Base64 and null input throw inside the try and return null, and bytes
            // that are not an image make BitmapFactory return null.
            byte[] bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result answers and clears each pending upload callback with null, which
        // releases the page's file input, and then returns before any request-code handling.
        if (resultCode != Activity.RESULT_OK) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
            return;
        }

        if (requestCode == FILE_SELECT_CODE) {
            // The SDK level, not which callback was stored, decides which one is answered: from
            // API 21 the Uri[] callback receives a one-element array, and before that the
            // single-Uri callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri uri = data.getData();
                Uri[] uris = new Uri[]{uri};
                mUploadCallbackAboveL.onReceiveValue(uris);
                mUploadCallbackAboveL = null;
                //只需要两行就能上传
            } else {
                Uri uri = data.getData();
                mUploadMsg.onReceiveValue(uri);
                mUploadMsg = null;
            }
        }
        if (requestCode == 11002) {
            if (resultCode == RESULT_OK) {
                // qr_scan_result is the scanned text returned in the CaptureActivity result
                // extras.
                String scanResult = data.getExtras().getString("qr_scan_result");
                SharedPreferences shareacc = getSharedPreferences("accountstr", MODE_PRIVATE);//用MODE_PRIVATE表示预设只在该应用内部读取
                String accountStr = shareacc.getString("account", "");
                String accounts = AESJava.Encrypt(accountStr, Key, IVParameter);
                String ResultURL = "";
                // An empty encoded account stops here with a toast. A scan whose host differs from
                // URLStr's is refused without loading it and without exposing the account.
                if ("".equals(accounts)) {
                    Toast.makeText(WebViewActivity.this, "用户名未能正常获取，请重新登录！", Toast.LENGTH_LONG).show();
                } else if (!isPortalUrl(scanResult)) {
                    //不是门户的地址: 不打开, 也不带出账号信息
                    Toast.makeText(WebViewActivity.this, getResources().getString(R.string.fail), Toast.LENGTH_LONG).show();
                } else {
                    if (!"".equals(BSSID) && !"".equals(SSID)) {
                        // Parameters are joined with & directly, so the scanned URL needs an
                        // existing query; host/p?id=7 becomes
                        // host/p?id=7&APPAccount=..&UUID=..&V=.., plus the Wi-Fi fields when both
                        // are known.
                        ResultURL = scanResult + "&APPAccount=" + accounts + "&UUID=" + uuidstring + "&V="
                                + DeviceVerStr + "_" + VersionStr + "&WIFIName=" + SSID + "&WIFIMac=" + BSSID;
                    } else {
                        ResultURL = scanResult + "&APPAccount=" + accounts + "&UUID=" + uuidstring + "&V="
                                + DeviceVerStr + "_" + VersionStr;
                    }
                    initLoadtheWeView(ResultURL);
                }
            } else {
                String failStr = getResources().getString(R.string.fail);
                Toast.makeText(WebViewActivity.this, failStr, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Bridge methods are invoked on a WebView background thread, so each posts its work to
     * mHandler, created with the activity's looper, before starting any activity.
     */
    public class JavaScriptMethods {
        private WebView mWebView;
        private Context context;
        private Handler mHandler = new Handler();

        public JavaScriptMethods(Context context, WebView webView) {
            this.context = context;
            mWebView = webView;
        }

        //WebView调用百度地图
        @JavascriptInterface
        public void locateSuccess() {
            // Opens the map activity, passing URLStr under UrlString inside a bundle extra named
            // bundle.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    Bundle bd = new Bundle();
                    bd.putString("UrlString", URLStr);
                    intent.putExtra("bundle", bd);
                    intent.setClass(WebViewActivity.this, BaiDuMapActivity.class);
                    startActivity(intent);
                }
            });
        }

        //WebView调用二维码的扫描
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void scanCode() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Above API 22 the camera permission is checked first. When it is missing it
                    // is requested, and the CAMERAInt branch of onRequestPermissionsResult opens
                    // the scanner after a grant; every launch uses request code 11002.
                    if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (ContextCompat.checkSelfPermission(WebViewActivity.this,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermission(new String[]{Manifest.permission.CAMERA}, CAMERAInt);
                        } else {
                            Intent intent = new Intent(WebViewActivity.this, CaptureActivity.class);
                            startActivityForResult(intent, 11002);
                        }
                    } else {
                        Intent intent = new Intent(WebViewActivity.this, CaptureActivity.class);
                        startActivityForResult(intent, 11002);
                    }
                }
            });
        }

        //指纹，手势认证跳转
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void configAuthenticate() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Opens LoginTypeActivity with the same bundle layout as locateSuccess.
                    Intent intent = new Intent();
                    Bundle bd = new Bundle();
                    bd.putString("UrlString", URLStr);
                    intent.putExtra("bundle", bd);
                    intent.setClass(WebViewActivity.this, LoginTypeActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 添加选项菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty.
        return true;
    }

    /**
     * 动态申请权限
     */
    private void requestPermission(String[] permission, int requestcode) {
        // Issues a separate request for each permission not yet granted, all with the same request
        // code. Granted ones are skipped, so an empty or fully granted array requests nothing.
        for (int i = 0; i < permission.length; i++) {
            //判断是否申请
            if (!isGranted(permission[i])) {
                ActivityCompat.requestPermissions(this, new String[]{permission[i]}, requestcode);
            }
        }
    }

    /**
     * 是否门户服务器(与URLStr同一主机)的地址
     */
    private boolean isPortalUrl(String url) {
        // Hosts are compared ignoring case, but scheme and port are not. A string without a host,
        // such as a tel: link or bare text, gives null and returns false.
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(URLStr).getHost());
    }

    /**
     * 是否赋予权限
     */
    public boolean isGranted(String permission) {
        // Below API 23, permissions are granted at install time, so it returns true without
        // checking.
        if (!isMarshmallow()) {
            return true;
        }
        return isGranted_(permission);
    }

    //判断api
    private boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    //是否允许位置的权限
    private boolean isGranted_(String permission) {
        // Returns: PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED
        int hasPermission = ActivityCompat.checkSelfPermission(this, permission);
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Two switches run in turn. The first handles the location, phone and SMS codes and
        // returns. Only other codes reach the second, which handles 100 and CAMERAInt and passes
        // anything else to super.
        switch (requestCode) {
            case COARSE_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    String permiss = getResources().getString(R.string.location);
                    Toast.makeText(this, permiss, Toast.LENGTH_SHORT).show();
                }
                return;
            //拨打电话
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //permission was granted
                    String mobile = phoneNumber.substring(phoneNumber.lastIndexOf("/") + 1);
                    Intent mIntent = new Intent(Intent.ACTION_DIAL);
                    //指定拨打哪个号码
                    Uri data = Uri.parse(mobile);
                    mIntent.setData(data);
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE)
                            == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        startActivity(mIntent);
                    }
                } else {
                    String permiss = getResources().getString(R.string.phonecall);
                    Toast.makeText(this, permiss, Toast.LENGTH_SHORT).show();
                }
                return;
            case MY_PERMISSIONS_REQUEST_SEND_SMS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //permission was granted
                    String mobile = phoneNumber.substring(phoneNumber.lastIndexOf("/") + 1);
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO);
                    //指定发送的地址
                    Uri data = Uri.parse(mobile);
                    mIntent.setData(data);
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS)
                            == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        startActivity(mIntent);
                    }
                } else {
                    String permiss = getResources().getString(R.string.sendmail);
                    Toast.makeText(this, permiss, Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                break;
        }
        switch (requestCode) {
            case 100:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    String permiss = getResources().getString(R.string.location);
                    Toast.makeText(this, permiss, Toast.LENGTH_SHORT).show();
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case CAMERAInt:
                // A camera grant launches the scanner at once with request code 11002, the same
                // code scanCode uses.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, 11002);
                } else {
                    String permiss = getResources().getString(R.string.permission);
                    Toast.makeText(this, permiss, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // The static handle is cleared first. The WebView is then blanked, its history cleared and
        // removed from its parent, because WebView.destroy is meant to run only after the view
        // leaves the hierarchy, and finally the field is nulled.
        instance = null;
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

}
