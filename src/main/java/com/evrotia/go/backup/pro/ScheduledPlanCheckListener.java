/*
 * Enables or disables a plan in the activity's scheduler when its checkbox in the scheduled plan
 * list is toggled. Turning a plan on is refused when it conflicts with another plan, which shows a
 * dialog, or when the scheduler reports it expired, which happens after a toast. Turning a plan
 * off goes straight to the scheduler.
 */
package com.evrotia.go.backup.pro;

import android.widget.CompoundButton;

import com.evrotia.go.backup.pro.schedules.BackupPlan;

class ScheduledPlanCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ScheduledPlanCursorAdapter adapter;

    ScheduledPlanCheckListener(ScheduledPlanCursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        BackupPlan plan = (BackupPlan) buttonView.getTag();
        // The adapter's bindView stores the plan as the checkbox tag, so a checkbox without a tag
        // is ignored.
        if (plan == null) {
            return;
        }

        if (isChecked) {

            // 冲突检测
            if (adapter.activity.scheduler.hasConflict(plan)) {
                // The scheduler is left unchanged in this case, and the box is reset to match.
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(false);
                buttonView.setOnCheckedChangeListener(this);
                adapter.activity.showConflictDialog(plan);
                return;
            }

            // 显示增加计划后的预计时间
            adapter.activity.showPlanToast(plan);

            // 数量限制
            if (adapter.activity.scheduler.isExpired(plan)) {
                // The listener is detached while the box is unchecked in code, so this change does
                // not re-enter onCheckedChanged.
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(false);
                buttonView.setOnCheckedChangeListener(this);

                return;
            }
        }

        adapter.activity.scheduler.setPlanEnabled(plan, isChecked);
        adapter.activity.updateNextPlanInfo();

    }

}
