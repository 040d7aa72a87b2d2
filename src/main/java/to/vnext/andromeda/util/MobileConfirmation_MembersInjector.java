/*
 * Sets the vnextAPI field of a MobileConfirmation. injectMembers asks the Provider given at
 * construction for a VnextAPI on each call and passes it to injectVnextAPI. That method writes the
 * field directly, so the field must be visible from this package.
 */
package to.vnext.andromeda.util;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class MobileConfirmation_MembersInjector implements MembersInjector<MobileConfirmation> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public MobileConfirmation_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<MobileConfirmation> create(Provider<VnextAPI> vnextAPIProvider) {
    return new MobileConfirmation_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(MobileConfirmation instance) {
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  public static void injectVnextAPI(MobileConfirmation instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
