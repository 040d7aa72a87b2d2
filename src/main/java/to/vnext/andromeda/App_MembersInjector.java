/*
 * Sets the vnextAPI field of an App from a provider, calling the provider once per injectMembers
 * call.
 */
package to.vnext.andromeda;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public App_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<App> create(Provider<VnextAPI> vnextAPIProvider) {
    return new App_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(App instance) {
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  /**
   * Static so the field can be set without an injector instance.
   */
  public static void injectVnextAPI(App instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
