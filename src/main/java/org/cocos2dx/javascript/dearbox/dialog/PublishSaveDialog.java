/*
 * Shows the publish-save layout and routes each of its three buttons to one method of a single
 * listener.
 */
package org.cocos2dx.javascript.dearbox.dialog;

import android.app.Dialog;
import android.content.Context;

import com.solnevik.dearIceBox.R;

/**
 * Asked when leaving the publish screen with content: cancel, leave without saving, or save a draft.
 */
public class PublishSaveDialog extends Dialog {

    private OnSaveDialogClickListener listener;

    public PublishSaveDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_publish_save);
        // The listener is read at tap time, so setDialogItemClickListener must be called before
        // any button is tapped. Nothing here dismisses the dialog; that is left to the listener.
        findViewById(R.id.tv_cancel).setOnClickListener(v -> listener.clickCancel());
        findViewById(R.id.tv_no_save).setOnClickListener(v -> listener.clickNoSave());
        findViewById(R.id.tv_save).setOnClickListener(v -> listener.clickSave());
    }

    public void setDialogItemClickListener(OnSaveDialogClickListener listener) {
        this.listener = listener;
    }

    public interface OnSaveDialogClickListener {
        void clickCancel();

        void clickNoSave();

        void clickSave();
    }
}
