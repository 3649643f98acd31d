/*
 * Turns a layout resource id, or the tag on an inflated root view, into the binding class for that
 * layout, and turns a bindable id back into its name. getLayoutId maps a tag such as
 * "layout/edit_dialog_0" to its layout id. getDataBinder then builds the matching binding on the
 * root view. convertBrIdToString indexes a name table whose order matches the BR numbers. An
 * unknown layout gives null and an unknown tag gives 0.
 */
package android.databinding;

import android.view.View;

import net.milabex.smallapp.smallwidget.R;
import net.milabex.smallapp.smallwidget.databinding.ActivityAdBindingImpl;
import net.milabex.smallapp.smallwidget.databinding.ActivityStartBindingImpl;
import net.milabex.smallapp.smallwidget.databinding.EditDialogBindingImpl;
import net.milabex.smallapp.smallwidget.databinding.MainApplicationBindingImpl;
import net.milabex.smallapp.smallwidget.databinding.WidgetListItemBindingImpl;
import net.milabex.smallappframework.databinding.SmallappFrameBindingImpl;

/**
 * Maps each binding layout to its implementation, as the data-binding compiler generates it for
 * the 1.3.1 runtime (DataBindingUtil creates it, ViewDataBinding reads TARGET_MIN_SDK).
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 21;

    public DataBinderMapper() {
    }

    /**
     * Each case builds the Impl on one root view, and the Impl's constructor walks that view's
     * tree itself. So the view must be the inflated root of exactly that layout. Any other id
     * falls through to null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_ad:
                return new ActivityAdBindingImpl(bindingComponent, view);
            case R.layout.activity_start:
                return new ActivityStartBindingImpl(bindingComponent, view);
            case R.layout.edit_dialog:
                return new EditDialogBindingImpl(bindingComponent, view);
            case R.layout.main_application:
                return new MainApplicationBindingImpl(bindingComponent, view);
            case R.layout.smallapp_frame:
                return new SmallappFrameBindingImpl(bindingComponent, view);
            case R.layout.widget_list_item:
                return new WidgetListItemBindingImpl(bindingComponent, view);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // No layout here has a merge root, so none binds several root views.
        return null;
    }

    int getLayoutId(String tag) {
        // A view with no tag is not a binding root, so it reads as 0, the same as an unknown tag.
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_ad_0":
                return R.layout.activity_ad;
            case "layout/activity_start_0":
                return R.layout.activity_start;
            case "layout/edit_dialog_0":
                return R.layout.edit_dialog;
            case "layout/main_application_0":
                return R.layout.main_application;
            case "layout/smallapp_frame_0":
                return R.layout.smallapp_frame;
            case "layout/widget_list_item_0":
                return R.layout.widget_list_item;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // Ids outside 0 to 8 give null instead of throwing. For example, id 4 returns "editMode",
        // the name of BR.editMode.
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    /**
     * Held in a nested class so the table is only loaded when a name is first looked up.
     */
    private static class InnerBrLookup {
        static String[] sKeys = new String[]{
            "_all",
            "adLimit",
            "adReady",
            "data",
            "editMode",
            "focusable",
            "icon",
            "name",
            "vm"};
    }
}
