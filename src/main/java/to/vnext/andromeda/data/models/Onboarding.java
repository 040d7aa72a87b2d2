/*
 * Holds a parsed onboarding sequence: id, ordered pages and a back_allowed flag that stays false
 * when absent; getPage indexes pages from zero.
 */
package to.vnext.andromeda.data.models;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.List;

public class Onboarding implements Serializable {

    private String id;

    @Json( name = "back_allowed" )
    private Boolean backAllowed = false;

    private List<OnboardingPage> pages;

    public String getId() { return id; }

    public Boolean backAllowed() { return backAllowed; }

    public List<OnboardingPage> getPages() { return pages; }

    public OnboardingPage getPage( Integer page ) {
        return pages.get( page );
    }

}
