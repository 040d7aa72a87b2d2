/*
 * Sets the vnextAPI field of DiscoverFilterFragment.PrefFragment from a Dagger provider. create
 * wraps the provider. Each injectMembers call takes one value from it and hands it to
 * injectVnextAPI, which assigns the field directly, so the field must not be private.
 */
package to.vnext.andromeda.ui.discover;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class DiscoverFilterFragment_PrefFragment_MembersInjector
    implements MembersInjector<DiscoverFilterFragment.PrefFragment> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public DiscoverFilterFragment_PrefFragment_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<DiscoverFilterFragment.PrefFragment> create(Provider<VnextAPI> vnextAPIProvider) {
    return new DiscoverFilterFragment_PrefFragment_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(DiscoverFilterFragment.PrefFragment instance) {
    // provider.get() runs once per injection, so whether instances share one VnextAPI depends on
    // how the provider is scoped.
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  public static void injectVnextAPI(DiscoverFilterFragment.PrefFragment instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
