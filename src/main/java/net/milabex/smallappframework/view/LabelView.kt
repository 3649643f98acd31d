/*
 * Draws a colored label with rounded corners and an optional icon bitmap on top. The caller sets
 * `state`, `labelColor` and `icon`. `onMeasure` reads `state` to decide which axis grows by the
 * navigation bar size, and `onDraw` reads it to decide which corners are rounded. `labelColor`
 * must be set before any draw with a non-null `state`, because `onDraw` unwraps it with `!!`.
 */
package net.milabex.smallappframework.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import net.milabex.smallappframework.R

class LabelView : View {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    enum class State {
        BOTTOM, RIGHT
    }

    private val labelSize = context.resources.getDimension(R.dimen.smallApp_label_size)
    private val labelRadius = context.resources.getDimension(R.dimen.smallApp_label_radius)
    /**
     * The icon is 80% of the label size. For example, a 50px label gives `iconSize` 40 and
     * `iconMargin` 10.
     */
    private val iconSize = (labelSize / 100 * 80)
    private val iconMargin = (labelSize - iconSize)
    /**
     * Takes the largest of the three system bar dimensions, or 0 if none exists. This value is
     * added to the label's extent along the side that faces the bar.
     */
    private var navigationBarSize = max(
        navigationBarDimension("navigation_bar_height_landscape"),
        navigationBarDimension("navigation_bar_height"),
        navigationBarDimension("navigation_bar_width")
    )

    var icon: Bitmap? = null
    var labelColor: Int? = null
    var state: State? = null

    // Pixel size of a system navigation bar dimension, or 0 if the resource does not exist
    private fun navigationBarDimension(name: String): Int {
        val id = context.resources.getIdentifier(name, "dimen", "android")
        return if (id != 0) context.resources.getDimensionPixelSize(id) else 0
    }

    // Largest of the values, never less than 0
    fun max(vararg value: Int): Int {
        // Folding from 0 means that an empty argument list yields 0.
        return value.fold(0) { acc, it -> Math.max(it, acc) }
    }

    override fun onDraw(canvas: Canvas?) {
        // Nothing is drawn without a canvas.
        if (canvas == null) return
        if (state != null) {
            when (state!!) {
                // Circles round the two top corners. The two rectangles form a cross that covers
                // everything except the four radius-sized corner squares.
                State.BOTTOM -> {
                    val paint = Paint().apply {
                        color = labelColor!!
                    }
                    canvas.drawCircle(labelRadius, labelRadius, labelRadius, paint)
                    canvas.drawCircle(width - labelRadius, labelRadius, labelRadius, paint)
                    canvas.drawRect(Rect(labelRadius.toInt(), 0, width - labelRadius.toInt(), height), paint)
                    canvas.drawRect(Rect(0, labelRadius.toInt(), width, height - labelRadius.toInt()), paint)
                }
                // Here the circles round the two left corners instead. The same cross of
                // rectangles fills the rest.
                State.RIGHT -> {
                    val paint = Paint().apply {
                        color = labelColor!!
                    }
                    canvas.drawCircle(labelRadius, labelRadius, labelRadius, paint)
                    canvas.drawCircle(labelRadius, height - labelRadius, labelRadius, paint)
                    canvas.drawRect(Rect(labelRadius.toInt(), 0, width - labelRadius.toInt(), height), paint)
                    canvas.drawRect(Rect(0, labelRadius.toInt(), width, height - labelRadius.toInt()), paint)
                }
            }
        }
        // Drawn after the background so that it sits on top. The whole bitmap is scaled into
        // `Rect(iconMargin, iconMargin, iconSize, iconSize)`, which is `Rect(10, 10, 40, 40)` for
        // a 50px label.
        icon?.let { icon ->
            canvas.drawBitmap(
                icon,
                Rect(0, 0, icon.width, icon.height),
                Rect(iconMargin.toInt(), iconMargin.toInt(), iconSize.toInt(), iconSize.toInt()),
                null
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width grows by `navigationBarSize` only in the RIGHT state. For example, with
        // labelSize 48, a bar of 42 and AT_MOST 200, the width is `minOf(200, 90)` = 90.
        val labelWidth: Int = when (MeasureSpec.getMode(widthMeasureSpec)) {
            MeasureSpec.AT_MOST -> {
                val width = MeasureSpec.getSize(widthMeasureSpec)
                val maxWidth = labelSize.toInt() + when (state == State.RIGHT) {
                    true -> navigationBarSize
                    else -> 0
                }
                minOf(width, maxWidth)
            }
            MeasureSpec.EXACTLY -> {
                MeasureSpec.getSize(widthMeasureSpec)
            }
            // With no constraint, the natural width is used directly.
            MeasureSpec.UNSPECIFIED -> {
                labelSize.toInt() + when (state == State.RIGHT) {
                    true -> navigationBarSize
                    else -> 0
                }
            }
            else -> throw IllegalStateException()
        }
        // The height mirrors the width logic, but grows by `navigationBarSize` only in the BOTTOM
        // state.
        val labelHeight: Int = when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.AT_MOST -> {
                val height = MeasureSpec.getSize(heightMeasureSpec)
                val maxHeight = labelSize.toInt() + when (state == State.BOTTOM) {
                    true -> navigationBarSize
                    else -> 0
                }
                minOf(height, maxHeight)
            }
            MeasureSpec.EXACTLY -> {
                MeasureSpec.getSize(heightMeasureSpec)
            }
            MeasureSpec.UNSPECIFIED -> {
                labelSize.toInt() + when (state == State.BOTTOM) {
                    true -> navigationBarSize
                    else -> 0
                }
            }
            else -> throw IllegalStateException()
        }

        setMeasuredDimension(
            labelWidth,
            labelHeight
        )
    }
}
