/*
 * Single-method interface that hands one value of type T to a consumer.
 */
package app.store;

public interface Callback<T> {

    public void accept(T t);
}
