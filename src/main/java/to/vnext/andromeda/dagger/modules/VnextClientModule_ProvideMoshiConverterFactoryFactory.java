/*
 * Supplies MoshiConverterFactory to the injection graph by calling the module's
 * provideMoshiConverterFactory. get() and the static helper both take that path.
 * checkNotNullFromProvides makes a null result fail at injection time. The factory keeps no
 * instance, so each get() calls the module method again.
 */
package to.vnext.andromeda.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.converter.moshi.MoshiConverterFactory;

public final class VnextClientModule_ProvideMoshiConverterFactoryFactory
    implements Factory<MoshiConverterFactory> {
  private final VnextClientModule module;

  public VnextClientModule_ProvideMoshiConverterFactoryFactory(VnextClientModule module) {
    this.module = module;
  }

  @Override
  public MoshiConverterFactory get() {
    return provideMoshiConverterFactory(module);
  }

  public static VnextClientModule_ProvideMoshiConverterFactoryFactory create(
      VnextClientModule module) {
    return new VnextClientModule_ProvideMoshiConverterFactoryFactory(module);
  }

  public static MoshiConverterFactory provideMoshiConverterFactory(VnextClientModule instance) {
    // Throws at this point if the module method ever returns null, naming the provider method
    // instead of failing later at the point of use.
    return Preconditions.checkNotNullFromProvides(instance.provideMoshiConverterFactory());
  }
}
