/*
 * Base of the design_proxy binding. It keeps the back button, empty view, group list and test
 * button as public fields, and the bound ProxyDesign in mSelf. inflate builds it for the
 * design_proxy layout through the library's default component. A subclass supplies setSelf to wire
 * the views. Subclass constructors must pass the views in the order this constructor takes them.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.ProxyDesign;
import com.github.kr328.clash.design.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Base binding for the design_proxy layout, as the binding compiler generates it.
 */
public abstract class DesignProxyBinding extends ViewDataBinding {
  @NonNull
  public final View backButton;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView groupsRecyclerView;

  @NonNull
  public final FloatingActionButton urlTestFloatView;

  @Bindable
  protected ProxyDesign mSelf;

  /**
   * _localFieldCount is handed straight to ViewDataBinding; the subclass shown passes 0.
   */
  protected DesignProxyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull View backButton, @NonNull TextView emptyView,
      @NonNull RecyclerView groupsRecyclerView, @NonNull FloatingActionButton urlTestFloatView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.emptyView = emptyView;
    this.groupsRecyclerView = groupsRecyclerView;
    this.urlTestFloatView = urlTestFloatView;
  }

  public abstract void setSelf(@Nullable ProxyDesign self);

  @NonNull
  public static DesignProxyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<DesignProxyBinding>inflateInternal(inflater, R.layout.design_proxy, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
