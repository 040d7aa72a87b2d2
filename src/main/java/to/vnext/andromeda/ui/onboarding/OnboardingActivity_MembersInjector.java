/*
 * Gives an OnboardingActivity its VnextAPI. injectMembers takes a value from the Provider and
 * passes it to injectVnextAPI. The activity calls App's component inject in onCreate before it
 * uses the field.
 */
package to.vnext.andromeda.ui.onboarding;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class OnboardingActivity_MembersInjector implements MembersInjector<OnboardingActivity> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public OnboardingActivity_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<OnboardingActivity> create(Provider<VnextAPI> vnextAPIProvider) {
    return new OnboardingActivity_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(OnboardingActivity instance) {
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  /**
   * Writes the package-visible field of the activity directly.
   */
  public static void injectVnextAPI(OnboardingActivity instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
