package com.teldelor.ihab.tawfiq01;

/** Stand-in: no ad service exists here. The listener type AdNetwork.showInContainer takes; nothing calls it. */
public interface AdCallback {
}
