/*
 * Binds the third guide layout: a GuideProgressView, a close icon, four text views, two plain
 * views and a success image. Each field is found by id under the root when the binding is made and
 * does not change afterwards.
 */
package com.common.loud.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.common.loud.R;
import com.common.loud.widget.GuideProgressView;

/** Binding of layout/fragment_guide3.xml, as the databinding compiler would generate it. */
public class FragmentGuide3Binding extends LayoutBinding {
    @NonNull
    public final GuideProgressView progressView;
    @NonNull
    public final ImageView ivClose;
    @NonNull
    public final TextView tv1;
    @NonNull
    public final TextView tv2;
    @NonNull
    public final TextView tvStep;
    @NonNull
    public final TextView tvMsg;
    /**
     * This is held as a plain View, so any view type in the layout fits, and callers get only View
     * members.
     */
    @NonNull
    public final View anim1;
    @NonNull
    public final View anim2;
    @NonNull
    public final ImageView ivSuccess;

    /**
     * The lookups search the whole tree under the root, so an id that appears twice gives the
     * first match found.
     */
    public FragmentGuide3Binding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        progressView = root.findViewById(R.id.progress_view);
        ivClose = root.findViewById(R.id.iv_close);
        tv1 = root.findViewById(R.id.tv1);
        tv2 = root.findViewById(R.id.tv2);
        tvStep = root.findViewById(R.id.tv_step);
        tvMsg = root.findViewById(R.id.tv_msg);
        anim1 = root.findViewById(R.id.anim1);
        anim2 = root.findViewById(R.id.anim2);
        ivSuccess = root.findViewById(R.id.iv_success);
    }
}
