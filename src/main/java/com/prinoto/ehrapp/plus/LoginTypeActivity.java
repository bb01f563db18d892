/*
 * Lets the user choose fingerprint or gesture login with two switches and stores the choice.
 * onCreate presets the switches from the stored "logintype" value and then registers listeners.
 * Turning fingerprint on runs a biometric prompt and saves "TouchID" only on success. Turning
 * gesture on clears the fingerprint switch and opens MyGestureActivity in setting mode, and
 * turning either switch off saves an empty type through UserDefult.
 */
package com.prinoto.ehrapp.plus;

import android.app.Activity;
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

import com.prinoto.ehrapp.plus.biometriclib.BiometricPromptManager;
import com.prinoto.ehrapp.plus.gusture.SwitchButton;
import com.prinoto.ehrapp.plus.tools.UserDefult;

public class LoginTypeActivity extends Activity {

    /**
     * Code paths that turn one switch on also set the other off: onSucceeded clears gestureButton,
     * and the gesture listener clears fingerButton.
     */
    SwitchButton fingerButton,gestureButton;
    private BiometricPromptManager mManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_login_type);

        initStatusBar();
        mManager = BiometricPromptManager.from(this);
        fingerButton = findViewById(R.id.fingerButton);
        gestureButton = findViewById(R.id.gestureButton);


        //判断选中状态
        SharedPreferences pref2 = getSharedPreferences("logintypestr", MODE_PRIVATE);
        String typelogin = pref2.getString("logintype", "");
        // Only "Gesture" and "TouchID" preset the switches; any other value, including the empty
        // default, leaves them as the layout sets them.
        if(typelogin.equals("Gesture")){
            gestureButton.setOncheck(true);
            fingerButton.setOncheck(false);
        };
        if(typelogin.equals("TouchID")){
            gestureButton.setOncheck(false);
            fingerButton.setOncheck(true);
        }

        fingerButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Nothing is saved here; loginforFinger saves the type only after a successful
                // scan.
                if (isChecked){
                   loginforFinger();
                }else{
                   UserDefult.saveLoginType(LoginTypeActivity.this,"");
                }
            }
        });

        gestureButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked){
                    // The gesture type is not saved here. MyGestureActivity gets type "setting"
                    // and an empty urlstring, packed in a Bundle under the extra "bundle".
                    fingerButton.setOncheck(false);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(LoginTypeActivity.this,MyGestureActivity.class);
                    bundle.putString("urlstring", "");
                    bundle.putString("type","setting");
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }else{
                    UserDefult.saveLoginType(LoginTypeActivity.this,"");
                }
            }
        });
    }

    /**
     * This must run after setContentView because it looks up typeback, textnet and gobackbtn. An
     * empty stored colour uses tabbarColor for both the status bar and the title background.
     */
    private void initStatusBar(){
        Window window = LoginTypeActivity.this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        SharedPreferences pref = LoginTypeActivity.this.getSharedPreferences("TitleBgstr", MODE_PRIVATE);
        String typeface = pref.getString("TitleBgstring", "");
        ImageView typimg = findViewById(R.id.typeback);
        if("".equals(typeface)) {
            window.setStatusBarColor(getResources().getColor(R.color.tabbarColor));//设置状态栏颜色
            typimg.setBackgroundColor(getResources().getColor(R.color.tabbarColor));
        }else{
            window.setStatusBarColor(Color.parseColor(typeface));//设置状态栏颜色
            typimg.setBackgroundColor(Color.parseColor(typeface));
            TextView textnet = findViewById(R.id.textnet);
            Button gobackbtn = findViewById(R.id.gobackbtn);

            // Only a custom colour equal to whitecolor switches to dark status bar icons, black
            // title text and the popback drawable.
            if (Color.parseColor(typeface) == getResources().getColor(R.color.whitecolor)){

                View decorView = window.getDecorView();
                if (decorView != null) {
                    int vis = decorView.getSystemUiVisibility();
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    decorView.setSystemUiVisibility(vis);
                }

                textnet.setTextColor(getResources().getColor(R.color.blackcolor));
                gobackbtn.setBackground(getResources().getDrawable(R.drawable.popback));

            }
        }
    }


    private void loginforFinger(){
        // 判断是否支持指纹识别
        if (mManager.isBiometricPromptEnable()) {
            mManager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
                @Override
                public void onUsePassword() {
                    // Every outcome except onSucceeded, including choosing a password, turns the
                    // fingerprint switch back off without saving anything.
                    fingerButton.setOncheck(false);
                }
                @Override
                public void onSucceeded() {
                    fingerButton.setOncheck(true);
                    gestureButton.setOncheck(false);
                    UserDefult.saveLoginType(LoginTypeActivity.this,"TouchID");
                }
                @Override
                public void onFailed() {
                    fingerButton.setOncheck(false);
                }
                @Override
                public void onError(int errorCode, String error) {
                    fingerButton.setOncheck(false);
                }
                @Override
                public void onCancel() {
                    fingerButton.setOncheck(false);
                }
            });
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fingerButton.setOncheck(false);
                    Toast.makeText(LoginTypeActivity.this, getResources().getString(R.string.fingerprint), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Closes the screen without changing the stored login type.
     */
    public void BackToUp(View view){
        LoginTypeActivity.this.finish();
    }
}
