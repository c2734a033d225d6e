/*
 * Shows a satellite map with a fixed set of labelled office markers. onCreateView inflates a
 * layout that holds a nested SupportMapFragment and asks it for the map asynchronously with this
 * class as the callback. Once the map is ready, onMapReady sets the map type, animates the camera
 * to a fixed view, and adds six markers. Each marker has a title, a phone snippet and the same
 * custom icon.
 */
package com.vallalix.unitimetable;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class FragmentMap extends Fragment implements OnMapReadyCallback {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Χάρτης</font>"));

        // The map fragment is declared inside this fragment's own layout, so it belongs to the
        // child fragment manager, not the activity's.
        SupportMapFragment map = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        map.getMapAsync(this);
        return rootView;
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        // Zoom 16 gives a close view of a few streets, and the 45-degree tilt adds perspective.
        // animateCamera moves there smoothly instead of jumping. The target is set on its own and
        // is not one of the marker positions.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(40.9292698, 24.3794714)).zoom(16).tilt(45).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // Only this first marker calls showInfoWindow. The map shows one info window at a time, so
        // its title and phone open on load, and the others appear only when tapped.
        googleMap.addMarker(new MarkerOptions().position(new LatLng(40.928818, 24.378953)).title("Γραμματεία Μηχανικών Πληροφορικής").snippet("Τηλ: 555 0101").icon(BitmapDescriptorFactory.fromResource(R.drawable.marker))).showInfoWindow();
        googleMap.addMarker(new MarkerOptions().position(new LatLng(40.928940, 24.379741)).title("Γραφείο Σίτισης").snippet("Τηλ: 555 0101").icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
        googleMap.addMarker(new MarkerOptions().position(new LatLng(40.928802, 24.378824)).title("Γραφείο Διασύνδεσης").snippet("Τηλ: 555 0101").icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
        googleMap.addMarker(new MarkerOptions().position(new LatLng(40.928721, 24.377290)).title("Γραφείο Διεθνών Σχέσεων").snippet("Τηλ: 555 0102").icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
        googleMap.addMarker(new MarkerOptions().position(new LatLng(40.928802, 24.377268)).title("Βιβλιοθήκη").snippet("Τηλ: 555 0103").icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
        googleMap.addMarker(new MarkerOptions().position(new LatLng(40.929933, 24.378320)).title("Κέντρο Τεχνολογικής Έρευνας").snippet("Τηλ: 555 0104").icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
    }
}
