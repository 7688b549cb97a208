// Stand-in for play-services-base (older Google API client): a call that runs on a worker thread
// once its callback is set, and hands its result to the callback on the main thread. A call that
// fails gives its failed result with an internal-error status.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class PendingResult<R extends Result> {
    private static final Executor WORKER = Executors.newSingleThreadExecutor();
    private final Callable<R> call;
    private final Function<Status, R> failed;

    public PendingResult(Callable<R> call, Function<Status, R> failed) {
        this.call = call;
        this.failed = failed;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        WORKER.execute(() -> {
            R result;
            try {
                result = call.call();
            } catch (Exception e) {
                result = failed.apply(new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(e)));
            }
            R r = result;
            main.post(() -> callback.onResult(r));
        });
    }
}
