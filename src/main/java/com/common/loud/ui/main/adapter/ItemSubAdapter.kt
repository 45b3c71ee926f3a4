/*
 * Shows each Pair in items as one ItemSubBinding row through ItemHolder, passing along the context
 * captured from the parent view.
 */
package com.common.loud.ui.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.common.loud.databinding.ItemSubBinding

class ItemSubAdapter(val items: MutableList<Pair<Int, Int>>) :
    RecyclerView.Adapter<ItemHolder>() {

    lateinit var context: Context


    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bind(context, items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // onBindViewHolder reads this lateinit field, and RecyclerView creates a holder before
        // binding one, so the field is set by then.
        context = parent.context
        return ItemHolder(ItemSubBinding.inflate(LayoutInflater.from(context), parent, false))
    }
}
