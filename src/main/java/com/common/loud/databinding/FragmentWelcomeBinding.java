/*
 * Binds the single image view of the welcome layout, found by id under the root when the binding
 * is made.
 */
package com.common.loud.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.common.loud.R;

/** Binding of layout/fragment_welcome.xml, as the databinding compiler would generate it. */
public class FragmentWelcomeBinding extends LayoutBinding {
    @NonNull
    public final ImageView ivWelcome;

    /**
     * Builds through LayoutBinding, which tags the root so this binding can later be fetched from
     * the view.
     */
    public FragmentWelcomeBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        ivWelcome = root.findViewById(R.id.iv_welcome);
    }
}
