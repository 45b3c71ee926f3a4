/*
 * Binds the subscription layout: the subscribe button and two text views, one for continuing and
 * one for privacy, each found once by id under the root.
 */
package com.common.loud.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.common.loud.R;

/** Binding of layout/fragment_sub.xml, as the databinding compiler would generate it. */
public class FragmentSubBinding extends LayoutBinding {
    @NonNull
    public final Button btSub;
    @NonNull
    public final TextView tvContinue;
    @NonNull
    public final TextView tvPrivacy;

    /**
     * The second guide layout also uses the bt_sub id, but this lookup stays inside this root, so
     * the two never mix.
     */
    public FragmentSubBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        btSub = root.findViewById(R.id.bt_sub);
        tvContinue = root.findViewById(R.id.tv_continue);
        tvPrivacy = root.findViewById(R.id.tv_privacy);
    }
}
