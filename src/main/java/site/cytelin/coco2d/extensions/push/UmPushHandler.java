/*
 * Message handler that PushWrapper.init installs. Both overrides only defer to the Umeng base
 * class, so custom and notification messages are handled the library's default way.
 */
package site.cytelin.coco2d.extensions.push;

import android.content.Context;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class UmPushHandler extends UmengMessageHandler {
    @Override
    public void dealWithCustomMessage(Context context, UMessage uMessage) {
        super.dealWithCustomMessage(context, uMessage);
    }

    @Override
    public void dealWithNotificationMessage(Context context, UMessage uMessage) {
        super.dealWithNotificationMessage(context, uMessage);

    }


}
