package com.common.loud.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/** Binding of layout/activity_main.xml, as the databinding compiler would generate it. */
public class ActivityMainBinding extends LayoutBinding {
    /**
     * Only the root is bound; no view in this layout is looked up by id.
     */
    public ActivityMainBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
    }
}
