package com.evrotia.go.backup.pro.model;

import android.os.Binder;

/**
 * Binder that gives clients access to the ForegroundWorkerService.
 */
public class ServiceBinder extends Binder {
	final ForegroundWorkerService service;

	public ServiceBinder(ForegroundWorkerService service) {
		this.service = service;
	}

	/**
	 * Hands out the service object itself, so only callers in the same process can use it.
	 */
	public ForegroundWorkerService getService() {
		return service;
	}
}
