/*
 * Fills the injected vnextAPI field of a ProfileModifyFragment. injectMembers takes one VnextAPI
 * from the provider per call and hands it to injectVnextAPI. That method writes the
 * package-private field directly, so it must stay in the fragment's package.
 */
package to.vnext.andromeda.ui.profile;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class ProfileModifyFragment_MembersInjector implements MembersInjector<ProfileModifyFragment> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public ProfileModifyFragment_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<ProfileModifyFragment> create(Provider<VnextAPI> vnextAPIProvider) {
    return new ProfileModifyFragment_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(ProfileModifyFragment instance) {
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  public static void injectVnextAPI(ProfileModifyFragment instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
