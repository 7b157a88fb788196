/*
 * Takes the position of the page currently shown as its only argument.
 */
package app.store;

/**
 * The pages of the store filter screen: applies the choices of every page and closes the screen.
 */
public interface SortTabSource {
    void applySelection(int currentTabPosition);
}
