/*
 * Records app usage sessions and purchases, and reports them as HTTP GET requests built from URL
 * templates. setAction stores a start timestamp in the local database. sendAction caches the
 * device uid on the caller's thread and starts a worker, which stores an end timestamp, pairs the
 * oldest start and end rows into one URL each, and sends them under a 20-second throttle.
 * sendPurchaseDataWithCharge also caches the uid, then sends one purchase URL from a new thread.
 * Database handles are opened per call and closed in finally blocks, and errors are logged by
 * message key rather than thrown.
 */
package jp.co.belvevo.android.zucksanalytics.sdk;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.belvevo.android.zucksanalytics.constants.BelvevoAnalyticsConstants;
import jp.co.belvevo.android.zucksanalytics.db.BelvevoAnalyticsDbAccess;
import jp.co.belvevo.android.zucksanalytics.util.BelvevoAnalyticsSdkUtil;
import jp.co.belvevo.android.zucksanalytics.web.BelvevoAnalyticsHttpAccess;

/**
 * One eagerly created instance is shared by all callers, so the cached uid and the last send time
 * live in that single object across threads. Action workers lock on it while they check and update
 * the send time.
 */
public class BelvevoAnalyticsWebExecute extends BelvevoAnalyticsStaticData implements
        BelvevoAnalyticsConstants {

    /** ログ用タグ */
    private static final String TAG = "BelvevoAnalyticsWebExecute";

    /** インスタンス */
    private static BelvevoAnalyticsWebExecute instance = new BelvevoAnalyticsWebExecute();

    /** コンテキスト */
    private Context mContext = null;
    
    /** uid（キャッシュ） */
    private String uid = null;
    
    /** APIをコールした日時 **/
    private long lastUserActionSendTime;

    /**
     * 唯一のコンストラクタ。
     * 
     */
    private BelvevoAnalyticsWebExecute() {
        
    }

    /**
     * インスタンス取得。
     * @return BelvevoAnalyticsWebExecute
     */
    public static BelvevoAnalyticsWebExecute getInstance() {
        return instance;
    }

    /**
     * 行動(アクション)情報、起動時間を登録する(開始時間)
     * 
     * @param context Context
     */
    public void setAction(Context context) {
        BelvevoAnalyticsDbAccess dao = null; 
        // The context is kept in a field so that later log calls have one to use, including the
        // purchase worker, which logs through this field.
        mContext = context;
        try {
            // １．データベースにアクセスする
            dao = BelvevoAnalyticsSdkUtil.getDao(context);
            // データベースオープンチェック
            if (dao == null) {
                // メッセージ＋ログ出力
                BelvevoAnalyticsSdkUtil.log(mContext,TAG,"3010");
                // Without an open database no start time is recorded: message 3010 is logged and
                // nothing is thrown.
                return;
            }
            // 2.起動時間を登録する。
            dao.setUpTime();

        } catch (Throwable th) {
            // 全例外キャッチ
            BelvevoAnalyticsSdkUtil.log(mContext,TAG,"9001",th);
        } finally {
            // The finally block closes the handle on the normal path and after a caught Throwable
            // alike.
            if ( dao != null ) {
                dao.close();
            }
        }
    }
    /**
     * 行動(アクション)情報、Webへリクエストする(停止時間)
     * 
     * @param context Context
     */
    public void sendAction(Context context) {
        // The uid is read on the caller's thread and stored in the shared field before the worker
        // starts, because createUserInfoUrls and executeUrls read that field rather than a
        // parameter. A later call to either send method overwrites it.
        uid = BelvevoAnalyticsSdkUtil.getUid(context);
        BelvevoUserActionThread  userActionThread = new BelvevoUserActionThread(context);
        // start() returns at once; the database writes and HTTP calls run off the caller's thread.
        userActionThread.start();
    }

    /**
     * 行動情報ログ用HTTPコール
     *
     */
    private class BelvevoUserActionThread extends Thread {
        /** コンテキスト */
        private Context mContext;

        /**
         * @param context Context
         */
        public BelvevoUserActionThread(Context context) {
            this.mContext = context;
        }

        /**
         * The steps run in order: the end time is stored first, so the count taken in
         * createUserInfoUrls already includes this session's end row.
         */
        @Override
        public void run() {
            BelvevoAnalyticsDbAccess dao = null; 
            try {
                // １．データベースアクセスオブジェクト設定
                dao = BelvevoAnalyticsSdkUtil.getDao(mContext);
                
                // データベースオープンチェック
                if (dao == null) {
                    BelvevoAnalyticsSdkUtil.log(mContext,TAG, "3010");
                    // Returning here records no end time, so the matching start row stays in its
                    // table.
                    return;
                }
                // 3.停止タイムスタンプを設定する
                dao.setEndDate();
                
                // HTTP ACCESSオブジェクトを取得。
                BelvevoAnalyticsHttpAccess httpAccess = new BelvevoAnalyticsHttpAccess(mContext);
                
                // リクエスト送信20秒以内は送信しない
                long currentTime = new Date().getTime();
                // Sends only if more than 20 seconds have passed since the last send by this
                // instance, e.g. last 100000 ms, now 115000 ms → 15000, skipped. The field starts
                // at 0, so the first call passes. One worker at a time checks the window and builds
                // and sends its URLs; a skipped call keeps its timestamp rows for the next send.
                synchronized (BelvevoAnalyticsWebExecute.this) {
                    if( currentTime - lastUserActionSendTime > 20 * 1000){
                        // The time is stored before sending, so a failed send still blocks any
                        // other send for the next 20 seconds.
                        lastUserActionSendTime = currentTime;
                        // 4.URLを作成する。
                        ArrayList<String> urlList = createUserInfoUrls(
                                mContext, dao);
                        // 5.作成したurlListを元にコールする
                        boolean status = httpAccess.executeUrls(urlList, 
                                8,
                                8,
                                "%%DEVICE_ID%%",
                                uid);
                        // コールの結果、データベースのフラグを更新する
                        if (!status) {
                            // The timestamp rows behind these URLs were already deleted by
                            // createUserInfoUrls, so on failure only message 4006 is logged.
                            BelvevoAnalyticsSdkUtil.log(mContext,TAG, "4006");
                        } else {
                            // 初回 OPENFLAG チェック
                            if (dao.getInitFlag() == 0) {
                                // The flag is set only after a successful send, so URLs built
                                // while it is still 0 carry &first=1 and later batches do not.
                                dao.setInitFlag(1);
                            }
                        }
                    }
                }

            } catch (Throwable th) {
                // 全例外キャッチ
                BelvevoAnalyticsSdkUtil.log(mContext,TAG,"4006",th);
            } finally {
                // The handle is closed whether the window check skipped the send, the send ran, or
                // a Throwable was caught.
                if ( dao != null ) {
                    dao.close();
                }
            }
        }
    }
    /**
     * 行動ログ用URLを作成
     * 
     * @param context Context
     * @param dao DBアクセスオブジェクト
     * @return URL作成済ArrayList
     */
    private ArrayList<String> createUserInfoUrls(Context context,
            BelvevoAnalyticsDbAccess dao) {


        // Builds one URL per row in the end-time table, consuming rows oldest first. Each pass
        // reads and deletes the lowest-id start row and the lowest-id end row and pairs them; for
        // example, start ids 3,4 and end ids 7,8 give URLs (3,7) then (4,8). When a table has no
        // row left, the previous pass's value (0 on the first pass) is reused for that field.
        ArrayList<String> urls = new ArrayList<String>();
        long uptime = 0;
        long endtime = 0;
        int cnt = 0;
        int id = 0;
        // These placeholders are used by replaceAll as regular expressions; they contain only
        // letters, underscores and '%', which all match literally.
        String DEVICE_ID = "%%DEVICE_ID%%";
        String START_TIME = "%%START_TIME%%";
        String END_TIME = "%%END_TIME%%";
        String OS = "%%OS%%";
        String DEVICE = "%%DEVICE%%";
        String OS_VERSION = "%%OS_VERSION%%";
        String SDK_VERSION = "%%SDK_VERSION%%";
        String LANG = "%%lang%%";
        String AREA = "%%area%%";
        String BELVEVO_ANALYTICS_ID = "%%BELVEVO_ANALYTICS_ID%%";
        String NET = "%%NET%%";
        Cursor c = null;

        // phone情報設定
        String device_id = uid;
        //   end_timestamp数取得
        c = dao.rawQuery("select count(endtime) from tbl_endtime_timestamp", null);
            // If the query yields no cursor or no row, cnt stays 0 and an empty list is returned.
            if (c != null) {
               // レコードがあれば取得する。
               if (c.moveToFirst() == true) {
                   cnt = c.getInt(0);
               }
               c.close();
           }
        // end_timestampでＬｏｏｐ
        for (int i=0;i<cnt;i++) {
            // uptime取得
            c = dao.rawQuery("select uptime,id from tbl_uptime_timestamp where id = "
                    + "(select min(id) from tbl_uptime_timestamp) ",null);
            if (c != null) {
               // レコードがあれば取得する。
               if (c.moveToFirst() == true) {
                   // The timestamp is stored as text and parsed as milliseconds; non-numeric text
                   // makes Long.valueOf throw, and the worker's catch logs it.
                   uptime = Long.valueOf(c.getString(0));
                   // The row is deleted right after it is read, so each stored start time goes
                   // into one URL at most.
                   id = c.getInt(1);
                   // タイムスタンプテーブルから削除する
                   dao.delete("tbl_uptime_timestamp","id = ? ",new String[] {Integer.toString(id)});
               }
               c.close();
            }
            // endtime取得
            c = dao.rawQuery("select endtime,id from tbl_endtime_timestamp where id = "
                    + "(select min(id) from tbl_endtime_timestamp)",null);
            if (c != null) {
               // レコードがあれば取得する。
               if (c.moveToFirst() == true) {
                   endtime = Long.valueOf(c.getString(0));
                   id = c.getInt(1);
                   // タイムスタンプテーブルから削除する
                   dao.delete("tbl_endtime_timestamp","id = ? ",new String[] {Integer.toString(id)});
               }
               c.close();
            }

            // パラメーター部分を作成する
            String url = "http://track1.analytics.example/rwd_sp/" + USER_INFO_URL_PARAM;
            // 変数部分を置き換える
            url = url.replaceAll(DEVICE_ID, URLEncoder.encode(device_id));
            // UNIX TIMESTAMPは秒で設定するので変換する
            url = url.replaceAll(START_TIME, URLEncoder.encode(String.valueOf(uptime / 1000)));
            // Integer division by 1000 drops the milliseconds: an end time of 1500999 ms becomes
            // 1500.
            url = url.replaceAll(END_TIME, URLEncoder.encode(String.valueOf(endtime / 1000)));
            url = url.replaceAll(OS, URLEncoder.encode("Android"));
            url = url.replaceAll(DEVICE, URLEncoder.encode(Build.MODEL));
            url = url.replaceAll(OS_VERSION, URLEncoder.encode(Build.VERSION.RELEASE));
            // The SDK version sent is a literal, the same one used in the purchase URL.
            url = url.replaceAll(SDK_VERSION, URLEncoder.encode("1.0.2"));
            // Locale.toString gives values such as ja_JP, and a time-zone ID such as Asia/Tokyo is
            // encoded as Asia%2FTokyo.
            url = url.replaceAll(LANG, URLEncoder.encode(Locale.getDefault().toString()));
            url = url.replaceAll(AREA, URLEncoder.encode(TimeZone.getDefault().getID()));
            // URLEncoder output contains no '$' or '\', so replaceAll inserts each encoded value
            // as is.
            url = url.replaceAll(BELVEVO_ANALYTICS_ID, URLEncoder.encode(
                    BelvevoAnalyticsSdkUtil.getBelvevoAnalyticsId(context)));
            // ネットワークかWiFiか取得設定
            url = url.replaceAll(NET,URLEncoder.encode(
                    BelvevoAnalyticsSdkUtil.getNetWorkKind(context)));
            // 初回起動の場合は初回起動パラメータを追加
            if (dao.getInitFlag() == 0) {
                // The flag is checked per URL, but it only changes after sending, so every URL in
                // one batch agrees.
                url = url + "&first=1";
            }
            urls.add(url);

        }
        return urls;

    }
    
    /**
     * 課金情報を取得URLにコールする(ラベルなし)
     *
     * @param context Context
     * @param charge float 金額(円)
     */
    public void sendPurchaseDataWithCharge(Context context, float charge) {
        // An empty label stands in for the payment kind when none is given.
        sendPurchaseDataWithCharge(context, charge, "");
    }

    /**
     * 課金情報を取得URLにコールする
     *
     * @param context Context
     * @param charge float 金額(円)
     * @param charge_kind String 決済IDなど
     */
    public void sendPurchaseDataWithCharge(final Context context, final float charge, final String charge_kind) {
        // As in sendAction, the uid is cached in the shared field on the caller's thread before
        // the worker reads it.
        uid = BelvevoAnalyticsSdkUtil.getUid(context);
        Thread thread = new Thread() {
                public void run() {
                    BelvevoAnalyticsDbAccess dao = null;
                    try {
                        // データベースアクセスオブジェクト設定
                        dao = BelvevoAnalyticsSdkUtil.getDao(context);

                        // データベースオープンチェック
                        if (dao == null) {
                            // メッセージ＋ログ出力
                            BelvevoAnalyticsSdkUtil.log(mContext, TAG, "3010");
                            // The database is opened here only as an availability check; the
                            // purchase URL itself is built from the uid field and package
                            // metadata.
                            return;
                        }
                        // URLを作成する。
                        ArrayList<String> urlList = createPurchaseDataUrls(context, charge, charge_kind);

                        // HTTP ACCESSオブジェクトを取得。
                        BelvevoAnalyticsHttpAccess httpAccess = new BelvevoAnalyticsHttpAccess(context);

                        // 作成したurlListを元にコールする
                        boolean status = httpAccess.executeUrls(urlList,
                                                          8,
                                                          8,
                                                          "%%DEVICE_ID%%",
                                                          uid);
                        // コール失敗時はログ出力
                        if (!status) {
                            // A failed purchase send is only logged under 4008; nothing is stored
                            // for a retry.
                            BelvevoAnalyticsSdkUtil.log(context, TAG, "4008");
                        }
                    } catch (Throwable th) {
                        // 全例外キャッチ
                        BelvevoAnalyticsSdkUtil.log(context, TAG, "4008", th);
                    } finally {
                        if (dao != null) {
                            dao.close();
                        }
                    }
                }
        };
        thread.start();
    }

    /**
     * 課金情報用URLを作成
     *
     * @param context Context
     * @param charge float 金額(円)
     * @param charge_kind String 決済ID
     * @return URL作成済ArrayList
     */
    private ArrayList<String> createPurchaseDataUrls(Context context, float charge, String charge_kind) {

        // Always returns a list of exactly one URL, so purchases go through the same executeUrls
        // call as the action URLs.
        ArrayList<String> urls = new ArrayList<String>();
        String DEVICE_ID = "%%DEVICE_ID%%";
        String BELVEVO_ANALYTICS_ID = "%%BELVEVO_ANALYTICS_ID%%";
        String CHARGE_YEN = "%%CHARGE_YEN%%";
        String CHARGE_DATE = "%%CHARGE_DATE%%";
        String SDK_VERSION = "%%SDK_VERSION%%";
        String CHARGE_KIND = "%%CHARGE_KIND%%";

        // phone情報設定
        String device_id = uid;

        // パラメーター部分を作成する
        String url = "http://track2.analytics.example/charge_sp/" + PURCHASE_URL_PARAM;
        // 変数部分を置き換える
        url = url.replaceAll(DEVICE_ID, URLEncoder.encode(device_id));
        url = url.replaceAll(BELVEVO_ANALYTICS_ID, URLEncoder.encode(
                BelvevoAnalyticsSdkUtil.getBelvevoAnalyticsId(context)));
        // The amount is inserted unencoded through String.valueOf, so 980 becomes 980.0 and 12.5
        // stays 12.5.
        url = url.replaceAll(CHARGE_YEN, String.valueOf(charge));
        url = url.replaceAll(CHARGE_KIND, URLEncoder.encode(charge_kind));
        // The purchase time is taken when the worker builds the URL, in whole seconds since the
        // epoch.
        url = url.replaceAll(CHARGE_DATE, String.valueOf((new Date().getTime() / 1000)));
        url = url.replaceAll(SDK_VERSION, URLEncoder.encode("1.0.2"));

        urls.add(url);

        return urls;

    }
}
