/*
 * Fills each row of the scheduled plan list from a cursor, showing a BackupPlan built from the
 * current row as a type title, a summary, and an enable checkbox. One ScheduledPlanCheckListener
 * serves every row and reads its plan from the checkbox tag, so bindView sets the tag before it
 * attaches the listener.
 */
package com.evrotia.go.backup.pro;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.evrotia.go.backup.pro.schedules.BackupPlan;

class ScheduledPlanCursorAdapter extends CursorAdapter {

    final ScheduledPlanListActivity activity;

    private LayoutInflater inflater;

    private CompoundButton.OnCheckedChangeListener checkListener = new ScheduledPlanCheckListener(this);

    public ScheduledPlanCursorAdapter(ScheduledPlanListActivity activity, Context context,
            Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    public void clearCursor() {
        changeCursor(null);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.layout_plan_info, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        BackupPlan plan = new BackupPlan(cursor);

        TextView title = (TextView) view.findViewById(R.id.title);
        if (title != null) {
            // The title is chosen by the backup type's ordinal, so the string array must follow
            // the enum order; for example, ordinal 2 shows the third entry.
            title.setText(context.getResources().getStringArray(
                    R.array.schduled_backup_content)[plan.backupType.ordinal()]);
        }

        TextView summary = (TextView) view.findViewById(R.id.summary);
        if (summary != null) {
            summary.setText(summaryText(plan));
        }

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        if (checkBox != null) {
            // Column 9 holds the enabled flag, and only the value 1 counts as enabled.
            boolean isEnabled = cursor.getInt(9) == 1;
            // Detaching first keeps setChecked on a recycled row from firing a toggle for the plan
            // that row showed before.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(isEnabled);
            checkBox.setTag(plan);
            checkBox.setOnCheckedChangeListener(checkListener);
        }

    }

    private String summaryText(BackupPlan plan) {

        if (plan == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        builder.append(activity.formatNextBackupTime(plan));
        builder.append(" , ");
        // The summary reads "<next time> , <repeat mode>", with the repeat mode picked by ordinal
        // as for the title.
        builder.append(activity.getResources().getStringArray(R.array.repeat_modes)[plan.repeatType
                .ordinal()]);

        return builder.toString();
    }

}
