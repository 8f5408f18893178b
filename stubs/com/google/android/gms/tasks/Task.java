// Stand-in for Google Play services' Task: the Play Games stand-in's calls finish in place, so a Task
// is complete when it is handed out.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final boolean successful;
    private final TResult result;

    public Task(boolean successful, TResult result) {
        this.successful = successful;
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (successful) listener.onSuccess(result);
        return this;
    }
}
