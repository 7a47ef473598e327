package com.smile.android.wristbanddemo.view.AreaCode;

import android.view.View;

/**
 * Click on a row of a list.
 */
public interface MyItemClickListener {
    void onItemClick(View view, int position);
}
