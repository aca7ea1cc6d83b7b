/*
 * A full-screen, frameless dialog offering a bet button and an underlined link whose target URL is
 * read live from the Firebase Realtime Database node ads/uibet. onCreateView inflates the layout
 * and wires the button to the hosting MainActivity's launchBet, followed by a dismiss. It also
 * registers a value listener that rebinds the link's click handler on every data change. The link
 * opens the stored URL in Chrome, or in any app that handles ACTION_VIEW when Chrome is not found.
 * onDestroyView removes the listener registered in onCreateView, so those two steps stay paired.
 */
package co.melvono.yalla.fragment.matches;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.util.YallaAnalytics;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class PmuFragment extends DialogFragment {

    /**
     * Keeps the exact listener instance added in onCreateView so onDestroyView can remove it from
     * the same database path.
     */
    private ValueEventListener adsListener;

    public static PmuFragment newInstance() {
        return new PmuFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window to match the parent in both directions, giving a
            // full-screen dialog; skipped when no dialog is attached.
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog frame and title so the layout draws edge to edge on a
        // light Holo theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // animations
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pmu, container, false);
        final TextView pmu = (TextView) v.findViewById(R.id.pmu_text_ads);
        Button parie = (Button) v.findViewById(R.id.submit);
        // ORs the underline flag into the existing paint flags so the text looks like a link
        // without clearing the flags already set.
        pmu.setPaintFlags(pmu.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        parie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).launchBet();
                // The host activity is cast to MainActivity to start the bet flow, then the dialog
                // closes itself.
                dismiss();
            }
        });

        // Chargement des liens
        adsListener = FirebaseDatabase.getInstance().getReference()
                .child("ads")
                .child("uibet")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The ads/uibet node is read as a map; when the node holds no value,
                        // getValue returns null and the link is left without a click handler.
                        final HashMap ref = (HashMap) dataSnapshot.getValue();
                        if (ref != null) {
                            // The url is captured per data change, and each change installs a new
                            // click listener that replaces the previous one, so the link always
                            // opens the most recent value.
                            final String url = ref.get("url").toString();
                            pmu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Pinning the package targets Chrome first; if no matching
                                    // activity exists, startActivity throws
                                    // ActivityNotFoundException and the catch block clears the
                                    // package so the system picks any handler.
                                    intent.setPackage("com.android.chrome");
                                    try {
                                        getActivity().startActivity(intent);
                                        // Logged only when the Chrome launch succeeds; the
                                        // fallback path records no analytics event.
                                        YallaAnalytics.hasClickSuccessPage();

                                    } catch (ActivityNotFoundException ex) {
                                        // Chrome browser presumably not installed so allow user to choose instead
                                        intent.setPackage(null);
                                        getActivity().startActivity(intent);
                                    }
                                }
                            });
                        }
                    }

                    // Read failures are ignored, so the link keeps whatever click handler it
                    // already had.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listener from the same ads/uibet reference it was added to, so data changes
        // no longer rebind the TextView of a destroyed view.
        FirebaseDatabase.getInstance().getReference().child("ads").child("uibet").removeEventListener(adsListener);
    }
}
