/*
 * Members injector for PrefFragment: it keeps a provider of VnextAPI and, on each injectMembers
 * call, fetches an instance from it and assigns it to the fragment's public vnextAPI field.
 */
package to.vnext.andromeda.ui.settings;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class SettingsFragment_PrefFragment_MembersInjector implements MembersInjector<SettingsFragment.PrefFragment> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public SettingsFragment_PrefFragment_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<SettingsFragment.PrefFragment> create(
      Provider<VnextAPI> vnextAPIProvider) {
    return new SettingsFragment_PrefFragment_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(SettingsFragment.PrefFragment instance) {
    // The provider is asked again on each call, so whether fragments share one API instance
    // depends on the provider's binding.
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  public static void injectVnextAPI(SettingsFragment.PrefFragment instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
