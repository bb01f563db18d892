/*
 * Stand-in helper shared by the Baidu (com.baidu.*) and AMap (com.amap.*) stand-ins; part of neither
 * SDK. Their location clients and geocoders are devices and map servers that do not run here, so
 * fixes come from Android's LocationManager and addresses from Android's Geocoder instead. Every
 * answer is handed over on the main thread.
 */
package standin;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class DeviceLocation {
    /** Gets each fix with the addresses Geocoder knows for it (empty when none or not asked). */
    public interface FixListener {
        void onFix(Location fix, List<Address> addresses);
    }

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static Context app;
    private static Geocoder geocoder;

    private final Context context;
    private final FixListener listener;
    private final LocationListener updates = this::handOn;
    private volatile int run; // fixes of an earlier run, still being looked up, are dropped
    private volatile boolean started, once, needAddress;

    public DeviceLocation(Context context, FixListener listener) {
        this.context = context.getApplicationContext();
        geocoder(context);
        this.listener = listener;
    }

    /** Hands on the last known fix, then each new one until stop() (only the first when once). */
    public void start(long intervalMs, boolean once, boolean needAddress) {
        stop();
        this.once = once;
        this.needAddress = needAddress;
        started = true;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : PROVIDERS) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
                lm.requestLocationUpdates(provider, Math.max(intervalMs, 0), 0f, updates, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: that source gives no fixes
            }
        }
        if (last != null) {
            final Location fix = last;
            final int thisRun = run;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (thisRun == run) handOn(fix);
            });
        }
    }

    public void stop() {
        run++;
        if (started) removeUpdates();
    }

    private void removeUpdates() {
        started = false;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
    }

    private void handOn(Location fix) {
        if (!started) return;
        final int thisRun = run;
        if (once) removeUpdates();
        if (!needAddress) {
            listener.onFix(fix, new ArrayList<>());
            return;
        }
        lookUp(context, fix.getLatitude(), fix.getLongitude(), addresses -> {
            if (thisRun == run) listener.onFix(fix, addresses);
        });
    }

    /**
     * The application's one Geocoder (made anew when the application changes). A null context
     * means the application last seen here, for SDK calls that take none.
     */
    public static synchronized Geocoder geocoder(Context context) {
        Context a = context == null ? app : context.getApplicationContext();
        if (a == null) return null;
        if (a != app || geocoder == null) {
            app = a;
            geocoder = new Geocoder(a);
        }
        return geocoder;
    }

    /** Asks Geocoder for the addresses at a point off the main thread; answers on it. */
    public static void lookUp(Context context, final double lat, final double lon, final Consumer<List<Address>> answer) {
        final Geocoder g = geocoder(context);
        new Thread(() -> {
            List<Address> found = null;
            try {
                if (g != null && Geocoder.isPresent()) found = g.getFromLocation(lat, lon, 5);
            } catch (Exception e) {
                // no geocoder service or network: no address
            }
            final List<Address> addresses = found == null ? new ArrayList<>() : found;
            new Handler(Looper.getMainLooper()).post(() -> answer.accept(addresses));
        }).start();
    }

    /** The first address line, "" when there is none. */
    public static String text(List<Address> addresses) {
        if (addresses.isEmpty() || addresses.get(0).getMaxAddressLineIndex() < 0) return "";
        String line = addresses.get(0).getAddressLine(0);
        return line == null ? "" : line;
    }
}
