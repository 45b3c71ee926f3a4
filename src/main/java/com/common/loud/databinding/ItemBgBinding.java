/*
 * Binds the logo image of the background item layout and offers an inflate helper that builds the
 * view and the binding in one call.
 */
package com.common.loud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.common.loud.R;

/** Binding of layout/item_bg.xml, as the databinding compiler would generate it. */
public class ItemBgBinding extends LayoutBinding {
    @NonNull
    public final ImageView ivLogo;

    public ItemBgBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        ivLogo = root.findViewById(R.id.iv_logo);
    }

    /**
     * DataBindingUtil.inflate inflates item_bg and asks the mapper for a binding, which reaches
     * the constructor here; pass false for RecyclerView items, since the list attaches them
     * itself.
     */
    @NonNull
    public static ItemBgBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_bg, parent, attachToParent);
    }
}
