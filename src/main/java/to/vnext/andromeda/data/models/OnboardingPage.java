package to.vnext.andromeda.data.models;

import java.io.Serializable;

/**
 * One page of an onboarding: a title, a text and the URL of its image.
 */
public class OnboardingPage implements Serializable {

    private String title;
    private String description;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
