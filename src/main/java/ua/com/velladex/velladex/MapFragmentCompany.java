package ua.com.velladex.velladex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.model.Companies;

/**
 * Fragment that shows one company position taken from its arguments. Markers with MarkerData get a
 * custom info window built from window_layout.
 */
public class MapFragmentCompany extends Fragment implements
	GoogleMap.OnMarkerClickListener,
	GoogleMap.OnInfoWindowClickListener {
	static LatLng Company;
	static final LatLng HAMBURG = new LatLng(53.558, 9.927);
	static final LatLng KIEL = new LatLng(53.551, 9.993);
	private GoogleMap mMap, map; // Might be null if Google Play services APK is
	// not
	// available.

	// Extra data attached to each marker
	private Map<Marker, MarkerData> MarkerProperties = new HashMap<Marker, MarkerData>();

	List<Companies> companiesList;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.map_fragment, null);
		// The map is looked up in the child fragment manager, so R.id.map must be nested inside
		// this fragment. setUpMapIfNeeded looks it up in the activity's manager instead.
		map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(
				R.id.map)).getMap();

        // Get the arguments back from the bundle and set them
        Bundle bundle = getArguments();

		// The arguments must not be null. Missing "latitude" or "longitude" keys read as 0 through
		// Bundle.getFloat.
		Company = new LatLng(bundle.getFloat("latitude"),
				bundle.getFloat("longitude"));

		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			// Use default InfoWindow frame
			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}

			// Defines the contents of the InfoWindow
			@Override
			public View getInfoContents(Marker marker) {

				// The layout is inflated before the lookup, so a marker without data still costs
				// one inflation.
				View v = inflater.inflate(R.layout.window_layout, null);
				MarkerData md = MarkerProperties.get(marker);
				// Markers without extra data use the default contents
				if (md == null) {
					return null;
				}
				marker.getPosition();
				// Getting reference to the RatingBar
				RatingBar ratingBar = (RatingBar) v.findViewById(R.id.rating_bar);
				TextView restoranName = (TextView) v.findViewById(R.id.restoran_name);
				restoranName.setText(md.getName());

				TextView restoranDesk = (TextView) v.findViewById(R.id.restoran_desk);
				restoranDesk.setText(md.getRestoranDesk());

				// The value comes from MarkerData.rating, which setUpMap always sets to 3.
				ratingBar.setRating(md.rating);
				// Returning the view containing InfoWindow contents
				return v;

			}
		});

		map.setOnInfoWindowClickListener(this);

		// This marker gets no MarkerProperties entry. Its info window shows the default title and
		// snippet, and clicking it returns early.
		map.addMarker(new MarkerOptions().position(
				Company).title("Ресторан").snippet(
				"Название ресторана").icon(
				BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)));
		// The view starts at zoom 15 on the company, then animates to zoom 10 over 2000 ms.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(Company, 15));
		// Zoom in, animating the camera.
		map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Obtains the map from the activity's {@link SupportMapFragment} if it has
	 * not been obtained yet, and sets it up when it is available.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		Log.d("TAGMAP", "setUpMapIfNeeded()");
		if (map == null) {
			Log.d("TAGMAP", "(map == null   -- true");

			// Try to obtain the map from the SupportMapFragment.
			map = ((SupportMapFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(R.id.map))
					.getMap();

		}
		// This check is separate from the lookup above, so every call with a map present runs
		// setUpMap again and adds another full set of markers.
		if (map != null) {
			Log.d("TAGMAP", "setUpMap  -- true");
			setUpMap();
		}
	}

	/**
	 * Adds a marker for every company in {@link #companiesList} and moves the
	 * camera to the centre of their bounds.
	 */
	private void setUpMap() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// companiesList must be set and non-empty. An empty builder makes build() throw
		// IllegalStateException.
		for (int i = 0; i < companiesList.size(); i++) {
			Companies itemRestoran = companiesList.get(i);
			Log.d("TAGMAP", itemRestoran.getLatitude() + "::"
					+ itemRestoran.getLongitude());
			// Create marker
			Marker marker = map.addMarker(new MarkerOptions().position(
					new LatLng(itemRestoran.getLatitude(), itemRestoran
							.getLongitude())).title(
					"Marker").snippet(
					"This is my spot!").icon(
					BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
			// Create an object for extra data
			MarkerData markerData = new MarkerData(itemRestoran.getName(), 3,
					itemRestoran.getName(), itemRestoran,
					itemRestoran.getKitchens());
			// Set a dictionary to get the association between the markers and
			// their extra data
			MarkerProperties.put(marker, markerData);
			builder.include(new LatLng(itemRestoran.getLatitude(), itemRestoran
					.getLongitude()));
		}
		LatLngBounds bounds = builder.build();
		CameraPosition cameraPosition = new CameraPosition.Builder() 
				.target(bounds.getCenter())
				.zoom(12) 
				.bearing(90) 
				.tilt(30) 
				.build(); // Creates a CameraPosition from the builder
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Toast.makeText(
				this.getActivity().getApplicationContext(),
				"Marker Clicked: " + marker.getTitle(),
				Toast.LENGTH_LONG).show();
		// Returning false keeps the default marker click behaviour
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Log.i("GoogleMapActivity", "onMarkerClick");
		MarkerData markerData = MarkerProperties.get(marker);
		// Markers without extra data have no details to open
		if (markerData == null) {
			return;
		}
		Companies object = markerData.getRestoran();

		Intent intent = new Intent(this.getActivity().getApplicationContext(),
				DetailsActivity.class);
		// Only the company id goes under "object", so DetailsActivity receives an id here rather
		// than the object.
		intent.putExtra("object", object.getId());
		startActivity(intent);

	}

	/**
	 * There is no zero check here, unlike MapActivity. An unknown location of 0,0 still gets a
	 * circle. The float fields widen to double.
	 */
	private void addCircleToMap() {
		double latitude = AppController.userLatitude;
		double longitude = AppController.userLongitude;
		// Creating a LatLng object for the current location
		LatLng latLng = new LatLng(latitude, longitude);
		// The outer circle's radius of 250 fills the 500 px bitmap. Over 3000 m each pixel spans 6
		// m, so the 25 px centre dot is about 300 m across.
		int d = 500; // diameter
		Bitmap bm = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		Paint p = new Paint();
		p.setColor(getResources().getColor(R.color.caldroid_sky_blue));
		c.drawCircle(d / 2, d / 2, d / 2, p);
		p.setColor(getResources().getColor(R.color.caldroid_holo_blue_dark));
		c.drawCircle(d / 2, d / 2, 25, p); // little blue circle

		BitmapDescriptor bmD = BitmapDescriptorFactory.fromBitmap(bm);
		map.addGroundOverlay(new GroundOverlayOptions()
				.image(bmD)
				.position(latLng, 3000, 3000)
				.transparency(0.4f));
	}

	/**
	 * Per-marker data read by the info-window adapter and by onInfoWindowClick.
	 */
	class MarkerData {
		float rating;
		String image;
		String name;
		String restoranDesk;
		Companies restoran;

		MarkerData(String image, 
				float rating, 
				String name,
				Companies restoran, 
				String restoranDesk) {
			this.image = image;
			this.rating = rating;
			this.name = name;
			this.restoran = restoran;
			this.restoranDesk = restoranDesk;
		}
                
                public String getRestoranDesk() {
			return restoranDesk;
		}
        public Companies getRestoran() {
			return restoran;
		}

		public String getName() {
			return name;
		}
	}
}
