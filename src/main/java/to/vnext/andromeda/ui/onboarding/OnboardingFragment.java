/*
 * Runs a leanback onboarding flow over the pages of an Onboarding: each page gives a title, a
 * description and an image URL. The page count and texts come from the Onboarding, and the app is
 * restarted if it is missing. On entry all page images are preloaded and the first one fades in.
 * Each page change fades the image out, loads the new page's image and fades it back in. Finishing
 * records completion under a prefixed preference key and opens MainActivity.
 */
package to.vnext.andromeda.ui.onboarding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.app.OnboardingSupportFragment;
import androidx.transition.TransitionInflater;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.models.Onboarding;
import to.vnext.andromeda.data.models.OnboardingPage;
import to.vnext.andromeda.ui.base.BaseTVActivity;
import to.vnext.andromeda.ui.main.MainActivity;

public class OnboardingFragment extends OnboardingSupportFragment {
    private Onboarding onboarding;
    private ImageView mContentView;

    private Animator mContentAnimator;

    /**
     * Length of each fade in milliseconds, so a page change takes 1000 ms in all: fade out, then
     * fade in.
     */
    private static final long ANIMATION_DURATION = 500;
    /**
     * Prefix for the session keys that record a completed onboarding.
     */
    public static final String ONBOARDING_PREFIX = "completed_onboarding_";

    /**
     * Passes the onboarding both to the constructor and to the arguments; onCreate reads it back
     * from the arguments, so it is still there after the fragment is recreated.
     */
    public static OnboardingFragment newInstance(Onboarding onboarding) {
        Bundle args = new Bundle();
        args.putSerializable("onboarding", onboarding);
        OnboardingFragment fragment = new OnboardingFragment(onboarding);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used when the activity is recreated; onCreate then takes the onboarding from the arguments.
     */
    public OnboardingFragment() {
    }

    /**
     * Logs the id when the flow starts, so onboarding must not be null here.
     */
    OnboardingFragment(Onboarding onboarding) {
        this.onboarding = onboarding;

        Timber.tag(getClass().getSimpleName()).d(
                "Starting Onboarding: %s", onboarding.getId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the field with the serialized copy from the arguments; requireArguments
        // throws if newInstance was not used.
        onboarding = (Onboarding) requireArguments().getSerializable("onboarding");

        // Setup transition
        setEnterTransition(TransitionInflater.from(requireContext())
                .inflateTransition(R.transition.slide_in_right));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds the session key, for example an id "intro" gives "completed_onboarding_intro";
     * OnboardingActivity uses the same scheme for its changelog key.
     */
    public static String getPrefName(String onboardingId) {
        return ONBOARDING_PREFIX + onboardingId;
    }

    /**
     * Saves completion before starting MainActivity and finishing the host activity, so the flag
     * is written even though the activity goes away.
     */
    @Override
    protected void onFinishFragment() {
        super.onFinishFragment();

        if (onboarding != null) {
            App.instance().session().setBoolean(getPrefName(onboarding.getId()), true);
        }

        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }

    /**
     * Without an onboarding, restarts the app and returns 1 so the base class still has one page
     * to show.
     */
    @Override
    protected int getPageCount() {
        if (onboarding != null) {
            return onboarding.getPages().size();
        }
        App.instance().forceAppRestart();
        return 1;
    }

    @Override
    protected String getPageTitle(int pageIndex) {
        // Same fallback as getPageCount: restart, and an empty title in the meantime.
        if (onboarding != null) {
            return onboarding.getPage(pageIndex).getTitle();
        }
        App.instance().forceAppRestart();
        return "";
    }

    @Override
    protected String getPageDescription(int pageIndex) {
        // Without an onboarding, restarts the app and returns an empty description.
        if (onboarding != null) {
            return onboarding.getPage(pageIndex).getDescription();
        }
        App.instance().forceAppRestart();
        return "";
    }

    @Override
    protected View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container) {
        View view = new View(getActivity());
        // Also sets the colour of the page indicator dots, which this method is used to do.
        view.setBackgroundColor(getResources().getColor(R.color.primary_background_light));
        setDotBackgroundColor(getResources().getColor(R.color.primary_color));
        return view;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // One ImageView is kept for the whole flow and reused for every page; onPageChanged and
        // onCreateEnterAnimation both animate it.
        mContentView = new ImageView(getActivity());
        mContentView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mContentView.setPadding(0, 32, 0, 32);
        return mContentView;
    }

    @Override
    protected View onCreateForegroundView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * Ending the previous animator first jumps it to its final state, so fast page changes do not
     * let two fades run on the same view at once.
     */
    @Override
    protected void onPageChanged(final int newPage, int previousPage) {
        if (mContentAnimator != null) {
            mContentAnimator.end();
        }

        ArrayList<Animator> animators = new ArrayList<>();
        Animator fadeOut = createFadeOutAnimator(mContentView);
        fadeOut.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // The fragment may have been replaced or left while the image faded out.
                if (isAdded()) showImage(mContentView, onboarding.getPage(newPage).getImage());
            }
        });
        animators.add(fadeOut);
        animators.add(createFadeInAnimator(mContentView));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animators);
        animatorSet.start();
        mContentAnimator = animatorSet;

    }

    /**
     * Runs when the flow appears. It loads page images at 500x500 so later page changes come from
     * cache, shows page 0 at once and returns the fade-in for the base class to play; it needs a
     * non-null onboarding with at least one page.
     */
    @Override
    protected Animator onCreateEnterAnimation() {
        final ImageView iv = new ImageView(getActivity());
        // Preload all page images
        for (OnboardingPage page : onboarding.getPages()) {
            Glide.with(requireContext())
                    .load(page.getImage())
                    .downloadOnly(500, 500);
        }

        mContentAnimator = createFadeInAnimator(mContentView);
        showImage(mContentView, onboarding.getPage(0).getImage());
        return mContentAnimator;
    }

    /**
     * Shows the blank onboarding drawable while the URL loads and when it fails, and caches both
     * the original and the resized image on disk.
     */
    private void showImage(ImageView imageView, String url) {
        Glide.with(requireContext())
                .load(url)
                .thumbnail(Glide.with(getContext()).load(R.drawable.onboarding_blank))
                .error(R.drawable.onboarding_blank)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Animates alpha from 0 to 1 over ANIMATION_DURATION; createFadeOutAnimator is the reverse.
     */
    private Animator createFadeInAnimator(View target) {
        return ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f).setDuration(ANIMATION_DURATION);
    }

    private Animator createFadeOutAnimator(View target) {
        return ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f).setDuration(ANIMATION_DURATION);
    }

    /**
     * Assumes the host activity is a BaseTVActivity; any other host throws a ClassCastException.
     */
    public void setLoading(Boolean on) {
        ((BaseTVActivity) getActivity()).setLoading(on);
    }

    /**
     * Uses the leanback onboarding theme instead of the host activity's theme.
     */
    @Override
    public int onProvideTheme() {
        return R.style.Theme_Leanback_Onboarding;
    }
}
