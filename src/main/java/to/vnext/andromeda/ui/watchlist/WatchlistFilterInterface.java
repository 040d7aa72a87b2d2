/*
 * Declares a key-value filter-change callback and a query for the selected type strings.
 */
package to.vnext.andromeda.ui.watchlist;

import java.util.Set;

public interface WatchlistFilterInterface {
    void onFilterChanged(String filter, Object value);
    Set<String> getFilterType();
}
