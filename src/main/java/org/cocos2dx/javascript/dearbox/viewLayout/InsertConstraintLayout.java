/*
 * ConstraintLayout that clears the left and top system-window insets before the default fitting.
 * The content then reaches under the status bar, while the right and bottom insets are still
 * applied.
 */
package org.cocos2dx.javascript.dearbox.viewLayout;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * @Desc 侵入式状态栏的布局
 */
public class InsertConstraintLayout  extends ConstraintLayout {
    public InsertConstraintLayout(@NonNull Context context) {
        super(context);
    }

    public InsertConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InsertConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InsertConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Only on API 19 and above; on older versions all insets pass through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 把左侧和顶部的inset设置为0
            insets.left = 0;
            insets.top = 0;
        }
        // The default handling receives the altered Rect, so it fits only the right and bottom
        // insets.
        return super.fitSystemWindows(insets);
    }
}
