/*
 * A view that draws only a diagonal stroke across its bottom-right corner, used by BorderView as
 * the resize grip, in the colour passed to setBackgroundColor.
 */
package net.milabex.smallappframework.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import net.milabex.smallappframework.R

class EdgeView : View {
    private var edgeColor: Int = 0
    /**
     * Length of the stroke's legs, read in pixels from a dimension resource by every constructor.
     */
    private val scaleBarSize: Float


    constructor(context: Context) : super(context) {
        scaleBarSize = resources.getDimension(R.dimen.smallApp_scaleBar_size)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        scaleBarSize = resources.getDimension(R.dimen.smallApp_scaleBar_size)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        scaleBarSize = resources.getDimension(R.dimen.smallApp_scaleBar_size)
    }

    /**
     * Stores the colour for onDraw instead of setting a real background, and redraws only when the
     * colour actually changes.
     */
    override fun setBackgroundColor(color: Int) {
        if (edgeColor != color) {
            edgeColor = color
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas != null) {
            val myPath = Path()
            // The line runs from the right side at scaleBarSize above the bottom to the bottom
            // side at scaleBarSize left of the right, each end pushed 5 px past the bounds; a 50
            // by 50 view with scaleBarSize 20 draws from (55, 30) to (30, 55).
            myPath.moveTo(width.toFloat() + 5, height - scaleBarSize)
            myPath.lineTo(width - scaleBarSize, height.toFloat() + 5)
            myPath.close()
            val paint = Paint()
            paint.color = edgeColor
            paint.strokeWidth = 5f
            paint.style = Paint.Style.STROKE
            canvas.drawPath(myPath, paint)
        }
    }
}
