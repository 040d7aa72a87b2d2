/*
 * Supplies the endpoint interface by asking the module to create it from the Retrofit instance
 * that restAdapterProvider resolves. Each get() resolves Retrofit and calls the module again, and
 * the resulting proxy is null-checked. Nothing is kept here, so repeated get() calls yield
 * separate proxies.
 */
package to.vnext.andromeda.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class VnextClientModule_ProvideVnextAPIFactory implements Factory<VnextAPI> {
  private final VnextClientModule module;

  private final Provider<Retrofit> restAdapterProvider;

  public VnextClientModule_ProvideVnextAPIFactory(
      VnextClientModule module, Provider<Retrofit> restAdapterProvider) {
    this.module = module;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public VnextAPI get() {
    // Retrofit is fetched only when the interface is actually requested, not when this factory is
    // created.
    return provideVnextAPI(module, restAdapterProvider.get());
  }

  public static VnextClientModule_ProvideVnextAPIFactory create(
      VnextClientModule module, Provider<Retrofit> restAdapterProvider) {
    return new VnextClientModule_ProvideVnextAPIFactory(module, restAdapterProvider);
  }

  public static VnextAPI provideVnextAPI(VnextClientModule instance, Retrofit restAdapter) {
    return Preconditions.checkNotNullFromProvides(instance.provideVnextAPI(restAdapter));
  }
}
