/*
 * Shows each id in ids as one ItemBgBinding row, and ListHolder passes the id to ImageLoader.load
 * with the context stored when a holder is created.
 */
package com.common.loud.ui.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.common.loud.databinding.ItemBgBinding

class ListAdapter(val ids: MutableList<Int>) :
    RecyclerView.Adapter<ListHolder>() {

    lateinit var context: Context


    override fun getItemCount() = ids.size

    override fun onBindViewHolder(holder: ListHolder, position: Int) {
        holder.bind(ids[position],context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListHolder {
        // Setting context here lets onBindViewHolder read the lateinit field without it being
        // uninitialized.
        context = parent.context
        return ListHolder(ItemBgBinding.inflate(LayoutInflater.from(context), parent, false))
    }
}
