package com.flyco.tablayout.listener;

/**
 * A stand-in for FlycoTabLayout's OnTabSelectListener: told when a tab is tapped.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
