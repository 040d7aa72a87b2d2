/*
 * Declares the Dagger component that fills the injectable fields of the app's screens, helpers and
 * network classes, using bindings from ApplicationModule and VnextClientModule. Each inject
 * overload takes one concrete type. The caller passes an object it has already constructed, and
 * the component assigns that object's fields in place rather than creating it.
 */
package to.vnext.andromeda.dagger.components;

import dagger.Component;

import javax.inject.Singleton;

import okhttp3.Interceptor;

import to.vnext.andromeda.App;
import to.vnext.andromeda.dagger.AppScope;
import to.vnext.andromeda.dagger.modules.ApplicationModule;
import to.vnext.andromeda.dagger.modules.VnextClientModule;
import to.vnext.andromeda.data.Api.VnextAuthenticator;
import to.vnext.andromeda.data.models.ResponsePlayback;
import to.vnext.andromeda.ui.dashboard.DashboardFragment;
import to.vnext.andromeda.ui.detail.DetailFragment;
import to.vnext.andromeda.ui.discover.DiscoverFilterFragment;
import to.vnext.andromeda.ui.episode.EpisodesFragment;
import to.vnext.andromeda.ui.login.LoginFragment;
import to.vnext.andromeda.ui.login.LoginOTPFragment;
import to.vnext.andromeda.ui.main.MainActivity;
import to.vnext.andromeda.ui.movie.MovieList;
import to.vnext.andromeda.ui.movie.MovieListRows;
import to.vnext.andromeda.ui.movie.MovieListRowsVertical;
import to.vnext.andromeda.ui.onboarding.OnboardingActivity;
import to.vnext.andromeda.ui.person.PersonFragment;
import to.vnext.andromeda.ui.profile.ProfileModifyFragment;
import to.vnext.andromeda.ui.profile.ProfileSwitcherFragment;
import to.vnext.andromeda.ui.search.AmazonSearchFragment;
import to.vnext.andromeda.ui.search.AndroidSearchFragment;
import to.vnext.andromeda.ui.search.SearchProvider;
import to.vnext.andromeda.ui.settings.SettingsFragment;
import to.vnext.andromeda.ui.splashscreen.SplashFragment;
import to.vnext.andromeda.ui.watchlist.WatchlistFilterFragment;
import to.vnext.andromeda.util.MobileConfirmation;

@Singleton
@AppScope
@Component(modules = {ApplicationModule.class, VnextClientModule.class})
public interface ApplicationComponent {
    // Dagger picks the overload by the argument's static type. A subclass passed through a
    // parent-typed reference gets only the parent's injectable members filled.
    void inject(App app);

    void inject(SplashFragment splashFragment);

    void inject(DetailFragment detailFragment);

    void inject(MainActivity mainActivity);

    void inject(AndroidSearchFragment androidSearchFragment);

    void inject(AmazonSearchFragment amazonSearchFragment);

    void inject(SearchProvider searchProvider);

    void inject(LoginFragment loginFragment);

    void inject(LoginOTPFragment loginOTPFragment);

    void inject(VnextAuthenticator vnextAuthenticator);

    void inject(PersonFragment personFragment);

    void inject(MovieList movieList);

    void inject(ProfileSwitcherFragment profileSwitcherFragment);

    void inject(ProfileModifyFragment profileModifyFragment);

    // Nested PrefFragment classes under different outer classes are distinct types, so the three
    // PrefFragment overloads do not clash.
    void inject(SettingsFragment.PrefFragment prefFragment);

    void inject(MovieListRows movieListRows);

    void inject(MovieListRowsVertical movieListRowsVertical);

    void inject(MobileConfirmation mobileConfirmation);

    void inject(DashboardFragment dashboardFragment);

    void inject(ResponsePlayback.API playbackApi);

    void inject(EpisodesFragment episodesFragment);

    void inject(DiscoverFilterFragment.PrefFragment prefFragment);

    void inject(WatchlistFilterFragment.PrefFragment prefFragment);

    // Typed on OkHttp's Interceptor interface, so any implementation is accepted. Injection goes
    // by the interface type, not by the fields the implementation declares.
    void inject(Interceptor interceptor);

    void inject(OnboardingActivity onboardingActivity);
}
