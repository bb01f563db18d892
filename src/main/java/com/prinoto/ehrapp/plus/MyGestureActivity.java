/*
 * Shows a nine-point gesture lock in one of two modes. In verify mode a drawn pattern is checked
 * against the "password" saved in the "spref" preferences, with a five-try counter. In setup mode
 * a new pattern is drawn twice and then saved. A pattern is the connected node numbers joined into
 * one string. A bundle "type" of "setting", or an empty stored password, selects setup, which on
 * success saves the login type "Gesture" and finishes. Verify success, running out of tries, and
 * the OtherWay button each open WebViewActivity through goToWebViewActivity.
 */
package com.prinoto.ehrapp.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoto.ehrapp.plus.gusture.LinkageGroup;
import com.prinoto.ehrapp.plus.gusture.Lock9View;
import com.prinoto.ehrapp.plus.tools.UserDefult;

public class MyGestureActivity extends Activity{

    private ImageView userIconIv;
    private LinkageGroup linkageParentView; //手势滑动
    private TextView hintDescTv;    //提示语
    private Lock9View lock9View;
    /**
     * Pattern to match in verify mode; an empty value makes loadingChange install the setup
     * callback instead.
     */
    private String password;
    /**
     * Holds the keys "password", "tmp_password" and "error_count". Because they persist, a setup
     * left after the first drawing resumes at the confirm step next time.
     */
    private SharedPreferences spref;

    /**
     * Passed on to WebViewActivity as "urlstring", and after the last failed try also as its login
     * type.
     */
    private String URLStr;
    private Button loginbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置显示为竖屏模式
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window = getWindow();
        // 取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
        window. clearFlags(WindowManager. LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 需要设置这个 flag 才能设置状态栏
        window. addFlags(WindowManager. LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        String titleBgstring = getSharedPreferences("TitleBgstr", Context.MODE_PRIVATE).getString("TitleBgstring", "");
        if ("".equals(titleBgstring)){
            window.setStatusBarColor(getResources().getColor(R.color.tabbarColor));
        }else {
            window.setStatusBarColor(Color.parseColor(titleBgstring));
        }
        setContentView(R.layout.activity_my_gesture);

        userIconIv = findViewById(R.id.user_icon_iv);
        linkageParentView = findViewById(R.id.linkage_parent_view);
        hintDescTv = findViewById(R.id.hint_desc_tv);
        lock9View = findViewById(R.id.lock_9_view);
        loginbtn = findViewById(R.id.loginBtn);

        spref = this.getSharedPreferences("spref", MODE_PRIVATE);
        // The intent needs a "bundle" extra with a non-null "type", or this throws a
        // NullPointerException.
        Bundle bundle = this.getIntent().getBundleExtra("bundle");
        URLStr = bundle.getString("urlstring");
        String type =  bundle.getString("type");
        if (type.equals("setting")){
            password = "";
            loginbtn.setVisibility(View.INVISIBLE);
        }else {
            password = spref.getString("password", "");
            loginbtn.setVisibility(View.VISIBLE);
        }
        loadingChange();
    }
    /**
     * Takes a View so it can act as a click handler, and opens the web view with an empty login
     * type.
     */
    public void OtherWay(View view){
        goToWebViewActivity("");
    }
    /**
     * Chooses the mode from password and installs the matching Lock9View callback, hiding or
     * showing the icon and the linkage view to suit.
     */
    public void loadingChange(){
        if (!password.isEmpty()){
            lock9View.setSettingMode(false);//如果已经设置手势密码，直接进入验证密码阶段
            linkageParentView.setVisibility(View.GONE);
            userIconIv.setVisibility(View.VISIBLE);
            hintDescTv.setText(getResources().getString(R.string.entergesture));
            //验证手势密码
            lock9View.setGestureCallback(new Lock9View.GestureCallback() {
                @Override
                public void onNodeConnected(int[] numbers) {

                }

                @Override
                public boolean onGestureFinished(int[] password) {
                    // error_count defaults to 5 and is decremented before the check. A wrong try
                    // at 5 stores and shows 4. Once the stored count is 1, the next attempt is the
                    // last: if it is wrong too, the password and the pending setup are wiped, the
                    // counter resets to 5, and the web view opens with URLStr as the login type.
                    int errorTime = spref.getInt("error_count", 5) - 1;
                    StringBuilder sb = new StringBuilder();
                    // Numbers are joined with no separator, so nodes 1, 2, 5, 8 give "1258".
                    for (int number : password) {
                        sb.append(number);
                    }

                    String s = sb.toString();
                    if (errorTime<=0 && !MyGestureActivity.this.password.equals(s)){
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.wronggesture),Toast.LENGTH_SHORT).show();
                        spref.edit().putString("password", "").commit();
                        spref.edit().putString("tmp_password", "").commit();
                        spref.edit().putInt("error_count", 5).commit();
                        goToWebViewActivity(URLStr);
                    } else {
                        if (!MyGestureActivity.this.password.equals(s)) {
                            hintDescTv.setTextColor(Color.RED);
                            hintDescTv.setText(getResources().getString(R.string.remaining) + errorTime);
                            MyGestureActivity.this.spref.edit().putInt("error_count", errorTime).commit();
                            return false;
                        } else {
                            hintDescTv.setTextColor(Color.GRAY);
                            hintDescTv.setText(getResources().getString(R.string.Welcomeback));
                            MyGestureActivity.this.spref.edit().putInt("error_count", 5).commit();
                            // A correct pattern resets the counter to 5 before the web view opens
                            // with login type "logintype".
                            goToWebViewActivity("logintype");
                            return false;
                        }
                    }
                    return false;
                }
            });
        }else {
            linkageParentView.setVisibility(View.VISIBLE);
            userIconIv.setVisibility(View.GONE);
            //设置手势密码
            lock9View.setGestureCallback(new Lock9View.GestureCallback() {
                @Override
                public void onNodeConnected(int[] numbers) {
                    // Passes the connected nodes and lock9View's line color to linkageParentView
                    // while it is shown.
                    if (linkageParentView.getVisibility()==View.VISIBLE)
                        linkageParentView.autoLinkage(numbers, lock9View.lineColor);
                }

                @Override
                public boolean onGestureFinished(int[] password) {
                    StringBuilder sb = new StringBuilder();
                    for (int number : password) {
                        sb.append(number);
                    }

                    String s = sb.toString();

                    // An empty tmp_password means this is the first drawing; a non-empty one means
                    // this drawing must confirm it.
                    String tmpPassword = spref.getString("tmp_password", "");

                    if (tmpPassword.isEmpty()) {
                    // Fewer than four nodes is rejected with no change to stored state; for
                    // example, a three-node pattern shows pointsredraw and returns true.
                    if (password.length < 4){
                        hintDescTv.setTextColor(Color.RED);
                        hintDescTv.setText(getResources().getString(R.string.pointsredraw));
                        if (linkageParentView.getVisibility()==View.VISIBLE)
                            linkageParentView.clearLinkage();
                        return true;
                    }else {
                        if (linkageParentView.getVisibility()==View.VISIBLE)
                            linkageParentView.clearLinkage();
                        hintDescTv.setTextColor(Color.GRAY);
                        hintDescTv.setText(getResources().getString(R.string.patternagain));
                        // The first drawing is kept in preferences, not in a field, until the
                        // confirmation arrives.
                        spref.edit().putString("tmp_password", s).commit();
                    }
                    } else {
                    if (password.length < 4){
                        // A too-short confirmation also drops the first drawing, so setup restarts
                        // from the beginning.
                        spref.edit().putString("tmp_password", "").commit();
                        hintDescTv.setTextColor(Color.RED);
                        hintDescTv.setText(getResources().getString(R.string.pointsredraw));
                        if (linkageParentView.getVisibility()==View.VISIBLE)
                            linkageParentView.clearLinkage();
                        return true;
                    }else {
                        // A mismatch clears tmp_password, so the next drawing is treated as a new
                        // first pattern.
                        if (!tmpPassword.equals(s)) {
                            if (linkageParentView.getVisibility()==View.VISIBLE)
                                linkageParentView.clearLinkage();
                            hintDescTv.setText(getResources().getString(R.string.inconsistent));
                            hintDescTv.setTextColor(Color.RED);
                            spref.edit().putString("tmp_password", "").commit();
                            return true;
                        }else {
                            // Success stores the pattern as password, clears tmp_password and
                            // finishes back to the caller without opening the web view.
                            hintDescTv.setText(getResources().getString(R.string.gestureSucc));
                            hintDescTv.setTextColor(Color.GRAY);
                            spref.edit().putString("tmp_password", "").commit();
                            spref.edit().putString("password", s).commit();
                            if (linkageParentView.getVisibility()==View.VISIBLE)
                                linkageParentView.clearLinkage();
                            UserDefult.saveLoginType(MyGestureActivity.this, "Gesture");
                            finish();
                        }
                    }
                    }
                    return false;
                }
            });
        }
    }
    /**
     * Passes URLStr and the given login type in a "bundle" extra, then finishes so Back does not
     * return to the lock screen.
     */
    private void goToWebViewActivity(String logintype)
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(this, WebViewActivity.class);
        bundle.putString("urlstring",URLStr);
        bundle.putString("logintype",logintype);
        intent.putExtra("bundle",bundle);
        startActivity(intent);
        finish();
    }
}
