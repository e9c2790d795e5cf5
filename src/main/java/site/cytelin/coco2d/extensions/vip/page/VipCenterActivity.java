/*
 * Screen that shows the user's membership status, lets them pick a VIP product and pays for it
 * over WeChat or Alipay. onCreate reads the launch parameters from the Intent and reports an
 * impression event; it closes at once if authorization is missing. Otherwise it lays out the
 * header, wires the views and buttons, and loads the data through bindData. A product check
 * rebuilds the privilege banner, and a pay button runs startPay, which creates a server order and
 * then a payment request. A successful PayEvent reloads the data through bindData, and finish
 * always hands control back to the script side.
 */
package site.cytelin.coco2d.extensions.vip.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solnevik.util.AppUtils;
import org.cocos2dx.javascript.dearbox.util.Utils;
import org.cocos2dx.javascript.dearbox.util.ToastUtil;
import com.youth.banner.Banner;
import com.youth.banner.indicator.RectangleIndicator;

import java.util.ArrayList;

import com.alibaba.fastjson.JSONObject;
import de.greenrobot.event.EventBus;
import lib.json.core.CommandParams;
import site.cytelin.coco2d.util.StatusBarHelper;
import site.cytelin.coco2d.extension.R;
import site.cytelin.coco2d.extensions.CocoInterface;
import site.cytelin.coco2d.extensions.CocoUtils;
import site.cytelin.coco2d.extensions.SolnevikCocoSDK;
import site.cytelin.coco2d.extensions.pay.PayEvent;
import site.cytelin.coco2d.extensions.pay.YLPayRequest;
import site.cytelin.coco2d.extensions.vip.adapter.BannerFunctionAdapter;
import site.cytelin.coco2d.extensions.vip.adapter.VipProductAdapter;
import site.cytelin.coco2d.extensions.vip.api.ApiManager;
import site.cytelin.coco2d.extensions.vip.api.model.VipProductModel;
import site.cytelin.coco2d.extensions.widget.CircleImageView;
import site.cytelin.coco2d.extensions.widget.ProgressHUD;
import vendor.notch.screen.core.NotchScreenManager;

public class VipCenterActivity extends AppCompatActivity {

    private Banner banner;
    private RecyclerView rvProduct;
    private BannerFunctionAdapter functionAdapter;
    private RectangleIndicator indicator;
    private VipProductAdapter productAdapter;
    private CircleImageView ivAvatar;
    private View llBillingParent;
    private ProgressHUD progressHUD;

    /**
     * Launch parameters read from the Intent in onCreate. Authorization is required; userId and
     * posId are passed on to order creation and to the payment request.
     */
    private String userId;
    private String authorization;
    private String posId;
    private String userToken;
    private String closeVIPCentreCall;

    /**
     * 已经提交过的事件
     */
    private ArrayList<String> reportedUmEventKeys = new ArrayList<>();

    /**
     * Fetches membership info with the authorization token. On success it fills the header,
     * product grid and privilege banner, then swaps the loading view for the content. On error
     * only a toast is shown and the loading view stays. It runs again after a successful payment
     * to refresh the status.
     */
    private void bindData(){
        ApiManager.getInstance(this).getVipInfo(authorization,new ApiManager.ApiCallback<VipProductModel>() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.show("网络错误，请稍后重试");
            }

            @Override
            public void onSuccess(VipProductModel data) {

                ((TextView)findViewById(R.id.tv_coin_number)).setText("冰块余额：" + data.userVipInfo.coin + "个");
                ((TextView)findViewById(R.id.tv_vip_status)).setText("会员状态：" + data.userVipInfo.vipStatusDesc());
                findViewById(R.id.iv_tag_vip).setVisibility(data.userVipInfo.isVip()?View.VISIBLE:View.GONE);

                Glide.with(ivAvatar.getContext())
                        .load(data.userVipInfo.headImage)
                        .placeholder(R.drawable.ic_box_default_avatar)
                        .error(R.drawable.ic_box_default_avatar)
                        .into(ivAvatar);

                // 永久VIP不显示计费
                llBillingParent.setVisibility(data.userVipInfo.isForeverVip()?View.GONE:View.VISIBLE);

                productAdapter.addAll(data.products);
                // The callback is registered before the setCheck call below, so any check that
                // call triggers reaches it. Each check replaces the banner data with the
                // privileges built for the chosen product.
                productAdapter.setItemCheckCallback(new VipProductAdapter.ItemCheckCallback() {
                    @Override
                    public void itemCheck(VipProductModel.Product product) {
                        functionAdapter.setDatas(VipProductModel.buildPrivilege(data.privileges, product));
                        // The banner adapter is attached only on the first check; later checks
                        // change only its data. The first page's impression is therefore reported
                        // here once, and later pages are reported through onPageSelected.
                        if(banner.getAdapter() == null){
                            banner.setAdapter(functionAdapter);
                            // 上报第一项的展示
                            reportBannerItemShow(0);
                        }
                    }
                });
                productAdapter.setCheck(VipProductModel.Product.TYPE_FOREVER);
                findViewById(R.id.nsv_content).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_loading).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void finish() {
        // Calls the script-side method whose name came in the Intent before closing. This runs on
        // every finish, including the early exit when authorization is missing.
        CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, closeVIPCentreCall, new JSONObject());
        super.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.setTranslucentStatus(this);
        StatusBarHelper.setStatusBarLightMode(this, true);
        setContentView(R.layout.ice_box_activity_vip);

        userId = getIntent().getStringExtra("userId");
        authorization = getIntent().getStringExtra("authorization");
        posId = getIntent().getStringExtra("posId");
        userToken = getIntent().getStringExtra("userToken");
        closeVIPCentreCall = getIntent().getStringExtra("closeVIPCentreCall");
        // 事件提交
        CocoInterface.reportUmEventObject("Member.IM", null);
        try {
            // Registers for PayEvent delivery to onEventMainThread, and onDestroy unregisters.
            // Both calls swallow any exception they throw.
            EventBus.getDefault().register(this);
        }catch (Exception e){

        }
        if(TextUtils.isEmpty(authorization)){
            finish();
            return;
        }
        // The notch height serves as the status bar height: it pads the title bar down, and it
        // plus 48dp sets the loading view's top margin.
        int statusBarHeight = NotchScreenManager.getInstance().getNotchHeight(getWindow());
        findViewById(R.id.fl_title).setPadding(0, statusBarHeight, 0, 0);
        // Posted so it runs after layout, when the title bar has a real height. The background
        // image is then resized to that height; if the height is still 0, the image is left as it
        // is.
        findViewById(R.id.fl_title).post(new Runnable() {
            @Override
            public void run() {
                ImageView ivBg = findViewById(R.id.iv_bg);
                View view = findViewById(R.id.fl_title);
                int h = view.getHeight()>0?view.getHeight():view.getMeasuredHeight();
                if(h > 0){
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivBg.getLayoutParams();
                    layoutParams.height = h;
                    ivBg.setLayoutParams(layoutParams);
                }
            }
        });
        View llLoadingParent = findViewById(R.id.ll_loading);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llLoadingParent.getLayoutParams();
        layoutParams.setMargins(0, statusBarHeight + Utils.dp2px(this, 48), 0, 0);
        llLoadingParent.setLayoutParams(layoutParams);
        initView();
        initEvent();
        bindData();
    }

    private void initEvent(){
        // Back reports a click event before finishing. Both pay buttons pass the currently checked
        // product and the chosen channel to startPay.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject commandParams = new JSONObject();
                commandParams.put("type", "退出界面");
                CocoInterface.reportUmEventObject("Member.CK", commandParams.toJSONString());
                VipCenterActivity.this.finish();
            }
        });
        findViewById(R.id.btn_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPay(productAdapter.getCheck(), YLPayRequest.WECHAT);
            }
        });
        findViewById(R.id.btn_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPay(productAdapter.getCheck(), YLPayRequest.ALIPAY);
            }
        });
    }
    private void initView(){

        banner = findViewById(R.id.banner_function);
        indicator = findViewById(R.id.indicator_function);
        rvProduct = findViewById(R.id.rv_product);
        llBillingParent = findViewById(R.id.ll_billing_parent);
        ivAvatar = findViewById(R.id.iv_avatar);
        functionAdapter = new BannerFunctionAdapter(new ArrayList<>());
        // Binds the banner to this activity's lifecycle, sets position 1 as the start and connects
        // the indicator view.
        banner.addBannerLifecycleObserver(this)
                .setStartPosition(1)
                .setIndicator(indicator, false);
        banner.addOnPageChangeListener(new com.youth.banner.listener.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page shown is passed on for reporting; reportBannerItemShow drops repeats.
                reportBannerItemShow(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        productAdapter = new VipProductAdapter();
        // Products are laid out in a grid three columns wide.
        rvProduct.setLayoutManager(new GridLayoutManager(this,3));
        rvProduct.setAdapter(productAdapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        }catch (Exception e){

        }
    }

    /**
     * 上报banner事件
     */
    private void reportBannerItemShow(int position){
        JSONObject commandParams = new JSONObject();
        // Reads the privilege at this position from the banner's adapter, so the adapter must
        // already be attached and must hold Privilege items. This is why the first report waits
        // until bindData attaches the adapter.
        commandParams.put("type", ((VipProductModel.Privilege) banner.getAdapter().getData(position)).title);
        // The key joins the event name with the JSON params, so a title "A" gives
        // Member.Privilege.IM_{"type":"A"}. The list lives in this instance only, so each title is
        // reported at most once per opening of the screen.
        String uniteKey = "Member.Privilege.IM_" + commandParams.toJSONString();
        if(!reportedUmEventKeys.contains(uniteKey)){
            CocoInterface.reportUmEventObject("Member.Privilege.IM", commandParams.toJSONString());
            reportedUmEventKeys.add(uniteKey);
        }
    }

    private void startPay(VipProductModel.Product product, String payMethod){
        // Reports which channel was clicked, shows a progress dialog, then asks the server to
        // create an order for the product's goodsId. Both callbacks dismiss the dialog first.
        JSONObject commandParams = new JSONObject();
        commandParams.put("type", TextUtils.equals(payMethod, YLPayRequest.ALIPAY)?"支付宝支付":"微信支付");

        CocoInterface.reportUmEventObject("Member.CK", commandParams.toJSONString());
        progressHUD = ProgressHUD.show(this,"加载中");
        ApiManager.getInstance(this).createOrder(authorization, posId, product.goodsId, new ApiManager.ApiCallback<CommandParams>() {
            @Override
            public void onError(int code, String message) {
                if(progressHUD != null){
                    progressHUD.dismiss();
                }
                ToastUtil.show("会员开通失败，请稍后重试");
            }

            @Override
            public void onSuccess(CommandParams data) {
                if(progressHUD != null){
                    progressHUD.dismiss();
                }
                try {

                    // The order's partner id, goods id and order id from the response go into the
                    // payment request, together with the product's price and title. Any exception
                    // while building or sending the request shows the failure toast.
                    YLPayRequest.newRequest()
                            .setDisplayMoney(product.price)
                            .setPaySource(product.title)
                            .setPayPartnerId(data.getString("parterid"))
                            .setPayGoodsId(data.getString("goodsid"))
                            .setPayParterUserid(userId)
                            .setPayExtraData(data.getString("orderid"))
                            .setPayMethod(payMethod)
                            .setPosId(posId)
                            .setUserId(userId)
                            .setAppVersion(AppUtils.getVersionName(VipCenterActivity.this))
                            .request(VipCenterActivity.this, 1000);

                }catch (Exception e){
                    ToastUtil.show("会员开通失败，请稍后重试");
                }
            }
        });

    }

    /**
     * EventBus delivers this on the main thread, and only respCode 200 is acted on. A background
     * thread waits 2 seconds, then the UI thread reloads the data through bindData, dismisses the
     * dialog and shows the success toast. Events with other codes are ignored.
     */
    public void onEventMainThread(PayEvent event) {
        if (event != null) {
            if (event.respCode == 200) {
                progressHUD = ProgressHUD.show(this,"确认支付中");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindData();
                                progressHUD.dismiss();
                                ToastUtil.show("恭喜您，会员开通成功");
                            }
                        });
                    }
                }).start();
            }
        }
    }


}
