package com.rennero.sellquick.atslibrary;

/**
 * Receives the result of a notifier: CustomAlert hands over the button or the entered text,
 * CustomSnackBar TRUE when its action is tapped.
 */
public interface CompletionHandler<T> {

    void onSuccess(T result);

    void onFailure(Throwable throwable);
}
