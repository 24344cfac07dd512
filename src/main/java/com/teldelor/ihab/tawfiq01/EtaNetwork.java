package com.teldelor.ihab.tawfiq01;

/** Stand-in: no ad service exists here; this network shows nothing, like DisabledNetwork. */
public final class EtaNetwork extends DisabledNetwork {
}
