/*
 * Gives a MovieListRowsVertical its VnextAPI. injectMembers takes a value from the Provider on
 * each call and passes it to the static injectVnextAPI.
 */
package to.vnext.andromeda.ui.movie;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class MovieListRowsVertical_MembersInjector implements MembersInjector<MovieListRowsVertical> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public MovieListRowsVertical_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<MovieListRowsVertical> create(Provider<VnextAPI> vnextAPIProvider) {
    return new MovieListRowsVertical_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(MovieListRowsVertical instance) {
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  /**
   * Assigns the package-visible field directly, so the target must be in this package and the
   * field must not be private.
   */
  public static void injectVnextAPI(MovieListRowsVertical instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
