/*
 * Mutable wrapper around a single string, which is null until set.
 */
package app.store;

public class StringValue {
    public String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
