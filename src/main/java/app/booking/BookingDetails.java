/*
 * Holds one booking's display values as text fields plus four flags. They are exposed both as
 * public fields and through getters and setters that store and return values unchanged. The only
 * logic is hasNumber, which tests whether number carries a real value.
 */
package app.booking;

public class BookingDetails {

    /**
     * Fields are public, so code may assign them directly and bypass the setters; the getters read
     * the same fields, so both routes agree.
     */
    public String label;
    public String code;
    public String description;
    public String startDate;
    public String endDate;
    public String detail;
    public String number;
    public String amount;
    public String text;
    public String url;
    public boolean checked;
    public boolean selected;
    public boolean enabled;
    /**
     * Set false explicitly, though checked, selected and enabled also start false by Java
     * defaults, so a new instance is unchecked, unselected, disabled and collapsed.
     */
    public boolean expanded = false;

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    public String getLabel() {
        return this.label;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getNumber() {
        return this.number;
    }

    public String getCode() {
        return this.code;
    }

    public String getDescription() {
        return this.description;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Treats null, the empty string and a lone dash as no number: "-" gives false, "4471" gives
     * true. Null is tested first so the later calls can't throw NullPointerException. Since
     * neither "" nor "-" has letters, the case-insensitive compares act as exact matches, and a
     * single space still counts as a number.
     */
    public boolean hasNumber() {
        return ((this.getNumber() == null) || (this.getNumber().equalsIgnoreCase("")) || (this.getNumber().equalsIgnoreCase("-"))) ? false : true;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean isActive) {
        this.enabled = isActive;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setExpanded(boolean isExpanded) {
        this.expanded = isExpanded;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
