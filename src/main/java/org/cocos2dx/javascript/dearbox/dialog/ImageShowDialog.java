package org.cocos2dx.javascript.dearbox.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solnevik.dearIceBox.R;

/**
 * Shows one picture over the whole screen, from url when given, else from uri; a tap closes it.
 */
public class ImageShowDialog extends Dialog {

    public ImageShowDialog(Context context, String url, Uri uri) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.dialog_image_show);
        ImageView imageView = findViewById(R.id.iv_show);
        Glide.with(context).load(url != null ? url : uri).into(imageView);
        imageView.setOnClickListener(v -> dismiss());
    }
}
