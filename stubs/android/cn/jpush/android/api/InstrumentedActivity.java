/*
 * Stand-in for cn.jpush.android.api.InstrumentedActivity of the JPush Android SDK (not served).
 * The SDK's base class for screens opened from a notification; here a plain Activity, since no
 * push service runs.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
