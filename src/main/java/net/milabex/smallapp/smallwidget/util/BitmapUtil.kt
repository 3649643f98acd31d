/*
 * Shrinks a bitmap toward a byte budget: one already under minBytes is returned as is, otherwise a
 * filtered, uniformly scaled copy is made.
 */
package net.milabex.smallapp.smallwidget.util

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log

internal fun Bitmap.thumbnail(minBytes: Int): Bitmap {
    fun getScaleSize(byte: Int): Bitmap {
        // リサイズ処理
        val scale: Float = Math.sqrt(byte.toDouble() / this.byteCount).toFloat()
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        Log.d("LOG", "${byte}")
        Log.d("LOG", "${scale}")
        val resize = Bitmap.createBitmap(this, 0, 0, this.width, this.height, matrix, true)
        Log.d("LOG", "${resize.byteCount}")
        return resize
    }

    return when(this.byteCount < minBytes) {
        true -> this
        else -> getScaleSize(minBytes)
    }
}
