package com.velrovo.naga.core.task;

/** Runs call(), then onSuccess with its result, or onError with what it threw. */
public abstract class Task implements Runnable {
    public abstract Object call();

    public abstract void onSuccess(Object result);

    public abstract void onError(Throwable throwable);

    @Override
    public void run() {
        Object result;
        try {
            result = call();
        } catch (Throwable throwable) {
            onError(throwable);
            return;
        }
        onSuccess(result);
    }
}
