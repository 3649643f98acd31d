/*
 * Lets the user edit one widget's name and its black or white setting, and saves each change to
 * WidgetDatabase as soon as it happens. getInstance puts the WidgetInfo into the fragment
 * arguments. onCreateDialog reads it back, binds the view model and observes its LiveData. When an
 * observed value differs from the local copy, both the copy and the matching database column are
 * updated. On dismiss, the edited copy replaces the matching entry in StartActivity's adapter
 * list.
 */
package net.milabex.smallapp.smallwidget.dialog

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater

import net.milabex.smallapp.smallwidget.R
import net.milabex.smallapp.smallwidget.activity.StartActivity
import net.milabex.smallapp.smallwidget.databinding.EditDialogBinding
import net.milabex.smallapp.smallwidget.db.WidgetDatabase
import net.milabex.smallapp.smallwidget.db.WidgetInfo

class EditDialog : DialogFragment() {
    lateinit var widgetInfo: WidgetInfo
    companion object {
        const val WIDGET_INFO = "WIDGET_INFO"
        fun getInstance(widgetInfo: WidgetInfo): EditDialog {
            val dialog = EditDialog()
            dialog.arguments = Bundle().apply {
                putSerializable(WIDGET_INFO, widgetInfo)
            }
            return dialog
        }
        private fun getWidgetInfo(bundle: Bundle): WidgetInfo = bundle.getSerializable(WIDGET_INFO) as WidgetInfo
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity!!
        val widgetDatabase = WidgetDatabase(context)
        // Must be assigned before the observers below, because they compare new values against it.
        widgetInfo = getWidgetInfo(arguments!!)

        val binding: EditDialogBinding = DataBindingUtil.inflate(LayoutInflater.from(this.context), R.layout.edit_dialog, null, false)
        binding.setLifecycleOwner(this)
        binding.vm = ViewModelProviders.of(this).get(EditDialogViewModel::class.java).apply {
            // Seed only on first creation. After recreation, the retained ViewModel already holds
            // the user's edits, and seeding again would overwrite them.
            if (savedInstanceState == null) {
                setWidgetInfo(widgetInfo)
            }
            isBlack.observe(this@EditDialog, Observer { isBlack ->
                if (isBlack == null) return@Observer
                // Equal values are ignored, so the value that seeding fed in causes no database
                // write.
                if (widgetInfo.isBlack == isBlack) return@Observer
                widgetInfo = widgetInfo.copy(isBlack = isBlack)
                widgetDatabase.updateWidget(widgetInfo.id, WidgetDatabase.Columns.IS_BLACK, isBlack)
            })

            name.observe(this@EditDialog, Observer { name ->
                if (name == null) return@Observer
                // An unchanged name means the initial value. On a fresh dialog, a cursor still at
                // 0 moves to the end, so "Clock" gets selection 5.
                if (widgetInfo.name == name) {
                    if (savedInstanceState == null) {
                        if (binding.name.selectionEnd == 0) {
                            binding.name.setSelection(name.length)
                        }
                    }
                    return@Observer
                }
                widgetInfo = widgetInfo.copy(name = name)
                widgetDatabase.updateWidget(widgetInfo.id, WidgetDatabase.Columns.NAME, name)
            })
        }
        return AlertDialog.Builder(context).apply {
            setView(binding.root)
        }.create()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)

        // Replace the adapter's entry with the edited widget info
        (activity as? StartActivity)?.adapter?.let { adapter ->
            val removeIndex = adapter.items.indexOfFirst {
                it.id == widgetInfo.id
            }
            // Reinserting at the same index keeps the item's place in the list.
            adapter.items.removeAt(removeIndex)
            adapter.items.add(removeIndex, widgetInfo)
            adapter.notifyDataSetChanged()
        }
    }
}
