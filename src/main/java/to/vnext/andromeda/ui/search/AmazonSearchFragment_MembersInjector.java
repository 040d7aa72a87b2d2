/*
 * Supplies the VnextAPI dependency to an AmazonSearchFragment. create wraps a provider, and
 * injectMembers takes one instance from it on each call and assigns it to the fragment's
 * package-visible vnextAPI field through injectVnextAPI.
 */
package to.vnext.andromeda.ui.search;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class AmazonSearchFragment_MembersInjector implements MembersInjector<AmazonSearchFragment> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public AmazonSearchFragment_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<AmazonSearchFragment> create(Provider<VnextAPI> vnextAPIProvider) {
    return new AmazonSearchFragment_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(AmazonSearchFragment instance) {
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  public static void injectVnextAPI(AmazonSearchFragment instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
