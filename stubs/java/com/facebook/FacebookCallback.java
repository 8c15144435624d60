// Stand-in for the Facebook SDK's FacebookCallback (Facebook is not rebuilt): the outcome of a
// Facebook dialog.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
