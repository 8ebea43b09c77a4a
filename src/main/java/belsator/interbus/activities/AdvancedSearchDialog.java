/*
 * Embeds AdvancedSearchFragment in the dialog's layout and seeds it with the typeOfDay argument
 * the dialog was created with. When the search button is pressed, it reads the day, direct-only
 * flag and hour range from that fragment. It passes them to the host activity's onAdvancedSearch,
 * then closes.
 */
package belsator.interbus.activities;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import belsator.interbus.R;

/**
 * Hosts AdvancedSearchFragment and hands the chosen day, direct-only flag and hour range to the
 * activity, which must implement Communicator.
 */
public class AdvancedSearchDialog extends DialogFragment {

    public interface Communicator {
        /**
         * Hours are passed as the fragment reports them; the dialog does not check that fromHour
         * is at most toHour.
         */
        public void onAdvancedSearch(int typeOfDay, boolean isDirect, int fromHour, int toHour);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_advanced_search, container, false);

        // After a rotation the child fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            AdvancedSearchFragment fragment = new AdvancedSearchFragment();
            // getInt yields 0 when the dialog's arguments carry no typeOfDay, so a caller that
            // forgets it opens the dialog on day 0.
            fragment.getArguments().putInt("typeOfDay", getArguments().getInt("typeOfDay"));
            getChildFragmentManager().beginTransaction().add(R.id.advanced_search_container, fragment).commit();
        }

        view.findViewById(R.id.btnAdvancedSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is looked up again by container id at click time, so after a
                // rotation the restored fragment is read, not the one created before it.
                AdvancedSearchFragment fragment = (AdvancedSearchFragment) getChildFragmentManager().findFragmentById(R.id.advanced_search_container);
                ((Communicator) getActivity()).onAdvancedSearch(fragment.getSelectedDay(), fragment.isDirectChecked(),
                        fragment.getFromHour(), fragment.getToHour());
                // Dismissed only after the activity has received the values.
                dismiss();
            }
        });
        return view;
    }
}
