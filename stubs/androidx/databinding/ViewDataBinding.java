// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime is not served).
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the data-binding runtime's ViewDataBinding (databinding-runtime is not served):
 * only the members that the project's bindings call.
 */
public abstract class ViewDataBinding {
    private final View mRoot;

    /**
     * Keeps only the root; the library also stores bindingComponent and makes localFieldCount
     * field observers.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, bindingComponent);
    }
}
