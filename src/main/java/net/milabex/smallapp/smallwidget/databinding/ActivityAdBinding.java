/*
 * Declares the ad screen's views that callers reach by field, the show button and the toolbar, and
 * its AdData variable. The subclass implements setData and fills mData, which getData returns,
 * null before any call.
 */
package net.milabex.smallapp.smallwidget.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import net.milabex.smallapp.smallwidget.activity.ad.AdData;

/**
 * Binding for the ad screen, with a bindable AdData supplying the ad-free limit and the ad's state.
 */
public abstract class ActivityAdBinding extends ViewDataBinding {
    @NonNull
    public final Button adShow;
    @NonNull
    public final Toolbar toolBar;
    @Bindable
    protected AdData mData;
    protected ActivityAdBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
        , Button adShow
        , Toolbar toolBar
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.adShow = adShow;
        this.toolBar = toolBar;
    }
    public abstract void setData(@Nullable AdData data);
    @Nullable
    public AdData getData() {
        return mData;
    }
}
