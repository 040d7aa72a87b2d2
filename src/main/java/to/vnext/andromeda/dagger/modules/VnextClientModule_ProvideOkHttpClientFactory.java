/*
 * Supplies the base OkHttpClient by passing the Application to the module's provideOkHttpClient.
 * The Application comes from appProvider and is fetched only inside get(). The result goes through
 * a null check, and nothing is kept, so each get() builds a new client.
 */
package to.vnext.andromeda.dagger.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class VnextClientModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final VnextClientModule module;

  /**
   * Resolved on each get(), not at construction, so building this factory does not need the
   * Application yet.
   */
  private final Provider<Application> appProvider;

  public VnextClientModule_ProvideOkHttpClientFactory(
      VnextClientModule module, Provider<Application> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(module, appProvider.get());
  }

  public static VnextClientModule_ProvideOkHttpClientFactory create(
      VnextClientModule module, Provider<Application> appProvider) {
    return new VnextClientModule_ProvideOkHttpClientFactory(module, appProvider);
  }

  public static OkHttpClient provideOkHttpClient(VnextClientModule instance, Application app) {
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient(app));
  }
}
