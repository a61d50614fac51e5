/*
 * Maps a layout resource id to a new binding for the given view. Each of the two known layouts
 * gets its own binding implementation, and the component is passed straight through.
 */
package androidx.databinding;

import android.view.View;

import com.github.kr328.clash.design.R;
import com.github.kr328.clash.design.databinding.DesignMainBindingImpl;
import com.github.kr328.clash.design.databinding.DesignProxyBindingImpl;

/**
 * What the binding compiler generates for the app: the binding class of each data-binding layout.
 */
class DataBinderMapperImpl {
    ViewDataBinding getDataBinder(Object component, View view, int layoutId) {
        if (layoutId == R.layout.design_main) {
            return new DesignMainBindingImpl(component, view);
        }
        if (layoutId == R.layout.design_proxy) {
            return new DesignProxyBindingImpl(component, view);
        }
        // Any other id gives null, including layouts that use no data binding.
        return null;
    }
}
