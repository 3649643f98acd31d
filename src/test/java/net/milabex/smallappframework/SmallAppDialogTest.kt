/*
 * Tests how the framework delivers events to a running SmallApp. RecordingSmallApp logs each
 * callback to heard, and AnswerDialog shows a question taken from its arguments. The controller
 * starts the window lazily, and @Before forces it after allowOverlays, so each test begins with
 * the window shown and the first start intent already recorded. A dialog result comes back as a
 * service intent, which the test delivers by hand through the same controller.
 */
package net.milabex.smallappframework

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.WindowManager

import net.milabex.smallapp.smallwidget.allowOverlays
import net.milabex.smallapp.smallwidget.app
import net.milabex.smallapp.smallwidget.startWindow
import net.milabex.smallappframework.dialog.SmallAppDialogFragment
import net.milabex.smallappframework.dialog.SmallAppDialogFragmentActivity
import net.milabex.smallappframework.view.BaseLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl

/** A framework caller's small app: it records what reaches it. */
class RecordingSmallApp : SmallApp(77) {
    /**
     * Entries are appended in delivery order; the tests read them by index.
     */
    val heard = ArrayList<String>()
    override fun onSmallAppStart(intent: Intent?) = show()
    override fun onDialogResult(bundle: Bundle, requestId: Int) {
        heard.add("result $requestId ${bundle.getString("answer")}")
    }
    override fun onSmallAppReceiveIntent(intent: Intent) {
        heard.add("intent ${intent.getStringExtra("note")}")
    }
    override fun onSmallAppBackPress() {
        heard.add("back")
    }
}

/** A framework caller's dialog. */
class AnswerDialog : SmallAppDialogFragment() {
    /**
     * arguments holds the bundle that was passed to createDialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(activity!!).setMessage(arguments!!.getString("question")).create()
}

/**
 * What reaches a running small app: its dialog's result, other intents, the back key.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h1000dp")
class SmallAppDialogTest {
    private val controller by lazy { startWindow(Intent(app, RecordingSmallApp::class.java)) }
    private val smallApp get() = controller.get() as RecordingSmallApp

    @Before
    fun start() {
        allowOverlays()
        controller
    }

    @Test
    fun dialogResultReachesTheRunningSmallApp() {
        // Request id 5 is expected back with the result.
        smallApp.createDialog(AnswerDialog::class.java, RecordingSmallApp::class.java, 5, Bundle().apply { putString("question", "Why?") })
        // createDialog is expected to start SmallAppDialogFragmentActivity, built here from the
        // intent it started.
        val activity = Robolectric.buildActivity(SmallAppDialogFragmentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val dialog = activity.supportFragmentManager.findFragmentByTag("SmallAppDialog") as AnswerDialog
        assertTrue(dialog.dialog!!.isShowing)

        dialog.sendResult(Bundle().apply { putString("answer", "42") })
        dialog.dismiss()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
        // The result arrives as the next started service intent and is delivered with start id 2.
        controller.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        // heard[0] holds the start intent's entry, so the result is the second entry.
        assertEquals("result 5 42", smallApp.heard[1])
        assertEquals(WindowState.NORMAL, smallApp.windowState)
    }

    @Test
    fun resultForASmallAppThatIsNotRunningStopsIt() {
        // REQUEST_ID marks the intent as a dialog result, but this fresh instance never opened a
        // window.
        val result = Intent(app, RecordingSmallApp::class.java).putExtra(SmallAppDialogFragment.REQUEST_ID, 5)
        val idle = Robolectric.buildService(RecordingSmallApp::class.java, result).create().startCommand(0, 1).get()
        assertTrue(shadowOf(idle).isStoppedBySelf)
        // Exactly one BaseLayout is expected, the window from @Before, so the stopped instance
        // added none.
        assertEquals(1, (shadowOf(app.getSystemService(WindowManager::class.java)) as ShadowWindowManagerImpl).views.count { it is BaseLayout })
    }

    @Test
    fun otherIntentsAndTheBackKeyReachTheRunningSmallApp() {
        // A REQUEST_ID of -1 marks an ordinary intent, expected to reach onSmallAppReceiveIntent.
        controller.withIntent(Intent(app, RecordingSmallApp::class.java)
                .putExtra(SmallAppDialogFragment.REQUEST_ID, -1).putExtra("note", "hello")).startCommand(0, 2)
        val root = smallApp.smallAppWindow.binding.root
        // Both down and up are dispatched, and a single "back" entry is expected for the whole
        // press.
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(listOf("intent null", "intent hello", "back"), smallApp.heard)
    }
}
