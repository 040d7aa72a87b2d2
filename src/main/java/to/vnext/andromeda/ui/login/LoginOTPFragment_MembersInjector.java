/*
 * Sets the vnextAPI field of a LoginOTPFragment from a provider, taking a value from the provider
 * on each injectMembers call.
 */
package to.vnext.andromeda.ui.login;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class LoginOTPFragment_MembersInjector implements MembersInjector<LoginOTPFragment> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public LoginOTPFragment_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<LoginOTPFragment> create(Provider<VnextAPI> vnextAPIProvider) {
    return new LoginOTPFragment_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(LoginOTPFragment instance) {
    // Calls get on every injection, so whether instances are shared depends on how the provider is
    // scoped.
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  public static void injectVnextAPI(LoginOTPFragment instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
