/*
 * Opened by a notification tap, it rebuilds the push message from the intent, passes it to
 * UMPushClickHandler and then closes.
 */
package site.cytelin.coco2d.extensions.push;

import android.content.Intent;

import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * 获取推送消息
 */
public class NotifyActivity extends UmengNotifyClickActivity {

    /**
     * 收到推送消息 手动处理消息跳转或业务处理
     */
    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        try {
            // A missing or malformed body throws and is only logged; finish runs either way.
            String msg = intent.getStringExtra("body");
            UMessage uMessage = new UMessage(new JSONObject(msg));
            UMPushClickHandler.clickNotificationMessage(this, uMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
