/*
 * Plain data holder for one selectable option, kept in public fields with accessors: description,
 * image, order, cost and name strings, a selected flag and a quantity.
 */
package app.store;

public class Choice {
    public String descriptionText;
    public String image;
    public String order;
    /**
     * Starts unselected with quantity 0. Only setSelected changes the flag, and nothing in this
     * class changes quantity.
     */
    public boolean selected = false;
    public int quantity = 0;
    public String cost;
    public String name;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCost() {
        return cost;
    }

    /**
     * Returns descriptionText, so the id is whatever setDescriptionText last stored. There is no
     * separate id field.
     */
    public String getId() {
        return descriptionText;
    }

    public String getImage() {
        return image;
    }

    public String getOrder() {
        return order;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public String getName() {
        return this.name;
    }
}
