package com.common.loud.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * What the databinding compiler generates for a layout without variables: the bound views are
 * found once and there is nothing to rebind. Written by hand, as there is no compiler here.
 */
public abstract class LayoutBinding extends ViewDataBinding {

    protected LayoutBinding(@Nullable DataBindingComponent component, View root) {
        // Zero local fields: there are no observables to track.
        super(component, root, 0);
        // Tags the root with this binding so DataBindingUtil can find it again from the view.
        setRootTag(root);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // There are no variables, so every id is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
