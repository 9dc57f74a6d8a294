// Stand-in for Play services' Task: the stand-ins hand out tasks that are already complete.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    /** A task that ended with this result, or failed with this exception when it is not null. */
    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception == null) return result;
        if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
        // The library throws RuntimeExecutionException here.
        throw new IllegalStateException(exception);
    }

    /** The task is complete already, so the listener is called at once. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        // The library instead delivers the callback later, on the main thread.
        listener.onComplete(this);
        return this;
    }
}
