/*
 * Shows the stored widgets as a RecyclerView list. Each bind builds a fresh WidgetInfoModel from
 * items[position], copies the adapter's edit flag into it, loads the provider icon and hands the
 * model to the row's binding as its data variable. Clicks and long clicks are passed to the
 * optional listeners with the row's position and record.
 */
package net.milabex.smallapp.smallwidget.activity.widget_List

import android.content.Context
import android.content.pm.PackageManager
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.milabex.smallapp.smallwidget.BR
import net.milabex.smallapp.smallwidget.R
import net.milabex.smallapp.smallwidget.db.WidgetInfo

class WidgetRecyclerViewAdapter(val context: Context) : RecyclerView.Adapter<WidgetRecyclerViewAdapter.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * A change to items or isEditMode reaches a row only when that row is bound again.
     */
    var items: MutableList<WidgetInfo> = ArrayList()
    var isEditMode: Boolean = false
    var onItemClickListener: ListenerManager.Companion.OnItemClickListener? = null
    var onItemLongClickListener: ListenerManager.Companion.OnItemLongClickListener? = null

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Requires widget_list_item to be a data-binding layout; otherwise bind gives null and the
         * !! throws when the holder is created.
         */
        val binding: ViewDataBinding = DataBindingUtil.bind<ViewDataBinding>(itemView)!!
    }

    override fun getItemCount(): Int = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.widget_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        val binding = holder.binding

        val model = WidgetInfoModel(context, item)
        model.isEditMode = isEditMode
        try {
            model.setWidgetId(item.widget_id)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        binding.setVariable(BR.data, model)
        // Applies the new model now rather than on the next frame, so a recycled row does not keep
        // the previous item's name or icon until then.
        binding.executePendingBindings()

        holder.itemView.apply {
            // position and item are captured at bind time, so the listener gets the values from
            // this row's last bind.
            setOnClickListener {
                onItemClickListener?.onClick(position, item)
            }
            setOnLongClickListener {
                // With no listener the result is false, so the long press is not consumed.
                onItemLongClickListener?.onLongClick(position, item) ?: false
            }
        }
    }

    class ListenerManager {
        companion object {
            interface OnItemClickListener {
                fun onClick(index: Int, item: WidgetInfo)
            }

            interface OnItemLongClickListener {
                fun onLongClick(index: Int, item: WidgetInfo): Boolean
            }
        }

    }
}
