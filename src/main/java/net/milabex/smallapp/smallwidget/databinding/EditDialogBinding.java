package net.milabex.smallapp.smallwidget.databinding;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.OnLifecycleEvent;
import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.milabex.smallapp.smallwidget.dialog.EditDialogViewModel;

/**
 * Binding for the edit dialog, with a bindable EditDialogViewModel whose LiveData fields are
 * bound both ways. The data-binding runtime served here (1.3.1) predates LiveData, so the
 * LiveData members that the generated implementation calls are kept here.
 */
public abstract class EditDialogBinding extends ViewDataBinding {
    @NonNull
    public final RadioButton black;
    @NonNull
    public final EditText name;
    @NonNull
    public final RadioGroup radioGroup;
    @NonNull
    public final RadioButton white;
    @Bindable
    protected EditDialogViewModel mVm;
    /**
     * Without an owner no LiveData is observed.
     */
    @Nullable
    private LifecycleOwner mLifecycleOwner;
    private final LiveDataListener[] mLiveDataListeners;

    protected EditDialogBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
        , RadioButton black
        , EditText name
        , RadioGroup radioGroup
        , RadioButton white
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.black = black;
        this.name = name;
        this.radioGroup = radioGroup;
        this.white = white;
        this.mLiveDataListeners = new LiveDataListener[localFieldCount];
    }
    public abstract void setVm(@Nullable EditDialogViewModel vm);
    @Nullable
    public EditDialogViewModel getVm() {
        return mVm;
    }

    /**
     * LiveData is observed while the owner is started, and pending bindings run when it starts, so
     * its own observers see the bound views filled in.
     */
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().addObserver(new OnStartListener());
        }
    }

    /**
     * Observes data under localFieldId, dropping the LiveData observed there before; a change
     * reaches onFieldChange with BR._all and rebinds when it reports a change.
     */
    @SuppressWarnings("unchecked")
    protected boolean updateLiveDataRegistration(int localFieldId, @Nullable LiveData<?> data) {
        LiveDataListener listener = mLiveDataListeners[localFieldId];
        if (listener != null) {
            if (listener.data == data) {
                return false;
            }
            listener.data.removeObserver(listener);
            mLiveDataListeners[localFieldId] = null;
        }
        if (data == null || mLifecycleOwner == null) {
            return false;
        }
        listener = new LiveDataListener(localFieldId, data);
        mLiveDataListeners[localFieldId] = listener;
        data.observe(mLifecycleOwner, listener);
        return true;
    }

    protected static boolean safeUnbox(@Nullable Boolean boxed) {
        return boxed == null ? false : boxed;
    }

    public class OnStartListener implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            executePendingBindings();
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private class LiveDataListener implements Observer {
        final int localFieldId;
        final LiveData data;

        LiveDataListener(int localFieldId, LiveData data) {
            this.localFieldId = localFieldId;
            this.data = data;
        }

        @Override
        public void onChanged(@Nullable Object value) {
            if (onFieldChange(localFieldId, data, 0)) {
                requestRebind();
            }
        }
    }
}
