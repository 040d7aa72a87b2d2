/*
 * Supplies the VnextAPI dependency to a ProfileSwitcherFragment. create wraps a provider, and
 * injectMembers takes one instance from it on each call and writes it into the fragment through
 * injectVnextAPI.
 */
package to.vnext.andromeda.ui.profile;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class ProfileSwitcherFragment_MembersInjector implements MembersInjector<ProfileSwitcherFragment> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public ProfileSwitcherFragment_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<ProfileSwitcherFragment> create(Provider<VnextAPI> vnextAPIProvider) {
    return new ProfileSwitcherFragment_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(ProfileSwitcherFragment instance) {
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  /**
   * This is a plain field assignment, so the vnextAPI field must stay non-private and visible from
   * this package.
   */
  public static void injectVnextAPI(ProfileSwitcherFragment instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
