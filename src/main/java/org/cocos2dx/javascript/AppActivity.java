package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.cocos2dx.javascript.dearbox.activity.PublishFriendActivity;
import org.cocos2dx.javascript.dearbox.easyphotos.models.album.entity.Photo;
import org.cocos2dx.javascript.dearbox.view.CommentsLayout;

import com.umeng.message.entity.UMessage;

import site.cytelin.coco2d.CocosPlusActivity;
import site.cytelin.coco2d.extensions.CocoUtils;
import site.cytelin.coco2d.extensions.push.PushClickInterface;
import site.cytelin.coco2d.extensions.push.UMPushClickHandler;

/**
 * The launcher: the game screen. It holds the comment panel over the game and hands it the
 * friend picker's and the album's results, and hands notification clicks to the script.
 */
public class AppActivity extends CocosPlusActivity implements PushClickInterface {
    private CommentsLayout mCommentsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCommentsLayout = new CommentsLayout(this, mFrameLayout);
        UMPushClickHandler.registerPushClick(this);
    }

    @Override
    public void clickNotifyMessage(Context context, UMessage msg) {
        CocoUtils.invokeJsMethod(this, "NaitveCallBack.nativeBridge.pushClickHandle", msg.custom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == CommentsLayout.AT_FRIEND) {
            mCommentsLayout.addMsgEditSpan(data.getStringExtra(PublishFriendActivity.FRIEND_NAME),
                    data.getIntExtra(PublishFriendActivity.FRIEND_ID, -1));
        } else if (requestCode == CommentsLayout.CHOOSE_PICTURE) {
            // The album was asked for one photo, the attached one preselected; none left clears it.
            ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (photos == null || photos.isEmpty()) {
                mCommentsLayout.clearPhoto();
            } else {
                mCommentsLayout.addPhoto(photos.get(0));
            }
        }
    }
}
