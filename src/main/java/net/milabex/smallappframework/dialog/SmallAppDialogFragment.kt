/*
 * Base dialog that reads a request id and the name of a small app class from its arguments. When
 * destroyed, it finishes the host activity and relaunches that class through
 * SmallApp.startApplication, passing the request id and any bundle stored by sendResult.
 */
package net.milabex.smallappframework.dialog

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment

import net.milabex.smallappframework.SmallApp

abstract class SmallAppDialogFragment : DialogFragment() {
    private var smallAppClassName = ""
    private var requestId = -1
    private var bundle: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are required; a dialog started without them throws at creation.
        val args = arguments ?: throw NullPointerException()
        requestId = args.getInt(REQUEST_ID)
        smallAppClassName = args.getString(SMALL_APP_CLASS_NAME)
    }

    override fun onDestroy() {
        super.onDestroy()

        activity?.let { activity ->
            activity.finish()
            val intent = Intent(activity, Class.forName(smallAppClassName))
            intent.putExtra(REQUEST_ID, requestId)
            bundle?.let {
                intent.putExtras(it)
            }
            SmallApp.startApplication(activity, intent)
        }
    }

    /**
     * Only stores the bundle, which is delivered in onDestroy. The last call wins, and with null
     * only the request id is sent.
     */
    fun sendResult(bundle: Bundle? = null) {
        this.bundle = bundle
    }

    companion object {
        val REQUEST_ID = "SMALL_APP_REQUEST_ID"
        val SMALL_APP_CLASS_NAME = "SMALL_APP_CLASS_NAME"
    }
}
