// Stand-in for Huawei's com.huawei.hmf.tasks.Task (pulled in by agconnect-auth), which the Maven
// registry does not serve. Written from this app's calls only; it is not the library's code.
// A task that is already finished (succeeded, failed or cancelled): each listener added runs at once
// on the calling thread if it applies to that outcome.
package com.huawei.hmf.tasks;

public final class Task<T> {

    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }

    public interface OnFailureListener {
        void onFailure(Exception e);
    }

    public interface OnCompleteListener<T> {
        void onComplete(Task<T> task);
    }

    public interface OnCanceledListener {
        void onCanceled();
    }

    private final T result;
    private final Exception exception;
    private final boolean canceled;

    private Task(T result, Exception exception, boolean canceled) {
        this.result = result;
        this.exception = exception;
        this.canceled = canceled;
    }

    public static <T> Task<T> failed(Exception e) {
        return new Task<>(null, e, false);
    }

    private boolean isSuccessful() {
        return exception == null && !canceled;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (isSuccessful()) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnCanceledListener(OnCanceledListener listener) {
        if (canceled) {
            listener.onCanceled();
        }
        return this;
    }
}
