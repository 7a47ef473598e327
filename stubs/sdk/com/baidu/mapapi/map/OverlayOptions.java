// Stand-in for the Baidu map SDK (not served by any registry): options of one overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
