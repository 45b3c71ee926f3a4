/*
 * Binds one background row by handing its int to ImageLoader.load with the context and the row's
 * ivLogo view.
 */
package com.common.loud.ui.main.adapter

import android.content.Context
import app.util.ImageLoader
import com.common.loud.databinding.ItemBgBinding
import androidx.recyclerview.widget.RecyclerView

class ListHolder(private val dataBind: ItemBgBinding) :
    RecyclerView.ViewHolder(dataBind.root) {
    fun bind(data: Int, context: Context) {
        ImageLoader.load(context, data, dataBind.ivLogo)
    }
}
