/*
 * Builds and shows a waiting dialog in one call: a spinner above a text line in a centred vertical
 * box. It returns the dialog already showing, for the caller to dismiss.
 */
package site.cytelin.coco2d.extensions.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.cocos2dx.javascript.dearbox.util.Utils;

/**
 * A small dialog with a spinner and a line of text, shown while the page waits.
 */
public class ProgressHUD extends Dialog {

    /**
     * Private, so show is the only way to get one.
     */
    private ProgressHUD(Context context) {
        super(context);
    }

    public static ProgressHUD show(Context context, CharSequence message) {
        ProgressHUD hud = new ProgressHUD(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        // 24 dp of padding on each side, converted to pixels for this screen's density.
        int padding = Utils.dp2px(context, 24);
        box.setPadding(padding, padding, padding, padding);
        box.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        box.addView(text);
        hud.setContentView(box);
        hud.show();
        return hud;
    }
}
