/*
 * Keeps the frame's border in step with the SmallAppWindow's focusable property. setData observes
 * the window as local field 0 and sets bit 0x1, and a focusable change sets 0x2. executeBindings
 * takes and clears the bits and, if any is set, calls setEnable on the BorderView. The BaseLayout
 * root takes slot 0 and the border slot 1. The other seven views are found by id in slots 2 to 8.
 */
package net.milabex.smallappframework.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.milabex.smallappframework.BR;
import net.milabex.smallappframework.R;
import net.milabex.smallappframework.SmallAppWindow;
import net.milabex.smallappframework.view.BaseLayout;
import net.milabex.smallappframework.view.BorderView;

/**
 * Binds data.focusable to the border's enable.
 */
public  class SmallappFrameBindingImpl extends SmallappFrameBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The border is absent from this table; its slot 1 is filled from the tag it carries as a
        // bound view.
        sViewsWithIds.put(R.id.smallAppContent, 2);
        sViewsWithIds.put(R.id.smallAppHeader, 3);
        sViewsWithIds.put(R.id.smallAppTitleBar, 4);
        sViewsWithIds.put(R.id.smallAppMove, 5);
        sViewsWithIds.put(R.id.smallAppCustomHeader, 6);
        sViewsWithIds.put(R.id.smallAppClose, 7);
        sViewsWithIds.put(R.id.smallAppBody, 8);
    }
    // views
    @NonNull
    private final BaseLayout mboundView0;
    private long mDirtyFlags = 0xffffffffffffffffL;

    public SmallappFrameBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: the root, the border and the seven views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private SmallappFrameBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (LinearLayout) bindings[8]
            , (Button) bindings[7]
            , (LinearLayout) bindings[2]
            , (FrameLayout) bindings[6]
            , (BorderView) bindings[1]
            , (LinearLayout) bindings[3]
            , (TextView) bindings[5]
            , (Button) bindings[4]
            );
        this.mboundView0 = (BaseLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The border's tag was only there so mapBindings could find it; it is cleared once the
        // view is held in a field.
        this.smallAppFrameBorder.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 has no expression of its own, but it lies in the 0x7 mask, so a full
                // invalidate still runs setEnable.
                mDirtyFlags = 0x4L;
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
        if (BR.data == variableId) {
            setData((SmallAppWindow) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setData(@Nullable SmallAppWindow Data) {
        // Moves observation to the new window, so its focusable changes reach onFieldChange as
        // field 0.
        updateRegistration(0, Data);
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeData((SmallAppWindow) object, fieldId);
        }
        return false;
    }
    /**
     * Returning true schedules a rebind; any other property id from the window returns false and
     * rebinds nothing.
     */
    private boolean onChangeData(SmallAppWindow Data, int fieldId) {
        // _all is a full change; focusable has its own bit.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.focusable) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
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
        // data.focusable
        boolean dataFocusable = false;
        SmallAppWindow data = mData;

        // 0x7 covers every bit, so any change reapplies the border. For example, a focusable
        // change sets 0x2, 0x2 & 0x7 is nonzero, and setEnable runs with the new value.
        if ((dirtyFlags & 0x7L) != 0) {
                // With no window, focusable stays false, so the border gets setEnable(false).
                if (data != null) {
                    // read data.focusable
                    dataFocusable = data.getFocusable();
                }

            this.smallAppFrameBorder.setEnable(dataFocusable);
        }
    }
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): data.focusable
        flag 2 (0x4L): null
    flag mapping end*/
}
