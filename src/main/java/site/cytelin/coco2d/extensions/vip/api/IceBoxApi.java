/*
 * Holds the server base URL in a lazily created singleton and builds each endpoint address by
 * appending a fixed path to it. The base starts as the DEBUG constant until setRunTimeUrl replaces
 * it.
 */
package site.cytelin.coco2d.extensions.vip.api;

import android.util.Log;

/**
 * Api
 */
public class IceBoxApi {

    private static IceBoxApi instance;

    private String runTime;

    private static String DEBUG = "http://192.168.1.85:10011";      //测试

    private IceBoxApi() {
        runTime = DEBUG;
    }

    public static IceBoxApi getInstance() {
        if (instance == null) {
            instance = new IceBoxApi();
        }
        return instance;
    }

    /**
     * Affects every URL built afterwards. Paths begin with a slash, so a base ending in "/" yields
     * a double slash.
     */
    public void setRunTimeUrl(String url) {
        runTime = url;
        Log.e("devtag", runTime);
    }

    //获取会员特权
    public String getMemberPrivilege() {
        return runTime + "/api/GetMemberPrivilege";
    }

    //获取会员商品信息
    public String getProductsInfo() {
        return runTime + "/api/SelectProductsInfos";
    }

    //获取用户会员信息
    public String getUserMember() {
        return runTime + "/api/v2/GetUserMember";
    }

    //增加订单
    public String addOrder() {
        return runTime + "/api/v2/AddOrder";
    }
}
