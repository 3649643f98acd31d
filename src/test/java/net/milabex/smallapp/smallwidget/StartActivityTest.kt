/*
 * Tests StartActivity's list editing: adding a widget through the pick and configure steps, and
 * the long-press menu's actions. start builds a fully set-up activity, and rows and names read the
 * RecyclerView's attached children in order. menu long-presses a row and clicks an item in the
 * dialog that appears. pick plays the system picker: it binds the requested widget id and sends
 * the result back. Tests call idle after clicks and mode changes so that posted and delayed work
 * runs before any assertion. The database is read directly to check what was written.
 */
package net.milabex.smallapp.smallwidget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import java.time.Duration

import net.milabex.smallapp.smallwidget.activity.ShortcutStartActivity
import net.milabex.smallapp.smallwidget.activity.StartActivity
import net.milabex.smallapp.smallwidget.db.WidgetDatabase
import net.milabex.smallapp.smallwidget.dialog.EditDialog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * Adding a widget, and the long-press menu's Edit, Sort, Delete and Shortcut.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartActivityTest {
    private val db by lazy { WidgetDatabase(app) }

    private fun start(intent: Intent = Intent(app, StartActivity::class.java)) =
            Robolectric.buildActivity(StartActivity::class.java, intent).setup().get()

    /**
     * Only attached child views are returned, so a row scrolled out of view would be missing.
     */
    private fun StartActivity.rows() = findViewById<RecyclerView>(R.id.recyclerView).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun StartActivity.names() = rows().map { it.findViewById<TextView>(R.id.text).text.toString() }

    /**
     * idleFor advances the paused main looper's clock by millis and runs each task due by then;
     * the default of 0 runs only the tasks already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Long-presses row [index] and picks menu item [item] (0 edit, 1 sort, 2 shortcut, 3 delete). */
    private fun StartActivity.menu(index: Int, item: Int) {
        // performLongClick is true only if a listener consumed the press, so this also checks that
        // the menu was offered.
        assertTrue(rows()[index].performLongClick())
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        // With a null view, performItemClick still calls the list's item click listener with the
        // position and id.
        menu.listView.performItemClick(null, item, item.toLong())
        idle()
    }

    private fun StartActivity.clickAdd() = findViewById<View>(R.id.widgetAddButton).performClick()

    /** The picker's part: it binds the allocated id to a provider and answers OK. */
    private fun StartActivity.pick(info: android.appwidget.AppWidgetProviderInfo?, resultCode: Int = Activity.RESULT_OK): Intent? {
        // The add button is expected to have started the picker for a result, carrying the widget
        // id the activity allocated.
        val request = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, request.action)
        val id = request.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        // A null info binds nothing, as when the user leaves the picker without choosing.
        info?.let { bindWidget(id, it) }
        shadowOf(this).receiveResult(request, resultCode, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        // A non-null result is the follow-up request, the provider's configure activity; null
        // means the add needed no configure step.
        return shadowOf(this).nextStartedActivityForResult?.intent
    }

    @Test
    fun addPicksConfiguresAndAppendsTheWidget() {
        val activity = start()
        activity.clickAdd()
        assertNull(activity.pick(provider("Clock")))

        activity.clickAdd()
        // The configure component only needs to be non-null to make the activity ask for
        // configuration.
        val configure = activity.pick(provider("Weather", configure = ComponentName(app, "Weather.Configure")))!!
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configure.action)
        // The configure result echoes the same widget id, as a configure activity answers.
        shadowOf(activity).receiveResult(configure, Activity.RESULT_OK,
                Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)))
        idle()

        assertEquals(listOf("Clock", "Weather"), activity.names())
        // Host ids 1 and 2 are expected for the first two adds.
        assertEquals(listOf(1, 2), db.getWidgets().map { it.hostId })
        // A second activity reading the same database shows the same order, so the adds were
        // stored and not just shown.
        assertEquals(listOf("Clock", "Weather"), start().names())
    }

    @Test
    fun cancelAtEitherStepEndsTheAddAndAPendingAddIgnoresClicks() {
        val activity = start()
        activity.clickAdd()
        // The second click comes while the picker is still pending; the following null check
        // expects that click to have started nothing.
        activity.clickAdd()
        activity.pick(null, Activity.RESULT_CANCELED)
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        activity.clickAdd()
        val configure = activity.pick(provider("Weather", configure = ComponentName(app, "Weather.Configure")))!!
        shadowOf(activity).receiveResult(configure, Activity.RESULT_CANCELED,
                Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        // After both cancels, the next click is expected to start a fresh pick.
        activity.clickAdd()
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertTrue(db.getWidgets().isEmpty())
    }

    /**
     * The edit dialog is looked up through its fragment tag "edit".
     */
    private fun StartActivity.editDialog() = (supportFragmentManager.findFragmentByTag("edit") as EditDialog).dialog as AlertDialog

    @Test
    fun editShowsTheRowWritesEachChangeAndTheRowShowsItOnDismiss() {
        db.addWidget(1, 7, "Clock").also { db.updateWidget(it.id, WidgetDatabase.Columns.IS_BLACK, true) }
        db.addWidget(2, 8, "Notes")
        val stored = db.getWidgets()
        val activity = start()

        // Row 1 is not black, so its dialog is expected to show the white option checked.
        activity.menu(1, 0)
        assertEquals("Notes", activity.editDialog().findViewById<EditText>(R.id.name)!!.text.toString())
        assertTrue(activity.editDialog().findViewById<RadioButton>(R.id.white)!!.isChecked)
        activity.editDialog().dismiss()
        idle()

        activity.menu(0, 0)
        val dialog = activity.editDialog()
        val name = dialog.findViewById<EditText>(R.id.name)!!
        // A selectionEnd of 5 is the length of "Clock", so the cursor is expected at the end of
        // the name.
        assertEquals(listOf("Clock", 5), listOf(name.text.toString(), name.selectionEnd))
        assertTrue(dialog.findViewById<RadioButton>(R.id.black)!!.isChecked)
        assertFalse(dialog.findViewById<RadioButton>(R.id.white)!!.isChecked)
        // Only opening the dialog must leave the stored rows unchanged.
        assertEquals(stored, db.getWidgets())

        name.setText("Desk")
        dialog.findViewById<RadioButton>(R.id.white)!!.performClick()
        idle()
        // Each change is expected in the database before dismissal, while the list shows it only
        // after dismissal.
        assertEquals(listOf("Desk", false), db.getWidgets()[0].let { listOf(it.name, it.isBlack) })
        dialog.dismiss()
        idle()
        assertEquals(listOf("Desk", "Notes"), activity.names())
    }

    @Test
    fun sortShowsHandlesSavesTheDraggedOrderAndBlocksTaps() {
        allowOverlays()
        db.addWidget(1, 7, "Clock")
        db.addWidget(2, 8, "Notes")
        val activity = start()
        activity.menu(0, 1)
        // Advancing 600 ms runs the delayed work of entering sort mode before visibilities are
        // checked.
        idle(600)
        assertEquals(View.VISIBLE, activity.rows()[0].findViewById<View>(R.id.iconSort).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.widgetAddButton).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.enterButton).visibility)

        // ItemTouchHelper's part of a drag: the move, then the end of the drag.
        val helper = ReflectionHelpers.getField<ItemTouchHelper>(activity, "recyclerViewMotionHelper")
        // mCallback is ItemTouchHelper's private callback; reading it by reflection lets the test
        // call onMove and then clearView, the order a real drag uses.
        val callback = ReflectionHelpers.getField<ItemTouchHelper.Callback>(helper, "mCallback")
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val first = list.findViewHolderForAdapterPosition(0)!!
        callback.onMove(list, first, list.findViewHolderForAdapterPosition(1)!!)
        callback.clearView(list, first)
        // The order is expected to be saved by the time clearView ends the drag.
        assertEquals(listOf("Notes", "Clock"), db.getWidgets().map { it.name })

        // In sort mode a tap must start no service, and a long press must not be consumed.
        activity.rows()[0].performClick()
        assertNull(shadowOf(app).nextStartedService)
        assertFalse(activity.rows()[0].performLongClick())

        // Back in sort mode leaves sort mode instead of finishing; the later back finishes the
        // activity.
        activity.onBackPressed()
        idle(600)
        assertFalse(activity.isFinishing)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.widgetAddButton).visibility)
        activity.menu(0, 1)
        idle(600)
        // The enter button also leaves sort mode.
        activity.findViewById<View>(R.id.enterButton).performClick()
        idle(600)
        assertEquals(View.GONE, activity.rows()[0].findViewById<View>(R.id.iconSort).visibility)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(listOf("Notes", "Clock"), start().names())
    }

    @Test
    fun deleteRemovesTheRowOnOkAndKeepsItOnCancel() {
        db.addWidget(1, 7, "Clock")
        val activity = start()
        // Item 3 is delete; cancel first and then OK check both outcomes on the same row.
        activity.menu(0, 3)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(listOf("Clock"), activity.names())

        activity.menu(0, 3)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(emptyList<String>(), activity.names())
        assertTrue(db.getWidgets().isEmpty())
    }

    @Test
    fun shortcutIsPinnedAndOpensTheRowsWindow() {
        bindWidget(7, provider("Clock"))
        val row = db.addWidget(1, 7, "Clock")
        // Item 2 is shortcut.
        start().menu(0, 2)
        // single() fails unless exactly one shortcut was pinned.
        val shortcut = app.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        // The shortcut id is expected to be the row id as text.
        assertEquals(listOf(row.id.toString(), "Clock"), listOf(shortcut.id, shortcut.shortLabel.toString()))
        assertEquals(ShortcutStartActivity::class.java.name, shortcut.intent!!.component!!.className)
        assertEquals(row.id, shortcut.intent!!.getIntExtra("ID", -1))
    }

    @Test
    fun launcherAskingForAShortcutGetsItAsTheResult() {
        bindWidget(7, provider("Clock"))
        db.addWidget(1, 7, "Clock")
        // For ACTION_CREATE_SHORTCUT the activity is expected to retitle its toolbar and, on a
        // tap, return a result and finish instead of opening a window.
        val activity = start(Intent(Intent.ACTION_CREATE_SHORTCUT).setClass(app, StartActivity::class.java))
        assertEquals(app.getString(R.string.shortcut), activity.findViewById<android.support.v7.widget.Toolbar>(R.id.toolBar).title)
        activity.rows()[0].performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shortcutOfAProviderThatIsGoneToastsFailure() {
        // The provider's package is not installed, so making the shortcut is expected to fail.
        bindWidget(7, provider("Clock").apply { provider = ComponentName("com.example.gone", "Clock") })
        db.addWidget(1, 7, "Clock")
        start().menu(0, 2)
        assertEquals(app.getString(R.string.make_shortcut_failed), ShadowToast.getTextOfLatestToast())
    }
}
