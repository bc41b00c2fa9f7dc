package com.albetix.menufyportal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import info.hoang8f.android.segmented.SegmentedGroup;
import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements LocationListener {
	protected Context context;

	private ArrayList<LocationItem> restaurants;
	ArrayList<LocationItem> filteredRestaurants;
	private ListView listView;
	private MapView mapView;

	// loc
	private boolean carryoutMode = true;
	boolean deliveryMode = false;
	private LocationManager locationManager;
	private ProgressDialog progressDialog;
	private Location lastLocation;
	Double[] coordinates = new Double[2];

	// filter button
	private Button filterButton;

	// list vs map toggle
	private boolean listShown = false;

	// map markers
	Marker selectedMarker;

	// address input
	private EditText addressInput;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the filter screen started by the filter button, and 420
		// matches the autocomplete overlay started from the address field.
		if (requestCode == 1) {
			// coming back from filter settings
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				// getBoolean returns a primitive that is boxed here, so refresh is non-null
				// whenever extras exist, whatever its value. Filters are reapplied on any OK
				// result that carries extras.
				Boolean refresh = extras != null ? extras.getBoolean("refresh") : null;
				if (refresh != null) {
					applyFilters();
				}
			}
		} else if (requestCode == 420) {
			// address chosen from Places autocomplete
			if (resultCode == RESULT_OK) {
				// address chosen, perform search
				Place place = Autocomplete.getPlaceFromIntent(data);
				addressInput.setText(place.getAddress());
				hideKeyboard();
				searchTypedAddress();
			} else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
				// error
				addressInput.requestFocus();
				addressInput.selectAll();
				showAlert("Oops something went wrong... Please try again later, or try enter your address manually.");
			} else if (resultCode == RESULT_CANCELED) {
				// cancelled, hide the keyboard
				hideKeyboard();
			}
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fabric.with(this, new Crashlytics());

		context = this;

		// no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// inflate the layout and get a reference to the list view
		setContentView(R.layout.activity_main);

		// get map and update with locations
		mapView = findViewById(R.id.main_map_view);
		mapView.onCreate(savedInstanceState);
		mapView.setVisibility(View.GONE);

		// get list and update with locations
		listView = findViewById(R.id.main_list);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// hide keyboard if open
				hideKeyboard();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				// do nothing
			}
		});

		// load font awesome typeface
		final Typeface tf = FontHelper.loadTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");

		// add click handler for show filters button
		filterButton = findViewById(R.id.filterBtn);

		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, FilterActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		// set font awesome for filter button
		FontHelper.applyTypeface(filterButton, tf);

		// add click handler for toggle gps btn
		Button toggleGpsBtn = findViewById(R.id.gpsBtn);

		toggleGpsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// toggle between map/list
				hideKeyboard();
				toggleMapList();
			}
		});

		// set font awesome for gps btn
		FontHelper.applyTypeface(toggleGpsBtn, tf);

		// add click handler for center map here btn
		Button centerMapGpsBtn = findViewById(R.id.use_my_location);

		// set font awesome for gps btn
		FontHelper.applyTypeface(centerMapGpsBtn, tf);

		centerMapGpsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard();
				startLocating();
			}
		});

		centerMapGpsBtn.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						view.setBackgroundColor(Color.DKGRAY);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						view.setBackgroundColor(Color.BLACK);
						break;
				}
				// Returns false so the touch is not consumed and the click listener still
				// fires after the colour change.
				return false;
			}
		});

		// setup google places
		if (!Places.isInitialized()) {
			Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
		}

		// address input
		addressInput = findViewById(R.id.addressInput);

		addressInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Only ACTION_DOWN opens the overlay, so one tap opens it once. Clearing focus
				// first keeps the field from taking focus behind the overlay. The listener returns
				// false, so the event is not consumed.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					addressInput.clearFocus();
					// open up google places lightbox
					try {
						List<Place.Field> fields = Arrays.asList(Place.Field.ADDRESS);
						Intent intent = new Autocomplete.IntentBuilder(
								AutocompleteActivityMode.OVERLAY, fields)
								.setCountry("US")
								.setHint("Enter Your Address")
								.setLocationBias(null)
								.setTypeFilter(TypeFilter.ADDRESS)
								.build(MainActivity.this);
								startActivityForResult(intent, 420);
					} catch (Exception ignored) {}
				}

				return false;
			}
		});

		addressInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == KeyEvent.KEYCODE_ENTER) {
					// perform the search
					hideKeyboard();
					searchTypedAddress();
				}

				return false;
			}
		});

		// delivery button
		RadioButton delivery = findViewById(R.id.deliveryBtn);

		delivery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				carryoutMode = false;
				deliveryMode = true;
				applyFilters();
			}
		});

		// carryout button
		RadioButton carryout = findViewById(R.id.carryoutBtn);

		carryout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				carryoutMode = true;
				deliveryMode = false;
				applyFilters();
			}
		});

		// set default text color to white on black
		SegmentedGroup segmentedGroup = findViewById(R.id.segmentedView);
		segmentedGroup.setTintColor(Color.WHITE, Color.BLACK);

		// configure the image loader
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		DisplayImageOptions defaultOptions = builder.build();

		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
		configBuilder.defaultDisplayImageOptions(defaultOptions);

		ImageLoaderConfiguration config = configBuilder.build();
		ImageLoader.getInstance().init(config);

		// let's get started
		SharedPreferences prefs = getSharedPreferences("AlbetixPortal", MODE_PRIVATE);
		// Defaults to true, so the automatic permission prompt happens only on the very first
		// launch. Later launches without permission wait for the location button or a typed
		// address.
		boolean firstLaunch = prefs.getBoolean("AlbetixFirstLaunch", true);

		// start locating if permissions are already granted, or on first launch
		if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			startLocating();
		}
		else if (firstLaunch)
		{
			// create prefs editor to update the prefs
			SharedPreferences.Editor editor = prefs.edit();
			// The flag is cleared before locating starts, so a denied or dismissed prompt is not
			// repeated on the next launch.
			editor.putBoolean("AlbetixFirstLaunch", false);
			editor.apply();

			// automatically request permission and get location
			startLocating();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// stop waiting for a fix that this screen can no longer use
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// This is a one-shot fix. The listener is removed after the first location, so later
		// movement does not trigger new searches.
		if (location != null) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				coordinates[0] = location.getLatitude();
				coordinates[1] = location.getLongitude();

				// The spinner from showProgress is still open while waiting for this update, so it
				// is closed before the search starts.
				dismissProgress();

				// create new threads to pull data
				if (checkNetwork()) {
					new LocationsTask().execute();
				}

				// remove location listener
				locationManager.removeUpdates(this);
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// request permissions from user
		if (requestCode == 0) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted, start locating
				startLocating();
			} else {
				String msg = "Looks like you didn't allow us to access your location. We use your location to make it easier to find Forkway Restaurants around you.\n\nTap the location button to try again, or manually enter an address above.";
				showAlert(msg);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mapView.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mapView.onStop();
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Empties the shared lists in place and detaches the adapter, so the old rows disappear before
	 * the new search returns.
	 */
	private void clearResults() {
		// clear previous map + list entries, if any
		if (restaurants != null) {
			restaurants.clear();
		}

		if (filteredRestaurants != null) {
			filteredRestaurants.clear();
		}

		if (listView != null) {
			listView.setAdapter(null);
		}
	}

	/**
	 * Animates the visible view out and the other in. listShown and the button icon flip at once,
	 * before either animation ends.
	 */
	private void toggleMapList() {
		if (listShown) {
			listShown = false;
			final Button toggleBtn = findViewById(R.id.gpsBtn);
			toggleBtn.setText(getResources().getText(R.string.fa_icon_map_o));

			Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.scale_out);
			mapView.startAnimation(anim2);
			anim2.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale_in);
					mapView.setVisibility(View.GONE);
					listView.startAnimation(anim);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							listView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		} else {
			listShown = true;
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_out);
			listView.startAnimation(anim);
			final Button toggleBtn = findViewById(R.id.gpsBtn);
			toggleBtn.setText(getResources().getText(R.string.fa_icon_list));
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Animation anim2 = AnimationUtils.loadAnimation(context, R.anim.scale_in);
					listView.setVisibility(View.GONE);
					mapView.startAnimation(anim2);
					anim2.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							mapView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}

	private void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

			if(imm != null){
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			// Focus is cleared only when some view had focus, so the address field is not touched
			// when nothing is focused.
			addressInput.clearFocus();
		}
	}

	/**
	 * Requires showProgress to have run at least once, because progressDialog is only created
	 * there.
	 */
	private void dismissProgress() {
		progressDialog.dismiss();
	}

	private void searchTypedAddress() {
		// Only the empty string is rejected. Whitespace-only text still goes to the geocoder.
		if (!addressInput.getText().toString().equals(""))  {
			// perform address based search
			searchAddress(addressInput.getText().toString());
		} else {
			showAlert("Please enter a valid address, then try again.");
		}
	}

	/**
	 * Creates a new dialog on every call. Only the latest one is kept for dismissProgress.
	 */
	private void showProgress()
	{
		// show progress spinner while we find the user's location
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Finding your location");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	/**
	 * Needs fine or coarse permission. Without either, it only requests permission and returns;
	 * the search resumes from onRequestPermissionsResult. With permission it tries a cached fix
	 * first (GPS, then network) and searches right away. Otherwise it waits for a live update in
	 * onLocationChanged.
	 */
	private void startLocating() {
		// check for permission
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			// request permissions from user
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
					0);

			return;
		}

		// show progress spinner while we find the user's location and get results
		showProgress();

		// clear previous map + list entries, if any
		clearResults();

		// set list header
		FilterSettings.listTitle = "Restaurants near you";

		// trigger a location update
		LocationUpdater.requestLocation(context);

		// get the location manager ref
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		boolean isGPSEnabled = false;
		boolean isNetworkEnabled = false;
		// Set when a cached fix is found from either provider, not only from the network provider.
		boolean networkLocationFound = false;

		// check location providers
		if (locationManager != null) {
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}

		// can't get location, either gps or network is not available
		if (!isGPSEnabled && !isNetworkEnabled) {
			showAlert("Sorry, we're having trouble finding you.\n\nMake sure GPS is turned ON, or try entering a different address.");
			dismissProgress();
		} else {
			// first try the last known gps location
			if (isGPSEnabled && locationManager != null) {
				lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (lastLocation != null) {
					networkLocationFound = true;
				}
			}

			// if none, try the network provider
			if (isNetworkEnabled && !networkLocationFound && locationManager != null) {
				lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (lastLocation != null) {
					networkLocationFound = true;
				}
			}
		}

		// check to see if either location found
		if (networkLocationFound) {
			// store coordinates
			coordinates[0] = lastLocation.getLatitude();
			coordinates[1] = lastLocation.getLongitude();

			// update address field
			Geocoder gcd = new Geocoder(this, Locale.getDefault());
			List<Address> addresses = null;

			try {
				// Asks for at most one address. An IOException leaves addresses null, and the
				// field keeps its old text.
				addresses = gcd.getFromLocation(coordinates[0], coordinates[1], 1);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (addresses != null) {
				if (addresses.size() > 0) {
					// Joins the parts of the first result, for example "1 Main St Springfield, IL
					// 62701". A part that is missing prints as "null".
					String loc = addresses.get(0).getAddressLine(0) + " " +
							addresses.get(0).getLocality() + ", " +
							addresses.get(0).getAdminArea() + " " +
							addresses.get(0).getPostalCode();

					addressInput.setText(loc);
				}
			}

			dismissProgress();

			// create new thread to pull data for coordinates
			new LocationsTask().execute();
		} else if(isGPSEnabled && locationManager != null) {
			// At most one update every 5000 ms and 10 m apart. The spinner stays open until
			// onLocationChanged closes it.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
		} else if(isNetworkEnabled && locationManager != null) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);
		}
	}

	/**
	 * POSTs the current coordinates as a form body and returns the parsed JSON object. It returns
	 * null on any network or parse failure, which onPostExecute reports as a connection problem.
	 */
	private class LocationsTask extends AsyncTask<String, String, JSONObject> {
		private ProgressDialog dialog;

		@Override
		protected JSONObject doInBackground(String... location) {
			JSONObject jsonObj = null;
			BufferedReader in = null;
			HttpsURLConnection httpClient = null;

			try {
				// create connection
				httpClient = (HttpsURLConnection) new URL("https://www.forkway.example/locations").openConnection();

				// use a TLS socket factory on old API levels
				try {
					// On API 19 and below a custom TLS socket factory is set. If that fails, the
					// error is only logged and the request goes on with the default factory.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
						httpClient.setSSLSocketFactory(new TlsSocketFactory());
					}
				} catch (Exception e) {
					Log.e("Forkway", Log.getStackTraceString(e));
				}

				// Timeouts are 10 s for reading and 15 s for connecting. A timeout ends in the
				// outer catch and gives a null result.
				httpClient.setReadTimeout(10000);
				httpClient.setConnectTimeout(15000);
				httpClient.setRequestMethod("POST");
				httpClient.setDoInput(true);
				httpClient.setDoOutput(true);

				// prepare data to send
				Uri.Builder uriBuilder = new Uri.Builder()
						.appendQueryParameter("lat", coordinates[0].toString())
						.appendQueryParameter("lon", coordinates[1].toString())
						.appendQueryParameter("isAccurateAddress", "true");

				// Produces a body such as "lat=40.7&lon=-74.0&isAccurateAddress=true", read from
				// the shared coordinates array.
				String query = uriBuilder.build().getEncodedQuery();

				// send the query
				OutputStream os = httpClient.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));

				if (query != null) {
					writer.write(query);
				}

				writer.flush();
				writer.close();
				os.close();
				httpClient.connect();

				// collect the responses
				in = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));
				// readLine drops line breaks. This does not affect the JSON parse.
				StringBuffer buffer = new StringBuffer();
				String line;

				while ((line = in.readLine()) != null) {
					buffer.append(line);
				}

				in.close();

				// convert to JSON object
				try {
					// Malformed JSON leaves jsonObj null, so the caller shows the connection
					// alert.
					jsonObj = new JSONObject(String.valueOf(buffer));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				jsonObj = null;
			} finally {
				// release the connection and its streams on every path
				if (httpClient != null) {
					httpClient.disconnect();
				}
			}

			return jsonObj;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			// Showing progress dialog
			if (!isFinishing()) {
				dialog = new ProgressDialog(MainActivity.this);
				dialog.setMessage("Searching for Restaurants");
				dialog.setIndeterminate(false);
				dialog.setCancelable(true);
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			try {
				if (jsonObj != null) {
					// response json array
					JSONArray jsonArray = jsonObj.getJSONArray("Locations");

					// create list of locations from json obj
					ArrayList<LocationItem> locations = new ArrayList<>();
					LocationItem r;
					JSONObject obj;

					// parse all the locations and add to the map
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							// Type 0 marks a restaurant row. Type 1 marks a header row, which
							// every filter below passes through unchanged.
							r = new LocationItem(0);

							obj = jsonArray.getJSONObject(i);
							r.name = (obj.isNull("Name")) ? "" : obj.getString("Name");
							r.domain = (obj.isNull("Domain")) ? "" : obj.getString("Domain");
							r.website = (obj.isNull("DomainUrl")) ? "" : obj.getString("DomainUrl");
							r.address = (obj.isNull("Address")) ? "" : obj.getString("Address");
							r.carryout = (obj.isNull("Carryout")) ? 0 : obj.getInt("Carryout");
							r.delivery = (obj.isNull("Delivery")) ? 0 : obj.getInt("Delivery");
							r.cuisines = (obj.isNull("Cuisines")) ? "" : obj.getString("Cuisines");
							// Splits on commas and trims the spaces around them, so "Pizza , Thai"
							// gives ["Pizza", "Thai"]. An empty string gives a single empty entry.
							r.cuisineList = Arrays.asList(r.cuisines.split("\\s*,\\s*"));
							r.deliveryFee = (obj.isNull("DeliveryFee")) ? "" : obj.getString("DeliveryFee");
							r.deliveryMinimum = (obj.isNull("DeliveryMinimum")) ? 0.0 : obj.getDouble("DeliveryMinimum");
							r.distance = (obj.isNull("Distance")) ? 0.0 : obj.getDouble("Distance");
							r.imageUrl = (obj.isNull("LogoUrl")) ? "" : obj.getString("LogoUrl");
							r.orderStatus = (obj.isNull("Open")) ? 0 : obj.getInt("Open");
							r.orderLater = (obj.isNull("OpenAdvanced")) ? 0 : obj.getInt("OpenAdvanced");
							r.latitude = (obj.isNull("Lat")) ? 0.0 : obj.getDouble("Lat");
							r.longitude = (obj.isNull("Lon")) ? 0.0 : obj.getDouble("Lon");
							r.openTimeText = (obj.isNull("NextOpen")) ? "" : obj.getString("NextOpen");
							r.withinDelivery = (obj.isNull("WithinDelivery")) ? 0 : obj.getInt("WithinDelivery");
							r.rewardFlag = (obj.isNull("Rewards")) ? 0 : obj.getInt("Rewards");
							r.averageMealCost = (obj.isNull("Rating")) ? 0 : obj.getInt("Rating");
							r.averageMealCost = (obj.isNull("AverageItemCost")) ? 0 : obj.getInt("AverageItemCost");
							r.reviewCount = (obj.isNull("TotalVotes")) ? 0 : obj.getInt("TotalVotes");
							r.locationData = obj.toString();
							r.rating = (obj.isNull("GoogleReviewsRating")) ? 0.0 : obj.getDouble("GoogleReviewsRating");
							r.reviewCount = (obj.isNull("GoogleReviewsCount")) ? 0 : obj.getInt("GoogleReviewsCount");
							// isNull is true for a missing key as well, so an absent flag reads as
							// false.
							r.couponFlag = !obj.isNull("Coupons") && obj.getBoolean("Coupons");
							r.quickDealFlag = !obj.isNull("QuickDeals") && obj.getBoolean("QuickDeals");

							locations.add(r);
						}

						// store all restaurants locally
						restaurants = locations;

						// Replaces the full result set, then rebuilds the filtered view from it.
						applyFilters();
					} else {
						showAlert("Hmmm, we couldn't find any Forkway restaurants around you...\n\nTry searching again, or try again later.");
					}
				} else {
					showAlert("Sorry... but we're having issues loading your content. Please check that you have an internet connection, then try your search again.");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showAlert("Sorry... but we're having issues loading your content. Please check that you have an internet connection, then try your search again.");
			}

			// Dismiss the progress dialog
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Rebuilds filteredRestaurants from restaurants on every call. The full list is never removed
	 * from, but its listNumber and matchedCuisines fields are overwritten. Index 0 is always a
	 * header row, and every filter stage keeps rows whose type is not 0.
	 */
	private void applyFilters() {
		// apply all filter rules to filter results
		if (restaurants != null) {
			// copy to new array so we don't lose original data
			filteredRestaurants = new ArrayList<>();

			// add list header
			LocationItem r = new LocationItem(1);
			r.name = FilterSettings.listTitle;
			filteredRestaurants.add(r);

			// add locations based on carryout/delivery toggle button
			boolean canAdd;
			int markerIndex = 0;

			for (int i = 0; i < restaurants.size(); i++) {
				canAdd = false;

				// attempt to filter out based on delivery mode
				if (restaurants.get(i).withinDelivery == 1 && deliveryMode) {
					canAdd = true;
				}

				// attempt to filter out based on carryout mode
				if (restaurants.get(i).carryout == 1 && carryoutMode) {
					canAdd = true;
				}

				// add to list
				if (canAdd) {
					// Numbers start at 1 and are drawn on the map pins. They continue across the
					// out-of-range section below.
					restaurants.get(i).listNumber = ++markerIndex;
					filteredRestaurants.add(restaurants.get(i));
				}
			}

			// in delivery mode, split the results into within / out of delivery range sections
			int headerNum = 1;
			// The list is split into in-range and out-of-range sections only in delivery mode when
			// the in-range filter is off.
			if (deliveryMode && !carryoutMode && !FilterSettings.hideOutOfRange) {
				// A size above 1 means at least one in-range restaurant follows the header.
				if (filteredRestaurants.size() > 1) {
					// add delivery range header, set first to same
					filteredRestaurants.get(0).name = "Within delivery range";

					// add out of range section header
					r = new LocationItem(1);
					r.name = "Out of range for delivery";

					filteredRestaurants.add(r);
					headerNum = 2;
				} else {
					// no results within range
					filteredRestaurants.get(0).name = "Out of range for delivery";
					headerNum = 1;
				}

				// add all restaurants that deliver but are out of range
				boolean canAddTwo;
				int added = 0;

				for (int i = 0; i < restaurants.size(); i++) {
					canAddTwo = false;

					// cannot do just carryout, must deliver
					if (restaurants.get(i).delivery == 1 && restaurants.get(i).withinDelivery == 0) {
						canAddTwo = true;
					}

					// add to list
					if (canAddTwo) {
						added++;
						restaurants.get(i).listNumber = ++markerIndex;
						filteredRestaurants.add(restaurants.get(i));
					}
				}

				// remove out of range section header if not needed
				if (added == 0) {
					// Nothing was added after the out-of-range header, so the last element is that
					// header.
					filteredRestaurants.remove(filteredRestaurants.size() - 1);
					headerNum = 1;
				}
			}

			// filter by favorited
			if (FilterSettings.favorites) {
				// get favorites
				SharedPreferences favSettings = getSharedPreferences("AlbetixPrefsFile", MODE_PRIVATE);
				ArrayList<LocationItem> favsList = new ArrayList<>();

				// filter out favs
				for (LocationItem restaurant : filteredRestaurants) {
					canAdd = false;

					if (restaurant.viewType == 0) {
						// Favourites are stored by domain as boolean keys. A domain with no key
						// counts as not a favourite.
						canAdd = favSettings.getBoolean(restaurant.domain, false);
					} else {
						canAdd = true;
					}

					if (canAdd) {
						favsList.add(restaurant);
					}
				}

				filteredRestaurants.clear();
				filteredRestaurants = favsList;
			}

			// filter by open now
			if (FilterSettings.openNow) {
				ArrayList<LocationItem> openList = new ArrayList<>();

				// filter out closed restaurants
				for (LocationItem restaurant : filteredRestaurants) {
					canAdd = false;

					if (restaurant.viewType == 0) {
						if (restaurant.orderStatus == 1) {
							canAdd = true;
						}
					} else {
						canAdd = true;
					}

					if (canAdd) {
						openList.add(restaurant);
					}
				}

				filteredRestaurants.clear();
				filteredRestaurants = openList;
			}

			// filter by no fee
			if (FilterSettings.freeDelivery) {
				ArrayList<LocationItem> noFeeList = new ArrayList<>();

				// filter out no fee
				for (LocationItem restaurant : filteredRestaurants) {
					canAdd = false;

					if (restaurant.viewType == 0) {
						// Only an exact, case-sensitive "Free" counts. An empty fee string is
						// excluded.
						if (restaurant.deliveryFee.equals("Free")) {
							canAdd = true;
						}
					} else {
						canAdd = true;
					}

					if (canAdd) {
						noFeeList.add(restaurant);
					}
				}

				filteredRestaurants.clear();
				filteredRestaurants = noFeeList;
			}

			// filter by rewards, coupons or quick deals
			if (FilterSettings.reward || FilterSettings.coupon || FilterSettings.quickDeal) {
				ArrayList<LocationItem> filteredList = new ArrayList<>();

				// filter out by properties
				for (LocationItem restaurant : filteredRestaurants) {
					canAdd = false;

					if (restaurant.viewType == 0) {
						// The three deal filters combine with OR. A restaurant matching any
						// enabled one is kept.
						canAdd = FilterSettings.reward && (restaurant.rewardFlag == 1);

						if (FilterSettings.coupon && restaurant.couponFlag) {
							canAdd = true;
						}

						if (FilterSettings.quickDeal && restaurant.quickDealFlag) {
							canAdd = true;
						}
					} else {
						canAdd = true;
					}

					if (canAdd) {
						filteredList.add(restaurant);
					}
				}

				filteredRestaurants.clear();
				filteredRestaurants = filteredList;
			}

			// filter out by any cuisines against Set
			if (FilterSettings.filterCuisines) {
				ArrayList<LocationItem> filteredList = new ArrayList<>();

				// filter out by cuisine
				int markerIndex2 = 0;

				for (LocationItem restaurant : filteredRestaurants) {
					canAdd = false;
					StringBuilder cuisines = new StringBuilder();

					if (restaurant.viewType == 0) {
						// Collects every checked cuisine that appears in the restaurant's list, in
						// the order of FilterSettings.savedItems.
						for (RowItem cuisine : FilterSettings.savedItems) {
							// only check against active cuisines
							if (cuisine.isSelected()) {
								for (String rCuisine : restaurant.cuisineList) {
									if (cuisine.title.equals(rCuisine)) {
										canAdd = true;
										cuisines.append(cuisine.title).append(", ");
									}
								}
							}
						}
					} else {
						canAdd = true;
					}

					// set list of cuisine names to display on results set
					if (canAdd) {
						if (!cuisines.toString().equals("")) {
							String strList = cuisines.toString();
							// Drops the trailing ", ", so "Pizza, Thai, " becomes "Pizza, Thai".
							restaurant.matchedCuisines = strList.substring(0, strList.length() - 2);
							// The cuisine filter renumbers matches from 1, so pin numbers follow
							// the filtered order.
							restaurant.listNumber = ++markerIndex2;
						}

						filteredList.add(restaurant);
					}
				}

				filteredRestaurants.clear();
				filteredRestaurants = filteredList;
			}

			// highlight the filter button if any filter is active
			if (hasActiveFilter()) {
				Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.button_blue, null);

				filterButton.setBackground(drawable);
			} else {
				Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.button_black_selector, null);

				filterButton.setBackground(drawable);
			}

			// add Array to custom adapter
			final LocationListAdapter adapter = new LocationListAdapter(this, filteredRestaurants);
			listView.setAdapter(adapter);

			// map gesture handlers + custom pins
			mapView.getMapAsync(new OnMapReadyCallback() {
				public void onMapReady(GoogleMap googleMap) {
					// clear any existing pins
					googleMap.clear();

					for (int i = 0; i < filteredRestaurants.size(); i++) {
						LocationItem restaurant = filteredRestaurants.get(i);

						// create markers
						if (restaurant.viewType == 0) {
							if (deliveryMode && restaurant.withinDelivery == 0 && FilterSettings.hideOutOfRange) {
								return;
							}

							LatLng latLng = new LatLng(restaurant.latitude, restaurant.longitude);

							int markerIcon = R.drawable.pin_orange;

							if (restaurant.orderStatus == 0) {
								// default to red pin if closed
								markerIcon = R.drawable.pin_red;

								// orange pin if open for advance orders
								if (restaurant.orderLater == 1) {
									markerIcon = R.drawable.pin_orange;
								}
							} else {
								// orange pin if open but not within delivery range
								if (deliveryMode && restaurant.withinDelivery == 0) {
									markerIcon = R.drawable.pin_orange;
								} else {
									// default pin if open
									markerIcon = R.drawable.pin;
								}
							}

							// setup density metrics
							DisplayMetrics displayMetrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

							float scaledDensity = displayMetrics.scaledDensity;

							Matrix matrix = new Matrix();
							matrix.postScale(scaledDensity, scaledDensity);

							// generate pins as bitmaps
							Bitmap bm = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(bm);

							Paint paint = new Paint();
							paint.setColor(Color.BLACK);
							paint.setTextSize((float) 16);
							paint.setStrokeWidth(5);
							paint.setAntiAlias(true);

							Bitmap iconBm = BitmapFactory.decodeResource(getResources(), markerIcon);
							iconBm = Bitmap.createScaledBitmap(iconBm, 40, 40, true);

							canvas.drawBitmap(iconBm, 0, 0, null);

							// shift the number on the pin left and shrink it for multi-digit numbers
							int textPadX = 15;

							// One-digit numbers use x=15 at size 16, two digits use x=12 at 14,
							// and three or more use x=11 at 11, so the text stays inside the 40 px
							// pin.
							if (restaurant.listNumber > 9 && restaurant.listNumber <= 99) {
								textPadX = 12;
								paint.setTextSize((float) 14);
							} else if (restaurant.listNumber > 99) {
								textPadX = 11;
								paint.setTextSize((float) 11);
							}

							canvas.drawText(Integer.toString(restaurant.listNumber), textPadX, 20, paint);

							Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, 40, 40, matrix, true);

							// create marker options
							MarkerOptions marker = new MarkerOptions();
							marker.position(latLng);
							marker.title(restaurant.name);
							String desc = restaurant.cuisines;
							// The snippet holds at most the first 50 characters, and "..." is
							// always appended, even to short or empty text.
							marker.snippet(desc.substring(0, Math.min(desc.length(), 50)) + "...");

							marker.icon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));
							Marker mapMarker = googleMap.addMarker(marker);
							// The click and info-window handlers below cast marker.getTag() back to
							// LocationItem, so the object given here must be the restaurant itself.
							mapMarker.setTag(restaurant);
						}
					}

					// create marker at your current location
					LatLng myLatLng = new LatLng(coordinates[0], coordinates[1]);
					int icon = R.drawable.pin_blue;

					// setup density metrics
					DisplayMetrics displayMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

					float scaledDensity = displayMetrics.scaledDensity;

					Matrix matrixDiff = new Matrix();
					matrixDiff.postScale(scaledDensity, scaledDensity);

					// generate pins as bitmaps
					Bitmap bm = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bm);

					Bitmap iconBm = BitmapFactory.decodeResource(getResources(), icon);
					iconBm = Bitmap.createScaledBitmap(iconBm, 40, 40, true);

					canvas.drawBitmap(iconBm, 0, 0, null);

					Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, 40, 40, matrixDiff, true);

					// create marker options
					MarkerOptions myMarker = new MarkerOptions();
					myMarker.position(myLatLng);
					myMarker.title("Your Location");

					myMarker.icon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));
					googleMap.addMarker(myMarker);

					// set camera position
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myLatLng, 13);
					googleMap.moveCamera(cameraUpdate);
					googleMap.animateCamera(cameraUpdate);

					UiSettings settings = googleMap.getUiSettings();
					settings.setZoomControlsEnabled(true);
					settings.setCompassEnabled(true);
					settings.setMyLocationButtonEnabled(true);
					settings.setScrollGesturesEnabled(true);
					settings.setZoomGesturesEnabled(true);
					settings.setRotateGesturesEnabled(true);

					// without location permission add a default marker, otherwise enable the my-location layer
					if (ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						MarkerOptions marker = new MarkerOptions();
						marker.position(myLatLng);
						marker.title("Your Location");
						marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
						googleMap.addMarker(marker);
					} else {
						googleMap.setMyLocationEnabled(true);
					}

					googleMap.setBuildingsEnabled(true);
					googleMap.setIndoorEnabled(true);
					googleMap.setTrafficEnabled(false);

					// add map style
					try {
						googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
								context.getApplicationContext(), R.raw.map_style));
					} catch (Exception e) {
						e.printStackTrace();
					}

					googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick(Marker marker) {
							// Pins without a LocationItem, such as the "Your Location" pins, give
							// null here and open nothing.
							LocationItem restaurant = (LocationItem) marker.getTag();
							if (restaurant != null) {
								Intent intent = new Intent(context, LocationDetailsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("locationData", restaurant.locationData);
								intent.putExtras(bundle);

								startActivity(intent);
							}
						}
					});

					googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
						@Override
						public View getInfoWindow(final Marker marker) {
							// Stored so the second callback can act on the marker whose window was
							// built last.
							selectedMarker = marker;

							LocationItem restaurant = (LocationItem) marker.getTag();
							if (restaurant != null) {
								final GoogleMap.InfoWindowAdapter adapter = this;
								View popup = getLayoutInflater().inflate(R.layout.map_info_window, null);

								TextView infoTitle = popup.findViewById(R.id.info_title);
								TextView infoSubtitle = popup.findViewById(R.id.info_sub);

								Typeface typeface = FontHelper.loadTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");

								// triangle indicator for popups
								View caretView = popup.findViewById(R.id.caret_down);
								FontHelper.applyTypeface(caretView,typeface);

								// assign the logo
								ImageView logo = popup.findViewById(R.id.info_icon);

								infoTitle.setText(restaurant.name);
								infoSubtitle.setText(restaurant.cuisines);

								// load logo from server
								ImageLoader.getInstance().displayImage(restaurant.imageUrl, logo,
										new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												super.onLoadingComplete(imageUri, view, loadedImage);

												// Runs after the logo has loaded asynchronously,
												// with the same marker the window was built for.
												adapter.getInfoContents(marker);
											}
										});

								return popup;
							}

							return null;
						}

						@Override
						public View getInfoContents(Marker marker) {
							// when clicked, toggle the window
							if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
								selectedMarker.hideInfoWindow();
								selectedMarker.showInfoWindow();
							}

							return null;
						}
					});
				}
			});

			// empty results
			if (filteredRestaurants.size() <= headerNum) {
				Boolean hasFilter = hasActiveFilter();

				String msg = "Hmmm, we couldn't find any Forkway restaurants around you...\n\nTry searching again, or try again later.";

				if (hasFilter) {
					msg = "Hmmm, we couldn't find any Forkway restaurants around you that match your filter settings...\n\nTry changing your filters and search again, or try again later.";
				}

				showAlert(msg);
			}
		}
	}

	private boolean hasActiveFilter() {
		// check whether any filter is active
		return FilterSettings.filterCuisines || FilterSettings.favorites || FilterSettings.openNow
				|| FilterSettings.hideOutOfRange || FilterSettings.reward
				|| FilterSettings.coupon || FilterSettings.quickDeal || FilterSettings.freeDelivery;
	}

	private boolean checkNetwork() {
		// check if network is available and show error if not
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = null;

		if (cm != null) {
			netInfo = cm.getActiveNetworkInfo();
		}

		boolean isAvailable = (netInfo != null && netInfo.isAvailable());

		if (!isAvailable) {
			showAlert("Sorry... but we're having issues loading your content. Please check that you have an internet connection, then try your search again.");
		}

		return isAvailable;
	}

	private void showAlert(String msg) {
		// No dialog is shown while the activity is finishing, because it has no window left to
		// attach to.
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setMessage(msg);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// do nothing
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Geocodes the typed address and searches around the first match. If there is no match, it
	 * retries with the text before the first comma, so "12 Main St, Springfield, IL" retries as
	 * "12 Main St".
	 */
	private void searchAddress(String address) {
		// show progress spinner while we find the user's location and get results
		showProgress();

		// clear previous map + list entries, if any
		clearResults();

		// set list header
		FilterSettings.listTitle = "Restaurants near " + address;

		// get coords from address
		Geocoder gc = new Geocoder(this, Locale.getDefault());
		List<Address> addrs = null;

		try {
			addrs = gc.getFromLocationName(address, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (addrs != null) {
			// try geocode with partial address
			if (addrs.isEmpty()) {
				String[] addressParts = address.split(",");
				String newAddress = addressParts[0];

				try {
					addrs = gc.getFromLocationName(newAddress, 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// If the retry throws, addrs remains the earlier empty list and the error branch runs.
			if (!addrs.isEmpty()) {
				// store coordinates
				coordinates[0] = addrs.get(0).getLatitude();
				coordinates[1] = addrs.get(0).getLongitude();

				// The spinner closes before the network check, so a failed check shows only the
				// network alert.
				dismissProgress();

				// create new threads to pull data
				if (checkNetwork()) {
					new LocationsTask().execute();
				}
			} else {
				// show error and dismiss progress
				String msg = "Sorry, we're having trouble finding you.\n\nMake sure GPS is turned ON, or try entering a different address.";
				showAlert(msg);
				dismissProgress();
			}
		} else {
			// show error and dismiss progress
			String msg = "Sorry, we're having trouble finding you.\n\nMake sure GPS is turned ON, or try entering a different address.";
			showAlert(msg);
			dismissProgress();
		}
	}
}
