/*
 * Shows a fixed explanation layout under MainActivity's action bar, turning on the up arrow and
 * setting the title each time the view is built. The host must be MainActivity, or the casts fail.
 */
package co.melvono.yalla.fragment.bets;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;

/**
 * Explains how a bet works, from the info menu of the bets list.
 */
public class BetInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.bet_info_title);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_bet_info, container, false);
    }
}
