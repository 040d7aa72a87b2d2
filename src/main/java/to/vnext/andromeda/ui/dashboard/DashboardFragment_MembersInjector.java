/*
 * Assigns DashboardFragment.vnextAPI from a provider, taking one value per injectMembers call; the
 * static injectVnextAPI lets a given instance be assigned directly.
 */
package to.vnext.andromeda.ui.dashboard;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class DashboardFragment_MembersInjector implements MembersInjector<DashboardFragment> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public DashboardFragment_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<DashboardFragment> create(Provider<VnextAPI> vnextAPIProvider) {
    return new DashboardFragment_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(DashboardFragment instance) {
    // get() is called on every injection, so whether fragments share one API instance depends on
    // the provider.
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  public static void injectVnextAPI(DashboardFragment instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
