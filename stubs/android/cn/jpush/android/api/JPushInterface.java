/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush Android SDK (not served). No push
 * server exists here: it keeps the badge number and the alias and tags it is given, and answers
 * setAliasAndTags on the main thread with code 0 and the alias and tags it got.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    private static int badgeNumber;
    private static String alias;
    private static Set<String> tags = new HashSet<>();

    public static void setBadgeNumber(Context context, int number) {
        badgeNumber = number;
    }

    public static void setAliasAndTags(Context context, final String newAlias, Set<String> newTags,
                                       final TagAliasCallback callback) {
        alias = newAlias;
        tags = newTags == null ? new HashSet<String>() : new HashSet<>(newTags);
        final Set<String> given = tags;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, newAlias, given);
                }
            });
        }
    }
}
