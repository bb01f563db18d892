/*
 * Confirms that PushService is registered in the merged manifest by asking the package manager for
 * its ServiceInfo. It then runs the service through create, one start command and destroy; the
 * test passes only if none of these throws.
 */
package com.prinoto.ehrapp.plus;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    // The push service is declared in the manifest and starts.
    @Test
    public void pushServiceIsDeclaredAndStarts() throws PackageManager.NameNotFoundException {
        Context ctx = RuntimeEnvironment.getApplication();
        // getServiceInfo throws NameNotFoundException when the service is not declared, and the
        // test method lets that exception fail it.
        ServiceInfo info = ctx.getPackageManager().getServiceInfo(new ComponentName(ctx, PushService.class), 0);
        assertEquals(PushService.class.getName(), info.name);
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(PushService.class).create().startCommand(0, 1).destroy();
    }
}
