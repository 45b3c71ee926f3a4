/*
 * Binds the loudness screen: the ArcSeekBar, the text that shows its progress and the play icon.
 * Each view is looked up once by id under the root when the binding is built.
 */
package com.common.loud.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.common.loud.R;
import com.common.loud.widget.ArcSeekBar;

/** Binding of layout/fragment_loud.xml, as the databinding compiler would generate it. */
public class FragmentLoudBinding extends LayoutBinding {
    /**
     * This is typed as the custom arc bar, so callers reach its progress, max and listener
     * directly.
     */
    @NonNull
    public final ArcSeekBar seekBar;
    @NonNull
    public final TextView tvProgress;
    @NonNull
    public final ImageView ivPlay;

    public FragmentLoudBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        seekBar = root.findViewById(R.id.seek_bar);
        tvProgress = root.findViewById(R.id.tv_progress);
        ivPlay = root.findViewById(R.id.iv_play);
    }
}
