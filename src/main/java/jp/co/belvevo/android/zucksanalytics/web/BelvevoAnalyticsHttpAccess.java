package jp.co.belvevo.android.zucksanalytics.web;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends the library's GET requests.
 */
public class BelvevoAnalyticsHttpAccess {

    /**
     * @param context Context
     */
    public BelvevoAnalyticsHttpAccess(Context context) {
    }

    /**
     * Requests every URL with the placeholder replaced by the encoded value.
     *
     * @param urls URL一覧
     * @param connectTimeout 接続タイムアウト(秒)
     * @param readTimeout 読み込みタイムアウト(秒)
     * @param target 置き換える文字列
     * @param value 置き換える値
     * @return every URL answered 200
     */
    public boolean executeUrls(List<String> urls, int connectTimeout, int readTimeout,
            String target, String value) {
        boolean ret = true;
        for (String url : urls) {
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) new URL(
                        url.replace(target, URLEncoder.encode(value, "UTF-8"))).openConnection();
                con.setConnectTimeout(connectTimeout * 1000);
                con.setReadTimeout(readTimeout * 1000);
                if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    ret = false;
                }
            } catch (Exception e) {
                ret = false;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }
        return ret;
    }
}
