/*
 * Builder-style holder for payment parameters. Setters store strings under fixed keys in a map
 * that is created on first use, getters read them back, and request passes the filled object to
 * PayManager.launchPay along with the caller's request code. Each setter returns the same
 * instance, so calls can be chained before request. Some setters skip empty values and leave any
 * earlier value in place.
 */
package site.cytelin.coco2d.extensions.pay;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

public class YLPayRequest implements Serializable {
    public static String WECHAT = "1";
    public static String ALIPAY = "2";

   /**
    * The bracketed placeholder names match the map keys, and [PAY_DATA] appears twice.
    */
   static String PAY_URL="https://order.payservice.example/payweb/?goodsid=[PAY_GID]&parterid=[PAY_PID]&parteruserid=[PAY_PUID]&posId=[POS_ID]&mhtOrderNo=[PAY_DATA]&returnUrl=[PAY_RURL]&data=[PAY_DATA]";

    /**
     * Every setter goes through addParam, so the map does not exist until one of them is called.
     */
    private HashMap<String, String> mValueMap = null;

    public YLPayRequest() {
    }

    public static YLPayRequest newRequest() {
        return new YLPayRequest();
    }

    /**
     * Synchronized so that concurrent calls share one lazily created map. Putting an existing key
     * overwrites its earlier value.
     */
    public synchronized YLPayRequest addParam(String key, String value) {
        if (mValueMap == null) {
            if (mValueMap == null) {
                this.mValueMap = new HashMap<>();
            }
        }
        this.mValueMap.put(key, value);
        return this;
    }

    String getParam(String key) {
        return this.mValueMap.get(key);
    }

    public String getAppVersion() {
        return this.mValueMap.get("APP_VERSION");
    }

    public String getExtraData() {
        return this.mValueMap.get("PAY_DATA");
    }

    public String getGoodsId() {
        return this.mValueMap.get("PAY_GID");
    }

    public String getPayParterId() {
        return this.mValueMap.get("PAY_PID");
    }


    public String getPayParterUserid() {
        return this.mValueMap.get("PAY_PUID");
    }

    public String getPayWay() {
        return this.mValueMap.get("PAY_WAY");
    }

    public String getPosId() {
        // Null and empty both come back as "", so callers always get a non-null string.
        String str = this.mValueMap.get("POS_ID");
        return TextUtils.isEmpty(str) ? "" : str;
    }

    public String getRealPayParterId() {
        String payParterId = getPayParterId();
        // Removes every occurrence of the literal prefix; for example, "wnl_mall_42" becomes "42".
        // A missing id gives "".
        return TextUtils.isEmpty(payParterId) ? "" : payParterId.replace("wnl_mall_", "");
    }

    public String getReturnUrl() {
        String str = this.mValueMap.get("PAY_RURL");
        return TextUtils.isEmpty(str) ? "" : str;
    }

    public String getUserId() {
        return this.mValueMap.get("USER_ID");
    }

    public void request(Context context,int requestCode) {
        PayManager.launchPay(context, this,requestCode);
    }

    public YLPayRequest setAppVersion(String value) {
        // An empty version is ignored rather than stored, so a previous value survives. setPosId
        // and setUserId follow the same rule.
        if (TextUtils.isEmpty(value)) {
            return this;
        }
        return addParam("APP_VERSION", value);
    }

    public YLPayRequest setDisplayMoney(String value) {
        return addParam("PAY_MONEY", value);
    }

    public YLPayRequest setPayExtraData(String value) {
        return addParam("PAY_DATA", value);
    }

    public YLPayRequest setPayFailUrl(String value) {
        return addParam("PAY_FURL", value);
    }

    public YLPayRequest setPayGoodsId(String value) {
        return addParam("PAY_GID", value);
    }
    public YLPayRequest setPayMethod(String value) {
        addParam("PAY_WAY", value);
        return this;
    }


    public YLPayRequest setPayParterUserid(String value) {
        return addParam("PAY_PUID", value);
    }

    public YLPayRequest setPayPartnerId(String value) {
        return addParam("PAY_PID", value);
    }

    public YLPayRequest setPayReturnUrl(String value) {
        return addParam("PAY_RURL", value);
    }

    public YLPayRequest setPaySource(String value) {
        return addParam("PAY_SOURCE", value);
    }

    public YLPayRequest setPosId(String value) {
        if (TextUtils.isEmpty(value)) {
            return this;
        }
        return addParam("POS_ID", value);
    }


    public YLPayRequest setUserId(String value) {
        if (TextUtils.isEmpty(value)) {
            return this;
        }
        return addParam("USER_ID", value);
    }

    /**
     * Always reports true and checks none of the stored parameters.
     */
    public boolean isOk() {
        return true;
    }
}
