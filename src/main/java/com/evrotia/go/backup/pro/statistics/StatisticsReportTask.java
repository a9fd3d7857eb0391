/*
 * Runnable that carries a Context to a background thread and runs the statistics upload there.
 */
package com.evrotia.go.backup.pro.statistics;

import android.content.Context;

final class StatisticsReportTask implements Runnable {

	final Context context;

	StatisticsReportTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		StatisticsReporter.uploadLog(context);
	}
}
