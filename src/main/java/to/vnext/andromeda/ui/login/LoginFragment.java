/*
 * Lets a user sign in with username and password, with a QR code confirmed from a mobile device,
 * or by switching to a one-time-password screen, and stores the resulting session in
 * App.session(). onCreateView binds the views and calls setupUI. setupUI injects the API, prepares
 * the remember-credentials dialog, tries an automatic login with saved credentials and sets up the
 * QR flow. Every path ends in login(), which authenticates off the main thread and, on success,
 * saves the account data and moves on to profile selection or the main screen.
 */
package to.vnext.andromeda.ui.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.MRQLoginResponse;
import to.vnext.andromeda.data.models.RequestLogin;
import to.vnext.andromeda.data.models.ResponseLogin;
import to.vnext.andromeda.data.models.ResponseUndefined;
import to.vnext.andromeda.ui.main.MainActivity;
import to.vnext.andromeda.ui.profile.ProfileActivity;
import to.vnext.andromeda.util.MobileConfirmation;
import to.vnext.andromeda.util.Util;

public class LoginFragment extends Fragment {
    /**
     * Supplied by the app component inside setupUI, which runs before any login() call.
     */
    @Inject
    VnextAPI vnextAPI;

    @BindView(R.id.error)
    TextView txtError;
    @BindView(R.id.username)
    EditText txtUsername;
    @BindView(R.id.password)
    EditText txtPassword;
    @BindView(R.id.submit_button)
    Button btnSubmit;
    @BindView(R.id.otp_button)
    Button btnOtp;

    @BindView(R.id.qr_wrapper)
    LinearLayout layoutQrWrapper;
    @BindView(R.id.qr_image)
    ImageView imageQrCode;


    private View view;
    /**
     * One request object is reused by the form, the automatic login and the QR flow; each
     * overwrites its user name and password.
     */
    private RequestLogin requestLogin;
    /**
     * Last successful response. The remember dialog reads it to choose between profile selection
     * and the main screen.
     */
    private ResponseLogin responseLogin;
    private MobileConfirmation mobileConfirmation;
    private Subscription subscription;

    private DialogInterface.OnClickListener RememberCredentialsDialog;

    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, view);

        setupUI();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time this screen resumes, the remember flag and logged-in state are reset until a
        // new login sets them again.
        App.instance().session().setRememberCredentials(false);
        App.instance().session().setLoggedin(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) subscription.unsubscribe();
    }

    public void setupUI() {
        // The enter animation is postponed here and released by startPostponedEnterTransition at
        // the end of setupUI, after all views are filled.
        setEnterTransition(TransitionInflater.from(requireContext()).inflateTransition(R.transition.slide_in_right));
        postponeEnterTransition();
        App.instance().appComponent().inject(this);
        requestLogin = new RequestLogin();


        // Shared by both buttons of the remember dialog. The positive button stores remember as
        // true and any other button stores false. Either way the session is marked logged in, and
        // the user goes to ProfileActivity if the response has profiles, or otherwise to
        // MainActivity in a cleared task.
        RememberCredentialsDialog = (DialogInterface dialog, int which) -> {
            if (which == dialog.BUTTON_POSITIVE) {
                App.instance().session().setRememberCredentials(true);
            } else {
                App.instance().session().setRememberCredentials(false);
            }
            App.instance().session().setLoggedin(true);
            if (responseLogin != null && responseLogin.hasProfiles()) {
                startActivity(new Intent(getActivity(), ProfileActivity.class));
            } else {
                Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
            }
        };

        // With a saved user name, the field is prefilled. If remember was on, the saved password
        // is also filled and login runs at once with loginView false, so no remember dialog
        // appears. Without a saved name, focus goes to the user name field.
        if (!App.instance().session().getUsername().isEmpty()) {
            txtUsername.setText(App.instance().session().getUsername());
            if(App.instance().session().getRememberCredentials()) {
                txtPassword.setText(App.instance().session().getPassword());
                requestLogin.setUserName(txtUsername.getText().toString());
                requestLogin.setPassword(txtPassword.getText().toString());
                login(requestLogin, false);
            } else {
                txtPassword.requestFocus();
            }
        } else {
            txtUsername.requestFocus();
        }

        // onRenew draws a code sized by Util.getWidthInPercent(20) and shows it, hiding the
        // wrapper when no bitmap comes back; onError hides the wrapper.
        mobileConfirmation = new MobileConfirmation("login");
        mobileConfirmation
                .setOnError(new Runnable() {
                    @Override
                    public void run() {
                        layoutQrWrapper.setVisibility(View.GONE);
                    }
                })
                .setOnRenew(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap qrBitmap = mobileConfirmation.createQRImage(Util.getWidthInPercent(20));
                        if (qrBitmap != null) {
                            imageQrCode.setImageBitmap(qrBitmap);
                            layoutQrWrapper.setVisibility(View.VISIBLE);
                        } else {
                            layoutQrWrapper.setVisibility(View.GONE);
                        }
                    }
                })
                .setOnSuccess(new Runnable() {
                    @Override
                    public void run() {
                        // The confirmation data is parsed as MRQLoginResponse JSON. Its username
                        // and session value become the request's user name and password, and its
                        // remember flag is stored before logging in without the dialog. A null
                        // response goes to onError.
                        ResponseUndefined response = mobileConfirmation.getResponse();
                        if(response != null) {
                            Gson gson = new Gson();
                            Timber.tag("LoginFragment").d("QR Data received");
                            MRQLoginResponse loginResponse = gson.fromJson(response.getData(), MRQLoginResponse.class);

                            requestLogin.setUserName(loginResponse.getUsername());
                            requestLogin.setPassword(loginResponse.getSession());
                            App.instance().session().setRememberCredentials(loginResponse.getRemember());
                            login(requestLogin, false);

                        } else {
                            mobileConfirmation.onError();
                        }
                    }
                })
                .create();

        // Manual submit is the only path that passes loginView true, so only it asks whether to
        // stay signed in.
        btnSubmit.setOnClickListener((View v) -> {
            requestLogin.setUserName(txtUsername.getText().toString());
            requestLogin.setPassword(txtPassword.getText().toString());
            login(requestLogin, true);
        });
        btnOtp.setOnClickListener((View v) -> {
            // The QR flow is closed before the OTP fragment replaces this one. The cast requires
            // the host to be LoginActivity.
            mobileConfirmation.close();
            ((LoginActivity) getActivity()).setFragment(LoginOTPFragment.newInstance());
        });

        // Ready to animate
        startPostponedEnterTransition();
    }

    /**
     * authenticate runs on the io scheduler and its result is handled on the main thread, so the
     * views can be changed directly.
     */
    private void login(RequestLogin requestLogin, Boolean loginView) {
        subscription = vnextAPI
                .authenticate(requestLogin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ResponseLogin response) -> {
                    if (response.getStatus()) {
                        Timber.tag(this.getClass().getSimpleName()).d(" Erfolgreich angemeldet");

                        // On success the session takes the user id, name, profile and premium flag
                        // from the response, but the password from the request. For a QR login,
                        // that password is the session value from the phone.
                        mobileConfirmation.close();

                        App.instance().session().setUserId(response.getUserid());
                        App.instance().session().setUsername(response.getUsername());
                        App.instance().session().setPassword(requestLogin.getPassword());
                        App.instance().session().setProfile(response.getProfile());
                        App.instance().session().setPremium(response.getPremium());

                        // Both update-check keys are reset to "0" after every successful login.
                        App.instance().session().setString("LastUpdateCheck", "0");
                        App.instance().session().setString("IgnoreUpdate", "0");

                        responseLogin = response;
                        if (loginView) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage("Willst du auf diesem Gerät dauerhaft angemeldet bleiben?")
                                    .setCancelable(false)
                                    .setPositiveButton("Ja", RememberCredentialsDialog)
                                    .setNegativeButton("Nein", RememberCredentialsDialog)
                                    .create()
                                    .show();
                        } else {
                            // Without the dialog, the session is marked logged in at once.
                            // MainActivity is started here without the task-clearing flags that
                            // the dialog path uses.
                            App.instance().session().setLoggedin(true);
                            if (response.hasProfiles()) {
                                startActivity(new Intent(getActivity(), ProfileActivity.class));
                            } else {
                                startActivity(new Intent(getActivity(), MainActivity.class));
                            }
                        }
                    } else {
                        // A rejected login shows the server's message, widens the error view to
                        // full width, and clears the password for another try.
                        Timber.tag(this.getClass().getSimpleName()).e(" Fehlerhafter anmeldeversuch");
                        App.instance().session().setLoggedin(false);
                        txtError.setText(response.getMessage());
                        txtError.setVisibility(View.VISIBLE);
                        txtError.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                        txtPassword.setText("");
                        txtPassword.requestFocus();
                    }
                }, (Throwable error) -> {
                    // Network or parsing errors only log and show a toast; the form stays as it
                    // was.
                    Timber.tag("LoginFragment").e("Error Authenticating: %s", error.getMessage());
                    App.Toast("Beim Anmelden ist ein Fehler aufgetreten");
                });
    }
}
