/*
 * Exposes the views of the second guide layout: a video PlayerView, a play card, a subscribe
 * button, a close icon and a progress bar. The constructor looks up each view once by id under the
 * root, after the base class has tagged the root with this binding.
 */
package com.common.loud.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;

import com.common.loud.R;
import com.google.android.exoplayer2.ui.PlayerView;

/** Binding of layout/fragment_guide_2.xml, as the databinding compiler would generate it. */
public class FragmentGuide2Binding extends LayoutBinding {
    @NonNull
    public final PlayerView player;
    @NonNull
    public final CardView cdPlay;
    @NonNull
    public final Button btSub;
    @NonNull
    public final ImageView ivClose;
    @NonNull
    public final ProgressBar progress;

    /**
     * The super call runs first because LayoutBinding's constructor sets the root tag that
     * DataBindingUtil later reads to find this binding from the view.
     */
    public FragmentGuide2Binding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        player = root.findViewById(R.id.player);
        cdPlay = root.findViewById(R.id.cd_play);
        btSub = root.findViewById(R.id.bt_sub);
        ivClose = root.findViewById(R.id.iv_close);
        progress = root.findViewById(R.id.progress);
    }
}
