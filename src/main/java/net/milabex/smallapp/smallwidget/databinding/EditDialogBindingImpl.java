/*
 * Binds an edit dialog layout to an EditDialogViewModel in both directions. executeBindings copies
 * the model's name text and two checked states into an EditText and two RadioButtons, and three
 * InverseBindingListener fields copy user edits back into the matching MutableLiveData. The long
 * mDirtyFlags records what changed: setVm, onFieldChange and invalidateAll set its bits under a
 * lock, and executeBindings takes and clears them in one step, then rereads only the values whose
 * mask bits are set. LiveData slots 0 to 2 are registered while binding, so their change callbacks
 * arrive in onFieldChange under the same slot number.
 */
package net.milabex.smallapp.smallwidget.databinding;

import android.arch.lifecycle.MutableLiveData;
import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.milabex.smallapp.smallwidget.BR;
import net.milabex.smallapp.smallwidget.R;
import net.milabex.smallapp.smallwidget.dialog.EditDialogViewModel;

public class EditDialogBindingImpl extends EditDialogBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the radio group is looked up by id, landing in bindings slot 4; the other bound
        // views fill slots 0 to 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.radioGroup, 4);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    // Two-way binding: view changes are written back to the view model
    private InverseBindingListener blackandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Runs when the black button's checked state changes and writes isChecked into
            // vm.checkedBlack, doing nothing if the view model or that LiveData is null. The write
            // raises a change on slot 0, which sets bit 0x1 and leads back to setChecked on the
            // next binding pass.
            boolean callbackArg_0 = black.isChecked();
            // viewmodel.checkedBlack != null
            boolean viewmodelCheckedBlackJavaLangObjectNull = false;
            // viewmodel
            EditDialogViewModel viewmodel = mVm;
            // viewmodel.checkedBlack
            MutableLiveData<Boolean> viewmodelCheckedBlack = null;
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;

            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {

                viewmodelCheckedBlack = viewmodel.getCheckedBlack();

                viewmodelCheckedBlackJavaLangObjectNull = (viewmodelCheckedBlack) != (null);
                if (viewmodelCheckedBlackJavaLangObjectNull) {

                    viewmodelCheckedBlack.setValue(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    private InverseBindingListener nameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the current text as a String and writes it into vm.name; nothing is written
            // when the view model or its name LiveData is null.
            String callbackArg_0 = TextViewBindingAdapter.getTextString(name);
            // viewmodel.name != null
            boolean viewmodelNameJavaLangObjectNull = false;
            // viewmodel.name
            MutableLiveData<String> viewmodelName = null;
            // viewmodel
            EditDialogViewModel viewmodel = mVm;
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;

            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {

                viewmodelName = viewmodel.getName();

                viewmodelNameJavaLangObjectNull = (viewmodelName) != (null);
                if (viewmodelNameJavaLangObjectNull) {

                    viewmodelName.setValue(((String) (callbackArg_0)));
                }
            }
        }
    };
    private InverseBindingListener whiteandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Same path as the black button, but the value goes into vm.checkedWhite, observed on
            // slot 1 with bit 0x2.
            boolean callbackArg_0 = white.isChecked();
            // viewmodel.checkedWhite != null
            boolean viewmodelCheckedWhiteJavaLangObjectNull = false;
            // viewmodel
            EditDialogViewModel viewmodel = mVm;
            // viewmodel.checkedWhite
            MutableLiveData<Boolean> viewmodelCheckedWhite = null;
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;

            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {

                viewmodelCheckedWhite = viewmodel.getCheckedWhite();

                viewmodelCheckedWhiteJavaLangObjectNull = (viewmodelCheckedWhite) != (null);
                if (viewmodelCheckedWhiteJavaLangObjectNull) {

                    viewmodelCheckedWhite.setValue(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * All bits start set, but the constructor's invalidateAll immediately replaces them with 0x10,
     * the full-rebind bit.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public EditDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps the view tree into five slots: 0 the root LinearLayout, 1 the name EditText, 2
        // black, 3 white and 4 the radio group.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private EditDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observed fields, one for each LiveData slot used by
        // updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 3
            , (RadioButton) bindings[2]
            , (EditText) bindings[1]
            , (RadioGroup) bindings[4]
            , (RadioButton) bindings[3]
            );
        this.black.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.name.setTag(null);
        this.white.setTag(null);
        // Records this binding on the root view after the per-view tags have been cleared.
        setRootTag(root);
        // Schedules the first full pass, which also attaches the three inverse listeners; with no
        // vm set yet, the buttons end up unchecked and the text null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing loses nothing, because 0x10 is part of every mask
                // in executeBindings, so this one bit rereads every value and reattaches the
                // listeners.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings runs, and again as soon as any change
            // sets a bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the vm variable is accepted; any other id returns false so the caller knows
        // nothing was set.
        if (BR.vm == variableId) {
            setVm((EditDialogViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setVm(@Nullable EditDialogViewModel Vm) {
        // The model object itself is not observed. Only its three LiveData fields are, and they
        // are re-registered on the next pass because bit 0x8 is in every reread mask.
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the first argument of updateLiveDataRegistration in executeBindings;
        // a true result tells the base class the change needs a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeVmCheckedBlack((MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeVmCheckedWhite((MutableLiveData<Boolean>) object, fieldId);
            case 2 :
                return onChangeVmName((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmCheckedBlack(MutableLiveData<Boolean> VmCheckedBlack, int fieldId) {
        // _all means the whole LiveData value changed; other ids are not tracked and return
        // false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x1 alone rereads only checkedBlack: it is inside mask 0x19 but not 0x1a
                    // or 0x1c.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmCheckedWhite(MutableLiveData<Boolean> VmCheckedWhite, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmName(MutableLiveData<String> VmName, int fieldId) {
        if (fieldId == BR._all) {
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
            // Taking and clearing the flags under the lock means a change arriving while views are
            // updated sets fresh bits for the following pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // vm.checkedBlack.get()
        boolean vmCheckedBlackGet = false;
        // vm.name
        MutableLiveData<String> vmName = null;
        // vm.checkedBlack
        MutableLiveData<Boolean> vmCheckedBlack = null;
        // vm.name.get()
        String vmNameGet = null;
        // vm.checkedWhite
        MutableLiveData<Boolean> vmCheckedWhite = null;
        // vm
        EditDialogViewModel vm = mVm;
        // vm.checkedWhite.get()
        boolean vmCheckedWhiteGet = false;

        // Mask 0x1f covers all five flags. Each inner mask joins one field bit with 0x8 (new vm)
        // and 0x10 (full rebind).
        if ((dirtyFlags & 0x1fL) != 0) {

            if ((dirtyFlags & 0x19L) != 0) {

                    if (vm != null) {
                        // read vm.checkedBlack
                        vmCheckedBlack = vm.getCheckedBlack();
                    }
                    // Points slot 0 at the current checkedBlack; with a null vm it passes null, so
                    // a LiveData from an earlier model no longer drives this binding.
                    updateLiveDataRegistration(0, vmCheckedBlack);

                    // safeUnbox turns a null Boolean into false, so an unset checkedBlack shows as
                    // unchecked.
                    if (vmCheckedBlack != null) {
                        // read vm.checkedBlack.get()
                        vmCheckedBlackGet = safeUnbox(vmCheckedBlack.getValue());
                    }
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (vm != null) {
                        // read vm.checkedWhite
                        vmCheckedWhite = vm.getCheckedWhite();
                    }
                    updateLiveDataRegistration(1, vmCheckedWhite);

                    if (vmCheckedWhite != null) {
                        // read vm.checkedWhite.get()
                        vmCheckedWhiteGet = safeUnbox(vmCheckedWhite.getValue());
                    }
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (vm != null) {
                        // read vm.name
                        vmName = vm.getName();
                    }
                    updateLiveDataRegistration(2, vmName);

                    // A null name LiveData or a null value leaves vmNameGet null, and setText
                    // receives it unchanged.
                    if (vmName != null) {
                        // read vm.name.get()
                        vmNameGet = vmName.getValue();
                    }
            }
        }
        // Example: after setVm the flags are 0x8, and 0x8 & 0x19 = 0x8, so black is reset from the
        // new model. The listener block below is skipped because 0x8 & 0x10 is 0.
        if ((dirtyFlags & 0x19L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.black, vmCheckedBlackGet);
        }
        // Listeners are attached only on a full rebind, that is after construction or
        // invalidateAll, not on every value change.
        if ((dirtyFlags & 0x10L) != 0) {

            CompoundButtonBindingAdapter.setListeners(this.black, (CompoundButton.OnCheckedChangeListener)null, blackandroidCheckedAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.name, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, nameandroidTextAttrChanged);
            CompoundButtonBindingAdapter.setListeners(this.white, (CompoundButton.OnCheckedChangeListener)null, whiteandroidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            TextViewBindingAdapter.setText(this.name, vmNameGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.white, vmCheckedWhiteGet);
        }
    }
    /* flag mapping
        flag 0 (0x1L): vm.checkedBlack
        flag 1 (0x2L): vm.checkedWhite
        flag 2 (0x4L): vm.name
        flag 3 (0x8L): vm
        flag 4 (0x10L): null
    flag mapping end*/
}
