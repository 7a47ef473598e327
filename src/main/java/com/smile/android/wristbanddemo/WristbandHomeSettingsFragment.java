/*
 * Settings tab. showAccount sets the account text and the log-out entry from
 * BmobUser.getCurrentUser(); it runs on every resume and right after log-out. The raw data and
 * debug entries are shown or hidden together, once, when the view is created.
 */
package com.smile.android.wristbanddemo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.smile.android.wristbanddemo.utility.FunctionModuleManager;
import com.smile.android.wristbanddemo.utility.LoginManagerUtils;

/**
 * Settings tab: the account entry, and the debug settings and raw data entries when
 * getShowDebugRawDataFunction says HAS.
 */
public class WristbandHomeSettingsFragment extends Fragment {
    private TextView mtvAccount;
    private View mtvLogOut;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_home_settings, container, false);
        mtvAccount = (TextView) rootLayout.findViewById(R.id.tvSettingsAccount);
        mtvAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing while a user is logged in; the entry then only shows the
                // user name.
                if (BmobUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), WristbandLoginActivity.class));
                }
            }
        });
        mtvLogOut = rootLayout.findViewById(R.id.tvSettingsLogOut);
        mtvLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account view is refreshed right after log-out, so it switches to the log-in
                // title without waiting for a resume.
                LoginManagerUtils.doLoginOffPregressDifferent(getActivity());
                showAccount();
            }
        });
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
        // The debug entry copies the raw data entry's visibility, so both follow the same
        // FunctionModuleManager flag.
        tvDebug.setVisibility(tvRawData.getVisibility());
        tvDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WristbandDebugSettingsActivity.class));
            }
        });
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here also covers coming back from WristbandLoginActivity after a successful
        // log-in.
        showAccount();
    }

    /** Log in when logged out; the user name and log out when logged in. */
    private void showAccount() {
        BmobUser user = BmobUser.getCurrentUser();
        mtvAccount.setText(user == null ? getString(R.string.login_title) : user.getUsername());
        mtvLogOut.setVisibility(user == null ? View.GONE : View.VISIBLE);
    }
}
