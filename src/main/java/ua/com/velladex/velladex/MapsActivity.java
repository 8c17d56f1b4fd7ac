package ua.com.velladex.velladex;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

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
import java.util.Map;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.data.CompaniesHelperDb;
import ua.com.velladex.velladex.model.Companies;

/**
 * Shows every row of the local companies table as a marker. Info windows show name, kitchens and
 * rating, and a click opens DetailsActivity with the row's _id.
 */
public class MapsActivity extends ActionBarActivity implements
	GoogleMap.OnMarkerClickListener,
	GoogleMap.OnInfoWindowClickListener
{
	private GoogleMap mMap; // Might be null if Google Play services APK is not
							// available.

	// Extra data attached to each marker
	private Map<Marker, MarkerData> MarkerProperties = new HashMap<Marker, MarkerData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
                // Настройка Working Area
                ActionBar actionBar = getSupportActionBar();
                ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.green));
                actionBar.setBackgroundDrawable(colorDrawable);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    actionBar.setTitle("Карта");
                }

		setUpMapIfNeeded();
		// Without Google Play services there is no map to draw on; the map fragment says so.
		if (mMap == null) {
			return;
		}
		// When setUpMapIfNeeded found the map, setUpMap has already drawn the user circle, so this
		// adds a second overlay over the same spot.
		addCircleToMap();
		
		// Setting an info window adapter allows us to change the both the
		// contents and look of the
		// info window.
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			// Use default InfoWindow frame
			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}

			// Defines the contents of the InfoWindow
			@Override
			public View getInfoContents(Marker marker) {

				// Getting view from the layout file window_layout
				View v = ((LayoutInflater) getBaseContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.window_layout, null);
				// There is no null check. Every marker here must have an entry, and setUpMap is
				// the only place markers are added, always with data.
				MarkerData md = MarkerProperties.get(marker);
				// Getting reference to the RatingBar
				RatingBar ratingBar = (RatingBar) v.findViewById(R.id.rating_bar);
				TextView restoranName = (TextView) v.findViewById(R.id.restoran_name);
				restoranName.setText(md.getName());
				
				TextView restoranDesk = (TextView) v.findViewById(R.id.restoran_desk);
				restoranDesk.setText(md.getRestoranDesk());

				ratingBar.setRating(md.rating);
				// Returning the view containing InfoWindow contents
				return v;
			}
		});

		// Set a listener for info window events.
		mMap.setOnInfoWindowClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Markers are loaded only when mMap was still null. Later resumes add nothing.
		setUpMapIfNeeded();
	}

	/**
	 * Obtains the map from the {@link SupportMapFragment} if it has not been
	 * obtained yet. This will ensure that we only ever call
	 * {@link #setUpMap()} once when {@link #mMap} is not null. Also called
	 * from {@link #onResume()}.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				// This runs once, on the first successful lookup, so database markers are not
				// added twice.
				setUpMap();
			}
		}
	}

	/**
	 * Adds a marker for every company stored in the local database, moves the
	 * camera to the centre of their bounds and draws the user's position.
	 * <p>
	 * This should only be called once and when we are sure that {@link #mMap}
	 * is not null.
	 */
	private void setUpMap() {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Work with DBHelper
            CompaniesHelperDb db = new CompaniesHelperDb(this);
            SQLiteDatabase dataBase = db.getWritableDatabase();
            // Every row must have the columns name, kitchens, longitude, rating, latitude and _id.
            // getColumnIndex returns -1 for a missing column, and the getters then fail.
            Cursor cursor = dataBase.rawQuery("select * from companies", null);
            int count = cursor.getCount();
            while(cursor.moveToNext()){
                
                // A NULL name or kitchens value comes back as null, and toString() then throws.
                // Both columns must be non-null.
                String name = cursor.getString(cursor.getColumnIndex("name")).toString();
                String kitchen = cursor.getString(cursor.getColumnIndex("kitchens")).toString();
                float longitude = cursor.getFloat(cursor.getColumnIndex("longitude"));
                float rating = cursor.getFloat(cursor.getColumnIndex("rating"));
                float latitude = cursor.getFloat(cursor.getColumnIndex("latitude"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                
                // Create marker
                Marker marker = mMap.addMarker(new MarkerOptions().position(
                                            new LatLng(latitude, longitude)).icon(
                                                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
                                
                // Create an object for extra data
                MarkerData markerData = new MarkerData(id, rating, name, kitchen);
                // Set a dictionary to get the association between the markers and
                // their extra data
                MarkerProperties.put(marker, markerData);
                builder.include(new LatLng(latitude, longitude));
            }
            // The cursor and database are closed only after the loop. An exception thrown inside
            // it leaves both open.
            cursor.close();
            dataBase.close(); 
		
                // An empty companies table leaves no points to frame, so the camera stays.
                if (count > 0) {
                    LatLngBounds bounds = builder.build();
		    CameraPosition cameraPosition = new CameraPosition.Builder()
				    .target(bounds.getCenter()) 
				    .zoom(12) 
				    .bearing(90) 
				    .tilt(30) 
				    .build(); // Creates a CameraPosition from the builder
		    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                addCircleToMap();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the default marker click behaviour
		return false;
	}
	@Override 
	public void onInfoWindowClick(Marker marker) {
		
	Log.i("GoogleMapActivity", "onMarkerClick");
	Intent intent = new Intent(getApplicationContext(), DetailsActivity.class);
        // An int _id goes under "object". A marker without an entry would throw here.
        intent.putExtra("object", MarkerProperties.get(marker).getId());
        startActivity(intent);
	}

    /**
     * There is no zero check, unlike MapActivity. With no known location, the circle is drawn at
     * 0,0.
     */
    private void addCircleToMap() {
        double latitude = AppController.userLatitude;
        double longitude = AppController.userLongitude;
        LatLng latLng = new LatLng(latitude, longitude);
        int d = 500; // diameter
        Bitmap bm = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        Paint p = new Paint();
        p.setColor(getResources().getColor(R.color.caldroid_sky_blue));
        c.drawCircle(d / 2, d / 2, d / 2, p);
        p.setColor(getResources().getColor(R.color.caldroid_holo_blue_dark));
        c.drawCircle(d / 2, d / 2, 25, p); // little blue circle
        BitmapDescriptor bmD = BitmapDescriptorFactory.fromBitmap(bm);
        mMap.addGroundOverlay(new GroundOverlayOptions()
                        .image(bmD)
                        .position(latLng, 3000, 3000)
                        .transparency(0.4f));

    }
	
	/**
	 * There are two constructors. The id version leaves image and restoran null, and the other
	 * leaves id at 0.
	 */
	class MarkerData{
		float rating;
		String image;
		String name;
		String restoranDesk;
		Companies restoran;
		int id;

		MarkerData(String image, float rating, String name, Companies restoran, String restoranDesk){
			this.image = image;
			this.rating = rating;
			this.name = name;
			this.restoran = restoran;
			this.restoranDesk = restoranDesk;
		}
                
                MarkerData(int id, float rating, String name, String restoranDesk){
			this.id = id;
			this.rating = rating;
			this.name = name;
			this.restoranDesk = restoranDesk;
		}
                
                public int getId() {
			return id;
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
