package com.teldelor.ihab.tawfiq01;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed out by AudioService and AudioCacheService; clients cast getService() to the
 * service they bound.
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
