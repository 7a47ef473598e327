package com.smile.android.wristbanddemo;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns the home pages like the faces of a cube while swiping.
 */
public class CubeOutTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90f * position);
    }
}
