/*
 * Stand-in for cn.jpush.android.service.JCommonService of the JPush Android SDK (not served): the
 * Service base class an app extends so the SDK can run its push connection. Here a plain Service
 * that does nothing, since no push server exists.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
