/*
 * Gives a MovieListRows its VnextAPI. Each injectMembers call takes a value from the Provider and
 * passes it to injectVnextAPI.
 */
package to.vnext.andromeda.ui.movie;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class MovieListRows_MembersInjector implements MembersInjector<MovieListRows> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public MovieListRows_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<MovieListRows> create(Provider<VnextAPI> vnextAPIProvider) {
    return new MovieListRows_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(MovieListRows instance) {
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  /**
   * Writes straight into the package-visible vnextAPI field of the instance.
   */
  public static void injectVnextAPI(MovieListRows instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
