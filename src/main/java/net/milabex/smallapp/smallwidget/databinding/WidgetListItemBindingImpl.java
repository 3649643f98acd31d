/*
 * Fills one widget list row from a WidgetInfoModel: the icon drawable, the name text, and the
 * visibility of iconSort, which shows only in edit mode. setData stores the model and observes it
 * on slot 0, so its property changes reach onChangeData, which turns BR ids into bits of
 * mDirtyFlags. executeBindings takes and clears those bits under a lock and rereads only the
 * properties whose masks match, leaving the other views as they are.
 */
package net.milabex.smallapp.smallwidget.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.milabex.smallapp.smallwidget.BR;
import net.milabex.smallapp.smallwidget.activity.widget_List.WidgetInfoModel;

public  class WidgetListItemBindingImpl extends WidgetListItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No id lookups are needed; the root card and all three child views are mapped into slots
        // 0 to 3 without ids.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final CardView mboundView0;
    private long mDirtyFlags = 0xffffffffffffffffL;

    public WidgetListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private WidgetListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from field order: icon comes from slot 2 and iconSort from slot 1.
        // The 1 is the single observed field, the model on slot 0.
        super(bindingComponent, root, 1
            , (ImageView) bindings[2]
            , (ImageView) bindings[1]
            , (TextView) bindings[3]
            );
        this.icon.setTag(null);
        this.iconSort.setTag(null);
        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.text.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is in every mask tested in executeBindings, so this one bit rereads all
                // three properties.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the data variable is accepted.
        if (BR.data == variableId) {
            setData((WidgetInfoModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setData(@Nullable WidgetInfoModel Data) {
        // Slot 0 now observes the new model, so its property changes reach onFieldChange case 0;
        // passing null ends observation of the earlier model.
        updateRegistration(0, Data);
        this.mData = Data;
        synchronized(this) {
            // Bit 0x1 is in all three masks, so a new model refreshes the icon, the text and the
            // visibility together.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeData((WidgetInfoModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeData(WidgetInfoModel Data, int fieldId) {
        // _all is a full change; editMode, icon and name each map to their own bit.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.editMode) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.icon) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.name) {
            synchronized(this) {
                    // Example: the model announcing BR.name sets 0x8. Then 0x8 & 0x19 is nonzero,
                    // so only the text is reset, while 0x8 & 0x13 and 0x8 & 0x15 are both 0.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // data.icon
        Drawable dataIcon = null;
        // data
        WidgetInfoModel data = mData;
        // data.name
        String dataName = null;
        // data.editMode
        boolean dataEditMode = false;
        // Applied only when mask 0x13 matches, the same case in which it is computed below.
        int dataEditModeViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x1fL) != 0) {

            if ((dirtyFlags & 0x13L) != 0) {

                    // A null model leaves dataEditMode false, so iconSort gets GONE and takes no
                    // space in the row.
                    if (data != null) {
                        // read data.editMode
                        dataEditMode = data.isEditMode();
                    }
                // Records in the local copy which branch the ternary will take, 0x40 for edit mode
                // and 0x20 otherwise; mDirtyFlags is not changed.
                if((dirtyFlags & 0x13L) != 0) {
                    if(dataEditMode) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }

                    // read data.editMode ? View.VISIBLE : View.GONE
                    dataEditModeViewVISIBLEViewGONE = ((dataEditMode) ? (View.VISIBLE) : (View.GONE));
            }
            if ((dirtyFlags & 0x15L) != 0) {

                    // With a null model dataIcon stays null, and the icon view is given no
                    // drawable.
                    if (data != null) {
                        // read data.icon
                        dataIcon = data.getIcon();
                    }
            }
            if ((dirtyFlags & 0x19L) != 0) {

                    if (data != null) {
                        // read data.name
                        dataName = data.getName();
                    }
            }
        }
        if ((dirtyFlags & 0x15L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.icon, dataIcon);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            // Example: a BR.editMode change sets 0x2, and 0x2 & 0x13 is nonzero, so with editMode
            // true iconSort becomes VISIBLE while the icon and text are left alone.
            this.iconSort.setVisibility(dataEditModeViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            TextViewBindingAdapter.setText(this.text, dataName);
        }
    }
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): data.editMode
        flag 2 (0x4L): data.icon
        flag 3 (0x8L): data.name
        flag 4 (0x10L): null
    flag mapping end*/
}
