/*
 * Dagger members injector for DetailFragment. It sets the fragment's vnextAPI field, calling the
 * provider once for each injectMembers call.
 */
package to.vnext.andromeda.ui.detail;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class DetailFragment_MembersInjector implements MembersInjector<DetailFragment> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public DetailFragment_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<DetailFragment> create(Provider<VnextAPI> vnextAPIProvider) {
    return new DetailFragment_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(DetailFragment instance) {
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  /**
   * Writes the field directly from this package, so DetailFragment's vnextAPI must not be private.
   */
  public static void injectVnextAPI(DetailFragment instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
