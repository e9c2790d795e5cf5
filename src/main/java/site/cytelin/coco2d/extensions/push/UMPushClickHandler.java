/*
 * Routes notification taps to a single listener held in a static field. Both Umeng custom-action
 * clicks and NotifyActivity go through clickNotificationMessage, and taps are dropped while no
 * listener is registered.
 */
package site.cytelin.coco2d.extensions.push;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class UMPushClickHandler extends UmengNotificationClickHandler {
    static PushClickInterface pushClickInterface;

    public static void clickNotificationMessage(Context context, UMessage msg) {
        if (pushClickInterface == null) return;
        pushClickInterface.clickNotifyMessage(context, msg);
    }

    public static void registerPushClick(PushClickInterface pushClick) {
        // Replaces any earlier listener; passing null stops delivery.
        pushClickInterface = pushClick;
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage uMessage) {
        super.dealWithCustomAction(context, uMessage);
        clickNotificationMessage(context, uMessage);
    }

    @Override
    public void handleMessage(Context context, UMessage uMessage) {
        // Only the base handling runs here, and the listener is not called.
        super.handleMessage(context, uMessage);

    }
}
