/*
 * Finds the four design_proxy views by id, in the base constructor's order, and wires only the
 * test button to the design.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.kr328.clash.design.ProxyDesign;
import com.github.kr328.clash.design.R;

/**
 * Written as the binding compiler generates it for design_proxy: the test button calls
 * self.requestUrlTesting().
 */
public class DesignProxyBindingImpl extends DesignProxyBinding {
    public DesignProxyBindingImpl(@Nullable Object bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0, root.findViewById(R.id.back_button),
                root.findViewById(R.id.empty_view), root.findViewById(R.id.groups_recycler_view),
                root.findViewById(R.id.url_test_float_view));
    }

    @Override
    public void setSelf(@Nullable ProxyDesign self) {
        mSelf = self;
        // A null self removes the listener rather than leaving one tied to an earlier design. The
        // back button gets no listener here.
        urlTestFloatView.setOnClickListener(self == null ? null : v -> self.requestUrlTesting());
    }
}
