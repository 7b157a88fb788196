/*
 * Holds one order line for display: label, description, status, quantity, image URL, date text and
 * a selection flag. These are public fields with plain getters and setters and no checks, so
 * strings start null and quantity starts at 0.
 */
package app.store;

public class OrderItem {

    public boolean selected;
    public String label;
    public String description;
    public String status;
    public int quantity;
    public String imageUrl;
    public String date;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDate() {
        return date;
    }

    /**
     * Stores the given text unchanged; nothing is parsed.
     */
    public void setDate(String dateFormat) {
        this.date = dateFormat;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Reads the same selected flag as isSelected, so setSelected changes both results.
     */
    public boolean isHighlighted() {
        return selected;
    }
}
