/*
 * Checks what StartActivity shows from WidgetDatabase, and how an old database file is upgraded
 * when opened. The first test stores one row with a bound provider and one with an unbound widget
 * id. It then expects both rows in their stored order, each with its icon. The second test writes
 * a version-1 Config table by hand before WidgetDatabase first opens the file.
 */
package net.milabex.smallapp.smallwidget

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import net.milabex.smallapp.smallwidget.activity.StartActivity
import net.milabex.smallapp.smallwidget.db.WidgetDatabase

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetListTest {
    @Test
    fun startShowsStoredWidgetsInSavedOrderWithProviderIcons() {
        bindWidget(7, provider("Clock"))
        val db = WidgetDatabase(app)
        val clock = db.addWidget(1, 7, "Clock")
        // Widget id 99 is never bound, so this row's provider counts as gone and its icon is
        // expected in ERROR_COLOR.
        val gone = db.addWidget(2, 99, "Gone")
        // updateOrder takes the rows in the wanted order, putting Gone before Clock.
        db.updateOrder(listOf(gone, clock))

        val activity = Robolectric.setupActivity(StartActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Gone", "Clock"), rows.map { it.findViewById<TextView>(R.id.text).text.toString() })
        assertEquals(ERROR_COLOR, rows[0].findViewById<ImageView>(R.id.icon).drawable.centerColor())
        assertEquals(LOGO_COLOR, rows[1].findViewById<ImageView>(R.id.icon).drawable.centerColor())
    }

    @Test
    fun versionOneDatabaseIsUpgraded() {
        // openOrCreateDatabase does not create the databases directory, so it is made first.
        app.getDatabasePath("conf.db").parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("conf.db"), null).use {
            it.execSQL("CREATE TABLE Config (_id INTEGER PRIMARY KEY AUTOINCREMENT, _order INT NOT NULL," +
                    " host_id INT NOT NULL, widget_id INT NOT NULL, name TEXT NOT NULL, height INTEGER, width INTEGER);")
            it.insert("Config", null, ContentValues().apply {
                put("_order", 0); put("host_id", 3); put("widget_id", 5); put("name", "Old")
            })
            // Version 1 makes WidgetDatabase run its upgrade path on the next open.
            it.version = 1
        }
        val widget = WidgetDatabase(app).getWidgets().single()
        // Upgraded rows are expected to get x and y of 0 and isBlack false.
        assertEquals(listOf("Old", 0, 0, false), listOf(widget.name, widget.x, widget.y, widget.isBlack))
        // The next host id is expected one past the largest stored host id of 3.
        assertEquals(4, WidgetDatabase(app).getNextHostId())
    }
}
