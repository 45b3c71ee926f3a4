/*
 * Binds the main screen: a RecyclerView list, a name label, play, left and right icons, a platform
 * SeekBar and a percent label. Views are found by id under the root at construction and kept in
 * final fields.
 */
package com.common.loud.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.common.loud.R;

/** Binding of layout/fragment_main.xml, as the databinding compiler would generate it. */
public class FragmentMainBinding extends LayoutBinding {
    @NonNull
    public final RecyclerView rvList;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final ImageView ivPlay;
    @NonNull
    public final ImageView ivLeft;
    @NonNull
    public final ImageView ivRight;
    /**
     * This is the platform SeekBar, while the loudness layout puts an ArcSeekBar under the same
     * seek_bar id.
     */
    @NonNull
    public final SeekBar seekBar;
    @NonNull
    public final TextView tvPercent;

    /**
     * Ids such as iv_play and seek_bar recur in other layouts, but each binding searches only
     * under its own root, so the lookups do not clash.
     */
    public FragmentMainBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        rvList = root.findViewById(R.id.rv_list);
        tvName = root.findViewById(R.id.tv_name);
        ivPlay = root.findViewById(R.id.iv_play);
        ivLeft = root.findViewById(R.id.iv_left);
        ivRight = root.findViewById(R.id.iv_right);
        seekBar = root.findViewById(R.id.seek_bar);
        tvPercent = root.findViewById(R.id.tv_percent);
    }
}
