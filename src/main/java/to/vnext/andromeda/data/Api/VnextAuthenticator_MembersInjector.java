/*
 * Fills VnextAuthenticator's vnextAPI field from a provider when the component injects an
 * instance. injectMembers resolves the provider each time it is called, and the static
 * injectVnextAPI writes the field directly. That requires the field to be visible within this
 * package.
 */
package to.vnext.andromeda.data.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VnextAuthenticator_MembersInjector implements MembersInjector<VnextAuthenticator> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public VnextAuthenticator_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<VnextAuthenticator> create(Provider<VnextAPI> vnextAPIProvider) {
    return new VnextAuthenticator_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(VnextAuthenticator instance) {
    // The provider is resolved again on each injection, not once when the injector is created.
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  public static void injectVnextAPI(VnextAuthenticator instance, VnextAPI vnextAPI) {
    // Plain field assignment. The field is package-private, so this only works from the same
    // package.
    instance.vnextAPI = vnextAPI;
  }
}
