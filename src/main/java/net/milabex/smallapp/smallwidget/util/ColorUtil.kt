/*
 * Color helpers for bitmaps: an average color of the visible pixels, a contrasting color derived
 * from it, and getters that unpack a packed ARGB Int into 0–255 channels.
 */
package net.milabex.smallapp.smallwidget.util

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix

/**
 * Averages R, G and B over every pixel whose alpha is not zero, reading each with getPixel, so
 * cost grows with width times height.
 */
val Bitmap.color: Int
    get() {
        var count = 0
        var r = 0
        var g = 0
        var b = 0
        for (x: Int in (0 until this.width)) {
            for (y: Int in (0 until this.height)) {
                val pixel = this.getPixel(x, y)
                if (pixel.a != 0) {
                    ++count
                    r += pixel.r
                    g += pixel.g
                    b += pixel.b
                }

            }
        }

        // With no visible pixels, including a zero-size bitmap, the result is white instead of a
        // division by zero.
        return when (count == 0) {
            true ->  Color.rgb(255, 255, 255)
            false -> Color.rgb(r / count, g / count, b / count)
        }

    }

val Bitmap.clashingColor: Int
    get() {
        val color: Int = this.color
        val rgb = arrayOf(
            color.r
            , color.g
            , color.b
        )

        // 補色にではなく、いい感じにする。。。
        // FIXME: なんかいい感じの式にしたい
        val sum = rgb.max() + rgb.min()

        // Each channel is reflected around the midpoint of the strongest and weakest channel:
        // (200, 100, 50) has sum 250 and gives (50, 150, 200).
        return Color.rgb(sum - color.r, sum - color.g, sum - color.b)
    }

fun Bitmap.scanThumbnailColors() {
    val thumbSize = 32
    val sourceWidth = width
    val sourceHeight = height

    // Shrinks the longer side to 32 pixels and keeps the aspect ratio.
    val scale = thumbSize.toFloat() / Math.max(sourceWidth, sourceHeight)
    // The longer side is mapped to 32 pixels: a 640×480 bitmap scales by 0.05 to 32×24.
    val matrix = Matrix()
    matrix.postScale(scale, scale)

    val resize = Bitmap.createBitmap(this, 0, 0, sourceWidth, sourceHeight, matrix, true)

    (0 until resize.height).forEach { y: Int ->
        (0 until resize.width).forEach { x: Int ->
            val pixel: Int = resize.getPixel(x, y)
            val a: Int = pixel.a

            if (a > 200) { // 透明度が200より大きい奴だけ
                val r: Int = pixel.r
                val g: Int = pixel.g
                val b: Int = pixel.b
                mapOf<String, Array<Int>>(
                    "R" to arrayOf(0, 0, 0)
                    , "G" to arrayOf(0, 0, 0)
                    , "B" to arrayOf(0, 0, 0)
                )
            }
        }
    }

}

/**
 * Alpha is the top byte; r, g and b below come from bits 16, 8 and 0 of the same ARGB Int.
 */
val Int.a: Int
    get() = this shr 24 and 0xff

val Int.b: Int
    get() = this shr 0 and 0xff

val Int.g: Int
    get() = this shr 8 and 0xff

val Int.r: Int
    get() = this shr 16 and 0xff
