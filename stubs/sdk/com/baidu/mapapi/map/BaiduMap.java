// Stand-in for the Baidu map SDK (not served by any registry): the map controller. Nothing is
// drawn; it keeps the map type, status and overlays it is given.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private int mMapType = MAP_TYPE_NORMAL;
    private MapStatusUpdate mMapStatus;
    private final List<OverlayOptions> mOverlays = new ArrayList<>();

    public void setMapType(int mapType) {
        mMapType = mapType;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mMapStatus = update;
    }

    public void addOverlay(OverlayOptions options) {
        mOverlays.add(options);
    }

    public void addOverlays(List<OverlayOptions> options) {
        mOverlays.addAll(options);
    }

    public void clear() {
        mOverlays.clear();
    }

    public List<OverlayOptions> getOverlays() {
        return new ArrayList<>(mOverlays);
    }
}
