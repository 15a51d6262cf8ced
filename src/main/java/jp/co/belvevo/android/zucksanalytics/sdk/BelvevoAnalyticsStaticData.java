package jp.co.belvevo.android.zucksanalytics.sdk;

/**
 * One flag shared by every subclass in the process; reads and writes are plain, unsynchronized
 * field accesses.
 */
public abstract class BelvevoAnalyticsStaticData {

    /** バナースレッド稼働フラグ */
    private static boolean alive = false;

    /**
     * バナースレッド稼働フラグの取得
     * 
     * @return boolean フラグ値
     */
    protected static boolean isBannerThreadAlive() {
        return alive;
    }

    /**
     * バナースレッド稼働フラグの設定
     * 
     * @param bool  フラグ値
     */
    protected static void setBannerThreadAlive(boolean bool) {
        alive = bool;
    }

}
