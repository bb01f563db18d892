/*
 * Runs the login screen, which signs a user in by one of two paths and then opens a web view. The
 * user either types an account and password, which are posted to a primary server with one retry
 * on a backup, or scans a QR code whose text is fetched with GET. Both paths parse the JSON reply
 * into a string map and store customer settings through UserDefult. When Code is "1" and the
 * end-date check returns "0000", the up to four encrypted AppServer addresses are decrypted into
 * URLArray. goToTheBPMVIewFromURL then probes those addresses in order on a worker thread, with
 * checkInx as the shared cursor, until one answers Code "1" and WebViewActivity is started;
 * network work runs on new threads, and UI changes are posted back with runOnUiThread.
 */
package com.prinoto.ehrapp.plus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;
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
import android.widget.TextView;
import android.widget.Toast;

import com.prinoto.ehrapp.plus.tools.AESJava;
import com.prinoto.ehrapp.plus.tools.UserDefult;
import com.zxing.activity.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends Activity {

    public static final int REQUEST_CODE = 111;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the
     * scanner itself is started with a separate request code, 11002.
     */
    private static final int CAMERA = 2;
    private EditText userName, passWord;
    private String aliasStr = "defaultalias";
    /**
     * Base address for account login; loginByPostWay appends "GetServer" to it.
     */
    private String FirstURL = "https://www.primary-server.example/APPMan/Customer/";
    /**
     * Backup base address, tried once by loginByPostWay when the request to FirstURL gets a
     * non-200 status or throws.
     */
    private String SecondtURL = "https://www.backup-server.example/HRAppServer/Customer/";
    /**
     * 0 means the post login is still on the first server; it is set to 1 before the retry, so a
     * failure of the retry shows a toast instead of retrying again. login and OtherWay reset it to
     * 0 so each new attempt starts on the first server.
     */
    private int URLindex = 0;
    private ImageView backImg;
    private ImageView loadingImg, prinotoImg;
    private LinearLayout permisView;
    /**
     * Decrypted server addresses, filled on a worker thread and then read by goToTheBPMVIewFromURL
     * and CheckTheURLToWebView; it is cleared before each fill, so only the latest login's
     * addresses are probed.
     */
    private List<String> URLArray;
    /**
     * Generic network-failure text, loaded in onCreate before any worker thread can show it.
     */
    private String MessStr;
    // 0代表中文，1代表其他语言
    private int language = 0;
    private Button codesendBtn;
    /**
     * Index of the next URLArray entry to probe; it starts at 1 because entry 0 is always probed
     * first, and it only grows during one probe chain.
     */
    private int checkInx = 1;

    //TODO----oncreat------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initStatusBar must run before setContentView, because Android throws if
        // requestWindowFeature is called after the content is set.
        super.onCreate(savedInstanceState);

        initStatusBar();
        setContentView(R.layout.activity_login);

        permisView = findViewById(R.id.permisView);
        URLArray = new ArrayList<>();

        userName = findViewById(R.id.text1);
        passWord = findViewById(R.id.text2);

        codesendBtn = findViewById(R.id.codesendBtn);
        // 判断是否有网络，没有网络弹出对话框
        if (!isNetworkConnected(this)) {
            showNoticeDialog(this.getResources().getString(R.string.noInternet));
        }

        // The account and password fields are prefilled only when both stored values are
        // non-empty, so a half-saved pair leaves both fields blank.
        SharedPreferences userSP = getSharedPreferences("userstr", MODE_PRIVATE);
        String nameStr = userSP.getString("nameStr", "");
        SharedPreferences wordSP = getSharedPreferences("wordstr", MODE_PRIVATE);
        String passStr = wordSP.getString("passStr", "");
        if (!nameStr.equals("") && !passStr.equals("")) {
            userName.setText(nameStr);
            passWord.setText(passStr);
        }
        MessStr = this.getResources().getString(R.string.netmiss);
        // 语言判断是否为中文
        if (this.getResources().getConfiguration().locale.getLanguage().equals(
                "zh")) {
            language = 0;
        } else {
            language = 1;
        }


        //TODO----改变加载loading----------------------------------------------
        loadingChange();
    }

    private void initStatusBar() {
        // 去掉系统的titlebar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Clearing the translucent flag and adding the system-bar-background flag are both needed
        // for setStatusBarColor to take effect.
        Window window = getWindow();
        // 透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 强制竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // An empty saved value falls back to tabbarColor; any other value must be a color string
        // that Color.parseColor accepts, such as "#RRGGBB", because parseColor throws on anything
        // else.
        SharedPreferences userTitleBg = getSharedPreferences("TitleBgstr", MODE_PRIVATE);
        String titleBgStr = userTitleBg.getString("TitleBgstring", "");
        if ("".equals(titleBgStr)) {
            window.setStatusBarColor(getResources().getColor(R.color.tabbarColor));
        } else {
            window.setStatusBarColor(Color.parseColor(titleBgStr));
            // When the saved color equals white, the light-status-bar flag is OR-ed into the
            // current flags so the status icons are drawn dark and stay visible; the other
            // existing flags are kept.
            if (Color.parseColor(titleBgStr) == getResources().getColor(R.color.whitecolor)) {
                View decor = window.getDecorView();
                if (decor != null) {
                    int options = decor.getSystemUiVisibility();
                    options |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    decor.setSystemUiVisibility(options);
                }
            }
        }
    }

    /**
     * 判断网络是否连接
     *
     * @param context 上下文
     * @return true：已连接；false：未连接
     */
    private boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when there is no active network; otherwise the
        // result is the active network's isAvailable state.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }


    private void showNoticeDialog(String message) {
        // Builds a dialog with the title string as a centered custom title and the message as a
        // centered body. The body is prefixed with a newline and two spaces for padding, and the
        // single button only closes the dialog.
        LinearLayout parent = new LinearLayout(this);

        final TextView bodyTextView = new TextView(this);
        bodyTextView.setText("\n  " + message + "");
        bodyTextView.setTextSize(15);
        parent.addView(bodyTextView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.setGravity(Gravity.CENTER);

        TextView txtTitle = new TextView(this);
        txtTitle.setText(this.getResources().getString(R.string.title));
        txtTitle.setTextSize(20);
        txtTitle.setGravity(Gravity.CENTER);

        // 采用构建器设置对话框
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCustomTitle(txtTitle);
        dialog.setView(parent);// 设置对话框的样式

        String neverStr = this.getResources().getString(R.string.sure);
        dialog.setPositiveButton(neverStr,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示对话框
        dialog.create();
        dialog.show();
    }
    //TODO----loading加载的改变-----------------------------------
    public void loadingChange() {
        backImg = findViewById(R.id.backImg);
        loadingImg = findViewById(R.id.img_y);
        prinotoImg = findViewById(R.id.img_k);
    }

    // TODO--验证码or普通登录入口
    public void selectWay(View view) {
        // Click handler shared by the two tab buttons. The tapped tab's text turns white and the
        // other turns dark, and only the matching input layout is shown. INVISIBLE keeps the
        // hidden layout's space so the screen does not shift, and views with any other id change
        // nothing.
        int id = view.getId();
        final Button codeBtn = findViewById(R.id.codbtn);
        final Button useBtn = findViewById(R.id.usebtn);
        LinearLayout sendLayout = findViewById(R.id.layoutCode);
        LinearLayout userLayout = findViewById(R.id.layoutUser);
        ColorStateList whiteColor = this.getResources().getColorStateList(
                R.color.whitecolor);
        ColorStateList dackColor = this.getResources().getColorStateList(
                R.color.dackcolor);
        switch (id) {
            case R.id.codbtn:
                codeBtn.setTextColor(whiteColor);
                useBtn.setTextColor(dackColor);
                sendLayout.setVisibility(View.VISIBLE);
                userLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.usebtn:
                codeBtn.setTextColor(dackColor);
                useBtn.setTextColor(whiteColor);
                sendLayout.setVisibility(View.INVISIBLE);
                userLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }
    }

    // TODO---二维码和权限管理--------------------------------------------------
    // TODO------点击二维码仪式--------------
    public void OtherWay(View view) {
        // Reset so that a post login started after a scan begins again on the first server.
        URLindex = 0;
        // From API 23 the camera permission is granted at run time; if it is missing, permisView
        // is shown and the answer arrives in onRequestPermissionsResult. Below API 23 the
        // permission is granted at install, so the scanner starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permisView.setVisibility(View.VISIBLE);
                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA);
            } else {
                permisView.setVisibility(View.INVISIBLE);
                Intent startIntent = new Intent(LoginActivity.this, CaptureActivity.class);
                startActivityForResult(startIntent, 11002);
            }
        } else {
            permisView.setVisibility(View.INVISIBLE);
            Intent startIntent = new Intent(LoginActivity.this, CaptureActivity.class);
            startActivityForResult(startIntent, 11002);
        }
    }

    // TODO---6.0权限判断-----
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled. grantResults can be empty when the request is
        // interrupted, so the length is checked before index 0 is read.
        if (requestCode == CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permisView.setVisibility(View.INVISIBLE);
                Intent startIntent = new Intent(LoginActivity.this, CaptureActivity.class);
                startActivityForResult(startIntent, 11002);
            } else {
                // On denial permisView stays visible and a toast explains why; the user has to tap
                // the scan entry again to ask once more.
                permisView.setVisibility(View.VISIBLE);
                Toast.makeText(LoginActivity.this, this.getResources().getString(R.string.permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //TODO------二维码扫码通过转跳的方式（获取到字符串）并转到我们主页面----

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every RESULT_OK is read as a scan result through the "qr_scan_result" extra. Any other
        // result code, including a cancel by the back key, shows the failure toast.
        if (resultCode == RESULT_OK) {
            final String scanResult = data.getExtras().getString("qr_scan_result");
            ProgressShow();
            // The request runs on a new thread because Android does not allow network access on
            // the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loginByGetWay(scanResult);
                }
            }).start();

        } else {
            Toast.makeText(LoginActivity.this, this.getResources().getString(R.string.fail), Toast.LENGTH_LONG).show();
        }

    }

    // TODO--普通登录方式-----------------------------------------------
    public void login(View view) {
        int id = view.getId();
        // Only button1 starts a login; views with other ids do nothing.
        if (id == R.id.button1) {
            final String nameStr = userName.getText().toString();
            final String passStr = passWord.getText().toString();
            // Both fields must be non-empty, otherwise a toast is shown and no request is made.
            if (TextUtils.isEmpty(nameStr) || TextUtils.isEmpty(passStr)) {
                Toast.makeText(LoginActivity.this, this.getResources().getString(R.string.empty), Toast.LENGTH_SHORT).show();
            } else {
                URLindex = 0;
                // 网络请求判断是第一服务器还是第二服务器
                ProgressShow();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The field FirstURL is passed as the base, and URLindex was reset just
                        // above, so a failure here may fall back to SecondtURL once.
                        loginByPostWay(FirstURL, nameStr, passStr);
                    }
                }).start();

            }
        }
    }

    // TODO 二维码扫描得到字段转跳-----
    public void loginByGetWay(String scanResult) {
        // Uses the scanned text as the full request URL with 10-second connect and read timeouts.
        // Text that is not a valid URL throws in new URL and ends in the catch branch with the
        // MessStr toast.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(scanResult);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET"); // 设置请求方法
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.connect();
            int code = conn.getResponseCode();

            // Only status 200 has its body read; any other status shows MessStr with no retry.
            if (code == 200) {
                InputStream is = conn.getInputStream();
                byte[] data = UserDefult.readStream(is);
                String jsonString = new String(data, "UTF-8");
                Map<String, String> parmsMap = UserDefult
                        .getMapForJson(jsonString);
                final String mesgStr = parmsMap.get("Message");
                // The four AppServer keys are kept in order 1 to 4; a missing key adds a null
                // entry, which the filter below skips.
                final List<String> serverlist = new ArrayList<>();
                String apserver1 = parmsMap.get("AppServer1");
                String apserver2 = parmsMap.get("AppServer2");
                String apserver3 = parmsMap.get("AppServer3");
                String apserver4 = parmsMap.get("AppServer4");
                serverlist.add(apserver1);
                serverlist.add(apserver2);
                serverlist.add(apserver3);
                serverlist.add(apserver4);
                // EndDate is saved before Code is checked, so it is stored even when the login is
                // refused.
                String endTimeStr = parmsMap.get("EndDate");
                UserDefult.saveEndTime(LoginActivity.this, endTimeStr);
                String trueStr = parmsMap.get("Code");
                // Code "1" means success; ID, PushMessage and UploadImage are stored only in that
                // case.
                if (trueStr.equals("1")) {
                    String idStr = parmsMap.get("ID");
                    UserDefult.saveCoustemID(LoginActivity.this, idStr);
                    String pushStatus = parmsMap.get("PushMessage");
                    UserDefult.savePushStatus(LoginActivity.this, pushStatus);
                    String uploadStatus = parmsMap.get("UploadImage");
                    UserDefult.saveUploadImage(LoginActivity.this, uploadStatus);
                    UserDefult.saveSucceed(LoginActivity.this, "");
                    URLArray.clear();

                    // makeSureEndTime must return "0000" for the login to go on; any other result
                    // shows the license toast and no address is used.
                    if (UserDefult.makeSureEndTime(endTimeStr).equals("0000")) {
                        for (int i = 0; i < serverlist.size(); i++) {
                            String tempString = serverlist.get(i);
                            // Null or empty entries are skipped, and every space is removed from
                            // each decrypted value. For example, replies with AppServer1 and
                            // AppServer3 set give a URLArray of size 2, in that order.
                            if (tempString != null && tempString.length() != 0) {
                                String aes = AESJava.Decrypt128(tempString)
                                        .replace(" ", "");
                                URLArray.add(aes);
                            }
                        }
                        // goToTheBPMVIewFromURL reads URLArray and updates views, so it is posted
                        // to the UI thread after the list is filled.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                goToTheBPMVIewFromURL();
                            }
                        });
                    } else {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDismiss();
                                String lisenceStr = LoginActivity.this
                                        .getResources().getString(
                                                R.string.lisence);
                                Toast.makeText(LoginActivity.this, lisenceStr,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // 登录失败，弹出返回的Message
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDismiss();
                            String btnStrString = LoginActivity.this
                                    .getResources().getString(
                                            R.string.msgdetail);
                            showTheWrongAlert(mesgStr, btnStrString);
                        }
                    });
                }

            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDismiss();
                        Toast.makeText(LoginActivity.this, MessStr,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDismiss();
                    Toast.makeText(LoginActivity.this, MessStr,
                            Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            // Runs whenever a connection object was created, including after success; the dismiss
            // is queued after any task posted above, so it runs after them on the UI thread.
            if (conn != null) {
                conn.disconnect();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDismiss();
                    }
                });
            }
        }
    }

    /**
     * Post的请求方式
     */
    public void loginByPostWay(String FirstURL, final String nameStr, final String passStr) {
        // Only the encrypted password is sent; the typed value is kept in passStr for the
        // credential save below.
        final String passWordStr = AESJava.Encrypt128(passStr);
        HttpURLConnection conn = null;
        try {
            String urlString = FirstURL + "GetServer";
            Map<String, String> parmsMap = new HashMap<String, String>();
            parmsMap.put("account", nameStr);
            parmsMap.put("pwd", passWordStr);

            URL url = new URL(urlString);

            conn = (HttpURLConnection) url.openConnection();
            StringBuilder stringBuffer = new StringBuilder();
            // Builds a form body of key=value pairs joined by "&", with each value URL-encoded as
            // UTF-8 and the trailing "&" removed. Pair order follows HashMap iteration, for
            // example "account=abc&pwd=..." or the reverse.
            if (!parmsMap.isEmpty()) {
                for (Map.Entry<String, String> entry : parmsMap.entrySet()) {
                    // 设置参数
                    stringBuffer.append(entry.getKey()).append("=");
                    stringBuffer.append(URLEncoder.encode(entry.getValue(),
                            "UTF-8"));
                    stringBuffer.append("&");
                }
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }

            // The values are already URL-encoded, so the body is plain ASCII and the platform
            // default charset gives the same bytes.
            byte[] data = stringBuffer.toString().getBytes();
            conn.setConnectTimeout(20000); // 设置超时时间
            conn.setRequestMethod("POST"); // 设置请求方法
            // setDoOutput(true) lets the body be written; Content-Length is the byte count of that
            // body.
            conn.setDoOutput(true); // 允许输出（这个必须有）
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");// 设置POST方式
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            conn.setRequestProperty("Charset", "UTF-8");
            // 得到输出流对象，往流里面写参数
            OutputStream outStream = conn.getOutputStream();
            outStream.write(data); // 把数据写入流
            outStream.flush();

            // 处理后台返回值
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                byte[] streamdata = UserDefult.readStream(is);
                String jsonString = new String(streamdata, "UTF-8");
                System.out.println("============" + jsonString + ">>>>>>>>>>>>>");
                Map<String, String> parmsMap2 = UserDefult
                        .getMapForJson(jsonString);

                // 这里来判断Code状态，解析Message
                final String mesgStr = parmsMap2.get("Message");
                final List<String> serverlist = new ArrayList<>();
                String apserver1 = parmsMap2.get("AppServer1");
                String apserver2 = parmsMap2.get("AppServer2");
                String apserver3 = parmsMap2.get("AppServer3");
                String apserver4 = parmsMap2.get("AppServer4");
                serverlist.add(apserver1);
                serverlist.add(apserver2);
                serverlist.add(apserver3);
                serverlist.add(apserver4);
                String endTimeStr = parmsMap2.get("EndDate");
                UserDefult.saveEndTime(LoginActivity.this, endTimeStr);
                String trueStr = parmsMap2.get("Code");
                if (trueStr.equals("1")) {
                    String idStr = parmsMap2.get("ID");
                    UserDefult.saveCoustemID(LoginActivity.this, idStr);
                    String pushStatus = parmsMap2.get("PushMessage");
                    UserDefult.savePushStatus(LoginActivity.this, pushStatus);
                    String uploadStatus = parmsMap2.get("UploadImage");
                    UserDefult.saveUploadImage(LoginActivity.this, uploadStatus);
                    UserDefult.saveSucceed(LoginActivity.this, "");
                    // 需要将那四个地址保存起来
                    if (UserDefult.makeSureEndTime(endTimeStr).equals("0000")) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                UserDefult.saveNameStr(LoginActivity.this, nameStr);
                                UserDefult.savePassStr(LoginActivity.this, passStr);
                            }
                        }).start();

                        // Same filtering and space removal as the scan path: null or empty
                        // AppServer values are skipped.
                        URLArray.clear();
                        for (int i = 0; i < serverlist.size(); i++) {
                            String tempString = serverlist.get(i);
                            if (tempString != null && tempString.length() != 0) {
                                String aes = AESJava.Decrypt128(tempString)
                                        .replace(" ", "");
                                // 去掉空格
                                URLArray.add(aes);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                goToTheBPMVIewFromURL();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDismiss();
                                String lisenceStr = LoginActivity.this
                                        .getResources().getString(
                                                R.string.lisence);
                                Toast.makeText(LoginActivity.this, lisenceStr,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDismiss();
                            String btnStrString = LoginActivity.this
                                    .getResources().getString(
                                            R.string.msgdetail);
                            showTheWrongAlert(mesgStr, btnStrString);
                        }
                    });
                }

            } else {
                // The first non-200 status retries the same request on SecondtURL, recursively on
                // this thread. The parameter FirstURL shadows the field, so in the retry it holds
                // the backup address; a second non-200 status ends with the MessStr toast.
                if (URLindex == 0) { //第一个服务器失败
                    URLindex = 1;
                    loginByPostWay(SecondtURL, nameStr, passStr);
                } else {//第二个服务器失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDismiss();
                            Toast.makeText(LoginActivity.this, MessStr, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception on the first server also triggers the retry on the backup address. The
            // return skips the toast below, and this frame's finally still disconnects and posts a
            // dismiss.
            if (URLindex == 0) { //第一个服务器连不上
                URLindex = 1;
                loginByPostWay(SecondtURL, nameStr, passStr);
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDismiss();
                    Toast.makeText(LoginActivity.this, MessStr,
                            Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            // In a retry both the inner and the outer frame reach this block, so ProgressDismiss
            // may be posted twice; repeated calls just hide views that are already hidden.
            if (conn != null) {
                conn.disconnect();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDismiss();
                    }
                });
            }
        }
    }

    // TODO---登入成功，下一步具体转跳部分---------------------------------
    private void goToTheBPMVIewFromURL() {
        // Runs on the UI thread. Up to the first four addresses go into their numbered save slots,
        // so a list of size 3 fills slots one to three and leaves slot four as it was.
        if (URLArray.size() > 0) {
            if (URLArray.size() >= 1) {
                UserDefult.saveURLIndexOne(LoginActivity.this, URLArray.get(0));
            }
            if (URLArray.size() >= 2) {
                UserDefult.saveURLIndexTwo(LoginActivity.this, URLArray.get(1));
            }
            if (URLArray.size() >= 3) {
                UserDefult.saveURLIndexThree(LoginActivity.this,
                        URLArray.get(2));
            }
            if (URLArray.size() >= 4) {
                UserDefult.saveURLIndexFour(LoginActivity.this, URLArray.get(3));
            }
            // Probing starts at index 0 just below, so the cursor is set to the next index, 1,
            // before the worker thread runs.
            checkInx = 1;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CheckTheURLToWebView(URLArray.get(0));
                }
            }).start();
            
        } else {
            // An empty list means every AppServer value was null or empty, so MessStr is shown
            // instead of probing.
            ProgressDismiss();
            Toast.makeText(LoginActivity.this, MessStr, Toast.LENGTH_SHORT).show();
        }
    }

    public void CheckTheURLToWebView(final String weburlString) {
        // The address is saved as the web URL before the probe, so after a full failure the last
        // address tried is the one stored.
        UserDefult.saveWebURL(LoginActivity.this, weburlString);
        HttpURLConnection conn1 = null;

        try {
            // UserDefult.selectLoginString builds the probe address from the server address; the
            // GET uses 10-second connect and read timeouts.
            String urlString1 = UserDefult.selectLoginString(weburlString);
            System.out.println("============" + weburlString + ">>>>>>>>>>>>>" + urlString1);
            URL url1 = new URL(urlString1);

            conn1 = (HttpURLConnection) url1.openConnection();
            conn1.setRequestMethod("GET"); // 设置请求方法
            conn1.setReadTimeout(10000);
            conn1.setConnectTimeout(10000);
            conn1.connect();

            int code = conn1.getResponseCode();
            if (code == 200) {

                InputStream is = conn1.getInputStream();
                byte[] data = UserDefult.readStream(is);
                String array = new String(data, "UTF-8");

                Map<String, String> parmsMap = UserDefult.getMapForJson(array);
                System.out.println("============" + parmsMap + ">>>>>>>>>>>>>");

                String str1 = parmsMap.get("Code");
                // Code "1" accepts this address; a non-200 status, any other Code, or an exception
                // moves on to the next address.
                if (str1.equals("1")) {

                    String configsStr = parmsMap.get("configs");
                    // configs is a nested JSON string. When it is present, its footer and title
                    // colors are read and saved.
                    if (!(TextUtils.isEmpty(configsStr) || configsStr == null)) {
                        Map<String, String> configsMap = UserDefult.getMapForJson(configsStr);
                        String footerBg = configsMap.get("footerBg");
                        String titleBg = configsMap.get("titleBg");
                        // When either lower-case key is missing, both values are taken from the
                        // capitalized keys "FooterBg" and "TitleBg" instead.
                        if ((footerBg == null) || (titleBg == null)) {
                            footerBg = configsMap.get("FooterBg");
                            titleBg = configsMap.get("TitleBg");
                        }
                        UserDefult.saveTitleBg(LoginActivity.this, titleBg);
                        UserDefult
                                .saveFooterBg(LoginActivity.this, footerBg);
                    }
                    // 转跳到主页webviewActivity
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDismiss();
                            // WebViewActivity receives the accepted address under "urlstring",
                            // inside a Bundle stored as the "bundle" extra. LoginActivity is not
                            // finished, so back returns here.
                            Intent welcomeIntent = new Intent();
                            welcomeIntent.setClass(LoginActivity.this, WebViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("urlstring", weburlString);
                            bundle.putString("logintype", "");
                            bundle.putString("urlAdress", "");
                            welcomeIntent.putExtra("bundle", bundle);
                            startActivity(welcomeIntent);
                        }
                    });
                } else {
                    // TODO-----查询下一个URL地址------
                    if (checkInx < URLArray.size()) {
                        // checkInx++ passes the current index and then advances it. With three
                        // addresses: index 0 is probed with the cursor at 1, a failure probes 1
                        // (cursor 2), then 2 (cursor 3), and then 3 < 3 is false, so the
                        // appnointer toast ends the chain.
                        CheckTheURLToWebView(URLArray.get(checkInx++));
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        LoginActivity.this,
                                        LoginActivity.this.getResources()
                                                .getString(R.string.appnointer),
                                        Toast.LENGTH_SHORT).show();
                                ProgressDismiss();
                            }
                        });

                    }
                }

            } else {
                // A non-200 status falls through to the next address exactly like a refused Code.
                if (checkInx < URLArray.size()) {
                    CheckTheURLToWebView(URLArray.get(checkInx++));
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    LoginActivity.this,
                                    LoginActivity.this.getResources()
                                            .getString(R.string.appnointer),
                                    Toast.LENGTH_SHORT).show();
                            ProgressDismiss();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // An exception also moves to the next address, returning so this frame posts no toast.
            // Only when the list is used up does this path show MessStr rather than appnointer.
            e.printStackTrace();
            // 连不上时查询下一个URL地址
            if (checkInx < URLArray.size()) {
                CheckTheURLToWebView(URLArray.get(checkInx++));
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDismiss();
                    Toast.makeText(LoginActivity.this, MessStr, Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            // Each frame of the recursive chain disconnects its own connection here and posts its
            // own dismiss.
            if (conn1 != null) {
                conn1.disconnect();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDismiss();
                    }
                });

            }
        }
    }

    /**
     * 获取网络图片并转为Base64字符串
     */
    public static String getHttpBitmap(String imgUrl) {
        // Downloads an image with a 6-second connect timeout and no caching, decodes it, and
        // re-encodes it as PNG in Base64. Base64.DEFAULT inserts line breaks in long output, and
        // the quality value 100 is ignored for PNG because PNG is lossless. The method returns
        // null when the download fails or the bytes are not a decodable image, and it does network
        // I/O, so it must not run on the main thread.
        URL url;
        Bitmap bitmap = null;
        try {
            url = new URL(imgUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6000);// 设置超时
            conn.setDoInput(true);
            conn.setUseCaches(false);// 不缓存
            InputStream is = conn.getInputStream();// 获得图片的数据流
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) { // 下载失败
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] appicon = baos.toByteArray();// 转为byte数组
        return Base64.encodeToString(appicon, Base64.DEFAULT);

    }

    /**
     * Reverses getHttpBitmap. It returns null when the text is not valid Base64, because decode
     * throws, or when the decoded bytes are not an image, because decodeByteArray then yields
     * null.
     */
    public static Bitmap convertStringToIcon(String st) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    // TODO---进度条--------------------
    public void ProgressShow() {
        // Must run on the UI thread; login and onActivityResult call it there before starting
        // their worker threads. The three overlay images are shown and the R.anim.tip animation
        // plays on the loading image at a constant rate because of the linear interpolator.
        backImg.setVisibility(View.VISIBLE);
        loadingImg.setVisibility(View.VISIBLE);
        prinotoImg.setVisibility(View.VISIBLE);
        // 加载动画
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.tip);
        // 使用ImageView显示动画
        animation.setInterpolator(new LinearInterpolator());
        if (animation != null) {
            loadingImg.startAnimation(animation);
        }
    }

    /**
     * Worker threads post this through runOnUiThread. It hides the overlay and stops the
     * animation, and calling it again has no further effect.
     */
    public void ProgressDismiss() {
        backImg.setVisibility(View.INVISIBLE);
        loadingImg.setVisibility(View.INVISIBLE);
        prinotoImg.setVisibility(View.INVISIBLE);
        loadingImg.clearAnimation();
    }

    // TODO --- 弹出提示框---
    private void showTheWrongAlert(String titleString, String bodydetailString) {
        // Same layout as showNoticeDialog, but the first argument becomes the title and the second
        // the body. The login paths pass the server's Message as the title, so a missing Message
        // gives an empty title.
        LinearLayout parent1 = new LinearLayout(this);

        final TextView bodyTextView1 = new TextView(this);
        bodyTextView1.setText("\n  " + bodydetailString + "");
        bodyTextView1.setTextSize(15);
        parent1.addView(bodyTextView1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        parent1.setGravity(Gravity.CENTER);

        TextView txtTitle1 = new TextView(this);
        txtTitle1.setText(titleString);
        txtTitle1.setTextSize(20);
        txtTitle1.setGravity(Gravity.CENTER);

        // 采用构建器设置对话框
        AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);
        dialog1.setCustomTitle(txtTitle1);
        dialog1.setView(parent1);// 设置对话框的样式

        String neverStr1 = this.getResources().getString(R.string.nowknow);
        dialog1.setPositiveButton(neverStr1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog1.create();
        dialog1.show();
    }

}
