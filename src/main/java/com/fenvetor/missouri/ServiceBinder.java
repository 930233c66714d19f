/*
 * Binder carrying the Service object it was created with; getService returns that same instance on
 * every call.
 */
package com.fenvetor.missouri;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a local service hands to the activities that bind it: it gives them the service
 * itself.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
