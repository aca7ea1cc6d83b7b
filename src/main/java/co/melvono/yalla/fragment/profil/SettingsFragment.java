/*
 * Binds four switches to the notification flags under the signed-in user's node. Each flag is read
 * once and shown on its switch, and only then does the switch start writing its state back. KINDS
 * and SWITCHES are parallel arrays, so index i pairs a stored key with its switch. Later changes
 * from elsewhere are not followed, because each read is a single-value event.
 */
package co.melvono.yalla.fragment.profil;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * One switch per notification kind, stored under users/<uid>/notifications/<kind>. The other
 * players read these values before they push to this user. A kind not stored yet shows on.
 */
public class SettingsFragment extends Fragment {

    /**
     * Must keep the same length and order as SWITCHES, since the loop walks both with one index.
     */
    private static final String[] KINDS = {"bets", "friends", "gains", "messages"};
    private static final int[] SWITCHES = {R.id.switch_bets, R.id.switch_friends, R.id.switch_gains, R.id.switch_messages};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings_title);

        // Needs a signed-in user, because the uid comes straight from getCurrentUser().
        DatabaseReference notifications = FirebaseDatabase.getInstance().getReference().child("users")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("notifications");
        for (int i = 0; i < KINDS.length; i++) {
            final Switch notificationSwitch = (Switch) view.findViewById(SWITCHES[i]);
            // Final, so that the listeners built in this pass of the loop capture this kind's own
            // reference and switch.
            final DatabaseReference kind = notifications.child(KINDS[i]);
            kind.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Only a stored false turns the switch off. A missing value (null) or any
                    // other value shows it on.
                    notificationSwitch.setChecked(!Boolean.FALSE.equals(dataSnapshot.getValue()));
                    // Listening only once the stored value is shown, so showing it writes nothing.
                    notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Writes a plain boolean, which the read above shows as on for true
                            // and off for false.
                            kind.setValue(isChecked);
                        }
                    });
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
        return view;
    }
}
