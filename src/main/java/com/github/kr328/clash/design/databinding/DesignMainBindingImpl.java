/*
 * Connects the main screen's views to their values and to MainDesign. The constructor hands the
 * id'd views to the base class and keeps the six tagged ones. From then on each setter writes its
 * view at once, with no deferred pass. The status button depends on three fields, so each colour
 * setter re-runs setClashRunning with the stored state. Forwarded, profile name, user name and
 * providers are only stored and reach no view here. setSelf installs every click listener.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.kr328.clash.design.MainDesign;
import com.github.kr328.clash.design.R;

/**
 * Written as the binding compiler generates it for design_main: each setter stores its value and
 * shows it; the views without an id are found by their binding_N tags.
 */
public class DesignMainBindingImpl extends DesignMainBinding {
    /**
     * Tagged views by role: 1 shows the site name, 2 is the connect toggle, 3 shows the current
     * node, 4 the proxy mode, 5 opens the shop and 6 the profile.
     */
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final TextView mboundView4;
    @NonNull
    private final View mboundView5;
    @NonNull
    private final View mboundView6;

    public DesignMainBindingImpl(@Nullable Object bindingComponent, @NonNull View root) {
        // The ids go to the base constructor by position, which must match its parameter order.
        // That fills fields such as tvUserEmail and pbTraffic, which the setters use.
        super(bindingComponent, root, 0,
                root.findViewById(R.id.announcement_button), root.findViewById(R.id.check_in_button),
                root.findViewById(R.id.fab_customer_service), root.findViewById(R.id.ll_traffic_text),
                root.findViewById(R.id.menu_button), root.findViewById(R.id.pb_traffic),
                root.findViewById(R.id.tv_expiry), root.findViewById(R.id.tv_label_traffic),
                root.findViewById(R.id.tv_plan_name), root.findViewById(R.id.tv_traffic_total),
                root.findViewById(R.id.tv_traffic_value), root.findViewById(R.id.tv_user_email));
        // The layout must carry these tags; the test helpers look up binding_4 and binding_5 the
        // same way.
        mboundView1 = root.findViewWithTag("binding_1");
        mboundView2 = root.findViewWithTag("binding_2");
        mboundView3 = root.findViewWithTag("binding_3");
        mboundView4 = root.findViewWithTag("binding_4");
        mboundView5 = root.findViewWithTag("binding_5");
        mboundView6 = root.findViewWithTag("binding_6");
        // Starts with the placeholders 节点: - and 代理模式: -, so the node and mode lines read as empty
        // until data arrives.
        setCurrentProxy(null);
        setMode(null);
    }

    @Override
    public void setColorClashStarted(int colorClashStarted) {
        mColorClashStarted = colorClashStarted;
        setClashRunning(mClashRunning);
    }

    @Override
    public void setColorClashStopped(int colorClashStopped) {
        mColorClashStopped = colorClashStopped;
        setClashRunning(mClashRunning);
    }

    @Override
    public void setForwarded(@Nullable String forwarded) {
        mForwarded = forwarded;
    }

    @Override
    public void setProfileName(@Nullable String profileName) {
        mProfileName = profileName;
    }

    @Override
    public void setClashRunning(boolean clashRunning) {
        mClashRunning = clashRunning;
        mboundView2.setText(clashRunning ? "已连接，点击断开" : "未连接，点击连接");
        mboundView2.setBackgroundColor(clashRunning ? mColorClashStarted : mColorClashStopped);
    }

    @Override
    public void setSiteName(@Nullable String siteName) {
        mSiteName = siteName;
        mboundView1.setText(siteName);
    }

    @Override
    public void setUserEmail(@Nullable String userEmail) {
        mUserEmail = userEmail;
        tvUserEmail.setText(userEmail);
    }

    @Override
    public void setTrafficUsed(@Nullable String trafficUsed) {
        mTrafficUsed = trafficUsed;
        tvTrafficValue.setText(trafficUsed);
    }

    @Override
    public void setTrafficTotal(@Nullable String trafficTotal) {
        mTrafficTotal = trafficTotal;
        tvTrafficTotal.setText(trafficTotal);
    }

    @Override
    public void setTrafficPercent(int trafficPercent) {
        mTrafficPercent = trafficPercent;
        pbTraffic.setProgress(trafficPercent);
    }

    @Override
    public void setExpireDate(@Nullable String expireDate) {
        mExpireDate = expireDate;
        tvExpiry.setText(expireDate);
    }

    @Override
    public void setSelf(@Nullable MainDesign self) {
        mSelf = self;
        // A null self returns before wiring and leaves any listeners already set.
        if (self == null) {
            return;
        }
        announcementButton.setOnClickListener(v -> self.request(MainDesign.Request.OpenAnnouncement));
        checkInButton.setOnClickListener(v -> self.request(MainDesign.Request.OpenCheckIn));
        fabCustomerService.setOnClickListener(v -> self.request(MainDesign.Request.OpenCustomerService));
        // The menu button passes itself, which showMenu uses as the popup's anchor.
        menuButton.setOnClickListener(self::showMenu);
        mboundView2.setOnClickListener(v -> self.request(MainDesign.Request.ToggleStatus));
        mboundView3.setOnClickListener(v -> self.request(MainDesign.Request.OpenProxy));
        mboundView4.setOnClickListener(v -> self.request(MainDesign.Request.ToggleProxyMode));
        mboundView5.setOnClickListener(v -> self.request(MainDesign.Request.OpenShop));
        mboundView6.setOnClickListener(v -> self.request(MainDesign.Request.OpenProfile));
    }

    @Override
    public void setMode(@Nullable String mode) {
        mMode = mode;
        mboundView4.setText("代理模式: " + (mode == null ? "-" : mode));
    }

    @Override
    public void setCurrentProxy(@Nullable String currentProxy) {
        mCurrentProxy = currentProxy;
        mboundView3.setText("节点: " + (currentProxy == null ? "-" : currentProxy));
    }

    @Override
    public void setHasProviders(boolean hasProviders) {
        mHasProviders = hasProviders;
    }

    public boolean getHasProviders() {
        return mHasProviders;
    }

    @Override
    public void setUserName(@Nullable String userName) {
        mUserName = userName;
    }
}
