/*
 * Base of the raw data pages: onCreateView inflates the layout, sets the title from getTitle and
 * fills the list from loadRows, so each subclass supplies only those two methods.
 */
package com.smile.android.wristbanddemo.debugrawdata;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;

import java.util.List;

/**
 * A raw data page: its title and one line per stored record.
 */
abstract class WristRawDataFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wrist_raw_data, container, false);
        ((TextView) view.findViewById(R.id.tvRawDataTitle)).setText(getTitle());
        ListView lvRawData = (ListView) view.findViewById(R.id.lvRawData);
        // loadRows runs again each time the view is recreated, so the list shows the store as it
        // is at that moment; each string becomes one simple_list_item_1 row.
        lvRawData.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, loadRows()));
        return view;
    }

    /**
     * String resource id of the page title.
     */
    abstract int getTitle();

    // WristbandCalculator.toDetailString of each stored record.
    abstract List<String> loadRows();
}
