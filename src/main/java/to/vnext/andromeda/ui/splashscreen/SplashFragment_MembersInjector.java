/*
 * Fills SplashFragment's injected vnextAPI field. injectMembers asks the provider for a value on
 * each call and passes it to the static injectVnextAPI.
 */
package to.vnext.andromeda.ui.splashscreen;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class SplashFragment_MembersInjector implements MembersInjector<SplashFragment> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public SplashFragment_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<SplashFragment> create(Provider<VnextAPI> vnextAPIProvider) {
    return new SplashFragment_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(SplashFragment instance) {
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  /**
   * Writes the field directly, so the field must stay non-private and in this package.
   */
  public static void injectVnextAPI(SplashFragment instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
