// Stand-in for XPopup's confirm popup: title, text, an optional cancel button and a confirm button.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {
    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence cancelText,
                            CharSequence confirmText, OnConfirmListener confirmListener,
                            OnCancelListener cancelListener, boolean isHideCancel) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        TextView contentView = new TextView(context);
        contentView.setText(content);
        Button cancelButton = new Button(context);
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(v -> {
            dismiss();
            if (cancelListener != null) cancelListener.onCancel();
        });
        Button confirmButton = new Button(context);
        confirmButton.setText(confirmText);
        confirmButton.setOnClickListener(v -> {
            dismiss();
            if (confirmListener != null) confirmListener.onConfirm();
        });
        column.addView(titleView);
        column.addView(contentView);
        if (!isHideCancel) column.addView(cancelButton);
        column.addView(confirmButton);
        addView(column);
    }

    /**
     * Returns 0 in this stub, whose views are built in code by the constructor; the library's
     * confirm popup instead returns its confirm layout resource here.
     */
    @Override
    protected int getImplLayoutId() {
        return 0;
    }
}
