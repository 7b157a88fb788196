/*
 * Plain holder for one marketing link: public fields with matching getters and setters and no
 * validation, so any value may be null.
 */
package app.store.sdk.core.model;

/**
 * One link of the airport's marketing opt-in message: the text before it, its title and its URL.
 */
public class MarketingLink {
    public String url;
    public String title;
    public String leadingText;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLeadingText() {
        return leadingText;
    }

    public void setLeadingText(String leadingText) {
        this.leadingText = leadingText;
    }
}
