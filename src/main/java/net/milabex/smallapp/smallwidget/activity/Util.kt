/*
 * Starts a widget's small app in the first free service slot. Service0 to Service9 are tried in
 * order, each given the widget id packed by BaseService.getSendBundle, and the first one not
 * already running is launched.
 */
package net.milabex.smallapp.smallwidget.activity

import android.content.Context
import android.content.Intent
import android.widget.Toast

import net.milabex.smallapp.smallwidget.R
import net.milabex.smallapp.smallwidget.service.BaseService
import net.milabex.smallapp.smallwidget.service.Service0
import net.milabex.smallapp.smallwidget.service.Service1
import net.milabex.smallapp.smallwidget.service.Service2
import net.milabex.smallapp.smallwidget.service.Service3
import net.milabex.smallapp.smallwidget.service.Service4
import net.milabex.smallapp.smallwidget.service.Service5
import net.milabex.smallapp.smallwidget.service.Service6
import net.milabex.smallapp.smallwidget.service.Service7
import net.milabex.smallapp.smallwidget.service.Service8
import net.milabex.smallapp.smallwidget.service.Service9
import net.milabex.smallappframework.SmallApp

fun startSmallApp(context: Context, id: Int) {
    listOf(
            Service0::class.java,
            Service1::class.java,
            Service2::class.java,
            Service3::class.java,
            Service4::class.java,
            Service5::class.java,
            Service6::class.java,
            Service7::class.java,
            Service8::class.java,
            Service9::class.java
    ).forEach {
        val intent = Intent(context, it)
        intent.putExtras(BaseService.getSendBundle(id))
        // Returning here means at most one slot is started per call. A running slot is skipped, so
        // up to ten apps can be open at once.
        if (!SmallApp.isStarted(context, intent)) {
            SmallApp.startApplication(context, intent)
            return
        }
    }
    // Reached only when all ten slots report started, for example on an eleventh launch while ten
    // are open.
    Toast.makeText(context, context.resources.getString(R.string.duplication), Toast.LENGTH_SHORT).show()
}
