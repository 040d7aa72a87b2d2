/*
 * Collects a one-time password, sends it to the authentication API and, on success, fills the app
 * session before moving on to the profile screen or the main screen. onCreateView inflates the
 * layout, binds the views and calls setupUI, which injects vnextAPI and wires the submit and back
 * buttons. Submit fills the shared requestLogin and hands it to login. On success, login stores
 * the response in responseLogin and may show a dialog whose listener later reads that field to
 * choose the next activity. onResume clears the remember and logged-in flags, and onDestroyView
 * cancels any pending request.
 */
package to.vnext.andromeda.ui.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.RequestLogin;
import to.vnext.andromeda.data.models.ResponseLogin;
import to.vnext.andromeda.ui.main.MainActivity;
import to.vnext.andromeda.ui.profile.ProfileActivity;
import to.vnext.andromeda.util.MobileConfirmation;

public class LoginOTPFragment extends Fragment {
    /**
     * Null until setupUI runs the injection, so login can only work after onCreateView has run.
     */
    @Inject
    VnextAPI vnextAPI;
    @BindView(R.id.error)
    TextView txtError;
    @BindView(R.id.password)
    EditText txtPassword;
    @BindView(R.id.submit_button)
    Button btnSubmit;
    @BindView(R.id.back_button)
    Button btnBack;
    private View view;
    /**
     * Reused across submits: its OTP flag is set once in setupUI, and the user name and password
     * are overwritten on every click.
     */
    private RequestLogin requestLogin;
    /**
     * One listener serves both dialog buttons; the which argument tells them apart.
     */
    private DialogInterface.OnClickListener RememberCredentialsDialog;
    private MobileConfirmation mobileConfirmation;
    /**
     * Last successful response, kept because the dialog listener runs later and must check it for
     * profiles.
     */
    private ResponseLogin responseLogin;
    /**
     * Holds only the latest request; a new submit overwrites it, so onDestroyView can cancel only
     * that one.
     */
    private Subscription subscription;

    /**
     * The arguments bundle is empty, and nothing here reads it.
     */
    public static LoginOTPFragment newInstance() {

        Bundle args = new Bundle();

        LoginOTPFragment fragment = new LoginOTPFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_otp_login, container, false);
        ButterKnife.bind(this, view);
        setupUI();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both flags are reset each time the fragment comes to the front; only a successful login
        // sets logged-in back to true.
        App.instance().session().setRememberCredentials(false);
        App.instance().session().setLoggedin(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending response from being delivered after the view is destroyed, so the
        // callbacks do not touch views that are gone.
        if(subscription != null) subscription.unsubscribe();
    }

    public void setupUI(){
        setEnterTransition(TransitionInflater.from(requireContext()).inflateTransition(R.transition.slide_in_right));
        // The slide-in transition is held back while the listeners are set up and is released by
        // startPostponedEnterTransition at the end of this method.
        postponeEnterTransition();
        App.instance().appComponent().inject(this);
        requestLogin = new RequestLogin();
        // Marks the request as a one-time-password login; the fixed user name set on submit goes
        // with it.
        requestLogin.setOTP(1);

        // Yes stores the remember flag and No clears it; either way the user is then marked logged
        // in. With profiles, ProfileActivity opens on top of the current task. Otherwise
        // MainActivity starts in a new task that clears the back stack, so Back cannot return to
        // login.
        RememberCredentialsDialog = (dialog, which)  -> {
            if(which == DialogInterface.BUTTON_POSITIVE){
                App.instance().session().setRememberCredentials(true);
            }else{
                App.instance().session().setRememberCredentials(false);
            }
            App.instance().session().setLoggedin(true);
            // The null check covers the case where no response has been stored yet.
            if(responseLogin != null && responseLogin.hasProfiles()) {
                startActivity(new Intent(getActivity(), ProfileActivity.class));
            }else{
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        };

        btnSubmit.setOnClickListener(v -> {
            // The user name is the fixed value OTP; only the password field carries the code the
            // user typed.
            requestLogin.setUserName("OTP");
            requestLogin.setPassword(txtPassword.getText().toString());
            // Passing true means a successful login from this button always shows the remember
            // dialog.
            login(requestLogin, true);
        });

        // Casts the host to LoginActivity; any other host throws ClassCastException here.
        btnBack.setOnClickListener(view -> ((LoginActivity) getActivity()).setFragment(LoginFragment.newInstance()));

        startPostponedEnterTransition();
    }

    private void login(RequestLogin payload, Boolean rememberLogin){
        // Runs the call on the IO scheduler and both callbacks on the main thread, because they
        // update views and start activities.
        subscription = vnextAPI.authenticate(payload).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if(response.getStatus()){
                        Timber.tag(getClass().getSimpleName()).d(" Erfolgreich angemeldet!!!!");
                        App.instance().session().setUserId(response.getUserid());
                        App.instance().session().setUsername(response.getUsername());
                        // Falls back to the typed code when the server returns no password.
                        App.instance().session().setPassword((response.getPassword() != null)?response.getPassword():payload.getPassword());
                        App.instance().session().setProfile(response.getProfile());
                        App.instance().session().setPremium(response.getPremium());
                        // Resetting both timestamps to zero makes MainActivity's update check run
                        // at once instead of waiting out its 15-minute or 3-day windows.
                        App.instance().session().setString("LastUpdateCheck", "0");
                        App.instance().session().setString("IgnoreUpdate", "0");

                        responseLogin = response;

                        if(rememberLogin){
                            Timber.tag(getClass().getSimpleName()).d(" Start RememberCredentialsDialog");
                            // The dialog cannot be cancelled, so the flow always continues through
                            // the listener.
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("Willst du auf diesem Ger\u00e4t dauerhaft angemeldet bleiben?")
                                    .setCancelable(false)
                                    .setPositiveButton("Ja", RememberCredentialsDialog)
                                    .setNegativeButton("Nein", RememberCredentialsDialog)
                                    .create()
                                    .show();
                        }else{
                            // Without the dialog, the user is marked logged in and the next
                            // activity starts without the task-clearing flags that the dialog path
                            // uses.
                            App.instance().session().setLoggedin(true);

                            if(response.hasProfiles()) {
                                Timber.tag(getClass().getSimpleName()).d(" Start ProfileActivity");
                                startActivity(new Intent(getActivity(), ProfileActivity.class));
                            }else{
                                Timber.tag(getClass().getSimpleName()).d(" Start MainActivity");
                                startActivity(new Intent(getActivity(), MainActivity.class));
                            }
                        }
                    }else{
                        Timber.tag(getClass().getSimpleName()).e(" Fehlerhafter anmeldeversuch");
                        // Keeps the user logged out, shows the server's message and puts focus
                        // back on the password field for another try.
                        App.instance().session().setLoggedin(false);
                        txtError.setText(response.getMessage());
                        txtError.setVisibility(View.VISIBLE);
                        // Gives the error text full width and its content's height as TableLayout
                        // parameters.
                        txtError.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                        txtPassword.requestFocus();
                    }
                }, error -> {
                    // Network errors are logged and reported in a toast.
                    Timber.tag("LoginFragment").e("Error Authenticating: %s", error.getMessage());
                    App.Toast("Beim Anmelden ist ein Fehler aufgetreten");
                });
    }
}
