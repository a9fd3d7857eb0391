/*
 * Reports overall progress, per-entry progress with a message, and per-entry completion, all as
 * untyped Objects.
 */
package com.evrotia.go.backup.pro.model;

public interface ProgressCallback {

    void onUpdate(Object progress, Object data);

    void onEntryUpdate(Object progress, Object entry, Object message, Object data);

    void onEntryDone(boolean success, Object results, Object confirm);
}
