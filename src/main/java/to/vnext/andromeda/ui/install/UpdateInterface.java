/*
 * Callback that receives the result of an update check.
 */
package to.vnext.andromeda.ui.install;

import to.vnext.andromeda.data.models.ResponseUpdate;

public interface UpdateInterface {
    void response(ResponseUpdate update);
}
