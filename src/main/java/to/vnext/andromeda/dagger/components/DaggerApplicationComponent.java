/*
 * Implements ApplicationComponent by wiring memoized providers for the Application, the Moshi
 * converter factory, the OkHttp client and the Retrofit instance, then using them to fill the
 * VnextAPI field of injected objects. Callers use builder(), supply an ApplicationModule
 * (required) and optionally a VnextClientModule, then call build(). Most inject overloads then
 * forward to a private helper that passes a VnextAPI from vnextAPI() to that type's members
 * injector. The four providers are created once per component, so every object injected through
 * one component shares the same Retrofit, client, converter and Application.
 */
package to.vnext.andromeda.dagger.components;

import android.app.Application;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

import to.vnext.andromeda.App;
import to.vnext.andromeda.App_MembersInjector;
import to.vnext.andromeda.dagger.modules.ApplicationModule;
import to.vnext.andromeda.dagger.modules.ApplicationModule_ProvidesApplicationFactory;
import to.vnext.andromeda.dagger.modules.VnextClientModule;
import to.vnext.andromeda.dagger.modules.VnextClientModule_ProvideVnextAPIFactory;
import to.vnext.andromeda.dagger.modules.VnextClientModule_ProvideRestAdapterFactory;
import to.vnext.andromeda.dagger.modules.VnextClientModule_ProvideMoshiConverterFactoryFactory;
import to.vnext.andromeda.dagger.modules.VnextClientModule_ProvideOkHttpClientFactory;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.Api.VnextAuthenticator;
import to.vnext.andromeda.data.Api.VnextAuthenticator_MembersInjector;
import to.vnext.andromeda.data.models.ResponsePlayback;
import to.vnext.andromeda.data.models.ResponsePlayback_API_MembersInjector;
import to.vnext.andromeda.ui.dashboard.DashboardFragment;
import to.vnext.andromeda.ui.dashboard.DashboardFragment_MembersInjector;
import to.vnext.andromeda.ui.detail.DetailFragment;
import to.vnext.andromeda.ui.detail.DetailFragment_MembersInjector;
import to.vnext.andromeda.ui.discover.DiscoverFilterFragment;
import to.vnext.andromeda.ui.discover.DiscoverFilterFragment_PrefFragment_MembersInjector;
import to.vnext.andromeda.ui.episode.EpisodesFragment;
import to.vnext.andromeda.ui.login.LoginFragment;
import to.vnext.andromeda.ui.login.LoginFragment_MembersInjector;
import to.vnext.andromeda.ui.login.LoginOTPFragment;
import to.vnext.andromeda.ui.login.LoginOTPFragment_MembersInjector;
import to.vnext.andromeda.ui.main.MainActivity;
import to.vnext.andromeda.ui.main.MainActivity_MembersInjector;
import to.vnext.andromeda.ui.movie.MovieList;
import to.vnext.andromeda.ui.movie.MovieListRows;
import to.vnext.andromeda.ui.movie.MovieListRowsVertical;
import to.vnext.andromeda.ui.movie.MovieListRowsVertical_MembersInjector;
import to.vnext.andromeda.ui.movie.MovieListRows_MembersInjector;
import to.vnext.andromeda.ui.movie.MovieList_MembersInjector;
import to.vnext.andromeda.ui.onboarding.OnboardingActivity;
import to.vnext.andromeda.ui.onboarding.OnboardingActivity_MembersInjector;
import to.vnext.andromeda.ui.person.PersonFragment;
import to.vnext.andromeda.ui.person.PersonFragment_MembersInjector;
import to.vnext.andromeda.ui.profile.ProfileModifyFragment;
import to.vnext.andromeda.ui.profile.ProfileModifyFragment_MembersInjector;
import to.vnext.andromeda.ui.profile.ProfileSwitcherFragment;
import to.vnext.andromeda.ui.profile.ProfileSwitcherFragment_MembersInjector;
import to.vnext.andromeda.ui.search.AmazonSearchFragment;
import to.vnext.andromeda.ui.search.AmazonSearchFragment_MembersInjector;
import to.vnext.andromeda.ui.search.AndroidSearchFragment;
import to.vnext.andromeda.ui.search.AndroidSearchFragment_MembersInjector;
import to.vnext.andromeda.ui.search.SearchProvider;
import to.vnext.andromeda.ui.search.SearchProvider_MembersInjector;
import to.vnext.andromeda.ui.settings.SettingsFragment;
import to.vnext.andromeda.ui.settings.SettingsFragment_PrefFragment_MembersInjector;
import to.vnext.andromeda.ui.splashscreen.SplashFragment;
import to.vnext.andromeda.ui.splashscreen.SplashFragment_MembersInjector;
import to.vnext.andromeda.ui.watchlist.WatchlistFilterFragment;
import to.vnext.andromeda.ui.watchlist.WatchlistFilterFragment_PrefFragment_MembersInjector;
import to.vnext.andromeda.util.MobileConfirmation;
import to.vnext.andromeda.util.MobileConfirmation_MembersInjector;

public final class DaggerApplicationComponent {
  private DaggerApplicationComponent() {
  }

  /**
   * Each call returns a new Builder, so components built from separate builders share no cached
   * objects.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Stays null until applicationModule(...) is called; build() throws if it is still null.
     */
    private ApplicationModule applicationModule;

    /**
     * Optional: if this is still null, build() creates a VnextClientModule with its no-argument
     * constructor.
     */
    private VnextClientModule vnextClientModule;

    private Builder() {
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // checkNotNull throws NullPointerException on null, so a null module is rejected here rather
      // than in build(). The setter returns this so calls can be chained.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder vnextClientModule(VnextClientModule vnextClientModule) {
      this.vnextClientModule = Preconditions.checkNotNull(vnextClientModule);
      return this;
    }

    public ApplicationComponent build() {
      // Throws IllegalStateException naming ApplicationModule if applicationModule(...) was never
      // called. Unlike VnextClientModule, this module gets no default.
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
      if (vnextClientModule == null) {
        this.vnextClientModule = new VnextClientModule();
      }
      // Calling build() twice on one builder gives two components with separate provider caches
      // but the same module objects.
      return new ApplicationComponentImpl(applicationModule, vnextClientModule);
    }
  }

  private static final class ApplicationComponentImpl implements ApplicationComponent {
    private final ApplicationComponentImpl applicationComponentImpl = this;

    /**
     * These four providers are assigned once in initialize() and never reassigned. Each wraps its
     * factory in DoubleCheck, so the first get() creates the value and every later get() returns
     * that same object.
     */
    private Provider<Application> providesApplicationProvider;

    private Provider<MoshiConverterFactory> provideMoshiConverterFactoryProvider;

    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<Retrofit> provideRestAdapterProvider;

    /**
     * Kept because vnextAPI() calls the module's provide method directly on every use, rather than
     * going through a cached provider.
     */
    private final VnextClientModule vnextClientModule;

    private ApplicationComponentImpl(ApplicationModule applicationModuleParam,
        VnextClientModule vnextClientModuleParam) {
      // This field and the providers set in initialize() are both assigned before the constructor
      // returns, and vnextAPI() needs both.
      this.vnextClientModule = vnextClientModuleParam;
      initialize(applicationModuleParam,vnextClientModuleParam);

    }

    /**
     * Not memoized: each call runs provideVnextAPI again. Injecting MainActivity and three
     * fragments makes four calls. Whether those calls return the same object depends on the
     * module, but the Retrofit passed in is always the one held by
     * provideRestAdapterProvider.
     */
    private VnextAPI vnextAPI() {
      return VnextClientModule_ProvideVnextAPIFactory.provideVnextAPI(vnextClientModule, provideRestAdapterProvider.get());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationModule applicationModuleParam,
        final VnextClientModule vnextClientModuleParam) {
      // Order matters: each factory receives provider objects when it is created, and a field not
      // yet assigned would still be null. So providesApplicationProvider must exist before the
      // OkHttp provider, and the converter and OkHttp providers before the Retrofit one. The
      // converter and Application providers may be created in either order.
      this.provideMoshiConverterFactoryProvider = DoubleCheck.provider(VnextClientModule_ProvideMoshiConverterFactoryFactory.create(vnextClientModuleParam));
      this.providesApplicationProvider = DoubleCheck.provider(ApplicationModule_ProvidesApplicationFactory.create(applicationModuleParam));
      // Only provider objects are built here. No Application lookup, client or Retrofit is created
      // until the first inject call reaches vnextAPI().
      this.provideOkHttpClientProvider = DoubleCheck.provider(VnextClientModule_ProvideOkHttpClientFactory.create(vnextClientModuleParam, providesApplicationProvider));
      // The first get() on this provider builds Retrofit from the module, the converter factory
      // and the OkHttp client. That pulls the client, which in turn pulls the Application, and
      // each is cached from then on.
      this.provideRestAdapterProvider = DoubleCheck.provider(VnextClientModule_ProvideRestAdapterFactory.create(vnextClientModuleParam, provideMoshiConverterFactoryProvider, provideOkHttpClientProvider));
    }

    /**
     * The public overloads forward to private helpers that return the instance they were given;
     * that return value is not used here.
     */
    @Override
    public void inject(App app) {
      injectApp(app);
    }

    @Override
    public void inject(SplashFragment splashFragment) {
      injectSplashFragment(splashFragment);
    }

    @Override
    public void inject(DetailFragment detailFragment) {
      injectDetailFragment(detailFragment);
    }

    @Override
    public void inject(MainActivity mainActivity) {
      injectMainActivity(mainActivity);
    }

    @Override
    public void inject(AndroidSearchFragment androidSearchFragment) {
      injectAndroidSearchFragment(androidSearchFragment);
    }

    @Override
    public void inject(AmazonSearchFragment amazonSearchFragment) {
      injectAmazonSearchFragment(amazonSearchFragment);
    }

    @Override
    public void inject(SearchProvider searchProvider) {
      injectSearchProvider(searchProvider);
    }

    @Override
    public void inject(LoginFragment loginFragment) {
      injectLoginFragment(loginFragment);
    }

    @Override
    public void inject(LoginOTPFragment loginOTPFragment) {
      injectLoginOTPFragment(loginOTPFragment);
    }

    @Override
    public void inject(VnextAuthenticator vnextAuthenticator) {
      injectVnextAuthenticator(vnextAuthenticator);
    }

    @Override
    public void inject(PersonFragment personFragment) {
      injectPersonFragment(personFragment);
    }

    @Override
    public void inject(MovieList movieList) {
      injectMovieList(movieList);
    }

    @Override
    public void inject(ProfileSwitcherFragment profileSwitcherFragment) {
      injectProfileSwitcherFragment(profileSwitcherFragment);
    }

    @Override
    public void inject(ProfileModifyFragment profileModifyFragment) {
      injectProfileModifyFragment(profileModifyFragment);
    }

    @Override
    public void inject(SettingsFragment.PrefFragment prefFragment) {
      injectPrefFragment(prefFragment);
    }

    @Override
    public void inject(MovieListRows movieListRows) {
      injectMovieListRows(movieListRows);
    }

    @Override
    public void inject(MovieListRowsVertical movieListRowsVertical) {
      injectMovieListRowsVertical(movieListRowsVertical);
    }

    @Override
    public void inject(MobileConfirmation mobileConfirmation) {
      injectMobileConfirmation(mobileConfirmation);
    }

    @Override
    public void inject(DashboardFragment dashboardFragment) {
      injectDashboardFragment(dashboardFragment);
    }

    @Override
    public void inject(ResponsePlayback.API playbackApi) {
      injectAPI(playbackApi);
    }

    @Override
    public void inject(EpisodesFragment episodesFragment) {
    }

    @Override
    public void inject(DiscoverFilterFragment.PrefFragment prefFragment) {
      // The suffix 2 selects the helper for DiscoverFilterFragment.PrefFragment.
      // injectPrefFragment without a suffix handles SettingsFragment.PrefFragment, and
      // injectPrefFragment3 handles WatchlistFilterFragment.PrefFragment.
      injectPrefFragment2(prefFragment);
    }

    @Override
    public void inject(WatchlistFilterFragment.PrefFragment prefFragment) {
      injectPrefFragment3(prefFragment);
    }

    @Override
    public void inject(Interceptor interceptor) {
    }

    @Override
    public void inject(OnboardingActivity onboardingActivity) {
      injectOnboardingActivity(onboardingActivity);
    }

    /**
     * Every helper from here down does the same two steps: get a VnextAPI from vnextAPI(), then
     * hand it to that type's members injector, which assigns it to the instance's field. Whichever
     * helper runs first triggers the Retrofit, client and converter construction; later helpers
     * reuse those cached objects.
     */
    private App injectApp(App instance) {
      App_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    /**
     * Calling this again on the same fragment replaces its VnextAPI field with the result of a
     * fresh vnextAPI() call.
     */
    private SplashFragment injectSplashFragment(SplashFragment instance) {
      SplashFragment_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    private DetailFragment injectDetailFragment(DetailFragment instance) {
      DetailFragment_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivity_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    private AndroidSearchFragment injectAndroidSearchFragment(AndroidSearchFragment instance) {
      AndroidSearchFragment_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    private AmazonSearchFragment injectAmazonSearchFragment(AmazonSearchFragment instance) {
      AmazonSearchFragment_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    private SearchProvider injectSearchProvider(SearchProvider instance) {
      SearchProvider_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    private LoginFragment injectLoginFragment(LoginFragment instance) {
      LoginFragment_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    private LoginOTPFragment injectLoginOTPFragment(LoginOTPFragment instance) {
      LoginOTPFragment_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    /**
     * The authenticator receives a VnextAPI built on the same Retrofit, and so the same
     * OkHttpClient, as every other object this component injects.
     */
    private VnextAuthenticator injectVnextAuthenticator(VnextAuthenticator instance) {
      VnextAuthenticator_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    private PersonFragment injectPersonFragment(PersonFragment instance) {
      PersonFragment_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    private MovieList injectMovieList(MovieList instance) {
      MovieList_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    private ProfileSwitcherFragment injectProfileSwitcherFragment(ProfileSwitcherFragment instance) {
      ProfileSwitcherFragment_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    private ProfileModifyFragment injectProfileModifyFragment(ProfileModifyFragment instance) {
      ProfileModifyFragment_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    /**
     * The nested type's members injector joins the outer and inner class names with an underscore,
     * as the ResponsePlayback.API helper below also shows.
     */
    private SettingsFragment.PrefFragment injectPrefFragment(SettingsFragment.PrefFragment instance) {
      SettingsFragment_PrefFragment_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    private MovieListRows injectMovieListRows(MovieListRows instance) {
      MovieListRows_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    private MovieListRowsVertical injectMovieListRowsVertical(MovieListRowsVertical instance) {
      MovieListRowsVertical_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    private MobileConfirmation injectMobileConfirmation(MobileConfirmation instance) {
      MobileConfirmation_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    private DashboardFragment injectDashboardFragment(DashboardFragment instance) {
      DashboardFragment_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    /**
     * ResponsePlayback.API is filled the same way as the screens, so any request it makes goes
     * through the shared Retrofit instance.
     */
    private ResponsePlayback.API injectAPI(ResponsePlayback.API instance) {
      ResponsePlayback_API_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    private DiscoverFilterFragment.PrefFragment injectPrefFragment2(DiscoverFilterFragment.PrefFragment instance) {
      DiscoverFilterFragment_PrefFragment_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    private WatchlistFilterFragment.PrefFragment injectPrefFragment3(WatchlistFilterFragment.PrefFragment instance) {
      WatchlistFilterFragment_PrefFragment_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }

    /**
     * The onboarding screen gets its VnextAPI exactly as MainActivity does.
     */
    private OnboardingActivity injectOnboardingActivity(OnboardingActivity instance) {
      OnboardingActivity_MembersInjector.injectVnextAPI(instance, vnextAPI());
      return instance;
    }
  }
}
