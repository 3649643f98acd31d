/*
 * Converts a Drawable to a Bitmap: on API 26 and later an adaptive icon is flattened by drawing
 * its background and foreground layers onto a new ARGB_8888 bitmap, and any other drawable is cast
 * to BitmapDrawable and its own bitmap is returned.
 */
package net.milabex.smallappframework

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build

fun Drawable.getBitmap(): Bitmap {
    return if (Build.VERSION.SDK_INT >= 26) {
        if (this is AdaptiveIconDrawable) {
            // Putting the background first keeps it under the foreground, and setBounds stretches
            // both layers over the whole bitmap, which takes the layer drawable's intrinsic size.
            val drawable = LayerDrawable(arrayOf(background, foreground))
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            bitmap
        } else {
            (this as BitmapDrawable).bitmap
        }
    } else {
        (this as BitmapDrawable).bitmap
    }
}
