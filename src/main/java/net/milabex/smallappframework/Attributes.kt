/*
 * Wraps a small-app frame binding and its overlay window params, turning boolean and size settings
 * into view visibilities, window flags and clamped minimum sizes. Setters act on the views at
 * once; the hardware acceleration setter also pushes the params to the window manager, so the root
 * view must already be added there.
 */
package net.milabex.smallappframework

import android.content.Context
import android.view.View
import android.view.WindowManager
import net.milabex.smallappframework.databinding.SmallappFrameBinding

class Attributes(
    val binding: SmallappFrameBinding
    , context: Context
    ,val windowManager: WindowManager
    , val params: WindowManager.LayoutParams
) {

    private val resources = context.resources
    private val systemMinWidth = resources.getDimension(R.dimen.smallApp_min_width).toInt()
    /**
     * The floor height adds two borders, the header, a third border and the scale bar, all in
     * pixels, truncated to Int once at construction.
     */
    private val systemMinHeight = (
        resources.getDimension(R.dimen.smallApp_border_size) * 2
            + resources.getDimension(R.dimen.smallApp_header_height)
            + resources.getDimension(R.dimen.smallApp_border_size)
            + resources.getDimension(R.dimen.smallApp_scaleBar_size)
        ).toInt()

    /**
     * Hiding the header also sets isNoTitlebar to the same value, so the title bar, move handle
     * and close background follow it.
     */
    var isNoHeader = false
        set(value) {
            field = value
            isNoTitlebar = value
            binding.smallAppHeader.visibility = when(value) {
                true -> View.GONE
                false -> View.VISIBLE
            }
        }

    var isNoTitlebar = false
        set(value) {
            field = value

            binding.smallAppTitleBar.visibility = when (value) {
                true -> View.GONE
                false -> View.VISIBLE
            }

            // The move handle is the inverse of the title bar: visible only when the title bar is
            // hidden.
            binding.smallAppMove.visibility = when(!value) {
                true -> View.GONE
                false -> View.VISIBLE
            }

            binding.smallAppClose.background = when(value) {
                true -> null
                false -> resources.getDrawable(R.drawable.smallapp_header)
            }
        }

    var isHardwareAccelerated: Boolean = false
        set(value) {
            field = value
            // Only the hardware-acceleration bit is set or cleared; every other flag in params is
            // kept.
            params.flags = when(value) {
                true -> params.flags or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                false -> params.flags and WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED.inv()
            }

            windowManager.updateViewLayout(binding.root, params)
        }

    var isResizeble: Boolean = true
        set(value) {
            field = value
            binding.smallAppFrameBorder.smallAppEdge.visibility = when(value) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }

    var minWidth: Int
        get() {
            return binding.smallAppFrameBorder.minimumWidth
        }
        set(value) {
            // Requests below the system floor are raised to it, so the stored minimum never drops
            // under systemMinWidth.
            binding.smallAppFrameBorder.minimumWidth = Math.max(value, systemMinWidth)
        }
    var minHeight: Int
        get() {
            return binding.smallAppFrameBorder.minimumHeight
        }
        set(value) {
            binding.smallAppFrameBorder.minimumHeight = Math.max(value, systemMinHeight)
        }

    /**
     * Applies the floors so a fresh frame starts at the system minimum size.
     */
    init {
        minWidth = systemMinWidth
        minHeight = systemMinHeight
    }
}
