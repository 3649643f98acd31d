/*
 * Runs the app's launcher activity under Robolectric the way a home screen would, then prints its
 * visible text and saves a PNG of its window. The package manager's launch intent names the
 * activity class, which is loaded by reflection and driven through setup. The decor view is then
 * walked for text and drawn into a bitmap of its laid-out size, which NATIVE graphics mode fills
 * with real pixels.
 */
package net.milabex.smallapp.smallwidget

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: Robolectric plays the launcher, starts the manifest's MAIN/LAUNCHER
 * activity, prints what its screen shows and writes target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage returns null when no MAIN/LAUNCHER activity exists, so the !!
        // fails at once in that case.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // is measured and laid out before it is read.
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        val root = activity.window.decorView
        println("== ${activityClass.simpleName} ==")
        printTexts(root)
        // A zero width or height here would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start.png")
        // PNG is lossless, so the quality of 100 has no effect; the target directory must already
        // exist.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen written to ${file.absolutePath} ==")
    }

    private fun printTexts(view: View) {
        // A hidden or gone view ends the walk there, so its children's text is skipped too.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("${view.javaClass.simpleName}: ${view.text}")
        // Children are visited depth first in child index order.
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
