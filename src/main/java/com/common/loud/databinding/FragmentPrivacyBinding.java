/*
 * Binds the back icon of the privacy layout, looked up once by id under the root, so a screen can
 * hook its click without searching again.
 */
package com.common.loud.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.common.loud.R;

/** Binding of layout/fragment_privacy.xml, as the databinding compiler would generate it. */
public class FragmentPrivacyBinding extends LayoutBinding {
    @NonNull
    public final ImageView ivBack;

    /**
     * The base constructor tags the root with this binding before the lookup.
     */
    public FragmentPrivacyBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        ivBack = root.findViewById(R.id.iv_back);
    }
}
