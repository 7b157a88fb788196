/*
 * Named group of OrderDetail entries with an id, held in public fields that also have getters and
 * setters. items starts null, and setItems keeps the caller's list instance, so later changes to
 * that list show through.
 */
package app.store;

import java.util.List;

public class StoreGroup {
    public String groupId;
    public String groupName;
    public List<OrderDetail> items;

    public String getGroupId() {
        return groupId;
    }

    public List<OrderDetail> getItems() {
        return items;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setItems(List<OrderDetail> items) {
        this.items = items;
    }
}
