/*
 * Holds the next button of the first guide layout, found once by id under the root view when the
 * binding is built.
 */
package com.common.loud.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.common.loud.R;

/** Binding of layout/fragment_guide1.xml, as the databinding compiler would generate it. */
public class FragmentGuide1Binding extends LayoutBinding {
    /**
     * This field is final and set only in the constructor, so it stays the same view for the
     * binding's life.
     */
    @NonNull
    public final Button btNext;

    public FragmentGuide1Binding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        btNext = root.findViewById(R.id.bt_next);
    }
}
