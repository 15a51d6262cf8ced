/*
 * Static helpers shared by the SDK: localized log messages read from asset property files, device
 * and app facts (network type, metadata ID, app version), the settings-request URL, and opening
 * the local database. getDao returns an open handle or null; getUid opens, reads and closes one in
 * turn, and other callers close the handles they get. Every log method goes through getMessage,
 * which reloads the message file into one shared Properties object on each call.
 */
package jp.co.belvevo.android.zucksanalytics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import jp.co.belvevo.android.zucksanalytics.constants.BelvevoAnalyticsConstants;
import jp.co.belvevo.android.zucksanalytics.db.BelvevoAnalyticsDbAccess;

/**
 * The Properties object is static and filled by each getMessage call, so keys accumulate across
 * calls and every caller reads the same table.
 */
public class BelvevoAnalyticsSdkUtil implements BelvevoAnalyticsConstants {
    /** ログ用タグ */
    private static final String TAG = "BelvevoAnalyticsSdkUtil";

    /** プロパティ */
    private static Properties prop = new Properties();


    /**
     * パーミッションのチェック
     * @param context Context
     * @param layout ViewGroup
     */
    public static void checkPermission(Context context, ViewGroup layout) {
        PackageManager packagemanager = context.getPackageManager();
        String packageName = context.getPackageName();
        boolean chk =true;
        if (packagemanager.checkPermission(android.Manifest.permission.INTERNET, packageName) 
               == PackageManager.PERMISSION_DENIED) {
            chk = false;
        }
        if (packagemanager.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, packageName) 
                == PackageManager.PERMISSION_DENIED) {
            chk = false;
        }
        // If either permission is missing, a TextView showing message 1003 in opaque red is
        // appended to the given layout, and the same message is logged.
        if (chk == false) {
            TextView t = new TextView(context);
            t.setText(getMessage(context, "1003"));
            t.setTextColor(0xFFFF0000);
            layout.addView(t);
            log(context,TAG,"1003");
        }
    }

    /**
     * プロパティメッセージ＋エラーログ出力。
     * 
     * @param context コンテキスト
     * @param tag  ログ用タグ
     * @param key プロパティキー
     */
    public static void log(Context context, String tag, String key) {
        String ret = getMessage(context,key);
        if (ret != null) {
            // The message is written at error level under the caller's tag.
            Log.e( tag,ret);
        }
    }
    /**
     * プロパティメッセージ＋エラーログ出力。
     * 
     * @param context コンテキスト
     * @param tag  ログ用タグ
     * @param key プロパティキー
     * @param th 例外
     */
    public static void log(Context context, String tag, String key,Throwable th) {
        String ret = getMessage(context,key);
        // Joins the message, the exception's toString and its message with ':', e.g.
        // "[9001]text:java.lang.IllegalStateException: boom:boom".
        Log.e( tag , ret + ":" + th.toString() + ":" + th.getMessage());
    }
    
    /**
     * プロパティメッセージ＋エラーログ出力。
     * 
     * @param context コンテキスト
     * @param tag  ログ用タグ
     * @param key プロパティキー
     * @param value 値
     */
    public static void log(Context context, String tag, String key,String value) {
        String ret = getMessage(context,key);
        Log.e( tag, ret + ":" + value);
    }

    /**
     * メッセージプロパティ値の取得
     * 
     * @param context Context
     * @param key String
     * @return String
     */
    public static String getMessage(Context context, String key) {
        String ret = "";
        try {
            // ログ出力メッセージ値の取得

            InputStream in;
            // Only a default locale equal to Locale.JAPAN (ja_JP) selects the Japanese file; a
            // bare ja or ja with another region gets the English one.
            if (Locale.getDefault().equals(Locale.JAPAN)) {
                in = context.getResources().getAssets().open("message_jp.properties");
            } else {
                in = context.getResources().getAssets().open("message_en.properties");
            }
            // The inner finally closes the asset stream even if loading fails; that failure then
            // reaches the outer catch.
            try {
                prop.load(in);
            } finally {
                in.close();
            }

            // A key missing from the file yields just the bracketed key, e.g. "[3010]"; a present
            // key gives "[3010]" followed by its text.
            if (prop.getProperty(key) != null) {
                ret = prop.getProperty(key);
            }
            ret = "[" + key + "]" + ret;
            return ret;
        } catch (Exception ex) {
            // If the file cannot be read, code 2002 and the exception text go straight to Log.e,
            // and the caller receives an empty string.
            Log.e(BelvevoAnalyticsSdkUtil.TAG, "2002" + ":" + ex.getMessage());
        }
        return "";
    }
    /**
     * 現在接続ネットワークがWiFiか3G回線か判断
     * @param context Context
     * @return String wifi or 3g
     */
    public static String getNetWorkKind(Context context) {
        String ret = "";
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        // No active network, or any active network type other than WIFI or MOBILE, yields "".
        if (nInfo == null) {
            return ret;
        }
        // Type names are compared in lower case, so WIFI gives wifi and MOBILE gives 3g.
        if (nInfo.getTypeName().toLowerCase().equals("wifi")) {
            ret = "wifi";
        } else if (nInfo.getTypeName().toLowerCase().equals("mobile")) {
            ret = "3g";
        }
        return ret;
    }
    /**
     * BelvevoAnalytics IDの取得
     * 
     * @param context Context
     * @return メタデータ BELVEVO_ANALYTICS_ID の値
     */
    public static String getBelvevoAnalyticsId(Context context) {
        String ret = "";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A numeric metadata value becomes text through String.format, e.g. 12345 becomes
            // "12345". Any Throwable, including one from a failed lookup, is logged under 1002 and
            // leaves the result empty.
            if (info.metaData.get("BELVEVO_ANALYTICS_ID") != null) {
                Object wk = info.metaData.get("BELVEVO_ANALYTICS_ID");
                ret = String.format("%1$s", wk);
            } 
        } catch (Throwable th) {
            BelvevoAnalyticsSdkUtil.log(context,TAG,"1002",th);
        }
        return ret;
    }
    /**
     * アプリバージョンの取得
     * 
     * @param context Context
     * @return アプリバージョン
     */
    public static String getApplicationVersion(Context context) {
        String ret = "";
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing versionName leaves the result empty, as does any failure, which is logged
            // under 1002.
            if (info.versionName != null) {
                ret = info.versionName;
            }
        } catch (Throwable th) {
            BelvevoAnalyticsSdkUtil.log(context,TAG,"1002",th);
        }
        return ret;
    }
    /**
     * 設定取得URLを取得する
     *
     * @param context Context
     * @param uid String
     * @return String URL
     */
    public static String getSettingUrl(Context context, String uid) {
        // The settings URL template is filled with the encoded uid, metadata ID, locale and
        // time-zone ID; an empty metadata ID leaves that parameter blank.
        String url = "http://config.analytics.example/xml/" + ADINGO_SDK_URL_PARAM;
        // 変数部分を置き換える
        String replaceTarget = "%%DEVICE_ID%%";
        url = url.replaceAll(replaceTarget, URLEncoder.encode(uid));
        String BELVEVO_ANALYTICS_ID = "%%BELVEVO_ANALYTICS_ID%%";
        url = url.replaceAll(BELVEVO_ANALYTICS_ID,
                URLEncoder.encode(
                        BelvevoAnalyticsSdkUtil.getBelvevoAnalyticsId(context)));

        String REPLACE_TARGET = "%%lang%%";
        url = url.replaceAll(REPLACE_TARGET,
                    URLEncoder.encode(Locale.getDefault().toString()));
        REPLACE_TARGET = "%%area%%";
        url = url.replaceAll(REPLACE_TARGET,
            URLEncoder.encode(TimeZone.getDefault().getID()));

        return url;
    }
    /**
     * DBから uid を取得する
     * @param context Context
     * @return uid is Success, null if Fail
     */
    public static String getUid(Context context){
        // Returns null when the database cannot be opened. An exception from reading propagates to
        // the caller after the finally block closes the handle.
        String ret = null;
        BelvevoAnalyticsDbAccess dao = null; 
        try {
            dao = getDao(context);
            if (dao == null) {
                BelvevoAnalyticsSdkUtil.log(context,TAG,"3010");
            } else {
                ret = dao.getUid();
            }
        } finally {
            if ( dao != null) {
                dao.close();
            }
        }
        return ret;
    }
    /**
     * DB接続取得
     * @param context Context
     * @return DbAccessオブジェクト(オープンできなければnull)
     */
    public static BelvevoAnalyticsDbAccess getDao(Context context) {
        // The handle is opened by its constructor. A handle that did not open is discarded and
        // null returned, so callers must check for null and close any non-null result.
        BelvevoAnalyticsDbAccess dao = new BelvevoAnalyticsDbAccess(context);
        if (!dao.isOpen()) {
            dao = null;
        }
        return dao;
    }
}
