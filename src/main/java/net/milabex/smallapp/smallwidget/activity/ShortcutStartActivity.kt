/*
 * Handles a shortcut launch: reads the widget id from the "ID" extra and starts that widget's
 * small app if the database still has it, or toasts that it was removed.
 */
package net.milabex.smallapp.smallwidget.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import net.milabex.smallapp.smallwidget.R
import net.milabex.smallapp.smallwidget.db.WidgetDatabase

class ShortcutStartActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this.intent != null) {
            val id = this.intent.getIntExtra("ID", -1)
            if (id != -1) {
                if (WidgetDatabase(applicationContext).getWidget(WidgetDatabase.Columns.ID, id.toString()) != null) {
                    startSmallApp(this, id)
                } else {
                    Toast.makeText(this, resources.getString(R.string.already_removed), Toast.LENGTH_LONG).show()
                }
            }
        }
        // Reached on every path, including a missing intent or an id of -1.
        finish()
    }
}
