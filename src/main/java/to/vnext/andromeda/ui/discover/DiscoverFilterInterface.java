/*
 * Contract for receiving filter changes from a requester and for reporting which filter types
 * apply.
 */
package to.vnext.andromeda.ui.discover;

import java.util.Set;

public interface DiscoverFilterInterface {

    void onFilterChanged(String interested, Object data);

    Set<String> getFilterType();

}
