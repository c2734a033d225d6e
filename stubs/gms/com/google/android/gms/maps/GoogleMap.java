/* Stand-in for Google Play services, which these machines lack: only the members that the app calls. */
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map type, the camera and the markers; no tiles are drawn. Its view lists the markers'
 * titles as plain text, the snippet beside the one whose info window is open.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private final List<Marker> markers = new ArrayList<>();
    private Marker infoWindowMarker;
    final TextView view;

    GoogleMap(Context context) {
        view = new TextView(context);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] added = new Marker[1];
        // Only one info window is open at a time: opening one closes the others.
        added[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                infoWindowMarker = added[0];
                render();
            }
        });
        markers.add(added[0]);
        render();
        return added[0];
    }

    private void render() {
        StringBuilder text = new StringBuilder();
        for (Marker marker : markers) {
            text.append(marker.getTitle());
            if (marker == infoWindowMarker && marker.getSnippet() != null) {
                text.append(" – ").append(marker.getSnippet());
            }
            text.append('\n');
        }
        view.setText(text.toString().trim());
    }
}
