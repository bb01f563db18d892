/*
 * Opens the matching web page when a push notification is tapped. The payload is the launching
 * intent's data URI, or the "JMessageExtra" extra when that URI is empty. The payload's "n_extras"
 * field holds a second JSON string that gives msg_type, msg_id and open_url. These values are
 * stored in fields, and a background thread reads them after a two-second pause, builds the URL,
 * starts WebViewActivity and finishes this activity. Type "0" with an id opens a page with the
 * encrypted id, and type "1" with a URL and a stored account opens a page with the encoded target
 * URL. Otherwise the stored start URL opens.
 */
package com.prinoto.ehrapp.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.prinoto.ehrapp.plus.tools.AESJava;
import android.support.v4.content.LocalBroadcastManager;
import com.prinoto.ehrapp.plus.tools.UserDefult;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * 点击通知栏打开的activity
 */
public class PushMsglActivity extends InstrumentedActivity {

	
	private MessageReceiver mMessageReceiver;
	/**
	 * Set true in onResume and false in onPause, so other classes can tell whether this screen is
	 * showing.
	 */
	public static boolean isForeground = false;

	/**
	 * Cleared by the first touch-down in onTouchEvent.
	 */
	protected boolean _active = true;
	protected int _splashTime = 4000;
	
	/**
	 * Written by MessageReceiver when a MESSAGE_RECEIVED_ACTION local broadcast carries extras.
	 */
	private String MSG_EXTRAS=null;
	
	/**
	 * Written in onCreate and read by the launch thread; each stays null when the type doesn't
	 * match or the value is empty.
	 */
	private String MSG_id=null;
	private String MSG_type=null;
	private String OpenUrl=null;
	
	private String webUrlStr;
	
	/**
	 * Key of the payload field that holds the nested JSON of custom values.
	 */
	private static final String INFO_EXTRAS = "n_extras";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires this call before setContentView, which follows it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_push_msg);
		//按系统默认语言更新资源配置
		Locale locale = Locale.getDefault();
		// Sets the resources' locale to the device default, so localized strings follow the system
		// language.
		Resources res = getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		Configuration config = res.getConfiguration();
		config.locale = locale;
		res.updateConfiguration(config, metrics);
		
		// Any open WebViewActivity is closed now, and the thread checks again after its wait.
		if(null!=WebViewActivity.instance){
			WebViewActivity.instance.finish();
		 }
		
		SharedPreferences preferences=this.getSharedPreferences("weburlstr", MODE_PRIVATE);
		webUrlStr = preferences.getString("webstring","");
		SharedPreferences preferences2=this.getSharedPreferences("accountstr", MODE_PRIVATE);
		// Both lookups default to an empty string; an empty account later blocks the type "1"
		// route.
		String accountEN = preferences2.getString("account","");

		//清空消息数量提示值
		JPushInterface.setBadgeNumber(this, 0);
		
		String extras=null;
		// The data URI is used first, and the extra fills in only when the URI is missing or gives
		// an empty string.
		if(getIntent().getData()!=null){
		 extras=getIntent().getData().toString();
		}
		if (TextUtils.isEmpty(extras) && getIntent().getExtras() != null) {
			extras=getIntent().getExtras().getString("JMessageExtra");
		}
		
		System.out.println("====PushMsglActivity===="+extras);
		
		// A bad or missing payload is swallowed. MSG_type then stays null, and the stored start URL
		// opens.
		try {
			 // 从消息的n_extras中解析自定义参数
			 JSONObject jsonObject = new JSONObject(extras);
			 // optString gives "" for a missing key, and gives an object's text form. Example:
			 // {"n_extras":{"msg_type":"0","msg_id":"42"}} yields the string
			 // {"msg_type":"0","msg_id":"42"}, which is parsed again below.
			 String n_extras=jsonObject.optString(INFO_EXTRAS);
			 Log.e("PushMsglActivity","-----[extras]------- "+n_extras);
			 if(!"".equals(n_extras) && n_extras!=null) {
				 Map<String,String> map = UserDefult.getMapForJson(n_extras);
				 String msg_type=map.get("msg_type");
				 String open_url=map.get("open_url");
				 String msg_id=map.get("msg_id");
				 
				 // The id is kept only for type "0" and the URL only for type "1", but the type
				 // itself is kept for any value.
				 if("0".equals(msg_type)) {
					 if(!"".equals(msg_id)) MSG_id=msg_id;
				 }else if("1".equals(msg_type)) {
					 if(!"".equals(open_url)) OpenUrl=open_url;
				 }
				 
				 MSG_type=msg_type;
			 }
		} catch (JSONException | NullPointerException e) {

		}

		
		 // The pause runs off the UI thread, and the fields set above are already written when
		 // this thread starts.
		 new Thread() {
		       public void run() {
		           try {
		               sleep(2000);
		               
		               Intent intent = new Intent();
           		    	Bundle bundle = new Bundle();
           		    	String urlstring = webUrlStr;
           		    	
           		    	if(null!=WebViewActivity.instance){
           		    		WebViewActivity.instance.finish();
           		    	}
           		    	
           		    	// webUrlVal comes from the stored start URL, and its "AppCheckServer" part
           		    	// is swapped for the target endpoint below.
           		    	String webUrlVal = UserDefult.selectLoginString(webUrlStr);
           		    	
           		    	intent.setClass(PushMsglActivity.this, WebViewActivity.class);
           		    	
           		    	// A missing type opens the stored start URL, and so does any other type, or
           		    	// one whose id, URL or account is empty or missing.
           		    	if("".equals(MSG_type) || MSG_type==null) {
           		    		urlstring=webUrlStr;
           		    	}else {
           		    		if("0".equals(MSG_type) && !TextUtils.isEmpty(MSG_id)) {
           		    			String ecmstring = webUrlVal.replace("AppCheckServer", "JPushMsg");
           		    			urlstring=ecmstring+"?msgid="+AESJava.Encrypt(PushMsglActivity.this,MSG_id)+"&source=app";
           		    		}else if("1".equals(MSG_type) && !TextUtils.isEmpty(OpenUrl) && !"".equals(accountEN)) {
           		    			String ecmstring = webUrlVal.replace("AppCheckServer", "AppPushMessage");
           		    			urlstring = ecmstring+"?targetUrl="+Uri.encode(OpenUrl)+"&account="+accountEN;
           		    		}
           		    	}
           		    			 
           		    	
           		    	bundle.putString("logintype", "");
           		    	// WebViewActivity reads these three entries from the bundle stored under
           		    	// the key "bundle".
           		    	bundle.putString("urlAdress", "pushmessage");
           		    	bundle.putString("urlstring", urlstring);
           		    	
           		    	intent.putExtra("bundle", bundle);
           		    	
                       startActivity(intent);
                       
		           } catch (InterruptedException e) {
		               e.printStackTrace();
		           } finally {
		        	   // Runs whether the launch went ahead or the sleep was interrupted, so this
		        	   // screen never stays open.
		        	   PushMsglActivity.this.finish();
		           }
		       };
		}.start();

	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
         if (event.getAction() == MotionEvent.ACTION_DOWN) {
              _active = false;
         }
         // Returning true consumes every touch on this screen.
         return true;
    }


	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}
	
	
	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}
	
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	
	//for receive customer msg from jpush server
	
	public static final String MESSAGE_RECEIVED_ACTION = "cn.jiguang.demo.jpush.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
	}
	
	/**
	 * It is an inner class so that it can write the enclosing activity's MSG_EXTRAS; any exception
	 * it meets is ignored.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
	
			try {
				if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
					MSG_EXTRAS = intent.getStringExtra(KEY_EXTRAS);
				}
			} catch (Exception e){
				
			}
		}
	}


}
