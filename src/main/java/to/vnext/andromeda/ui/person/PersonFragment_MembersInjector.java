/*
 * Dagger members injector that fills PersonFragment's vnextAPI field. injectMembers gets a value
 * from the provider on each call and passes it to the static injectVnextAPI.
 */
package to.vnext.andromeda.ui.person;

import dagger.MembersInjector;

import javax.inject.Provider;

import to.vnext.andromeda.data.Api.VnextAPI;

public final class PersonFragment_MembersInjector implements MembersInjector<PersonFragment> {
  private final Provider<VnextAPI> vnextAPIProvider;

  public PersonFragment_MembersInjector(Provider<VnextAPI> vnextAPIProvider) {
    this.vnextAPIProvider = vnextAPIProvider;
  }

  public static MembersInjector<PersonFragment> create(Provider<VnextAPI> vnextAPIProvider) {
    return new PersonFragment_MembersInjector(vnextAPIProvider);
  }

  @Override
  public void injectMembers(PersonFragment instance) {
    injectVnextAPI(instance, vnextAPIProvider.get());
  }

  /**
   * Writes the package-private field directly, which is why this class sits in the fragment's
   * package.
   */
  public static void injectVnextAPI(PersonFragment instance, VnextAPI vnextAPI) {
    instance.vnextAPI = vnextAPI;
  }
}
