/*
 * Describes one orderable entry for display: id, title, subtitle, description and image URL, plus
 * an enabled flag and a quantity. All fields are public, and enabled starts false.
 */
package app.store;

public class OrderDetail {
    public String id;
    public String title;
    public String description;
    public String imageUrl;
    public String subtitle;
    public boolean enabled = false;
    /**
     * Starts at 0 and has no accessor, so it is read and written only through the public field.
     */
    public int quantity = 0;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }
}
