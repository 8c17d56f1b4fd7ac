package ua.com.velladex.velladex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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
import ua.com.velladex.velladex.model.Restoran;

/**
 * Shows one restaurant location taken from the intent, plus a circle at the user's stored
 * position. Also keeps a marker-to-MarkerData map so that an info-window click can open
 * DetailsActivity for the restaurant behind that marker.
 */
public class MapActivity extends BaseActivity implements
	GoogleMap.OnMarkerClickListener,
	GoogleMap.OnInfoWindowClickListener
{
	static LatLng Company;
	private GoogleMap mMap; // Might be null if Google Play services APK is not
							// available.

	// Extra data attached to each marker
	private Map<Marker, MarkerData> MarkerProperties = new HashMap<Marker, MarkerData>();

	List<Restoran> listRestoran;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
                // Настройка Working Area
                ActionBar actionBar = getSupportActionBar();
                ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.green));
                actionBar.setBackgroundDrawable(colorDrawable);
                // The title is set here only on API 11 and above. onCreateOptionsMenu sets it
                // again on every version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    actionBar.setTitle("Карта");
                }

		setUpMapIfNeeded();
		// Without Google Play services there is no map to draw on; the map fragment says so.
		if (mMap == null) {
			return;
		}
		addCircleToMap();

		// Both coordinates are read as float extras. A missing extra falls back to 0, which puts
		// the marker at 0,0.
		Company = new LatLng(getIntent().getFloatExtra("latitude", 0),
				getIntent().getFloatExtra("longitude", 0));

		mMap.addMarker(new MarkerOptions().position(
				Company).title("Ресторан").snippet(
				"Название ресторана").icon(
				BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		
		// The camera jumps to zoom 15 on the marker first. zoomTo then animates out to zoom 10
		// over 2000 ms, keeping the same target.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Company, 15));
		// Zoom in, animating the camera.
		mMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);

	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();

	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getSupportActionBar().setTitle("Карта");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        boolean result = false;
        switch (item.getItemId())
        {
            // The home/up button closes this screen and reports the item as handled. Every other
            // item is left to BaseActivity.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


	/**
	 * Obtains the map from the {@link SupportMapFragment} if it has not been
	 * obtained yet. Also called from {@link #onResume()}.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
		}
	}

	/**
	 * Adds a marker for every restaurant in {@link #listRestoran} and moves the
	 * camera to the centre of their bounds.
	 */
	private void setUpMap() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// listRestoran must be set and hold at least one restaurant. With no included points,
		// LatLngBounds.Builder.build() throws IllegalStateException.
		for (int i = 0; i < listRestoran.size(); i++) {
			Restoran itemRestoran = listRestoran.get(i);
			// Create marker
			Marker marker = mMap.addMarker(new MarkerOptions().position(
					new LatLng(itemRestoran.getLatitude(), itemRestoran
							.getLongitude())).title(
					"Marker").snippet(
					"This is my spot!").icon(
					BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
			// Create an object for extra data
			MarkerData markerData = new MarkerData(itemRestoran.getName(), 3,
					itemRestoran.getName(), itemRestoran,
					itemRestoran.getKitchen_name());
			// Set a dictionary to get the association between the markers and
			// their extra data
			MarkerProperties.put(marker, markerData);
			builder.include(new LatLng(itemRestoran.getLatitude(), itemRestoran
					.getLongitude()));
		}
		LatLngBounds bounds = builder.build();
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(bounds.getCenter())
				.zoom(8) 
				.bearing(90) 
				.tilt(30) 
				.build(); // Creates a CameraPosition from the builder
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Toast.makeText(this, "Marker Clicked: " + marker.getTitle(),
				Toast.LENGTH_LONG).show();
		// Returning false keeps the default marker click behaviour
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Log.i("GoogleMapActivity", "onMarkerClick");

		// This needs an entry in MarkerProperties for the marker. Only setUpMap adds entries.
		Restoran object = MarkerProperties.get(marker).getRestoran();
		
        Intent intent = new Intent(getApplication(), DetailsActivity.class);
        // The whole Restoran goes under "object". The other map screens put only an id under that
        // key.
        intent.putExtra("object", object);
        startActivity(intent);

	}

	private void addCircleToMap() {
                float latitude = AppController.userLatitude;
                float longitude = AppController.userLongitude;
                
                // A coordinate of exactly 0 counts as "no user location", so the circle is skipped
                // when either value is 0.
                if(latitude != 0 && longitude != 0){
                    
                    LatLng latLng = new LatLng(latitude, longitude);
                    int d = 500; // diameter
                    // The outer circle's radius d/2 = 250 fills the 500 px bitmap. The 25 px dot
                    // marks the centre. Stretched over 3000 m × 3000 m, one pixel covers 6 m, so
                    // the dot is about 300 m across.
                    Bitmap bm = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bm);
                    Paint p = new Paint();
                    p.setColor(getResources().getColor(R.color.caldroid_sky_blue));
                    c.drawCircle(d/2, d/2, d/2, p);
                    p.setColor(getResources().getColor(R.color.caldroid_holo_blue_dark));
                    c.drawCircle(d/2, d/2, 25, p); // little blue circle
                    BitmapDescriptor bmD = BitmapDescriptorFactory.fromBitmap(bm);
                    // A transparency of 0.4 leaves the overlay 60% opaque.
                    mMap.addGroundOverlay(new GroundOverlayOptions()
                            .image(bmD)
                            .position(latLng, 3000, 3000)
                            .transparency(0.4f));                    
                    
                }
	}

	/**
	 * Per-marker data kept in MarkerProperties and read when a marker's info window is clicked.
	 */
	class MarkerData {
		float rating;
		String image;
		String name;
		String restoranDesk;
		Restoran restoran;

		MarkerData(String image, float rating, String name,
				Restoran restoran, String restoranDesk) {
			this.image = image;
			this.rating = rating;
			this.name = name;
			this.restoran = restoran;
			this.restoranDesk = restoranDesk;
		}
                
                public String getRestoranDesk() {
			return restoranDesk;
		}
        public Restoran getRestoran() {
			return restoran;
		}

		public String getName() {
			return name;
		}
	}

}
