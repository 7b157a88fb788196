/*
 * Pairs a text label with a StringValue wrapper through public fields and accessors. Both start as
 * null, so getValue().getValue() needs a null check.
 */
package app.store;

public class LabeledValue {
    public StringValue value;
    public String label;

    public StringValue getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(StringValue value) {
        this.value = value;
    }
}
