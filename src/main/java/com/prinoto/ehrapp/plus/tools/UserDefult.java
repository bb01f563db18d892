/*
 * Stores single string settings, each in a private SharedPreferences file under one key. It also
 * reads a stream into bytes, turns a JSON object into a string map, checks an end date against
 * today, and builds a login-check address from a web address. All methods are static and share no
 * fields. No reader is kept here, so code that reads a value back must use the same file name and
 * key.
 */
package com.prinoto.ehrapp.plus.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no state, so no instance is needed; each call opens its preferences file through the
 * Context it is given.
 */
public class UserDefult {
    /**
     * 保存登录信息
     *
     */
    public static void saveLoginInfo(Context c, String urlstring) {
        // Shares the "config" file with saveLanguage under a different key, so writing one value
        // leaves the other in place.
        SharedPreferences sharedPre = c.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("urlstring", urlstring);
        // commit() writes to disk on the calling thread before returning. Its boolean result is
        // not checked.
        editor.commit();

    }

    /**
     * 保存loginType
     */
    public static void saveLoginType(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("logintypestr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("logintype", infoString);
        // apply() updates memory at once and writes to disk in the background, so this method
        // returns without waiting for the write.
        editor.apply();
    }
    /**
     * 保存语言
     *
     */
    public static void saveLanguage(Context c, String urlstring) {
        // Same "config" file as saveLoginInfo, but under the "Language" key.
        SharedPreferences sharedPre = c.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("Language", urlstring);
        editor.commit();

    }
    /**
     * 保存原始用户名
     */
    public static void saveNameStr(Context c, String infoString) {
        // The savers from here on share one pattern: a file of their own, a single key and a
        // synchronous commit. Calling the same saver again overwrites the earlier value.
        SharedPreferences sharedPre = c.getSharedPreferences("userstr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("nameStr", infoString);
        editor.commit();
    }

    /**
     * 保存原始密码
     */
    public static void savePassStr(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("wordstr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("passStr", infoString);
        editor.commit();
    }

    /**
     * 保存用户请求的网址
     */
    public static void saveWebURL(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("weburlstr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("webstring", infoString);
        editor.commit();
    }

    /**
     * 保存用户到期时间
     */
    public static void saveEndTime(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("endtimestr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("endstring", infoString);
        editor.commit();
    }

    /**
     * 保存title后面的背景图片
     */
    public static void saveBackImg(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("backimgstr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("backstring", infoString);
        editor.commit();
    }

    /**
     * 保存加载图片
     */
    public static void saveLoadingImg(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("loadingstr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("loadstring", infoString);
        editor.commit();
    }

    /**
     * 保存底部图片
     */
    public static void saveFooterBg(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("FooterBgstr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("FooterBgstring", infoString);
        editor.commit();
    }

    /**
     * 保存顶端图片
     */
    public static void saveTitleBg(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("TitleBgstr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("TitleBgstring", infoString);
        editor.commit();
    }

    /**
     * 保存PushStatus
     */
    public static void savePushStatus(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("pushststr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("pushstring", infoString);
        editor.commit();
    }

    /**
     * 保存UploadImage
     */
    public static void saveUploadImage(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("Uploadstr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("Uploadstring", infoString);
        editor.commit();
    }

    /**
     * 保存CoustemID
     */
    public static void saveCoustemID(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("coustemStr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("coustemid", infoString);
        editor.commit();
    }

    /**
     * 保存account
     */
    public static void saveAccount(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("accountstr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("account", infoString);
        editor.commit();
    }

    /**
     * 保存succeed
     */
    public static void saveSucceed(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("succeedstr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("succeed", infoString);
        editor.commit();
    }

    /**
     * 保存URLONE
     */
    public static void saveURLIndexOne(Context c, String infoString) {
        // The four URL index savers use separate files with one key each, so each slot can be
        // replaced on its own.
        SharedPreferences sharedPre = c.getSharedPreferences("indexonestr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("indexone", infoString);
        editor.commit();
    }

    /**
     * 保存URLTWO
     */
    public static void saveURLIndexTwo(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("indextwostr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("indextwo", infoString);
        editor.commit();
    }

    /**
     * 保存URLTHREE
     */
    public static void saveURLIndexThree(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("indexthreestr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("indexthree", infoString);
        editor.commit();
    }

    /**
     * 保存URLFOUR
     */
    public static void saveURLIndexFour(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("indexfourstr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("indexfour", infoString);
        editor.commit();
    }

    /**
     * 保存NowDay
     */
    public static void saveNowDay(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("nowdaystr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("nowday", infoString);
        editor.commit();
    }

    /*
    保存imageBase
     */
    public static void saveImageInfo(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("imagebasestr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("imagebase", infoString);
        // Uses apply() as saveLoginType does, so the write may still be pending when the method
        // returns.
        editor.apply();
    }

    /**
     * Stores the privacy choice exactly as given under "privacy" in "privacystr". It is written in
     * the background with apply().
     */
    public static void saveAgreePrivacy(Context c, String infoString) {
        SharedPreferences sharedPre = c.getSharedPreferences("privacystr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("privacy", infoString);
        editor.apply();
    }


    /**
     * 从输入流中读取字节后返回字节数组
     */
    public static byte[] readStream(InputStream inStream) {
        try {
            // Each read() fills at most 1024 bytes and returns how many it actually filled, which
            // may be fewer.
            byte[] buffer = new byte[1024];
            int len = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Loops until read() returns -1 at end of stream. Writing only len bytes keeps
            // leftover bytes from an earlier, larger read out of the result, and an empty stream
            // yields a zero-length array.
            while ((len = inStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            byte[] data = baos.toByteArray();
            // The input stream is closed on a normal return, so callers must not read from it
            // afterwards.
            inStream.close();
            baos.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when reading or closing throws. Callers must therefore check for null, not
        // just for an empty array.
        return null;
    }

    /**
     * 获取json字符串中的数据，存入map中
     */
    public static Map<String, String> getMapForJson(String jsonStr) {
        Map<String, String> map = null;
        try {
            // Parses the whole text as one JSON object. Text that is not an object, such as an
            // array, throws and ends in a null result.
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> keyIter = jsonObject.keys(); // 迭代器
            String key;
            Object value;
            // The map is created only after parsing succeeds, so "{}" gives an empty map while
            // unparsable text gives null.
            map = new HashMap<String, String>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                // Only top-level keys are read, and String.valueOf turns nested objects and arrays
                // into their JSON text. For {"a":1,"b":{"c":true}} the map holds a -> "1" and b ->
                // "{"c":true}", and a JSON null becomes the string "null".
                value = jsonObject.get(key);
                map.put(key, String.valueOf(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clears the result, so the caller gets either every key or null.
            map = null;
        }
        return map;
    }

    /**
     * Returns "0000" when the end date is today or later, and "1111" once it has passed. Both
     * dates are compared as yyyyMMdd integers, whose numeric order matches calendar order, so a
     * single int comparison decides. Today is read in the device's default time zone.
     */
    public static String makeSureEndTime(String endtimeStr) {
        String resoult;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis());
        String nowTimeStr = formatter.format(curDate);
        // A null or non-integer end value throws NumberFormatException out of this method.
        int endtime = Integer.parseInt(endtimeStr);
        int nowtime = Integer.parseInt(nowTimeStr);
        // Uses >= so an end date equal to today still counts as valid. An end value one below
        // today's number gives "1111".
        if (endtime >= nowtime) {
            resoult = "0000";//未过期
        } else {
            resoult = "1111";//已经过期
        }
        return resoult;
    }

    /*
    获取用于登录的网址
     */
    public static String selectLoginString(String urlstring) {
        // Builds the address of AppCheckServer.aspx in the same directory as the given address: it
        // drops any query, then replaces the last path segment. For a/b/Login.aspx?x=1 the result
        // is a/b/AppCheckServer.aspx.
        String appcheck = null;
        String urlstr;
        String lastone;
        if (urlstring.contains("?")) {
            // split takes a regex, hence the escaped "?". Only the text before the first "?" is
            // kept.
            String[] parts = urlstring.split("\\?");
            String urlsub = parts[0];
            lastone = urlsub.substring(urlsub.length() - 1);
            // A path ending in "/" already names a directory, so the file name is appended
            // directly. This check must come first because split("/") drops trailing empty
            // strings, and the segment removal below would otherwise strip a real directory name.
            if ("/".equals(lastone)) {
                appcheck = urlsub + "AppCheckServer.aspx";
            } else {
                String[] urlarr = urlsub.split("/");
                int urllength = urlarr.length;
                urlstr = urlarr[urllength - 1];
                // Cuts the length of the last segment off the end, keeping the slash before it.
                // With no "/" at all, the whole text is the segment and only "AppCheckServer.aspx"
                // is returned.
                appcheck = urlsub.substring(0, urlsub.length() - urlstr.length()) + "AppCheckServer.aspx";
            }
        } else {
            // Same steps for an address with no query. An empty string throws
            // StringIndexOutOfBoundsException here, because the substring starts at index -1.
            lastone = urlstring.substring(urlstring.length() - 1);
            if ("/".equals(lastone)) {
                appcheck = urlstring + "AppCheckServer.aspx";
            } else {
                String[] temp = urlstring.split("/");
                int urllength = temp.length;
                urlstr = temp[urllength - 1];
                appcheck = urlstring.substring(0, urlstring.length() - urlstr.length()) + "AppCheckServer.aspx";
            }
        }
        return appcheck;
    }
}
