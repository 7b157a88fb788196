/*
 * Callback reporting whether an operation succeeded, plus any exception.
 */
package app.store;

/**
 *  CompletionListener interface
 */

public interface CompletionListener {
    void onComplete(boolean success, Exception exception);
    }
