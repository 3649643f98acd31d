/*
 * Drives one floating widget window, hosted by the SmallApp service, with synthetic touches, and
 * checks its layout params, state, label and border. Each test starts from a fresh window for a
 * Clock widget bound to id 7. touch builds events on a shared clock at a raw screen point.
 * dragTitle turns a title-bar drag into screen coordinates from the window's params. rotate swaps
 * the display size and resizes every window. Positions are window params in px, and the 4 px frame
 * inset and the 24 px status bar enter most expected values.
 */
package net.milabex.smallapp.smallwidget

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowViewRootImpl
import android.view.WindowManager

import net.milabex.smallapp.smallwidget.db.WidgetDatabase
import net.milabex.smallappframework.SmallApp
import net.milabex.smallappframework.WindowState
import net.milabex.smallappframework.view.LabelView

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.graphics.drawable.ColorDrawable
import org.junit.Assert.assertTrue

/**
 * The floating window under a user's fingers (800 x 1000 px display, 24 px status bar).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1000dp")
class FloatingWindowTest {
    private lateinit var controller: ServiceController<SmallApp>
    private lateinit var service: SmallApp
    /**
     * Read through the service each time, since closing and reopening replaces the service.
     */
    private val window get() = service.smallAppWindow
    /**
     * Shared event clock; each touch moves it 50 ms on, so no two events share a time.
     */
    private var clock = SystemClock.uptimeMillis()
    /**
     * Shadow of the window manager, read for the views added to it in stacking order.
     */
    private val wm get() = shadowOf(app.getSystemService(WindowManager::class.java)) as ShadowWindowManagerImpl

    @Before
    fun open() {
        allowOverlays()
        bindWidget(7, provider("Clock"))
        // The widget row is stored first, so openWindow can open the window by its row id.
        val row = WidgetDatabase(app).addWidget(1, 7, "Clock")
        controller = openWindow(row.id)
        service = controller.get()
    }

    /** One touch event at a point inside view (x, y) whose screen position is (rawX, rawY). */
    private fun touch(view: View, action: Int, x: Float, y: Float, rawX: Float, rawY: Float, downTime: Long): Boolean {
        clock += 50
        // Built at the raw screen point, then shifted so getX/getY are view-local while
        // getRawX/getRawY keep the screen point.
        val event = MotionEvent.obtain(downTime, clock, action, rawX, rawY, 0)
        event.offsetLocation(x - rawX, y - rawY)
        // Idles the main looper so posted position updates land before the caller checks.
        return view.dispatchTouchEvent(event).also { ShadowLooper.idleMainLooper() }
    }

    /** Drags the title bar from its point (10, 10) by (dx, dy). */
    private fun dragTitle(dx: Float, dy: Float) {
        val title = window.binding.smallAppTitleBar
        val p = window.params
        // Screen point of (10, 10) in the title bar: the window's x plus the 4 px inset, and its y
        // plus the 24 px status bar and the inset. For example, params (0, 0) give (14, 38).
        val rawX = p.x + 4f + 10f
        val rawY = p.y + 24f + 4f + 10f
        // All three events share one down time, so they form a single gesture.
        val down = clock + 50
        touch(title, MotionEvent.ACTION_DOWN, 10f, 10f, rawX, rawY, down)
        touch(title, MotionEvent.ACTION_MOVE, 10f, 10f, rawX + dx, rawY + dy, down)
        touch(title, MotionEvent.ACTION_UP, 10f, 10f, rawX + dx, rawY + dy, down)
    }

    private val border get() = window.binding.smallAppFrameBorder
    /**
     * The top strip's colour shows whether the border is enabled.
     */
    private fun borderColor() = (border.findViewById<View>(R.id.smallApp_border_top).background as ColorDrawable).color

    @Test
    fun dragMovesAndHalfOffScreenMinimizesToLabelThatRestores() {
        dragTitle(100f, 50f)
        // A (100, 50) drag from (0, 0) moves the window by the same amount and leaves it normal.
        assertEquals(listOf(100, 50, WindowState.NORMAL), listOf(window.params.x, window.params.y, service.windowState))

        // x 600 puts more than half of the 500 px-wide window past the 800 px edge (600 + 250 >
        // 800), so the window minimizes.
        dragTitle(500f, 0f)
        assertEquals(WindowState.MINIMIZED, service.windowState)
        val label = window.label!!
        // The label docks on the right, 48 px in from the 800 px edge, at the window's y of 50.
        assertEquals(listOf(LabelView.State.RIGHT, 800 - 48, 50), listOf(label.getState(), label.getX(), label.getY()))
        // The hidden window is parked off-screen at x = -1000 + 24.
        assertEquals(-1000 + 24, window.params.x)

        val down = clock + 50
        // A tap, with down and up at the same point, restores the window to its place before it
        // minimized and removes the label.
        touch(label.labelView, MotionEvent.ACTION_DOWN, 5f, 5f, 757f, 55f, down)
        touch(label.labelView, MotionEvent.ACTION_UP, 5f, 5f, 757f, 55f, down)
        assertEquals(WindowState.NORMAL, service.windowState)
        assertEquals(100, window.params.x)
        assertTrue(wm.views.none { it === label.labelView })
    }

    @Test
    fun dragOnLabelMovesWindowAndDropsIt() {
        // The window minimizes as in the drag test, leaving the label on the right edge.
        dragTitle(600f, 0f)
        val label = window.label!!
        val down = clock + 50
        // Dropping the label at screen (307, 329) places the window so the touch point keeps its
        // offset. The x is 307 - 5 - 4 = 298. For y, the 24 px status bar comes off first, then
        // 305 - 5 - 4 = 296.
        touch(label.labelView, MotionEvent.ACTION_DOWN, 5f, 5f, 757f, 5f + 24f, down)
        touch(label.labelView, MotionEvent.ACTION_MOVE, 5f, 5f, 307f, 305f + 24f, down)
        touch(label.labelView, MotionEvent.ACTION_UP, 5f, 5f, 307f, 305f + 24f, down)
        assertEquals(WindowState.NORMAL, service.windowState)
        assertEquals(listOf(307 - 5 - 4, 305 - 5 - 4), listOf(window.params.x, window.params.y))
    }

    @Test
    fun doubleTapOnTitleBringsWindowToFront() {
        val other = View(app)
        // Another view is added above the window, so the window must be raised to end last in the
        // stacking order.
        app.getSystemService(WindowManager::class.java).addView(other, WindowManager.LayoutParams())
        val title = window.binding.smallAppTitleBar
        // Two taps make the double tap; each tap has its own down time.
        repeat(2) {
            val down = clock + 50
            touch(title, MotionEvent.ACTION_DOWN, 10f, 10f, 14f, 38f, down)
            touch(title, MotionEvent.ACTION_UP, 10f, 10f, 14f, 38f, down)
        }
        assertEquals(window.binding.root, wm.views.last())
    }

    @Test
    fun edgeHandleResizesNeverBelowTheMinimum() {
        val edge = border.smallAppEdge
        // The edge handle's screen position, so the raw points sit 8 px inside it.
        val at = IntArray(2).also { edge.getLocationOnScreen(it) }
        val drag = { dx: Float, dy: Float ->
            val down = clock + 50
            touch(edge, MotionEvent.ACTION_DOWN, 8f, 8f, at[0] + 8f, at[1] + 8f, down)
            touch(edge, MotionEvent.ACTION_UP, 8f, 8f, at[0] + 8f + dx, at[1] + 8f + dy, down)
        }
        // From the 500 x 500 start, a (-100, -200) drag gives 400 x 300.
        drag(-100f, -200f)
        assertEquals(listOf(400, 300), listOf(service.width, service.height))
        // A further -490 on each side would go below zero, so the size clamps to the border's
        // minimum.
        drag(-490f, -490f)
        assertEquals(listOf(border.minimumWidth, border.minimumHeight), listOf(service.width, service.height))
    }

    @Test
    fun touchInsideAndOutsideTurnsFocusAndBorder() {
        val root = window.binding.root
        // ACTION_OUTSIDE, a touch beyond the window, clears focusable, and the frame binding turns
        // the border to its disabled colour.
        touch(root, MotionEvent.ACTION_OUTSIDE, -5f, -5f, 900f, 900f, clock + 50)
        assertEquals(false, window.focusable)
        assertEquals(app.getColor(R.color.smallAppBorderEnable_false), borderColor())
        // A down inside the window gives focus back and the enabled colour.
        touch(root, MotionEvent.ACTION_DOWN, 50f, 100f, 50f, 100f, clock + 50)
        assertEquals(true, window.focusable)
        assertEquals(app.getColor(R.color.smallAppBorderEnable_true), borderColor())
    }

    /** The host's part of a rotation: the new display, and every window told of its new size. */
    private fun rotate() {
        // 800 x 1000 becomes 1000 x 800.
        RuntimeEnvironment.setQualifiers("w1000dp-h800dp")
        // Each window's root is told of the resize, as after a real rotation.
        wm.views.forEach { Shadow.extract<ShadowViewRootImpl>(it.parent).callDispatchResized() }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun rotationRefitsTheWindow() {
        // At y 450, the 500 px-tall window would run past the new 800 - 24 px usable height.
        dragTitle(0f, 450f)
        assertEquals(450, window.params.y)
        rotate()
        // The window is pulled up to fit: 800 - 24 - 500 = 276.
        assertEquals(800 - 24 - 500, window.params.y)
    }

    @Test
    fun dropOffTheBottomDocksTheLabelThereAndRotationMovesItAlongTheEdge() {
        // Dropped at y 750, more than half of the window lies below the 976 px (1000 - 24) usable
        // height, so it minimizes to a label on the bottom edge.
        dragTitle(100f, 750f)
        val label = window.label!!
        assertEquals(listOf(LabelView.State.BOTTOM, 100, 1000 - 24 - 48), listOf(label.getState(), label.getX(), label.getY()))
        rotate()
        // The label's x scales by 1000 * 100 / 776, which is 128 in integer arithmetic. It
        // re-docks 48 px above the new 776 px usable height.
        assertEquals(listOf(LabelView.State.BOTTOM, 1000 * 100 / 776, 800 - 24 - 48), listOf(label.getState(), label.getX(), label.getY()))
        assertEquals(WindowState.MINIMIZED, service.windowState)
        // Setting the same state again must not add a second label view.
        service.windowState = WindowState.MINIMIZED
        assertEquals(listOf(window.label!!.labelView), wm.views.filterIsInstance<LabelView>())
    }

    @Test
    fun closeSavesPlaceAndSizeForTheNextOpen() {
        dragTitle(100f, 50f)
        // Close stops the service from inside and saves the window's place and size.
        window.binding.smallAppClose.performClick()
        assertTrue(shadowOf(service).isStoppedBySelf)
        val saved = WidgetDatabase(app).getWidgets().single()
        assertEquals(listOf(100, 50, 500, 500), listOf(saved.x, saved.y, saved.width, saved.height))
        // Destroying the service removes the frame from the window manager.
        controller.destroy()
        assertTrue(wm.views.none { it === window.binding.root })

        // A new service for the saved row opens at the saved place and size.
        service = openWindow(saved.id).get()
        assertEquals(listOf(100, 50, 500, 500), listOf(window.params.x, window.params.y, service.width, service.height))
    }
}
