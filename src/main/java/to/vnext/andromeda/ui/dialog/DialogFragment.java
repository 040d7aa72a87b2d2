/*
 * Shows a leanback guided step described by a GuidedStep extra of the launching intent, and
 * returns the user's choice to the caller. The launching intent travels in the fragment arguments,
 * and onCreate reads the step from it. The step's title and text form the guidance, and each
 * DialogButton becomes one action. A click ends the activity with the button's id as the result
 * code and the original extras attached.
 */
package to.vnext.andromeda.ui.dialog;

import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import to.vnext.andromeda.data.models.DialogButton;
import to.vnext.andromeda.data.models.GuidedStep;
import to.vnext.andromeda.ui.base.BaseTVActivity;

public class DialogFragment extends GuidedStepFragment {

    private Intent intent;
    private GuidedStep guidedStep;

    /**
     * Stores the whole launching intent under "Intent" so onCreate can read it back, also after
     * the fragment is recreated from its arguments.
     */
    public static DialogFragment newInstance(Intent intent) {
        Bundle args = new Bundle();
        args.putParcelable("Intent", intent);

        DialogFragment fragment = new DialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        intent = getArguments().getParcelable("Intent");
        ((BaseTVActivity) getActivity()).setLoading(false);

        guidedStep = intent.getExtras().getParcelable("GuidedStep");
        // Called last because GuidedStepFragment.onCreate calls onCreateActions, which needs
        // guidedStep to be set already.
        super.onCreate(savedInstanceState);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(guidedStep.getTitle(), guidedStep.getText(), "", null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        if (guidedStep != null) {
            List<DialogButton> buttons = guidedStep.getButtons();
            for (DialogButton button: buttons) {
                actions.add(new GuidedAction.Builder()
                        .id(button.getId())
                        .title(button.getText())
                        .build());
            }
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The result intent is new but carries a copy of every extra the caller sent, so the
        // caller can tell which request the answer belongs to.
        long actionId = action.getId();
        Intent intent = new Intent();
        intent.putExtras(this.intent.getExtras());

        // The result code is the action id cast to int; example: a button with id 2 finishes the
        // activity with result code 2.
        getActivity().setResult((int)actionId, intent);
        getActivity().finish();
    }
}
