/*
 * Maps each layout resource id of this module to its binding class, so DataBindingUtil can build a
 * binding around an inflated root view. The app-level mapper in androidx.databinding adds this
 * mapper, and lookups by layout id arrive here. Only the single-root lookup gives bindings. The
 * multi-root, tag and id-to-name lookups answer null or 0.
 */
package com.common.loud;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.common.loud.databinding.ActivityMainBinding;
import com.common.loud.databinding.FragmentGuide1Binding;
import com.common.loud.databinding.FragmentGuide2Binding;
import com.common.loud.databinding.FragmentGuide3Binding;
import com.common.loud.databinding.FragmentLoudBinding;
import com.common.loud.databinding.FragmentMainBinding;
import com.common.loud.databinding.FragmentPrivacyBinding;
import com.common.loud.databinding.FragmentSubBinding;
import com.common.loud.databinding.FragmentWelcomeBinding;
import com.common.loud.databinding.ItemBgBinding;
import com.common.loud.databinding.ItemSubBinding;

/**
 * The module's layout-to-binding mapper, as the databinding compiler would generate it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Each case passes the component and the root straight to the binding constructor, which
        // then finds its views by id under that root.
        switch (layoutId) {
            case R.layout.activity_main:
                return new ActivityMainBinding(component, view);
            case R.layout.fragment_welcome:
                return new FragmentWelcomeBinding(component, view);
            case R.layout.fragment_guide1:
                return new FragmentGuide1Binding(component, view);
            case R.layout.fragment_guide_2:
                return new FragmentGuide2Binding(component, view);
            case R.layout.fragment_guide3:
                return new FragmentGuide3Binding(component, view);
            case R.layout.fragment_loud:
                return new FragmentLoudBinding(component, view);
            case R.layout.fragment_main:
                return new FragmentMainBinding(component, view);
            case R.layout.fragment_sub:
                return new FragmentSubBinding(component, view);
            case R.layout.fragment_privacy:
                return new FragmentPrivacyBinding(component, view);
            case R.layout.item_bg:
                return new ItemBgBinding(component, view);
            case R.layout.item_sub:
                return new ItemSubBinding(component, view);
            // An unlisted layout id gives null, so the merged mapper can ask its other mappers.
            default:
                return null;
        }
    }

    /**
     * Answers null for every layout id, so no binding is built here for a layout with several root
     * views.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    /**
     * Answers 0 for every tag, so this mapper never resolves a layout from a view tag.
     */
    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
