/*
 * Exposes the start screen's toolbar, widget list and two buttons as fields, so callers reach them
 * without findViewById. There is no layout variable, so this binding carries views only.
 */
package net.milabex.smallapp.smallwidget.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

/**
 * Binding for the activity_start layout, exposing the toolbar, the widget list and its two buttons.
 */
public abstract class ActivityStartBinding extends ViewDataBinding {
    @NonNull
    public final Button enterButton;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final Toolbar toolBar;
    @NonNull
    public final Button widgetAddButton;
    /**
     * The subclass supplies each view from its slot in the mapped bindings array.
     */
    protected ActivityStartBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
        , Button enterButton
        , RecyclerView recyclerView
        , Toolbar toolBar
        , Button widgetAddButton
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.enterButton = enterButton;
        this.recyclerView = recyclerView;
        this.toolBar = toolBar;
        this.widgetAddButton = widgetAddButton;
    }
}
