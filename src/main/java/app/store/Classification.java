/*
 * A plain holder of three strings, the type, code and description, filled one by one through
 * setters and also readable as public fields.
 */
package app.store;

/**
 * The expense type of a receipt (TokenManager.buildExpenseReport).
 */
public class Classification {
    public String type;
    public String code;
    public String description;

    public void setType(String type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
