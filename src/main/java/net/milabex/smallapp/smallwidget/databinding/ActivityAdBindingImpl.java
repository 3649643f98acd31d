/*
 * Keeps the ad screen's two lines in step with an AdData. setData observes the AdData as local
 * field 0 and marks it dirty. Each property change from it sets its own dirty bit.
 * executeBindings, which runs after requestRebind, takes and clears the bits and rewrites only the
 * views those bits touch. Every read and write of mDirtyFlags holds the binding's own lock.
 */
package net.milabex.smallapp.smallwidget.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.milabex.smallapp.smallwidget.BR;
import net.milabex.smallapp.smallwidget.R;
import net.milabex.smallapp.smallwidget.activity.ad.AdData;

/**
 * Shows data.adLimit as text and data.adReady as the visibility of the ready line.
 */
public  class ActivityAdBindingImpl extends ActivityAdBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Gives views with no expression their slot in the bindings array. The toolbar takes slot
        // 3 and the button slot 4, after the root (0) and the two bound TextViews (1 and 2).
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolBar, 3);
        sViewsWithIds.put(R.id.adShow, 4);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;
    /**
     * All bits start set, so the binding counts as pending until invalidateAll in the constructor
     * narrows them.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityAdBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills 5 slots, one for each view this class keeps.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityAdBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observed local fields: only the AdData, as field 0.
        super(bindingComponent, root, 1
            , (Button) bindings[4]
            , (Toolbar) bindings[3]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        // Stores this binding on the root so it can be found again from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 has no expression of its own, but both masks below include it (0xb and 0xd),
                // so a full invalidate rewrites both views.
                mDirtyFlags = 0x8L;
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
            setData((AdData) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setData(@Nullable AdData Data) {
        // Registers Data as observed field 0, so its property changes reach onFieldChange.
        updateRegistration(0, Data);
        this.mData = Data;
        synchronized(this) {
            // 0x1 is in both masks, so a new AdData refreshes both lines.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeData((AdData) object, fieldId);
        }
        return false;
    }
    /**
     * Returning true makes the runtime schedule a rebind. Any other property id from AdData
     * returns false and leaves the views as they are.
     */
    private boolean onChangeData(AdData Data, int fieldId) {
        // _all is a full change; adLimit and adReady each map to their own bit.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.adLimit) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.adReady) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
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
        // data.adLimit
        String dataAdLimit = null;
        // data.adReady
        boolean dataAdReady = false;
        // The field is read once per pass; a later setData sets its bit again and gets its own
        // pass.
        AdData data = mData;

        // 0xb is 0x1 + 0x2 + 0x8: a new AdData, an adLimit change or a full invalidate. For
        // example, an adReady-only change (0x4) skips this read and leaves the limit text alone.
        if ((dirtyFlags & 0xbL) != 0) {
                // With no AdData the defaults stand: a null text and a hidden ready line.
                if (data != null) {
                    // read data.adLimit
                    dataAdLimit = data.getAdLimit();
                }
        }
        // 0xd is 0x1 + 0x4 + 0x8, the adReady counterpart of the mask above.
        if ((dirtyFlags & 0xdL) != 0) {
                if (data != null) {
                    // read data.adReady
                    dataAdReady = data.getAdReady();
                }
        }
        if ((dirtyFlags & 0xbL) != 0) {

            TextViewBindingAdapter.setText(this.mboundView1, dataAdLimit);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // false, including the null-AdData default, gives GONE, so the line takes no space.
            this.mboundView2.setVisibility(((dataAdReady) ? (View.VISIBLE) : (View.GONE)));
        }
    }
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): data.adLimit
        flag 2 (0x4L): data.adReady
        flag 3 (0x8L): null
    flag mapping end*/
}
