/*
 * Implemented by the search bar's view, which receives both values as ready-to-show strings rather
 * than numbers.
 */
package com.dorvomex.sdk.internal.maps.navigation.search;

/**
 * The search bar's status line: the current level and the search result count.
 */
public interface SearchPresenter {
    void setLevelStatus(String levelStatus);

    void setResultCount(String resultCount);
}
