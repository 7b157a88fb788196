/*
 * Groups a list of Choice objects under an id and a title. getChoices returns the stored list
 * itself, so callers share it with this object.
 */
package app.store;

import java.util.List;

public class OptionGroup {
    public String groupId;
    public String title;
    public List<Choice> choices;

    public String getTitle() {
        return title;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public String getGroupId() {
        return groupId;

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setChoices(List<Choice> choices) {
        this.choices = choices;
    }

}
