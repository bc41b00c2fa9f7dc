// Stand-in for Google Maps' MapView (play-services-maps), which draws nothing and never calls back
// without Google Play services. A plain FrameLayout: it renders nothing of the world, shows each
// marker as a child view placed around the camera target, and the shown info window above its marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * This calls back at once, inside this call, whereas MapView calls onMapReady later on the
     * main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    // Web Mercator at the camera's zoom: 256 px per world tile, 2^zoom tiles across.
    private int[] toScreen(LatLng position) {
        LatLng target = map.cameraTarget;
        if (target == null) {
            return new int[]{getWidth() / 2, getHeight() / 2};
        }
        double pixelsPerDegree = 256 * Math.pow(2, map.cameraZoom) / 360 * getResources().getDisplayMetrics().density;
        double x = (position.longitude - target.longitude) * pixelsPerDegree;
        double y = (mercatorY(target.latitude) - mercatorY(position.latitude)) * pixelsPerDegree;
        return new int[]{(int) x + getWidth() / 2, (int) y + getHeight() / 2};
    }

    private static double mercatorY(double latitude) {
        double radians = Math.toRadians(latitude);
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + radians / 2)));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int[] windowAnchor = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker) {
                int[] point = toScreen(((Marker) child.getTag()).getPosition());
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                child.layout(point[0] - width / 2, point[1] - height, point[0] + width / 2, point[1]);
                if (map.shownMarker != null && child == map.shownMarker.view) {
                    windowAnchor = new int[]{point[0], point[1] - height};
                }
            }
        }
        View window = map.infoWindow;
        if (window != null && windowAnchor != null) {
            int width = window.getMeasuredWidth();
            window.layout(windowAnchor[0] - width / 2, windowAnchor[1] - window.getMeasuredHeight(),
                    windowAnchor[0] + width / 2, windowAnchor[1]);
        }
    }
}
