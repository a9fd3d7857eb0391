/*
 * Shows a page that explains root access. The status line is coloured and worded by whether
 * AppUtils reports the device as rooted, and the back, what-is-root and how-to-get-root views get
 * their click listeners. Opening the page stores a go_into_root_intro flag of true through
 * StatisticsDataManager.
 */
package com.evrotia.go.backup.pro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.statistics.StatisticsDataManager;

public class RootIntroductionActivity extends BaseActivity {

    private TextView rootStateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        // 打点统计
        StatisticsDataManager dataManager = StatisticsDataManager.getInstance();
        dataManager.putBoolean(RootIntroductionActivity.this, "go_into_root_intro",
                true);
    }

    private void initViews() {
        setContentView(R.layout.layout_root_introduction_page);

        findViewById(R.id.back_btn).setOnClickListener(new RootIntroductionFinishListener(this));

        rootStateView = (TextView) findViewById(R.id.root_state);
        // The root check runs once, when the views are built, and is not refreshed while the page
        // stays open.
        if (rootStateView != null) {
            boolean isRooted = checkRooted();
            if (isRooted) {
                // Both colours are fully opaque ARGB values: grey for rooted and red for unrooted.
                rootStateView.setTextColor(0xFF535353);
                rootStateView.setText(R.string.root_state_rooted);
            } else {
                rootStateView.setTextColor(0xFFE43535);
                rootStateView.setText(R.string.root_state_unrooted);
            }
        }

        View subContentView = findViewById(R.id.what_is_root);
        // Unlike root_state, these views are used without a null check, so the layout must contain
        // both.
        subContentView.setOnClickListener(new WhatIsRootClickListener(this));

        subContentView = findViewById(R.id.how_to_get_root);
        subContentView.setOnClickListener(new HowToGetRootClickListener(this));
    }

    private boolean checkRooted() {
        return AppUtils.isRooted(this);
    }
}
