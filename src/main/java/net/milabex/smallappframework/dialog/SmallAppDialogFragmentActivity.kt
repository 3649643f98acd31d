/*
 * Hosts a dialog fragment whose class name arrives in an intent extra. The fragment is created by
 * reflection and receives all of the intent's extras as its arguments. Open and close animations
 * are suppressed, and the activity finishes as soon as it stops.
 */
package net.milabex.smallappframework.dialog

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity

class SmallAppDialogFragmentActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)

        // After recreation the fragment manager restores the dialog itself, so creating it again
        // here would show it twice.
        if (savedInstanceState == null) {
            createDialog(intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        createDialog(intent)
    }

    private fun createDialog(intent: Intent) {
        // The named class needs a no-argument constructor and must be a DialogFragment, or the
        // cast fails.
        Class.forName(intent.getStringExtra(DIALOG_CLASS_NAME)).newInstance().let {
            (it as DialogFragment).let { dialog ->
                dialog.arguments = intent.extras
                dialog.show(supportFragmentManager, "SmallAppDialog")
            }
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Finishing on stop means the activity never lingers in the background once it is hidden.
     */
    override fun onStop() {
        super.onStop()
        finish()
    }

    companion object {
        const val DIALOG_CLASS_NAME = "SMALL_APP_DIALOG_CLASS_NAME"
    }
}
