package jp.co.belvevo.android.zucksanalytics.constants;

/**
 * Query parts appended to the tracking, purchase and settings URLs. Every %%NAME%% placeholder is
 * replaced by the class that builds the URL.
 */
public interface BelvevoAnalyticsConstants {

    /** 行動情報(セッション)URLのパラメータ */
    String USER_INFO_URL_PARAM = "?uid=%%DEVICE_ID%%&st=%%START_TIME%%&et=%%END_TIME%%"
            + "&os=%%OS%%&device=%%DEVICE%%&osv=%%OS_VERSION%%&sdkv=%%SDK_VERSION%%"
            + "&lang=%%lang%%&area=%%area%%&aid=%%BELVEVO_ANALYTICS_ID%%&net=%%NET%%";

    /** 課金情報URLのパラメータ */
    String PURCHASE_URL_PARAM = "?uid=%%DEVICE_ID%%&aid=%%BELVEVO_ANALYTICS_ID%%"
            + "&yen=%%CHARGE_YEN%%&kind=%%CHARGE_KIND%%&date=%%CHARGE_DATE%%&sdkv=%%SDK_VERSION%%";

    /** 設定取得URLのパラメータ */
    String ADINGO_SDK_URL_PARAM = "?uid=%%DEVICE_ID%%&aid=%%BELVEVO_ANALYTICS_ID%%"
            + "&lang=%%lang%%&area=%%area%%";
}
