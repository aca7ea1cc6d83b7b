/*
 * Shows a confirmation dialog from the dialog_bet_detail layout, with a title, a subtitle and two
 * tappable areas. The caller must call the two setters before the dialog is created, because
 * onCreateDialog copies the stored strings into the views only once. Cancel just closes the
 * dialog. Yes reports RESULT_OK to the target fragment through onActivityResult, passing the
 * target request code and the host activity's intent, and then closes the dialog.
 */
package co.melvono.yalla.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import co.melvono.yalla.R;

public class BetDetailDialogFragment extends DialogFragment {
    private ConstraintLayout yesButton;
    private ConstraintLayout cancelButton;
    private TextView textViewTitle;
    private TextView textViewSubTitle;

    private String myTitle;
    private String mySubTitle;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_bet_detail, null);
        yesButton = (ConstraintLayout) v.findViewById(R.id.pop_up_yes);
        cancelButton = (ConstraintLayout) v.findViewById(R.id.pop_up_cancel);
        textViewTitle = (TextView) v.findViewById(R.id.pop_up_title);
        textViewSubTitle = (TextView) v.findViewById(R.id.pop_up_subtitle);

        textViewTitle.setText(myTitle);
        textViewSubTitle.setText(mySubTitle);

        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }
        );

        yesButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result goes to whichever fragment and request code the caller
                        // registered with setTargetFragment, and the activity's own intent is
                        // passed along as the data.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                        dismiss();
                    }
                }
        );

        builder.setView(v);
        return builder.create();
    }


    /**
     * Only read when onCreateDialog runs, so a call made after the dialog is shown does not change
     * the visible text.
     */
    public void setMyTitle(String title) {
        this.myTitle = title;
    }

    public void setMySubTitle(String subTitle) {
        this.mySubTitle = subTitle;
    }
}
