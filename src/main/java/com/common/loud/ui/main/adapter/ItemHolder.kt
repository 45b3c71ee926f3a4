/*
 * Binds one sub-item row: the Pair's first value is a string resource id shown in tvMsg, and its
 * second is passed to ImageLoader.load for ivLogo.
 */
package com.common.loud.ui.main.adapter

import android.content.Context
import app.util.ImageLoader
import com.common.loud.databinding.ItemSubBinding
import androidx.recyclerview.widget.RecyclerView

class ItemHolder(private val dataBind: ItemSubBinding) :
    RecyclerView.ViewHolder(dataBind.root) {
    fun bind(context: Context, data: Pair<Int, Int>) {
        ImageLoader.load(context, data.second, dataBind.ivLogo)
        dataBind.tvMsg.text = context.resources.getString(data.first)
    }
}
