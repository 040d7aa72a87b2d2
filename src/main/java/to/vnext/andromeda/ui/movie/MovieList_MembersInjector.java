/*
 * Gives a MovieList its VnextAPI. Each injectMembers call takes a value from the Provider and
 * hands it to the static injectVnextAPI.
 */
package to.vnext.andromeda.ui.movie;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class MovieList_MembersInjector implements MembersInjector<MovieList> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public MovieList_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<MovieList> create(Provider<VnextAPI> vnextAPIProvider) {
    return new MovieList_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(MovieList instance) {
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  /**
   * Sets the package-visible field directly on the instance.
   */
  public static void injectVnextAPI(MovieList instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
