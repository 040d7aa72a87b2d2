/*
 * Dagger members injector that sets LoginFragment's vnextAPI field from a Provider, calling the
 * provider once per injectMembers call.
 */
package to.vnext.andromeda.ui.login;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class LoginFragment_MembersInjector implements MembersInjector<LoginFragment> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public LoginFragment_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<LoginFragment> create(Provider<VnextAPI> vnextAPIProvider) {
    return new LoginFragment_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(LoginFragment instance) {
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  /**
   * Writes the package-private field directly, so this class must share LoginFragment's package.
   */
  public static void injectVnextAPI(LoginFragment instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
