/*
 * Holds one drawer row: its display title and the type that decides its click action.
 */
package app.navigation;

public class NavigationItem {
    public String title;
    public NavigationItemType type;

    public NavigationItem(String title, NavigationItemType navigationItemType) {
        this.title = title;
        this.type = navigationItemType;
    }
}
