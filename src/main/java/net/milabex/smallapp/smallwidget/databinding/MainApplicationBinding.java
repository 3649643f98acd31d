/*
 * Declares the binding type for the main_application layout and exposes its ad view and container
 * as final fields set through the constructor. The static inflate and bind methods resolve that
 * layout through DataBindingUtil and cast the result to this type. Overloads without a
 * DataBindingComponent pass DataBindingUtil.getDefaultComponent().
 */
package net.milabex.smallapp.smallwidget.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import net.milabex.smallapp.smallwidget.R;

public abstract class MainApplicationBinding extends ViewDataBinding {
    @NonNull
    public final AdView adView;
    @NonNull
    public final LinearLayout container;
    protected MainApplicationBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
        , AdView adView
        , LinearLayout container
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.adView = adView;
        this.container = container;
    }

    @NonNull
    public static MainApplicationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters; with true, the inflated
        // view is added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MainApplicationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<MainApplicationBinding>inflate(inflater, R.layout.main_application, root, attachToRoot, bindingComponent);
    }
    @Nullable
    public static MainApplicationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MainApplicationBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // With no parent and attachToRoot false, the new view stays unattached for the caller to
        // place.
        return DataBindingUtil.<MainApplicationBinding>inflate(inflater, R.layout.main_application, null, false, bindingComponent);
    }
    @NonNull
    public static MainApplicationBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MainApplicationBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Expects a view already inflated from main_application, and the cast relies on
        // DataBindingUtil returning the binding for that layout.
        return (MainApplicationBinding)bind(bindingComponent, view, R.layout.main_application);
    }
}
