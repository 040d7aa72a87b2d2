/*
 * Supplies the VnextAPI dependency to an AndroidSearchFragment. create wraps a provider, and
 * injectMembers takes one instance from it on each call and assigns it to the fragment's
 * package-visible vnextAPI field through injectVnextAPI.
 */
package to.vnext.andromeda.ui.search;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class AndroidSearchFragment_MembersInjector implements MembersInjector<AndroidSearchFragment> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public AndroidSearchFragment_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<AndroidSearchFragment> create(Provider<VnextAPI> vnextAPIProvider) {
    return new AndroidSearchFragment_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(AndroidSearchFragment instance) {
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  public static void injectVnextAPI(AndroidSearchFragment instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
