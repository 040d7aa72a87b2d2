/*
 * Edits one profile, or creates one when the profile has no id, using a name field, a one-row
 * avatar picker and OK, Cancel and Delete buttons. init fills the views from the profile, shows
 * its current avatar and requests the full avatar list. The first click on the avatar row expands
 * it to every avatar, and the next click stores the clicked avatar in the profile. OK sends the
 * name, user id and avatar id through setProfile and on success gives ProfileActivity a fresh
 * switcher. Delete asks for confirmation through DialogActivity, and onActivityResult runs the
 * delete. The enter transition waits until the avatar request has answered.
 */
package to.vnext.andromeda.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.transition.TransitionInflater;

import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.Avatar;
import to.vnext.andromeda.data.models.GuidedStep;
import to.vnext.andromeda.data.models.Profile;
import to.vnext.andromeda.data.models.RequestProfile;
import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.card.models.Card;
import to.vnext.andromeda.ui.dialog.DialogActivity;

public class ProfileModifyFragment extends Fragment implements View.OnKeyListener, OnItemViewClickedListener {
    // CONFIGURATION ELEMENTS
    public static final int DELETE_REQUEST_CODE = 1;
    private View view;
    /**
     * Child rows fragment whose single row shows either the current avatar alone or, while
     * selecting, every avatar.
     */
    private ProfileRows userAvatar;

    // VIEW ELEMENTS
    private EditText name;
    private Button btnOK;
    private Button btnCancel;
    private Button btnDelete;

    /**
     * The profile being edited; onItemClicked changes its avatar in place, and OK sends it.
     */
    final Profile profile;
    /**
     * True while the row lists all avatars, so that the next card click picks one.
     */
    private boolean selectAvatar = false;

    @Inject
    VnextAPI vnextAPI;

    /**
     * Null until getAvatars answers; until then onItemClicked ignores clicks on the row.
     */
    private List<Avatar> avatars;

    public ProfileModifyFragment(Profile profile) {
        this.profile = profile;
    }

    /**
     * Used when the activity is recreated; ProfileActivity then shows a fresh switcher in its place.
     */
    public ProfileModifyFragment() {
        this(Profile.getRandom());
    }

    public static ProfileModifyFragment newInstance() {
        return newInstance(Profile.getRandom());
    }

    /**
     * The argument bundle stays empty, so the profile exists only in the field and nothing is
     * restored from the arguments.
     */
    public static ProfileModifyFragment newInstance(Profile profile) {
        Bundle args = new Bundle();
        ProfileModifyFragment fragment = new ProfileModifyFragment(profile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransitionInflater inflater = TransitionInflater.from(requireContext());
        setEnterTransition(inflater.inflateTransition(R.transition.slide_in_right));
        setExitTransition(inflater.inflateTransition(R.transition.fade_out));
        // Held back until getAvatars answers in init, where both the success and the error
        // callback start it.
        postponeEnterTransition();
    }

    /**
     * Forwards to the hosting BaseTVActivity. Any exception is swallowed, for example when a late
     * API callback arrives after the fragment has left its activity.
     */
    public void setLoading(Boolean loading ) {
        try {
            ((BaseTVActivity) getActivity()).setLoading(loading);
        } catch (Exception ignore) {}
    }

    /**
     * Unlike setLoading this has no guard, so it needs an attached BaseTVActivity; OK uses it to
     * ignore presses while a save is running.
     */
    public Boolean getLoading()  {
        return ((BaseTVActivity) getActivity()).getLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_profile_modify, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.view = view;
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view) {
        // vnextAPI must be set before the getAvatars call below.
        App.instance().appComponent().inject(this);

        // create ProfileName & Buttons
        name = view.findViewById(R.id.profile_name);
        btnOK = view.findViewById(R.id.save_button);
        btnCancel = view.findViewById(R.id.cancel_button);
        btnDelete = view.findViewById(R.id.delete_button);

        name.setText(profile.getName());

        // A profile without an id is new: OK reads as create and takes focus, and Delete is hidden
        // because there is no id to delete.
        if (profile.getId() == null) {
            btnOK.setText("Erstellen");
            btnOK.requestFocus();
            btnDelete.setVisibility(View.GONE);
        } else if (profile.getDefault()) {
            name.setEnabled(false);
            name.setFocusable(false);
            btnDelete.setVisibility(View.GONE);
        }

        // create user & avatar Fragment
        userAvatar = new ProfileRows();
        // An empty header keeps a title off the avatar row.
        userAvatar.setHeader(new HeaderItem(""));
        userAvatar.setOnItemViewClickedListener(this);



        // A plain commit attaches the child fragment later. bindAvatar only touches the card
        // adapter, which the ProfileRows constructor has already created, so binding at once is
        // possible.
        FragmentTransaction Ft = getChildFragmentManager().beginTransaction();
        Ft.add(R.id.avatar_fragment, userAvatar);
        Ft.commit();

        // Shows the current avatar right away, before the full list arrives.
        bindAvatar();
        btnOK.setOnKeyListener(this);
        btnCancel.setOnKeyListener(this);
        btnDelete.setOnKeyListener(this);


        App.instance().appComponent().inject(this);
        // Registered with App.addRequest. Success stores the list and rebuilds the row; failure
        // reports the error and finishes the activity.
        App.instance().addRequest(vnextAPI.getAvatars()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    avatars = response.getAvatars();
                    bindAvatar();
                    setLoading(false);
                    startPostponedEnterTransition();
                }, e -> {
                    setLoading(false);
                    startPostponedEnterTransition();
                    App.instance().Error("ProfileModifyFragment",e.getMessage());
                    getActivity().finish();
                })
        );
    }

    /**
     * Resets the row to a single card for the profile's current avatar. A profile without an
     * avatar gets a blank Avatar, so the card always carries an Avatar for the cast in
     * onItemClicked.
     */
    private void bindAvatar() {
        userAvatar.clear();
        Avatar showAvatar = profile.getAvatar();
        if (showAvatar == null) {showAvatar = new Avatar();}

        userAvatar.addCard(
                Card.newInstance().setObject(showAvatar)
                        .setType(Card.Type.PROFILE)
                        .setImageUrl(showAvatar.getUrl())
        );
    }
    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // First click (list loaded, not yet selecting) keeps the current avatar first and appends
        // every avatar that is not equal to it. Example: current avatar B and list A, B, C give
        // the cards B, A, C.
        if (!selectAvatar && avatars != null) {
            Timber.tag(getClass().getSimpleName()).d("Add All Avatars");
            selectAvatar = true;
            bindAvatar();
            for (Avatar avatar: avatars) {
                if (!Objects.equals(profile.getAvatar(), avatar)) {
                    userAvatar.addCard(
                            Card.newInstance()
                                    .setObject(avatar)
                                    .setType(Card.Type.PROFILE)
                                    .setImageUrl(avatar.getUrl())
                    );
                    Timber.tag(getClass().getSimpleName()).d("Add All Avatars");
                }
            }
        } else if (selectAvatar) {
            // Second click: the clicked card's Avatar becomes the profile's avatar locally, and
            // nothing is sent until OK. Picking the leading card keeps the current avatar. A
            // failing cast reports the error and finishes the activity.
            Timber.tag(getClass().getSimpleName()).d("set avatar");

            try {
                Avatar avatar = (Avatar) ((Card) item).getObject();
                profile.setAvatar(avatar);
                selectAvatar = false;
                bindAvatar();
            } catch (Exception ex) {
                App.instance().Error("Avatar setzen",ex.getMessage());
                getActivity().finish();
            }

        }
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
        Timber.tag(getClass().getSimpleName()).d("Class: " + v.getClass() + " KeyDown: " + keyCode);

        // Any key on a button while selecting collapses the row back to the current avatar.
        // selectAvatar stays true, so the next card click still counts as a pick.
        if (selectAvatar) {
            bindAvatar();
        }

        // Only the press (ACTION_DOWN) of center, Enter or numpad Enter acts. The method returns
        // false in every case, so the button still gets the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            if (v.equals(btnCancel)) {
                // Cancel starts ProfileActivity again, which opens on a new switcher, then
                // finishes this activity once App has finished its pending requests.
                App.instance().WaitForRequests(() -> {
                    Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);

                    App.instance().WaitForRequests(() -> {
                        startActivity(profileIntent);
                        getActivity().finish();
                    });
                });
            } else if (v.equals(btnOK) && !getLoading()) {

                // The !getLoading() check in the branch above drops repeated OK presses while a
                // save is running.
                setLoading(true);
                RequestProfile updateProfile = new RequestProfile();
                updateProfile.setId(profile.getId());
                // An empty name field keeps the stored name: clearing the field saves the profile
                // under its old name.
                updateProfile.setName(!name.getText().toString().isEmpty()
                                                ? name.getText().toString()
                                                : profile.getName()
                );
                updateProfile.setUserid(App.instance().session().getUserId());
                // Avatar id 0 is sent when the profile has no avatar.
                updateProfile.setAvatar(profile.getAvatar() != null ? profile.getAvatar().getId() : 0);

                vnextAPI.setProfile(updateProfile)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            setLoading(false);

                            // Error code 0 means saved: the host swaps in a fresh switcher, which
                            // loads the profiles again. Any other code shows the server's message
                            // in a one-button dialog and leaves the editor open.
                            if (response.getError() == 0) {
                                ((ProfileActivity) requireActivity()).setFragment(ProfileSwitcherFragment.newInstance());
                            } else {
                                Intent dialogIntent = new Intent(getActivity(), DialogActivity.class);
                                dialogIntent.putExtra("GuidedStep",
                                                      new GuidedStep()
                                                              .setTitle("Es ist ein Fehler aufgetreten")
                                                              .setText(response.getMessage())
                                                              .addButton(0, "Zurück")

                                );
                                App.instance().WaitForRequests(() -> {
                                    startActivity(dialogIntent);
                                });
                            }
                        }, e -> {
                            // A failed request shows a fixed message instead of a server message,
                            // and the editor stays open.
                            setLoading(false);
                            Timber.tag("API Request").e("Error on API request: %s", e.getMessage());

                            Intent dialogIntent = new Intent(getActivity(), DialogActivity.class);
                                         dialogIntent.putExtra("GuidedStep",
                                                      new GuidedStep()
                                                              .setTitle("Es ist ein Fehler aufgetreten")
                                                              .setText("Beim Speichern des Profils ist leider ein Fehler aufgetreten")
                                                              .addButton(0, "Zurück")

                                );
                                App.instance().WaitForRequests(() -> {
                                    startActivity(dialogIntent);
                                });

                        });
            } else if (v.equals(btnDelete)) {
                // The confirmation offers button ids 0 (no) and 1 (yes). It is started for a
                // result under DELETE_REQUEST_CODE so onActivityResult can act on the answer.
                Intent dialogIntent = new Intent(getActivity(), DialogActivity.class);
                dialogIntent.putExtra("GuidedStep",
                        new GuidedStep()
                                .setTitle("Profil '" + profile.getName() + "' Löschen")
                                .setText("Soll das Profil wirklich gelöscht werden?")
                                .addButton(0, "Nein, lieber doch nicht")
                                .addButton(1, "Ja, Profil löschen!")
                        );

                App.instance().WaitForRequests(() -> {
                    startActivityForResult(dialogIntent, DELETE_REQUEST_CODE);
                });
            }
        }
        return false;
    }

    /**
     * A delete answered with "Ja" (result 1) runs the delete and returns early. Any other answer or
     * request code restarts ProfileActivity without finishing this one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DELETE_REQUEST_CODE) {
            if (resultCode == 1) {
                setLoading(true);
                // getId() is set here, because Delete is hidden for profiles without an id.
                vnextAPI.deleteProfile(profile.getId().toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            // Success starts ProfileActivity again and finishes this one. A server
                            // error shows the dialog and also finishes this activity.
                            if (response.getError() == 0) {
                                Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);

                                App.instance().WaitForRequests(() -> {
                                    startActivity(profileIntent);
                                    getActivity().finish();
                                });
                            } else {
                                Intent dialogIntent = new Intent(getActivity(), DialogActivity.class);
                                dialogIntent.putExtra("GuidedStep",
                                        new GuidedStep()
                                                .setTitle("Es ist ein Fehler aufgetreten")
                                                .setText("Beim Löschen des Profils ist leider ein Fehler aufgetreten\n" + response.getMessage())
                                                .addButton(0, "Zurück")
                                );
                                App.instance().WaitForRequests(() -> {
                                    startActivity(dialogIntent);
                                    getActivity().finish();
                                });
                            }
                        }, e -> {
                                // A failed request clears the loading state, shows a fixed message
                                // and finishes this activity.
                                setLoading(false);
                                Timber.tag("API Request").e("Error on API request: %s", e.getMessage());

                                Intent dialogIntent = new Intent(getActivity(), DialogActivity.class);
                                    dialogIntent.putExtra("GuidedStep",
                                    new GuidedStep()
                                            .setTitle("Es ist ein Fehler aufgetreten")
                                            .setText("Beim Löschen des Profils ist leider ein Fehler aufgetreten")
                                            .addButton(0, "Zurück")

                                );

                                App.instance().WaitForRequests(() -> {
                                    startActivity(dialogIntent);
                                    getActivity().finish();
                                });
                        });
                return;
            }
        }
        // Like the other navigations here, the restart waits for App's pending requests.
        Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
        App.instance().WaitForRequests(() -> {
            startActivity(profileIntent);
        });
    }
}
