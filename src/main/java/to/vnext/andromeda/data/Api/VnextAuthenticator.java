/*
 * An OkHttp authenticator. On a 401 it logs in again with the username and password stored in the
 * session, using the synchronous reauthenticate call. If the server reports success, it updates
 * the session and returns the original request for OkHttp to resend. Every other outcome marks the
 * session as logged out and returns null, so OkHttp stops and hands the failed response back to
 * the caller. The VnextAPI field is injected lazily inside authenticate, just before it is first
 * used.
 */
package to.vnext.andromeda.data.Api;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.data.models.Profile;
import to.vnext.andromeda.data.models.RequestLogin;
import to.vnext.andromeda.data.models.ResponseLogin;

public class VnextAuthenticator implements Authenticator {

    @Inject
    VnextAPI vnextAPI;

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        if (response.code() == 401) {
            //check credentials
            if (!"".equals(App.instance().session().getUsername()) && !"".equals(App.instance().session().getPassword())) {
                if (App.debug()) Timber.tag(getClass().getSimpleName()).d("Try to reauthenticate...");

                // The module creates this object with new, not through the graph, so vnextAPI is
                // only filled here, just before its first use.
                App.instance().appComponent().inject(this);

                RequestLogin loginRequest = new RequestLogin();
                loginRequest.setUserName(App.instance().session().getUsername());
                loginRequest.setPassword(App.instance().session().getPassword());
                // A profile id is sent only when the session holds a profile; otherwise the login
                // request carries none.
                Profile profile = App.instance().session().getProfile();
                if (profile != null) {
                    loginRequest.setProfileId(profile.getId());
                    if (App.debug())
                        Timber.tag(getClass().getSimpleName()).d("reauthenticate with ProfileId: " + profile.getId());
                }
                loginRequest.setReauthentication(true);

                // Runs on the thread where OkHttp called this authenticator. An IOException thrown
                // here leaves authenticate, and the original call fails with it.
                retrofit2.Response<ResponseLogin> loginResponse = vnextAPI.reauthenticate(loginRequest).execute();

                if (loginResponse.code() == 200)
                {
                    // A null body, a false status or any exception falls through to forceLogin
                    // below.
                    try {
                        ResponseLogin loginResult = loginResponse.body();
                        if (loginResult.getStatus()) {
                            if (App.debug())
                                Timber.tag(getClass().getSimpleName())
                                        .d("Login was successfull for user %s", loginResult.getUsername());

                            //Save logindata to session
                            App.instance().session().setUserId(loginResult.getUserid());
                            App.instance().session().setUsername(loginResult.getUsername());
                            App.instance().session().setProfile(loginResult.getProfile());
                            App.instance().session().setPremium(loginResult.getPremium());

                            // Returns the original request unchanged, which OkHttp then resends;
                            // this path skips setLoggedin(false).
                            return response.request();
                        }
                    }
                    catch (Exception e)
                    {

                    }
                    if (App.debug()) Timber.tag(getClass().getSimpleName()).d("Login failed");
                    App.instance().forceLogin(); //start Login
                }
            } else {
                if (App.debug())
                    Timber.tag(getClass().getSimpleName())
                            .d("Can not reauthenticate, because the credentials are not saved...");

                App.instance().forceLogin(); //start Login
            }
        }
        else if (response.code() == 409) {
            App.instance().VpnError();
        }
        else if (response.code() != 200) {
            if (App.debug()) Timber.tag(getClass().getSimpleName()).e("HTTP Response %s (no reauthentication)", response.code());
        }

        // Reached on every path except a successful reauthentication.
        App.instance().session().setLoggedin(false);
        return null; // Null indicates no attempt to authenticate.
    }
}
