/*
 * Fills the vnextAPI field of ResponsePlayback.API with a value from a Provider, following
 * Dagger's MembersInjector contract. injectMembers asks the provider on every call, while the
 * static injectVnextAPI assigns a given instance directly.
 */
package to.vnext.andromeda.data.models;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class ResponsePlayback_API_MembersInjector
    implements MembersInjector<ResponsePlayback.API> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public ResponsePlayback_API_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<ResponsePlayback.API> create(Provider<VnextAPI> vnextAPIProvider) {
    return new ResponsePlayback_API_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(ResponsePlayback.API instance) {
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  public static void injectVnextAPI(ResponsePlayback.API instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
