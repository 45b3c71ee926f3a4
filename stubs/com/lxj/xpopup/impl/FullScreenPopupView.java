// Stand-in for XPopup's FullScreenPopupView: a popup that fills the screen.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.ViewGroup;

import com.lxj.xpopup.core.BasePopupView;

public abstract class FullScreenPopupView extends BasePopupView {
    public FullScreenPopupView(Context context) {
        super(context);
        popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        popupHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
