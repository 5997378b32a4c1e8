/*
 * Hands bound clients the service object directly, for binding within the same process.
 */
package com.velreNo.MaherZain2016;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Local binder shared by AudioService and AudioCacheService. Clients cast getService() to the
 * service they bound. The service is held weakly so that a kept binder does not leak it.
 */
public class ServiceBinder extends Binder {
	private final WeakReference<Service> service;

	public ServiceBinder(Service service) {
		this.service = new WeakReference<Service>(service);
	}

	public Service getService() {
		// Returns null once the service has been garbage collected, so callers must check before
		// casting and using it.
		return service.get();
	}
}
