/*
 * Dagger members injector for PrefFragment: on each injectMembers call it takes a VnextAPI from
 * the provider and assigns it straight to the vnextAPI field, which therefore cannot be private.
 */
package to.vnext.andromeda.ui.watchlist;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class WatchlistFilterFragment_PrefFragment_MembersInjector implements MembersInjector<WatchlistFilterFragment.PrefFragment> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public WatchlistFilterFragment_PrefFragment_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<WatchlistFilterFragment.PrefFragment> create(
      Provider<VnextAPI> vnextAPIProvider) {
    return new WatchlistFilterFragment_PrefFragment_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(WatchlistFilterFragment.PrefFragment instance) {
    // The provider is asked again on every injection.
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  public static void injectVnextAPI(WatchlistFilterFragment.PrefFragment instance,
      VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
