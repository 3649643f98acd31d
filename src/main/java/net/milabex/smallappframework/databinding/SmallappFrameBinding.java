/*
 * Exposes the floating window frame's views and its SmallAppWindow data. The views are the body,
 * content and header containers, the title bar, the move label, the close button, the
 * custom-header slot and the border. setData is left to the subclass, which keeps mData and
 * rebinds the border from it. getData returns what was last set, null before any call.
 */
package net.milabex.smallappframework.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.milabex.smallappframework.SmallAppWindow;
import net.milabex.smallappframework.view.BorderView;

/**
 * Binding for the floating window's frame, with the SmallAppWindow as its data; the window's
 * bindable focusable turns the border on and off.
 */
public abstract class SmallappFrameBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout smallAppBody;
    @NonNull
    public final Button smallAppClose;
    @NonNull
    public final LinearLayout smallAppContent;
    @NonNull
    public final FrameLayout smallAppCustomHeader;
    /**
     * The only field driven by an expression; the subclass turns it on and off from the window's
     * focusable property.
     */
    @NonNull
    public final BorderView smallAppFrameBorder;
    @NonNull
    public final LinearLayout smallAppHeader;
    @NonNull
    public final TextView smallAppMove;
    @NonNull
    public final Button smallAppTitleBar;
    @Bindable
    protected SmallAppWindow mData;
    protected SmallappFrameBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
        , LinearLayout smallAppBody
        , Button smallAppClose
        , LinearLayout smallAppContent
        , FrameLayout smallAppCustomHeader
        , BorderView smallAppFrameBorder
        , LinearLayout smallAppHeader
        , TextView smallAppMove
        , Button smallAppTitleBar
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.smallAppBody = smallAppBody;
        this.smallAppClose = smallAppClose;
        this.smallAppContent = smallAppContent;
        this.smallAppCustomHeader = smallAppCustomHeader;
        this.smallAppFrameBorder = smallAppFrameBorder;
        this.smallAppHeader = smallAppHeader;
        this.smallAppMove = smallAppMove;
        this.smallAppTitleBar = smallAppTitleBar;
    }
    public abstract void setData(@Nullable SmallAppWindow data);
    @Nullable
    public SmallAppWindow getData() {
        return mData;
    }
}
