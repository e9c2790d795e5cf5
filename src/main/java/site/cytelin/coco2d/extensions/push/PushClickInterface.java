/*
 * Callback the app registers through UMPushClickHandler to react to tapped notifications.
 */
package site.cytelin.coco2d.extensions.push;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public interface PushClickInterface {
    void clickNotifyMessage(Context context, UMessage msg);
}
