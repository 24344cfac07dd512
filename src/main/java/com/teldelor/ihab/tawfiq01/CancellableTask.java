package com.teldelor.ihab.tawfiq01;

/** A background task a screen may cancel; AsyncTask.cancel(boolean) implements it. */
public interface CancellableTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
