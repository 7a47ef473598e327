package com.smile.android.wristbanddemo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smile.android.wristbanddemo.utility.FunctionModuleManager;

/**
 * Settings tab: the entries of the app's settings screens, each shown when its function is on.
 */
public class WristbandHomeSettingsFragment extends Fragment {
    private static final String TAG = "WristbandHomeSettingsFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_home_settings, container, false);
        View tvRawData = rootLayout.findViewById(R.id.tvSettingsRawData);
        tvRawData.setVisibility(FunctionModuleManager.getShowDebugRawDataFunction(getActivity())
                == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS ? View.VISIBLE : View.GONE);
        tvRawData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WristbandDebugRawDataActivity.class));
            }
        });
        View tvDebug = rootLayout.findViewById(R.id.tvSettingsDebug);
        tvDebug.setVisibility(tvRawData.getVisibility());
        tvDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WristbandDebugSettingsActivity.class));
            }
        });
        return rootLayout;
    }
}
