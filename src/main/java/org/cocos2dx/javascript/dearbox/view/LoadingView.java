/*
 * A full-screen translucent overlay for the host FrameLayout. show() attaches it at match-parent
 * size if it is detached. dismiss() hides and detaches it through the main looper, so upload
 * callbacks can call it from other threads.
 */
package org.cocos2dx.javascript.dearbox.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solnevik.dearIceBox.R;

public class LoadingView extends FrameLayout {

    private FrameLayout mFrameLayout;
    public LoadingView(Context context, FrameLayout mFrameLayout) {
        super(context);
        this.mFrameLayout = mFrameLayout;
        setVisibility(GONE);
        inflate(context, R.layout.dialog_loading,this);
        // The empty listener makes the overlay consume taps, blocking the views beneath while
        // loading.
        findViewById(R.id.cl_layout).setBackgroundColor(Color.parseColor("#33000000"));
        findViewById(R.id.cl_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void dismiss(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                setVisibility(GONE);
                // The parent check makes repeated dismiss() calls harmless.
                if (getParent() != null) {
                    mFrameLayout.removeView(LoadingView.this);
                }
            }
        });

    }

    public void show(){
        setVisibility(VISIBLE);
        if (getParent() == null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            setLayoutParams(layoutParams);
            mFrameLayout.addView(this);
        }
    }
}
