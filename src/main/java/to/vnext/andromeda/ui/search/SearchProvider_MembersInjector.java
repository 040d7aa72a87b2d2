/*
 * Sets the vnextAPI field of a SearchProvider from a Provider. injectMembers asks the provider for
 * an instance and passes it to the static injectVnextAPI, which writes the package-private field
 * directly. create gives the same result as the constructor.
 */
package to.vnext.andromeda.ui.search;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SearchProvider_MembersInjector implements MembersInjector<SearchProvider> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public SearchProvider_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<SearchProvider> create(Provider<VnextAPI> vnextAPIProvider) {
    return new SearchProvider_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(SearchProvider instance) {
    // Each call asks the provider again, so whether the instance is shared depends on how that
    // provider is scoped.
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  public static void injectVnextAPI(SearchProvider instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
