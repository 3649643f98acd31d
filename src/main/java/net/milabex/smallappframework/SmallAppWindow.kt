/*
 * Runs a floating overlay window that is attached through WindowManager and moves between GONE,
 * NORMAL, MOVING and MINIMIZED states. The windowState setter is the hub: it toggles focusability,
 * clamps or hides the window, and builds or destroys the docked SmallAppLabel. Touch on the title
 * bar, the move handle or the label all go through move, which drags the window and on release
 * picks NORMAL or MINIMIZED. ConfigCheckManager reports rotation and display-size changes, which
 * re-fit the window or label through positionRevise. onCreate must run before any state change,
 * because setPosition and the focusable setter call updateViewLayout, which needs the root view
 * attached.
 */
package net.milabex.smallappframework

import android.content.Context
import android.databinding.BaseObservable
import android.databinding.Bindable
import android.databinding.DataBindingUtil
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import net.milabex.smallappframework.chonfigCheckManager.ConfigCheckManager
import net.milabex.smallappframework.databinding.SmallappFrameBinding
import net.milabex.smallappframework.listener.BackPressListener
import net.milabex.smallappframework.listener.DisplayConfigChangedListener
import net.milabex.smallappframework.listener.LabelTouchListener
import net.milabex.smallappframework.listener.SmallAppLifeCycle
import net.milabex.smallappframework.view.BaseLayout
import net.milabex.smallappframework.view.BorderView
import net.milabex.smallappframework.view.LabelView

/**
 * Acts as the data-binding variable for the frame layout and as the display-configuration listener
 * handed to ConfigCheckManager; lifecycle events go out through listener.
 */
class SmallAppWindow(val context:Context, val listener: SmallAppLifeCycle): BaseObservable(),DisplayConfigChangedListener{
    val windowManager: WindowManager
    val binding: SmallappFrameBinding
    val params: WindowManager.LayoutParams
    /**
     * The initializer assigns the backing field directly, so none of the setter's side effects run
     * until onCreate sets GONE again.
     */
    var windowState: WindowState = WindowState.GONE
        private set(value) {
            field = value
            // Only NORMAL and MOVING may take key focus; hidden or minimized windows clear focus
            // so keys reach the app behind.
            focusable = when(value){
                WindowState.MOVING,
                WindowState.NORMAL -> true
                WindowState.MINIMIZED,
                WindowState.GONE ->false
            }
            when(value){
                // GONE destroys any label, so a window hidden from the minimized state leaves no
                // label behind.
                WindowState.GONE->{
                    label?.destroy()
                    label = null
                    // Move the window off screen
                    setPosition(-Math.max(display.width,display.height),-Math.max(display.width,display.height))
                }
                // The label is destroyed but the label field is kept; positionRevise only reads it
                // outside NORMAL.
                WindowState.NORMAL->{
                    label?.destroy()
                    // Clamps against display and content size, e.g. display width 1080, width 400,
                    // x 900 gives x 680; a negative x becomes 0.
                    setPosition(when{
                        x<0->0
                        display.width - width < x->display.width-width
                        else->x
                    },when{
                        // The top bound is relativeOriginTop rather than 0, so the window stays
                        // below that origin.
                        y < relativeOriginTop ->relativeOriginTop
                        display.height - height < y->display.height-height
                        else->y
                    })
                    positionRevise()
                }
                WindowState.MINIMIZED->{
                    label?.destroy()
                    val labelView: SmallAppLabel = SmallAppLabel(context,icon,themeColor)
                    // Dock the label to the nearer edge: bottom or right
                    if(display.height -y<display.width-x){
                        // Example: display 1080×1800, x 200, y 1500 gives 300 < 880, so the label
                        // docks to the bottom with x kept at 200.
                        labelView.setPositionBottom(
                                when{
                                    x<0->0
                                    display.width - labelSize.toInt() < x->display.width-labelSize.toInt()
                                    else->x
                                }
                                ,display.height-labelSize.toInt())
                    }
                    else{
                        labelView.setPositionRight(display.width - labelSize.toInt()
                                , when{
                            y < relativeOriginTop ->relativeOriginTop
                            display.height - labelSize.toInt() < y->display.height-labelSize.toInt()
                            else->y
                        })
                    }
                    // The label forwards its touches to move, so dragging the label moves this
                    // window's params and fires move's state changes, including the release check.
                    labelView.setOnTouchListener(object : LabelTouchListener{
                        override fun onTouch(view: View, event: MotionEvent): Boolean {
                            move(event)
                            return false
                        }

                        // Tapping the label restores the window at the last NORMAL drop point, if
                        // one was recorded.
                        override fun onClick() {
                            windowState = WindowState.NORMAL
                            // Inside apply, releaseEvent, top and left belong to the
                            // SmallAppPosition. rawX minus x gives the touched view's left edge on
                            // screen, and the border size and origin offsets turn it into window
                            // coordinates.
                            smallAppFinalNormalPosition?.apply {
                                this@SmallAppWindow.setPosition((releaseEvent.rawX - releaseEvent.x - borderSize + left).toInt()
                                        ,(releaseEvent.rawY - releaseEvent.y - borderSize - top - statusBarHeight ).toInt())
                                this@SmallAppWindow.positionRevise()
                            }
                        }
                    })
                    label = labelView
                    // The window itself is parked off screen while only the label shows.
                    setPosition(-Math.max(display.width,display.height),-Math.max(display.width,display.height))
                }
                else->{}
            }
        }
    var label: SmallAppLabel? = null
    /**
     * Label edge length in pixels; it is used to keep the docked label fully on screen.
     */
    private val labelSize: Float
    /**
     * Border thickness, subtracted when turning a touch point into a window origin.
     */
    private val borderSize: Float
    private val config: ConfigCheckManager
    private val display: Display
    var icon: Bitmap
    var themeColor:Int? = null
    /**
     * Subtracted from raw Y coordinates and from the usable display height, because rawY counts
     * from the physical top of the screen.
     */
    private val statusBarHeight: Float
    var attributes: Attributes
    private val x: Int
        get() = params.x
    private val y: Int
        get() = params.y
    private val width: Int
        get() = binding.smallAppContent.width
    private val height: Int
        get() = binding.smallAppContent.height
    private val relativeOriginTop: Int
        get() = config.relativeOriginTop
    private val relativeOriginLeft: Int
        get() = config.relativeOriginLeft
    /**
     * Copy of the last ACTION_DOWN; its x/y give the grab offset used during ACTION_MOVE.
     */
    private var firstEvent: MotionEvent? = null
    /**
     * Tracks the previous tap for double-tap detection in move; it is cleared by any other action.
     */
    private var beforeDownEvent: MotionEvent? = null
    /**
     * Set only when a drag ends in NORMAL; it is used to restore the window from the minimized
     * label.
     */
    private var smallAppFinalNormalPosition: SmallAppPosition? = null

    init {
        labelSize = context.resources.getDimension(R.dimen.smallApp_label_size)
        borderSize = context.resources.getDimension(R.dimen.smallApp_border_size)
        // The status bar height is read from the platform's own dimension resource by name.
        val resourceId = context.resources.getIdentifier("status_bar_height","dimen","android")
        statusBarHeight = context.resources.getDimensionPixelSize(resourceId).toFloat()
        config = ConfigCheckManager(context,this)
        display  =Display()
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Overlay type depends on API level: TYPE_APPLICATION_OVERLAY from 26, TYPE_SYSTEM_ALERT
        // before. NOT_TOUCH_MODAL lets touches outside the window pass to other apps.
        params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT
                , WindowManager.LayoutParams.WRAP_CONTENT
                , if(Build.VERSION.SDK_INT >=26){WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY}else{WindowManager.LayoutParams.TYPE_SYSTEM_ALERT}
                , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                , PixelFormat.TRANSLUCENT)
        // With top-left gravity, params.x and params.y are absolute offsets from the screen's
        // top-left, which all the clamping math assumes.
        params.gravity = Gravity.LEFT or Gravity.TOP
        binding = DataBindingUtil.inflate(LayoutInflater.from(context),R.layout.smallapp_frame,null,false)
        binding.data = this
        (binding.root as BaseLayout).setOnEnableChangedListener(object : BaseLayout.EnableChangedListener{
            override fun onChanged(enabled: Boolean) {
                this@SmallAppWindow.focusable = enabled
            }

        })
        (binding.root as BaseLayout).setOnBackPressListener(object : BackPressListener{
            override fun onBackPress() {
                listener.onSmallAppBackPress()
            }
        })
        // Resizing by dragging the border goes through setSize, so the new size is capped at the
        // display edge.
        binding.smallAppFrameBorder.listener.sizeChangedListener = (object : BorderView.SizeChangedListener {
            override fun sizeChanged(width: Float, height: Float) {
                setSize(width.toInt(),height.toInt())
            }
        })
        binding.smallAppClose.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                listener.onSmallAppDestroy()
            }
        })
        // The move handle consumes the events move handles, while the title bar returns false so
        // its own click handling still runs.
        binding.smallAppMove.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                return move(event)
            }
        })
        binding.smallAppTitleBar.setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                move(event)
                return false
            }
        })
        binding.smallAppTitleBar.setAllCaps(false)

        // Shares the same binding, WindowManager and LayoutParams instance, so changes made there
        // and here act on one window.
        attributes = Attributes(binding , context,windowManager,params)

        icon = context.packageManager.getApplicationIcon(context.packageName).getBitmap()

    }

    /**
     * Adding the view first is required: the GONE setter calls updateViewLayout and would fail on
     * a detached view.
     */
    fun onCreate(){
        windowManager.addView(binding.root,params)
        windowState = WindowState.GONE
    }

    /**
     * The label is a separate view, so it must be destroyed separately, and the config manager is
     * stopped so no more callbacks arrive.
     */
    fun onDestroy(){
        windowManager.removeView(binding.root)
        label?.destroy()
        config.destroy()
    }

    /**
     * It behaves like a label tap: if no drag ever ended in NORMAL, only the setter's clamping
     * applies.
     */
    fun setWindowStateNormal(){
        windowState =WindowState.NORMAL
        smallAppFinalNormalPosition?.apply {
            this@SmallAppWindow.setPosition((releaseEvent.rawX - releaseEvent.x - borderSize + left).toInt()
                    , (releaseEvent.rawY - releaseEvent.y - borderSize - top - statusBarHeight).toInt())
            this@SmallAppWindow.positionRevise()
        }
    }

    fun setWindowStateGone(){
        windowState = WindowState.GONE
    }

    fun setWindowStateMinimized(){
        windowState = WindowState.MINIMIZED
    }

    @get:Bindable
    @set:Bindable
    var focusable: Boolean
        get(){
            // Focusable exactly when FLAG_NOT_FOCUSABLE is absent from params.flags.
            return !(params.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
        set(value){
            notifyPropertyChanged(BR.focusable)
            // Clears or sets only that bit and leaves the other window flags as they were, then
            // pushes the params to the live window.
            params.flags = if(value){
                params.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE.inv()
            }else{
                params.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            }
            windowManager.updateViewLayout(binding.root,params)
        }

    /**
     * Goes through positionRevise, so the values are only applied while the state is NORMAL.
     */
    fun setInitState(x:Int, y:Int, width: Int, height: Int){
        positionRevise(x,y,width,height)
    }

    /**
     * A null argument keeps that axis's current value.
     */
    private fun setPosition(x: Int? , y: Int?){
        params.y = y ?: params.y
        params.x = x ?: params.x
        windowManager.updateViewLayout(binding.root,params)
    }

    fun setSize(width: Int?, height: Int?){
        // Caps the size at the display edge, e.g. x 700, width 500 on a 1080-wide display gives
        // 380. A null stays null, so that dimension is left unchanged.
        val w = if(width != null&&x+width> display.width)display.width-x else width
        val h = if(height != null && y+height > display.height)display.height -Math.max(y,0) else height
        setBorderSize(w,h)
        setContentSize(w,h)
    }

    private fun setBorderSize(width: Int? , height: Int?){
        binding.smallAppFrameBorder.apply {
            val params = binding.smallAppFrameBorder.layoutParams
            params.height = height ?:params.height
            params.width = width ?: params.width
            layoutParams = params
        }
    }

    private fun setContentSize(width: Int?, height: Int?){
        binding.smallAppContent.apply {
            val lparam = binding.smallAppContent.layoutParams
            // The content never drops below the border view's minimum size, even if the capped
            // request is smaller.
            lparam.height = height?.let{Math.max(binding.smallAppFrameBorder.minimumHeight,it)} ?: lparam.height
            lparam.width = width?.let{Math.max(binding.smallAppFrameBorder.minimumWidth,it)}?:lparam.width
            layoutParams = lparam
        }
    }

    /**
     * Shared touch handler for the handle, the title bar and the label. It returns true for down,
     * move, up and cancel.
     */
    fun move(event: MotionEvent): Boolean{
        when(event.action){
            MotionEvent.ACTION_DOWN->{
                // The first down is kept until an up from a different gesture arrives or another
                // action clears it.
                if(beforeDownEvent==null) beforeDownEvent = MotionEvent.obtain(event)
            }
            MotionEvent.ACTION_UP->{
                // Equal downTime means the up belongs to the same gesture, so a single tap never
                // counts as a double tap.
                if(beforeDownEvent != null && beforeDownEvent!!.downTime != event.downTime){
                    // A second tap shortly after the first re-adds the view to bring it to the front
                    if(event.eventTime-beforeDownEvent!!.downTime < 400){
                        windowManager.removeView(binding.root)
                        windowManager.addView(binding.root,params)
                        beforeDownEvent = null
                    }else{
                        // The window was too slow for a double tap, so this up becomes the new
                        // reference.
                        beforeDownEvent = MotionEvent.obtain(event)
                    }
                }
            }
            else->{
                // Any move or cancel cancels a pending double tap.
                beforeDownEvent = null
            }
        }
        if(event.action == MotionEvent.ACTION_DOWN){
            windowState = WindowState.MOVING
            firstEvent?.recycle()
            firstEvent = MotionEvent.obtain(event)
        }
        else if(event.action == MotionEvent.ACTION_MOVE){
            firstEvent?.let {
                // New origin is the finger's raw position minus the grab offset and the border
                // size, shifted by the left origin and up by the status bar.
                setPosition((event.rawX - (it.x+(borderSize)) +relativeOriginLeft).toInt(),(event.rawY - (it.y+(borderSize)) -statusBarHeight).toInt())
            }
        }
        else if(event.action == MotionEvent.ACTION_UP||event.action == MotionEvent.ACTION_CANCEL){
            // Minimize when at least half of the window lies outside the display
            windowState = if(Math.max((100*(this.x+(this.binding.smallAppContent.width)-display.width)/binding.smallAppContent.width)
                            ,(100*(this.y+(this.binding.smallAppContent.height)-display.height)/binding.smallAppContent.height))>= 50){
                // Integer percent that overhangs, e.g. width 400, display 1080, x 900 gives
                // 100*220/400 = 55, so the window minimizes; at x 800 it is 30 and the window
                // stays NORMAL.
                WindowState.MINIMIZED
            }else{
                // A copy of the release event is stored so later restores can place the window
                // where it was dropped.
                smallAppFinalNormalPosition = SmallAppPosition(MotionEvent.obtain(event),relativeOriginTop,relativeOriginLeft)
                WindowState.NORMAL
            }
        }
        else{
            return false
        }
        return true
    }
    override fun onOrientationChanged() {
        if(windowState == WindowState.NORMAL){
            positionRevise()
        }else{
            // Not NORMAL and no label means there is nothing to move, and the listener is not told
            // of the rotation.
            (label ?: return).let {
                when(it.getState()){
                    LabelView.State.BOTTOM->{
                        val y = display.height-labelSize.toInt()
                        // Keeps the label's relative place along the edge, e.g. x 400 with height
                        // 1000 and width 2000 gives 800, capped so the label stays on screen.
                        val zoom = it.getX().toFloat()/display.height
                        val x = (display.width*zoom).toInt()
                        it.setPositionBottom(if(x > display.width-labelSize.toInt() ) display.width-labelSize.toInt()
                        else x,y)
                    }
                    LabelView.State.RIGHT->{
                        val x = display.width - labelSize.toInt()
                        val zoom = it.getY().toFloat()/display.width
                        val y = (display.height*zoom).toInt()
                        it.setPositionRight(x,if(y > display.height -labelSize.toInt() )display.height-labelSize.toInt() else y)
                    }
                    else->{}
                }
            }
            // The window is parked off screen again using the new display size.
            setPosition(-(Math.max(display.width,display.height)),-(Math.max(display.width,display.height)))
        }
        listener.onSmallAppOrientationChanged()
    }

    override fun onDisplaySizeChanged() {
        positionRevise()
        listener.onSmallAppDisplaySizeChanged()
    }

    /**
     * Defaults take the current position and content size. Outside NORMAL the nulls leave the
     * window untouched, apart from the label fix below.
     */
    private fun positionRevise(x: Int = this.x , y: Int = this.y, width:Int = this.width, height: Int=this.height){
        var _x : Int? = null
        var _y : Int? = null
        var _width: Int? = null
        var _height: Int? = null
        when(windowState){
            WindowState.NORMAL->{
                // Fits a position and size along one axis into the display length
                val fit = {start:Int,size:Int,length:Int->
                    when{
                        // Examples along an axis of 1080: size 1200 gives (0, 1080); start -20
                        // with size 400 gives (0, 400); start 900 with size 400 gives (680, 400).
                        size > length -> {Pair(0,length)}
                        start < 0->{ Pair(0,size)}
                        start+size <= length->{ Pair(start,size)}
                        else-> {Pair(length-size,size)}
                    }
                }
                fit(x,width,display.width).let{
                    _x = it.first
                    _width = it.second
                }
                fit(y,height,display.height).let{
                    _y = it.first
                    _height = it.second
                }
            }
            else->{
                // A right-docked label above relativeOriginTop is pushed down to it.
                label?.let{
                    if(it.getState()==LabelView.State.RIGHT &&it.getY()<relativeOriginTop){
                        it.setPositionRight(it.getX(),relativeOriginTop)
                    }
                }
            }
        }
        setPosition(_x,_y)
        setSize(_width,_height)
        // Pushes params once more after setSize, which only touched view layout params.
        windowManager.updateViewLayout(binding.root,params)
    }

    /**
     * Usable display size; the height excludes the status bar, so every clamp works in window
     * coordinates.
     */
    inner class Display{
         val width: Int
            get() = config.displaySize.x
         val height: Int
            get() = config.displaySize.y - statusBarHeight.toInt()
    }

    /**
     * Release event plus the origin offsets captured at that moment, used for the restore math.
     */
    data class SmallAppPosition(val releaseEvent: MotionEvent,val top: Int,val left: Int)
}
