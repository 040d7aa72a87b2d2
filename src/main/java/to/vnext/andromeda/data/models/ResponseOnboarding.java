/*
 * Holds a reply made of an error code, a message and an Onboarding object, read only through
 * getters.
 */
package to.vnext.andromeda.data.models;

public class ResponseOnboarding {
	private Integer error;
	private String message;
	private Onboarding onboarding;

	public Integer getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public Onboarding getOnboarding() {

		return onboarding;
	}
}
