/*
 * Sets the vnextAPI field of a MainActivity from a provider, taking a value from the provider on
 * each injectMembers call.
 */
package to.vnext.andromeda.ui.main;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public MainActivity_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<VnextAPI> vnextAPIProvider) {
    return new MainActivity_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // injectVnextAPI is static, so the field can also be set without building an injector.
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  public static void injectVnextAPI(MainActivity instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
