package site.cytelin.coco2d.extensions.vip;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnevik.webpay.WechatPayActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.youth.banner.Banner;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import site.cytelin.coco2d.extension.R;
import site.cytelin.coco2d.extensions.CocoInterface;
import site.cytelin.coco2d.extensions.pay.PayPageActivity;
import site.cytelin.coco2d.extensions.vip.api.IceBoxApi;
import site.cytelin.coco2d.extensions.vip.api.model.VipProductModel;
import site.cytelin.coco2d.extensions.vip.page.VipCenterActivity;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipCentreTest {
    /**
     * Holds the controller of every centre open() builds, so stop() can take each through pause,
     * stop and destroy after the test.
     */
    private final List<ActivityController<VipCenterActivity>> opened = new ArrayList<>();
    private Activity game;

    @Before
    public void start() throws Exception {
        // Port 0 takes any free port; the returned base URL becomes IceBoxApi's runtime URL, so
        // the centre's calls go to the local server.
        IceBoxApi.getInstance().setRunTimeUrl(ReplacementServer.start(0));
        // The game screen has to exist first, because open() reads the activity it started from
        // its shadow.
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void stop() {
        opened.forEach(controller -> controller.pause().stop().destroy());
        ReplacementServer.stop();
    }

    @Test
    public void openShowsMemberProductsAndPrivileges() throws Exception {
        // The authorization picks a user preloaded from the server's data; this one has 260 coins
        // and membership to 2030-01-01, while an unknown one would get a new user with none.
        VipCenterActivity vip = open("member-month");
        // The content view turns visible only once the background loads have finished.
        waitFor(() -> vip.findViewById(R.id.nsv_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, vip.findViewById(R.id.ll_loading).getVisibility());
        assertEquals("冰块余额：260个", text(vip, R.id.tv_coin_number));
        assertEquals("会员状态：有效期至2030-01-01", text(vip, R.id.tv_vip_status));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.iv_tag_vip).getVisibility());
        ImageView avatar = vip.findViewById(R.id.iv_avatar);
        // The avatar comes from the server over HTTP, so it is polled until a bitmap has been set.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);

        RecyclerView products = vip.findViewById(R.id.rv_product);
        // Three products; the third is selected at first and carries the discount tag, the first
        // is not selected.
        assertEquals(3, products.getChildCount());
        View forever = products.getChildAt(2);
        assertEquals(View.VISIBLE, forever.findViewById(R.id.select_bg).getVisibility());
        assertEquals("限时3.4折", text(forever, R.id.tv_tag));
        assertEquals(View.INVISIBLE, products.getChildAt(0).findViewById(R.id.select_bg).getVisibility());
        Banner<?, ?> banner = vip.findViewById(R.id.banner_function);
        // The banner shows the privileges of the selected product.
        assertEquals("开通即送1000个冰块", ((VipProductModel.Privilege) banner.getAdapter().getData(0)).explain);

        // Selecting the first product swaps the banner's list for its own privileges.
        products.getChildAt(0).performClick();
        assertEquals("开通即送60个冰块", ((VipProductModel.Privilege) banner.getAdapter().getData(0)).explain);

        vip.findViewById(R.id.btn_back).performClick();
        assertTrue(vip.isFinishing());
        // Leaving reports a Member.CK event with the reason, then calls the game's callback named
        // in open() with an empty object.
        assertLogged("um_report", "eventName:Member.CK\teventMap:{\"type\":\"退出界面\"}");
        assertLogged(Cocos2dxJavascriptJavaBridge.TAG, "vipClosed({})");
    }

    @Test
    public void buyCreatesTheOrderAndOpensThePayPage() throws Exception {
        Intent page = buy(R.id.btn_wechat);
        assertLogged("um_report", "eventName:Member.CK\teventMap:{\"type\":\"微信支付\"}");
        // The pay URL carries goodsid from the default product, the server's partner id, the first
        // argument of open() as parteruserid, the position id, and the server's order number,
        // which the backreference requires to appear again as data.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").matches("https://order\\.payservice\\.example/payweb/"
                + "\\?goodsid=vip_forever&parterid=replacement-partner&parteruserid=7&posId=pos1&mhtOrderNo=(\\d+)&returnUrl=&data=\\1"));
    }

    @Test
    public void payPageCommandsEndUnpaid() throws Exception {
        // Commands match in any case.
        for (String command : new String[]{"payali?" + URLEncoder.encode("app_id=1&biz_content={}<p>{\"r\":1}", "utf-8"),
                "PayAli?" + URLEncoder.encode("app_id=1&biz_content={}<p>{\"r\":1}", "utf-8"),
                "payali?" + URLEncoder.encode("app_id=1&biz_content={}<p>", "utf-8"),
                "paywechat?" + URLEncoder.encode("appid=wx1<br>partnerid=p<br>prepayid=pp<br>package=Sign_WNL_WXPay<br>noncestr=n<br>timestamp=1<br>sign=s", "utf-8")}) {
            // Each round buys afresh, opening another centre, since the pay page finishes after
            // every command.
            PayPageActivity page = Robolectric.buildActivity(PayPageActivity.class, buy(R.id.btn_alipay)).setup().get();
            // The pay page's only view is the WebView placed directly in the content frame.
            WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            ShadowWebView shadow = shadowOf(web);
            assertTrue(shadow.getLastLoadedUrl().startsWith("https://order.payservice.example/payweb/?goodsid=vip_forever"));
            // Ordinary https addresses are left for the WebView to load.
            assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://pay.example/next"));
            assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "jsbridge://" + command));
            waitFor(page::isFinishing);
            // With no WeChat installed here, each of the four commands, the one with nothing after
            // <p> included, ends the page unpaid: payResult(2) in the page and RESULT_CANCELED.
            assertEquals("payResult(2)", shadow.getLastEvaluatedJavascript());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        }
    }

    @Test
    public void paidWechatOrderReloadsTheVipCentre() throws Exception {
        // A WeChat that takes the request, so the pay page waits for its answer.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The WeChat SDK's own expected signature is read by reflection, so the installed package
        // carries a signature the SDK accepts.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "PayEntry");
        shadowOf(game.getPackageManager()).installPackage(wechat);

        PayPageActivity page = Robolectric.buildActivity(PayPageActivity.class, buy(R.id.btn_wechat)).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsbridge://paywechat?"
                + URLEncoder.encode("appid=wx1<br>partnerid=p<br>prepayid=pp<br>package=Sign_WNL_WXPay<br>noncestr=n<br>timestamp=1<br>sign=s", "utf-8")));
        // Unlike the unpaid rounds, the page now stays open waiting for WeChat's answer.
        assertFalse(page.isFinishing());

        WechatPayActivity answer = Robolectric.buildActivity(WechatPayActivity.class).setup().get();
        PayResp paid = new PayResp();
        // In WeChat's PayResp an errCode of 0 means the payment succeeded.
        paid.errCode = 0;
        answer.onResp(paid);
        assertEquals("payResult(1)", shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The centre reloads after RESULT_OK, and the toast appears only once that reload is done.
        waitFor(() -> "恭喜您，会员开通成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failuresCloseOrToast() throws Exception {
        // An empty authorization makes the centre finish during setup, before any wait, and the
        // closed callback still reaches the game.
        VipCenterActivity closed = open("");
        assertTrue(closed.isFinishing());
        assertLogged(Cocos2dxJavascriptJavaBridge.TAG, "vipClosed({})");

        VipCenterActivity vip = open("member-month");
        waitFor(() -> vip.findViewById(R.id.nsv_content).getVisibility() == View.VISIBLE);
        // The server goes down after the centre has loaded, so only the order request fails.
        ReplacementServer.stop();
        vip.findViewById(R.id.btn_alipay).performClick();
        waitFor(() -> "会员开通失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));

        VipCenterActivity failed = open("member-month");
        waitFor(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed first load keeps the loading view up and the content hidden.
        assertEquals(View.VISIBLE, failed.findViewById(R.id.ll_loading).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.nsv_content).getVisibility());
    }

    /**
     * Opens a loaded centre, clicks the pay button and returns the intent started for the pay
     * page, after checking its request code is 1000.
     */
    private Intent buy(int button) throws Exception {
        VipCenterActivity vip = open("member-month");
        waitFor(() -> vip.findViewById(R.id.nsv_content).getVisibility() == View.VISIBLE);
        vip.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(vip);
        // peek leaves the entry in place so the next line can take it.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        return started.intent;
    }

    private VipCenterActivity open(String authorization) {
        // The first argument reappears as parteruserid in the pay URL and the last is the callback
        // name the game receives on closing.
        CocoInterface.S2N_OpenVIPCentre("7", "token", authorization, "pos1", "vipClosed");
        // Needs the call above to have started an activity on the game at once; even an empty
        // authorization still does.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        opened.add(Robolectric.buildActivity(VipCenterActivity.class, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    private static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void assertLogged(String tag, String msg) {
        // Idles first so log calls still posted to the main looper have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tag + ": " + msg, ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg)));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idling and a 20 ms sleep, about 10 s; the final assertion fails
        // without a message when the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            TimeUnit.MILLISECONDS.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
