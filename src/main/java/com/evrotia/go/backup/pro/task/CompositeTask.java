/*
 * Base for a task that merges several source records into one target. addEntry admits a source
 * through accepts, builds a step for it with createStep, and sums the steps' weights. execute then
 * calls prepare, runs the steps in order collecting their results, and passes those results to
 * combine. It reports through the callback before the steps, after each step and at the end.
 * Subclasses keep the merged data in fields that their steps fill between prepare and combine.
 */
package com.evrotia.go.backup.pro.task;

import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.appwidget.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class CompositeTask extends MergeTask {
    public CompositeTask(final BackupRecord desti, final ProgressCallback callback) {
        super(desti, null, callback);
    }

    protected List<MergeTask> subTasks = new ArrayList<MergeTask>();
    private int totalWeight = 0;

    public void addEntry(final BackupRecord sourceDir) {
        if (sourceDir != null && accepts(sourceDir)) {
            final MergeTask task = createStep(sourceDir);
            subTasks.add(task);
            // The weight is taken when a step is added, so app steps of 12 and 8 give 20. Later
            // changes to a step's weight are not seen.
            totalWeight += task.getWeight();
        }
    }

    public boolean isEmpty() {
        return subTasks == null || subTasks.size() <= 0;
    }

    public void clearEntries() {
        if (subTasks != null) {
            subTasks.clear();
        }
        totalWeight = 0;
    }

    @Override
    public void cancel() {
        super.cancel();
        // AppRestoreTask checks its own flag between apps, so the cancel is passed on to every
        // step.
        if (!AppUtils.isEmpty(subTasks)) {
            for (final MergeTask task : subTasks) {
                task.cancel();
            }
        }
    }

    @Override
    public boolean execute() {
        boolean done = false;
        if (targetDir == null || subTasks == null || subTasks.size() < 1) {
            // the callback reports success, but nothing was merged so false is returned
            if (callback != null) {
                callback.onEntryDone(true, this, null);
            }
            return done;
        }
        if (callback != null) {
            callback.onUpdate(this, null);
        }

        prepare();

        final boolean[] states = new boolean[subTasks.size()];
        Arrays.fill(states, false);
        int index = 0;
        for (final MergeTask task : subTasks) {
            // Read before execute, because a step such as AppRestoreTask clears its entries when
            // run and its weight drops to 0.
            final int weight = task.getWeight();
            states[index++] = task.execute();
            if (callback != null) {
                // Reports the step's share, not a running total: a step weighing 12 out of 20
                // gives 0.6.
                callback.onEntryUpdate(Float.valueOf((float) weight / (float) getWeight()), this, null, null);
            }
            // Checked only after a step ends, so the running step completes unless it checks its
            // own flag. combine still runs after a cancel, and steps that never ran keep false.
            if (isCancelled()) {
                break;
            }
        }

        done = combine(states);
        if (callback != null) {
            callback.onEntryDone(done, this, null);
        }

        return done;

    }

    // //////////////////Abstract methods
    protected abstract MergeTask createStep(BackupRecord sourceDir);

    protected abstract boolean accepts(BackupRecord sourceDir);

    protected boolean combine(final boolean[]  states) {
        return true;
    }

    protected void prepare() {

    }

    /**
     * @return the totalWeight
     */
    @Override
    public int getWeight() {
        return totalWeight;
    }

}
