/*
 * Lets the user pick a place on a Google map and returns it to the caller as a result bundle with
 * name, longitude and latitude. onCreate checks Google Play services and requests the map
 * asynchronously. onMapReady seeds the coordinates from the last known network location or, if
 * there is none, waits for one network fix. placeMarker then drops a draggable marker, centres the
 * camera and reverse-geocodes the spot into address, and the end of each drag repeats the
 * geocoding. The longitude, latitude and address fields are the shared state that returnLocation
 * reads on save or up navigation.
 */
package info.selmevia.diary;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {
    private Context context = this;
	private GoogleMap map;
	private LocationManager locationManager;
	private LocationListener locationListener;
	private double longitude;
	private double latitude;
	/**
	 * True between resume and pause. The provider-disabled callback shows its dialog only while it
	 * is true.
	 */
	private boolean isActive = true;
	
	private String address;
	private void returnLocation(){
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		// A coordinate of exactly 0 is treated as no location yet, so the result is cancelled
		// instead of carrying a point.
		if(longitude == 0 || latitude == 0) {
			setResult(RESULT_CANCELED);
			finish();
		}else {
			bundle.putString("name", address);
			bundle.putDouble("longitude", longitude);
			bundle.putDouble("latitude", latitude);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	/**
	 * Needs map to be set by onMapReady. Each call adds another marker. The location listener
	 * unregisters after its first fix, so only one marker is added.
	 */
	private void placeMarker(){
        if(longitude != 0 && latitude != 0) {
            Marker marker =
                    map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                            .draggable(true).title(getString(R.string.drag_marker_desc))
                            .snippet(getString(R.string.drag_marker_desc)));

            map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

                @Override
                public void onMarkerDragStart(Marker marker) {
                    // The address is blanked while the marker moves and is rebuilt by
                    // updateAddress when the drag ends.
                    address = "";
                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    updateAddress(marker);
                }

                @Override
                public void onMarkerDrag(Marker marker) {
                }
            });

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude)) // Center Set
                    .zoom(15.0f)                // Zoom
                    .build();                   // Creates a CameraPosition from the builder

            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            // Geocodes the initial position right away, so address is filled even if the marker is
            // never dragged.
            updateAddress(marker);
            if (map == null) {
                Toast.makeText(getApplicationContext(), context.getString(R.string.google_map_not_available), Toast.LENGTH_SHORT).show();
            }
        }
    }
	/**
	 * Copies the marker's position into the fields, then builds address from the first geocoder
	 * match and shows it as the marker's snippet.
	 */
	private void updateAddress(Marker marker){
		LatLng position = marker.getPosition();
		latitude = position.latitude;
		longitude = position.longitude;
		
		Geocoder gcd = new Geocoder(getBaseContext(), Locale.getDefault());
		List<Address> addresses;
		try {
			// Asks for at most one match. The Geocoder call runs synchronously on the calling
			// thread.
			addresses = gcd.getFromLocation(position.latitude, position.longitude, 1);
			if (addresses != null && addresses.size() > 0){
				address = "";
				// Joins every address line of the match, each followed by a space. For example,
				// lines "A" and "B" give "A B ".
				for(int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i ++){
					address = address + addresses.get(0).getAddressLine(i) + " ";
				}
			}else {
				// With no match, or after an I/O error below, address becomes the latitude and
				// longitude joined by a space.
				address = latitude + " " + longitude;
			}
        } catch (IOException e) {
            e.printStackTrace();
            address = latitude + " " + longitude;
        }
		
		
		// Hiding the info window and showing it again makes it redraw with the new snippet.
		marker.setSnippet(address);
		marker.hideInfoWindow();
		marker.showInfoWindow();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DiaryUtils.applyActionBarTheme(context, this);

        isActive = true;
		
	    setContentView(R.layout.activity_map);

        // Getting status
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Without Play services no map is requested, so onMapReady never runs and the coordinates
        // stay 0. Saving then cancels.
        if(status != ConnectionResult.SUCCESS){ // Google Play Services are not available
            
            int requestCode = 0;
			try {
				// Any exception while building or showing the error dialog is swallowed, which
				// leaves the bare map screen.
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this,	requestCode);
				dialog.show();
			}catch(Exception e){
			}
			
		}else{  // Google Play Services are available
							
			// Getting reference to the SupportMapFragment of activity_map.xml
			try {
				SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
				// The map is delivered later to onMapReady.
				mapFragment.getMapAsync(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		DiaryUtils.setupHomeAsUp(getSupportActionBar());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.map, menu);
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			if(locationListener != null) {
				// A listener exists only on the path with no last known location. Removing it here
				// stops updates if no fix arrived before the activity closed.
				locationManager.removeUpdates(locationListener);
			}
	    }catch(Exception e){
	    }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation and the save item both return the current location. Only the cancel
			// item cancels.
			returnLocation();
			return true;
		case R.id.action_save:
			returnLocation();
			return true;
		case R.id.action_cancel:
			setResult(RESULT_CANCELED);
			finish();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        isActive = false;
        MainActivity.inForeground = false;
        super.onPause();
    }
    @Override
    protected void onResume() {
        isActive = true;
        MainActivity.inForeground = true;
        super.onResume();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        // Creating a criteria object to retrieve provider
        Criteria criteria = new Criteria();
        // Getting the name of the best provider
        String provider = locationManager.getBestProvider(criteria, false);

        // Only the network provider is used, both for the cached fix and for live updates.
        Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if(lastKnownLocation != null){
            longitude = lastKnownLocation.getLongitude();
            latitude = lastKnownLocation.getLatitude();
            Log.d("diary", "Retrieve last known location.");
            placeMarker();
        }else {
            locationListener = new LocationListener() {
                public void onStatusChanged(String p, int status, Bundle extras) {}
                public void onProviderEnabled(String p) {
                    Toast.makeText(context, context.getString(R.string.location_service_wait), Toast.LENGTH_LONG).show();
                }
                public void onProviderDisabled(String p) {
                    // Offers to open the system location settings, but only while the activity is
                    // in the foreground.
                    if(isActive) {
                        String title = context.getString(R.string.location_service);
                        String msg = context.getString(R.string.enable_location_service);
                        String posBtn = context.getString(R.string.yes);
                        String negBtn = context.getString(R.string.no);

                        DialogInterface.OnClickListener posLis = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        };
                        DialogInterface.OnClickListener negLis = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        };
                        DiaryUtils.showConfirmDialog(context, title, msg, posBtn, negBtn, posLis, negLis);
                    }
                }
                public void onLocationChanged(Location location) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    Log.d("diary", "GPS: " + latitude + " " + longitude);

                    placeMarker();
                    // Unregistering after the first fix makes the listener one-shot, so
                    // placeMarker runs once on this path.
                    locationManager.removeUpdates(this);

                }
            };
            // A minimum time of 0 and a minimum distance of 0 ask for a fix as soon as one is
            // available.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }
    }
}
