/*
 * Declares the binding type for one widget list row: an icon, a second image view named iconSort,
 * a text view and a bindable WidgetInfoModel kept in mData. The subclass implements setData and
 * fills the views, and getData returns whatever was last set, or null before the first setData.
 * The static inflate and bind methods resolve the widget_list_item layout through DataBindingUtil,
 * using its default component when none is given.
 */
package net.milabex.smallapp.smallwidget.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.milabex.smallapp.smallwidget.R;
import net.milabex.smallapp.smallwidget.activity.widget_List.WidgetInfoModel;

public abstract class WidgetListItemBinding extends ViewDataBinding {
    @NonNull
    public final ImageView icon;
    @NonNull
    public final ImageView iconSort;
    @NonNull
    public final TextView text;
    /**
     * Bindable marks data as a property whose change is announced under BR.data, which setData in
     * the subclass does.
     */
    @Bindable
    protected WidgetInfoModel mData;
    protected WidgetListItemBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
        , ImageView icon
        , ImageView iconSort
        , TextView text
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.icon = icon;
        this.iconSort = iconSort;
        this.text = text;
    }
    /**
     * The implementation stores the model, starts observing it and schedules a rebind.
     */
    public abstract void setData(@Nullable WidgetInfoModel data);
    @Nullable
    public WidgetInfoModel getData() {
        return mData;
    }

    @NonNull
    public static WidgetListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static WidgetListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<WidgetListItemBinding>inflate(inflater, R.layout.widget_list_item, root, attachToRoot, bindingComponent);
    }
    @Nullable
    public static WidgetListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static WidgetListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<WidgetListItemBinding>inflate(inflater, R.layout.widget_list_item, null, false, bindingComponent);
    }
    @NonNull
    public static WidgetListItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static WidgetListItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The cast assumes the view was inflated from widget_list_item.
        return (WidgetListItemBinding)bind(bindingComponent, view, R.layout.widget_list_item);
    }
}
