/*
 * Assembles the app's HTTP stack for dependency injection. provideOkHttpClient makes a base client
 * with 30-second read, connect and write timeouts and a disk cache. provideRestAdapter derives a
 * second client from it that adds TLS settings, the session cookie jar, the authenticator and two
 * interceptors, then wraps that client in Retrofit with RxJava call adapters and Moshi conversion.
 * provideVnextAPI turns that Retrofit instance into the endpoint interface. The client, Retrofit
 * and converter providers carry @AppScope, while provideVnextAPI does not, so it runs again for
 * each request of the interface. The header interceptor is added before the logging one, so logged
 * requests already carry the added headers.
 */
package to.vnext.andromeda.dagger.modules;

import android.app.Application;

import dagger.Module;
import dagger.Provides;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

import to.vnext.andromeda.App;
import to.vnext.andromeda.BuildConfig;
import to.vnext.andromeda.dagger.AppScope;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.Api.VnextAuthenticator;
import to.vnext.andromeda.util.Util;

@Module
public class VnextClientModule {

    public static final String IMAGE_URL = App.ImageURL();
    /**
     * 128 * 1024 * 1024 = 134,217,728 bytes; the product still fits in an int before it is widened
     * to long.
     */
    private static final long DISK_CACHE_SIZE = 128 * 1024 * 1024; //128MB

    public VnextClientModule() {
    }

    @Provides
    @AppScope
    public OkHttpClient provideOkHttpClient(Application app) {
        // Responses are cached in the "http" subfolder of the app cache directory; OkHttp evicts
        // entries once the folder exceeds DISK_CACHE_SIZE.
        File cacheDir = new File(app.getCacheDir(), "http");
        return new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .cache(new Cache(cacheDir, DISK_CACHE_SIZE))
                .build();
    }

    /**
     * The client is derived with newBuilder, so it shares the base client's cache, timeouts and
     * connection pool; the injected base client itself is left unchanged. Bodies are logged only
     * when App.debug() is true; otherwise the level is NONE and nothing is logged.
     */
    @Provides
    @AppScope
    public Retrofit provideRestAdapter(MoshiConverterFactory moshiConverterFactory, OkHttpClient client) {

        //Define the logger
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor()
                .setLevel(App.debug() ?
                        HttpLoggingInterceptor.Level.BODY :
                        HttpLoggingInterceptor.Level.NONE);

        //Add the header to request
        Interceptor vnextInterceptor = new Interceptor() {

            @Inject
            VnextAPI vnextAPI;

            @Override
            public Response intercept(Chain chain) throws IOException {
                // Requests are immutable, so headers go onto a builder copied from the original.
                // addHeader appends rather than replaces, so a header the request already has
                // gains a second value.
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();

                // Request customization: add request headers
                requestBuilder.addHeader("Accept","application/json");
                requestBuilder.addHeader("User-Agent", "Andromeda for Android TV");

                // add App version header
                requestBuilder.addHeader("X-App-Version", BuildConfig.VERSION_NAME);

                // add Device
                JSONObject device = new JSONObject();
                // Device and OS details are serialized as compact JSON strings and sent in the
                // X-Device and X-OS headers.
                JSONObject operation = new JSONObject();
                // Both addHeader calls come after every put, so if any put throws, neither header
                // is added and the request goes out without them.
                try {
                    device.put("Identifier", Util.UUID);
                    device.put("Manufacturer", Util.MANUFACTURER);
                    device.put("Brand", Util.BRAND);
                    device.put("Model", Util.MODEL);
                    device.put("Device", Util.DEVICE);
                    device.put("Hardware", Util.HARDWARE);
                    device.put("Display", Util.DISPLAY);

                    operation.put("Version", Util.SDK_INT);
                    operation.put("Codename", Util.CODENAME);

                    requestBuilder.addHeader("X-Device", device.toString())
                            .addHeader("X-OS", operation.toString());
                }catch (JSONException e) {}

                // The preference is read again for every request. When it is on and no VPN is
                // active, the IOException aborts the call before anything is sent, and the caller
                // receives it as a failure.
                Boolean vpnOnly = App.instance().session().getBoolean("prefs_others_vpn_only", false);
                if (vpnOnly && !Util.vpnActive())
                    throw new IOException("Zugriff nur mit VPN");

                Request request = requestBuilder.build();
                Response response = chain.proceed(request);
                // OkHttp hands only 401 and 407 to the authenticator, so the VPN error (409) is
                // caught here.
                if (response.code() == 409)
                    App.instance().VpnError();
                return response;
            }
        };

        //Add the interceptor to OkHttpClient
        OkHttpClient okHttpClient = client.newBuilder()
                .sslSocketFactory(SSLSocketModule.getSSLSocketFactory(), SSLSocketModule.getX509TrustManager())
                .hostnameVerifier(SSLSocketModule.getHostnameVerifier())
                .cookieJar(App.instance().session().getCookieJar())
                .authenticator(new VnextAuthenticator())
                .addInterceptor(vnextInterceptor)
                .addInterceptor(logging)
                .build();

        //Build the Retrofit Adapter
        return new Retrofit.Builder()
                .baseUrl(App.BaseURL())
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(moshiConverterFactory)
                .build();
    }

    /**
     * Not scoped, so each time the interface is provided, the app-scoped Retrofit creates a new
     * proxy.
     */
    @Provides
    public VnextAPI provideVnextAPI(Retrofit restAdapter) {
        return restAdapter.create(VnextAPI.class);
    }

    /**
     * Uses a default Moshi converter with no custom adapters; only the Retrofit built above uses
     * it.
     */
    @Provides
    @AppScope
    public MoshiConverterFactory provideMoshiConverterFactory() {
        return MoshiConverterFactory.create();
    }
}
