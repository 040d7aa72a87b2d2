/*
 * Supplies Retrofit by resolving the converter and the base client from their providers and
 * passing both to the module's provideRestAdapter. Every get() resolves both providers and calls
 * the module again; the result is null-checked before it is returned. Because Retrofit needs both
 * dependencies, the order in which the providers are resolved follows the module method's
 * parameter order.
 */
package to.vnext.andromeda.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public final class VnextClientModule_ProvideRestAdapterFactory implements Factory<Retrofit> {
  private final VnextClientModule module;

  /**
   * Source of the Moshi converter that Retrofit uses for request and response bodies.
   */
  private final Provider<MoshiConverterFactory> moshiConverterFactoryProvider;

  /**
   * Source of the base client, which the module extends with interceptors and TLS settings before
   * handing it to Retrofit.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public VnextClientModule_ProvideRestAdapterFactory(
      VnextClientModule module,
      Provider<MoshiConverterFactory> moshiConverterFactoryProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.moshiConverterFactoryProvider = moshiConverterFactoryProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // The converter is resolved first and the client second, matching the parameter order of
    // provideRestAdapter.
    return provideRestAdapter(
        module, moshiConverterFactoryProvider.get(), okHttpClientProvider.get());
  }

  public static VnextClientModule_ProvideRestAdapterFactory create(
      VnextClientModule module,
      Provider<MoshiConverterFactory> moshiConverterFactoryProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new VnextClientModule_ProvideRestAdapterFactory(
        module, moshiConverterFactoryProvider, okHttpClientProvider);
  }

  public static Retrofit provideRestAdapter(
      VnextClientModule instance,
      MoshiConverterFactory moshiConverterFactory,
      OkHttpClient client) {
    return Preconditions.checkNotNullFromProvides(
        instance.provideRestAdapter(moshiConverterFactory, client));
  }
}
