/*
 * Immutable outcome of a request: payload, URL, message and exception. showCountriesDialog treats
 * a null exception as success.
 */
package app.store;

import java.net.URL;

public class Result<T>
{
    public final T data;
    public final URL url;
    public final String message;
    public final Exception exception;

    public Result(T data, URL url, String message, Exception exception)
    {
        this.message = message;
        this.data = data;
        this.url = url;
        this.exception = exception;
    }
}
