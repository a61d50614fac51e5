/*
 * Binds the main screen's layout to named view references and to a set of observable display
 * values. The constructor receives the twelve view objects and stores them in final fields, so
 * callers reach each view directly. The display values (running state, colors, traffic, user
 * details, proxy and mode text) sit in protected fields marked @Bindable. This class declares
 * their setters abstract, so a concrete subclass must store each value and refresh the views that
 * show it. The static inflate methods are the entry point: they inflate the layout and return an
 * instance of that subclass.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.MainDesign;
import com.github.kr328.clash.design.R;
import com.github.kr328.clash.design.view.LargeActionLabel;

public abstract class DesignMainBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton announcementButton;

  @NonNull
  public final LargeActionLabel checkInButton;

  @NonNull
  public final ImageButton fabCustomerService;

  @NonNull
  public final LinearLayout llTrafficText;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final ProgressBar pbTraffic;

  @NonNull
  public final TextView tvExpiry;

  @NonNull
  public final TextView tvLabelTraffic;

  @NonNull
  public final TextView tvPlanName;

  @NonNull
  public final TextView tvTrafficTotal;

  @NonNull
  public final TextView tvTrafficValue;

  @NonNull
  public final TextView tvUserEmail;

  /**
   * These protected fields hold the last value passed to each setter. They start at Java defaults
   * (0, false or null) until a setter runs, so the views must cope with null strings and zero
   * colors before the first update.
   */
  @Bindable
  protected int mColorClashStarted;

  @Bindable
  protected int mColorClashStopped;

  @Bindable
  protected String mForwarded;

  @Bindable
  protected String mProfileName;

  @Bindable
  protected boolean mClashRunning;

  @Bindable
  protected String mSiteName;

  @Bindable
  protected String mUserEmail;

  @Bindable
  protected String mTrafficUsed;

  @Bindable
  protected String mTrafficTotal;

  @Bindable
  protected int mTrafficPercent;

  @Bindable
  protected String mExpireDate;

  @Bindable
  protected MainDesign mSelf;

  @Bindable
  protected String mMode;

  @Bindable
  protected String mCurrentProxy;

  @Bindable
  protected boolean mHasProviders;

  @Bindable
  protected String mUserName;

  /**
   * The superclass receives the binding component, the root view and the count of locally observed
   * fields. Only after that are the twelve child views stored, in the same order as the
   * parameters.
   */
  protected DesignMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull ImageButton announcementButton, @NonNull LargeActionLabel checkInButton,
      @NonNull ImageButton fabCustomerService, @NonNull LinearLayout llTrafficText,
      @NonNull ImageButton menuButton, @NonNull ProgressBar pbTraffic, @NonNull TextView tvExpiry,
      @NonNull TextView tvLabelTraffic, @NonNull TextView tvPlanName,
      @NonNull TextView tvTrafficTotal, @NonNull TextView tvTrafficValue,
      @NonNull TextView tvUserEmail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.announcementButton = announcementButton;
    this.checkInButton = checkInButton;
    this.fabCustomerService = fabCustomerService;
    this.llTrafficText = llTrafficText;
    this.menuButton = menuButton;
    this.pbTraffic = pbTraffic;
    this.tvExpiry = tvExpiry;
    this.tvLabelTraffic = tvLabelTraffic;
    this.tvPlanName = tvPlanName;
    this.tvTrafficTotal = tvTrafficTotal;
    this.tvTrafficValue = tvTrafficValue;
    this.tvUserEmail = tvUserEmail;
  }

  /**
   * This class gives no body to any setter, so each setter's effect on the views depends entirely
   * on the concrete subclass.
   */
  public abstract void setColorClashStarted(int colorClashStarted);

  public abstract void setColorClashStopped(int colorClashStopped);

  public abstract void setForwarded(@Nullable String forwarded);

  public abstract void setProfileName(@Nullable String profileName);

  public abstract void setClashRunning(boolean clashRunning);

  public abstract void setSiteName(@Nullable String siteName);

  public abstract void setUserEmail(@Nullable String userEmail);

  /**
   * Only the user email, used traffic and user name have getters here. They return the stored
   * field as is, which may be null if its setter has not yet run.
   */
  @Nullable
  public String getUserEmail() {
    return mUserEmail;
  }

  public abstract void setTrafficUsed(@Nullable String trafficUsed);

  @Nullable
  public String getTrafficUsed() {
    return mTrafficUsed;
  }

  public abstract void setTrafficTotal(@Nullable String trafficTotal);

  public abstract void setTrafficPercent(int trafficPercent);

  public abstract void setExpireDate(@Nullable String expireDate);

  public abstract void setSelf(@Nullable MainDesign self);

  public abstract void setMode(@Nullable String mode);

  public abstract void setCurrentProxy(@Nullable String currentProxy);

  public abstract void setHasProviders(boolean hasProviders);

  public abstract void setUserName(@Nullable String userName);

  @Nullable
  public String getUserName() {
    return mUserName;
  }

  /**
   * This overload fills in DataBindingUtil's default component, so callers that have no custom
   * binding component can use it.
   */
  @NonNull
  public static DesignMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DesignMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.design_main under root, attaching it only when
    // attachToRoot is true. The explicit type argument casts the resulting binding to
    // DesignMainBinding.
    return ViewDataBinding.<DesignMainBinding>inflateInternal(inflater, R.layout.design_main, root, attachToRoot, component);
  }
}
