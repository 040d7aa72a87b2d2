package to.vnext.andromeda.dagger.modules;

import android.app.Application;

import dagger.Module;
import dagger.Provides;

import to.vnext.andromeda.dagger.AppScope;

/**
 * Supplies the running Application, which the HTTP client needs for its cache directory.
 */
@Module
public class ApplicationModule {

    private final Application application;

    public ApplicationModule(Application application) {
        this.application = application;
    }

    @Provides
    @AppScope
    public Application providesApplication() {
        return application;
    }
}
