/*
 * Binds the subscription item layout, with its logo image and message text, and offers an inflate
 * helper that builds the view and the binding together.
 */
package com.common.loud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.common.loud.R;

/** Binding of layout/item_sub.xml, as the databinding compiler would generate it. */
public class ItemSubBinding extends LayoutBinding {
    @NonNull
    public final ImageView ivLogo;
    @NonNull
    public final TextView tvMsg;

    public ItemSubBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        ivLogo = root.findViewById(R.id.iv_logo);
        tvMsg = root.findViewById(R.id.tv_msg);
    }

    /**
     * Goes through DataBindingUtil.inflate with item_sub, so the item_sub case in the mapper
     * builds this class. With a null parent, the layout_ attributes on the item's root get no
     * parent to apply them.
     */
    @NonNull
    public static ItemSubBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_sub, parent, attachToParent);
    }
}
