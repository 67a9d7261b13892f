// Stand-in for Google Play services tasks: OnCompleteListener (called when a Task ends, whatever the outcome).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
