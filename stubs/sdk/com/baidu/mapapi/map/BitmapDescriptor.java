// Stand-in for the Baidu map SDK (not served by any registry): an icon, kept as its resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
