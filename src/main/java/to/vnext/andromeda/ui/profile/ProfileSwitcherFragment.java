/*
 * Lists the account's profiles as cards in one of two modes held in the public field state, which
 * ProfileActivity reads. In state 1 a click switches to that profile. In state 2, entered through
 * the manage button, a click opens ProfileModifyFragment for that profile, and an extra plus card
 * opens it for a new profile. init requests the profiles, and bindProfiles rebuilds the cards from
 * the saved response whenever the data or the state changes. The loading indicator goes up in
 * onCreate and comes down in bindProfiles.
 */
package to.vnext.andromeda.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.transition.TransitionInflater;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.Avatar;
import to.vnext.andromeda.data.models.Profile;
import to.vnext.andromeda.data.models.ResponseProfiles;
import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.main.MainActivity;
import to.vnext.andromeda.util.MobileConfirmation;

public class ProfileSwitcherFragment extends Fragment implements View.OnKeyListener, OnItemViewSelectedListener, OnItemViewClickedListener {
    // CONFIGURATION ELEMENTS
    public Integer state = 1;
    /**
     * Any result under this code puts the screen back in state 1.
     */
    public static final int DIALOG_REQUEST_CODE = 1;
    private View view;
    /**
     * Last getProfiles answer, kept so that changeState can rebuild the cards without a new
     * request.
     */
    private ResponseProfiles profileResponse;

    // VIEW ELEMENTS
    private Button btnManage;
    private TextView txtTitle;
    private ProfileRows profileRows;

    @Inject
    VnextAPI vnextAPI;

    public static ProfileSwitcherFragment newInstance() {
        Bundle args = new Bundle();
        ProfileSwitcherFragment fragment = new ProfileSwitcherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransitionInflater inflater = TransitionInflater.from(requireContext());
        setEnterTransition(inflater.inflateTransition(R.transition.slide_in_right));
        postponeEnterTransition();

        // Raised before any request starts; bindProfiles lowers it once the cards exist.
        setLoading(true);
    }

    /**
     * Unlike the editor's version this has no try/catch, so it needs an attached BaseTVActivity.
     */
    public void setLoading(Boolean loading ) {
        ((BaseTVActivity) getActivity()).setLoading(loading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_profile_switcher, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        init(view);
    }

    private void init(View view) {
        btnManage       = view.findViewById(R.id.manage_button);
        txtTitle        = view.findViewById(R.id.title_text);

        // Only the manage button gets this key listener, so onKey always sees that button.
        btnManage.setOnKeyListener(this);

        profileRows = new ProfileRows();
        profileRows.setOnItemViewSelectedListener(this);
        profileRows.setOnItemViewClickedListener(this);

        // A plain commit attaches the child fragment later. bindProfiles only uses its adapters,
        // which exist from the ProfileRows constructor on.
        FragmentTransaction Ft = getChildFragmentManager().beginTransaction();
        Ft.add(R.id.list_fragment, profileRows);
        Ft.commit();

        // getProfiles
        App.instance().appComponent().inject(this);

        // vnextAPI is injected just above because this call needs it.
        App.instance().addRequest(vnextAPI.getProfiles()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            profileResponse = response;
                            bindProfiles();

                            // The enter transition postponed in onCreate starts only once the
                            // cards exist. On failure it never starts, and the activity finishes
                            // instead.
                            startPostponedEnterTransition();
                        }
                        , e -> {
                            Timber.tag(getClass().getSimpleName()).e("Error receiving profiles: " + e.getLocalizedMessage() + " : " + e.getMessage());
                            App.instance().Error("ProfileSwitcherFragment",e.getMessage());
                            if (getActivity() != null) getActivity().finish();
                        })
        );
    }

    /**
     * Rebuilds every card from the last response. Before getProfiles answers there is nothing to
     * bind; its answer then binds the cards for the state current at that time.
     */
    private void bindProfiles() {
        if (profileResponse == null) return;

        // add Profile Cards
        profileRows.clear();
        for (Profile profile: profileResponse.getProfiles()) {
            Timber.tag(getClass().getSimpleName()).d("Found Profile: " + profile.getName() + " (parental: " + profile.getParental() + ")");
            // Each card carries its Profile as its object, which onItemClicked casts back. A
            // profile without an avatar gets a blank Avatar's URL.
            final Card card = Card.newInstance()
                    .setObject(profile)
                    .setType(Card.Type.PROFILE)
                    .setTitle(profile.getName(true))
                    .setImageUrl((profile.getAvatar() != null ? profile.getAvatar() : new Avatar()).getUrl());
            profileRows.addCard(card);
        }

        // add Plus Button
        if (state == 2) {
            // Only state 2 gets this card. It is built without setObject, and if its remote image
            // fails, setOnError falls back to the bundled plus drawable.
            final Card card = Card.newInstance()
                    .setType(Card.Type.PROFILE)
                    .setTitle("Neues Profil")
                    .setImageUrl(App.instance().getResources().getString(R.string.app_url) + "/assets/img/others/plus.png")
                    .setOnError(R.drawable.plus);

            profileRows.addCard(card);
        }

        setLoading(false);
    }

    /**
     * Values other than 1 and 2 leave the title and the button as they are, but they are still
     * stored and still rebuild the cards.
     */
    public void changeState(Integer newState) {
        switch (newState) {
            case 1:
                btnManage.setVisibility(View.VISIBLE);
                txtTitle.setText(this.getResources().getString(R.string.profile_switcher_title));
                break;
            case 2:
                btnManage.setVisibility(View.GONE);
                btnManage.requestFocus();
                txtTitle.setText(this.getResources().getString(R.string.profile_switcher_modify_title));
                break;
        }
        state = newState;
        bindProfiles();
    }


    /**
     * Interface callback method to be invoked when a key event has been dispatched to
     * this view. The callback will be invoked before the key event is given to the
     * view. This is only useful for hardware keyboards; a software input method has
     * no obligation to trigger this listener.
     *
     * @param v       The view the key has been dispatched to.
     * @param keyCode The code for the physical key that was pressed
     * @param event   The KeyEvent object containing full information about
     *                the event.
     * @return True if the listener has consumed the event, false otherwise.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        View focusedView = v.findFocus();
        Timber.tag(getClass().getSimpleName()).d("ID: " + v.getId() + " KeyDown: " + keyCode);

        // The key action is not checked, so any event of the three confirm keys on the focused
        // manage button enters state 2. Repeating changeState(2) gives the same result, and
        // returning true keeps the button from handling the key further.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) && focusedView.equals(btnManage)) {
            changeState(2); // change to Modify State
            return true;
        }

        return false;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Timber.tag(getClass().getSimpleName()).d("Element geklickt");
        if (state == 1) {
            final Profile currentProfile = App.instance().session().getProfile();

            final Profile selectedProfile = (Profile) ((Card) item).getObject();
            // A direct switch happens when the target is already the current profile or the
            // current profile's parental value is at least 99. Example: 99 switches at once, while
            // 12 asks for confirmation on the phone first.
            if (selectedProfile.getId().equals(currentProfile.getId()) || currentProfile.getParental() >= 99) {
                switchProfile(selectedProfile);
            } else {
                // The switch runs only in the success callback, after the phone confirms.
                new MobileConfirmation("parental")
                    .createDialog(getContext(), "Kindersicherung", "Das aktuelle Profil hat eine aktive Kindersicherung.\nBestätige über dein Handy, dass das Profil gewechselt werden soll")
                    .setOnSuccess(new Runnable() {
                        @Override
                        public void run() {
                            switchProfile(selectedProfile);
                        }
                    });
            }
        } else if (state  == 2) {
            Profile modifyProfile = (Profile) ((Card) item).getObject();
            // A card without a profile object, such as the plus card, opens the editor on
            // Profile.getRandom(); the editor treats it as new when its id is null.
            if (modifyProfile == null) {modifyProfile = Profile.getRandom(); }

            ((ProfileActivity) requireActivity()).setFragment(ProfileModifyFragment.newInstance(modifyProfile));
        }
    }

    private void switchProfile(Profile selectedProfile) {
        // The session profile changes only after the server accepts with error 0. MainActivity
        // then starts with NEW_TASK | CLEAR_TASK, which clears the existing task so Back cannot
        // return here. Any server or request error is reported through App.Error and finishes the
        // activity.
        App.instance().addRequest(vnextAPI
                .changeProfile(selectedProfile.getId().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(changeProfileResponse -> {
                    if (changeProfileResponse.getError() == 0) {
                        App.instance().session().setProfile(selectedProfile);
                        Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainIntent);
                    } else {
                        App.instance().Error("ProfileSwitcherFragment","Beim wechseln des Profils ist ein Fehler aufgetreten: " + changeProfileResponse.getMessage());
                        getActivity().finish();
                    }
                }, e -> {
                    Timber.tag("API Request").e("Error changing selectedProfile: " + e.getLocalizedMessage() + " : " + e.getMessage());
                    App.instance().Error("ProfileSwitcherFragment",e.getMessage());
                    if (getActivity() != null) getActivity().finish();
                }));
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                               RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Selection changes are only logged.
        Timber.tag(getClass().getSimpleName()).d("Element selektiert");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The screen returns to state 1 whatever the dialog answered; resultCode is only logged.
        if (requestCode == DIALOG_REQUEST_CODE) {
            changeState(1);
        }
        Timber.tag(getClass().getSimpleName()).d("ResponseCode aus dem Dialog lautet: %s", resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
