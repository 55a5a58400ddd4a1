/*
 * Shows a Google map of speed cameras read from a local store, tracks the user's position marker
 * from location updates, and offers a side drawer for profile, tutorial, rating and logout.
 * onCreate wires the views and asks for the map asynchronously. onMapReady then configures the
 * map, centers it on the last stored position and draws the stored cameras. onStart starts a
 * one-time server download through GetCamaras when preferences show no cameras have been stored
 * yet. The fields mapa, myMarker, lastGpsPointBean, marcadorSeleccionado and
 * listaCamarasDisponibles are shared by the map listeners, the lifecycle methods and the download
 * task, and mapa stays null until onMapReady runs.
 */
package com.fenvirel.app.nmcam.actividades;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.fenvirel.app.nmcam.NMCamApp;
import com.fenvirel.app.nmcam.R;
import com.fenvirel.app.nmcam.cuenta.LoginActivity;
import com.fenvirel.app.nmcam.dao.CamarasDao;
import com.fenvirel.app.nmcam.modelo.CamaraBean;
import com.fenvirel.app.nmcam.modelo.GpsPointBean;
import com.fenvirel.app.nmcam.modelo.PuntoCamaraBean;
import com.fenvirel.app.nmcam.servicio.LocalizacionService;
import com.fenvirel.app.nmcam.sync.NetworkUtilities;
import com.fenvirel.app.nmcam.sync.SyncConstants;
import com.fenvirel.app.nmcam.tutorial.TutorialActivity;
import com.fenvirel.app.nmcam.utils.Parametro;
import com.fenvirel.app.nmcam.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements OnMapReadyCallback so the map created in onCreate is handed to onMapReady; the click
 * handlers that use mapa depend on that callback having run.
 */
public class MapaCamarasActivity extends BaseActionBarActivity implements OnMapReadyCallback
{

	/**
	 * Window in milliseconds used by onBackPressed: a second back press less than 2000 ms after
	 * the previous one leaves the activity.
	 */
	private static final int INTERVALO = 2000;
	private MapView mMapView;
	private GoogleMap mapa;
	/**
	 * The user's own marker; it is created on the first location update and set back to null after
	 * a download clears the map.
	 */
	private Marker myMarker;
	/**
	 * Most recent fix from onLocationChanged; it stays null until the first fix, and the location
	 * and add-camera actions check for that.
	 */
	private GpsPointBean lastGpsPointBean;
	/**
	 * Request code for AgregarCamaraActivity; onActivityResult uses it to pick up the new camera.
	 */
	public final static int NUEVA_CAMARA = 200;
	private ToggleButton btnStreetView;
	private ToggleButton checkVistaSat;
	/**
	 * hashCode of myMarker, saved when the marker is created so onMarkerClic can tell a click on
	 * the user's marker from a click on a camera; it is 0 before that.
	 */
	private int myHashCode = 0;
	/**
	 * Null until cargarCamaras runs. onPause empties it, onResume reloads it, and new or
	 * downloaded cameras are added to it or replace it.
	 */
	private ArrayList<CamaraBean> listaCamarasDisponibles;
	private TextView txtVelocidadCamara;
	private TextView km_h;
	/**
	 * Follow mode: while true, each location update recenters and rotates the camera on the user.
	 * The initial centering sets it, and the location button and clicks on the user's marker
	 * toggle it.
	 */
	private boolean marcadorSeleccionado = false;
	private CamarasDao camarasDao;
	/**
	 * Allows the automatic download in validarCamaras only once per activity instance, even though
	 * onStart runs many times.
	 */
	private boolean swDescargarCamara = true;
	private MaterialMenuDrawable materialMenu;
	/**
	 * Updated by the drawer listener; onDrawerSlide uses it to pick the icon animation direction,
	 * and the home button uses it to open or close the drawer.
	 */
	private boolean isDrawerOpened;
	private DrawerLayout drawerLayout;
	private NavigationView navviewLeft;
	private ImageView imagenPerfil;
	private TextView txtCorreoUsuario;
	private TextView txtNombreUsuario;
	/**
	 * Time of the last back press, compared with INTERVALO in onBackPressed.
	 */
	private long tiempoPrimerClick;
	/**
	 * Accounts of the sync type, read when the logout dialog is built; the positive button works
	 * on this snapshot.
	 */
	private Account[] accounts;
	 private AccountManager mAccountManager;
	/**
	 * Request code passed with the GET_ACCOUNTS permission request.
	 */
	private final static int PETICION_PERMISO = 45;



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapa_camara);
		configurarActionBar(true);
		mMapView = (MapView) findViewById(R.id.mapview);
		// A MapView has to receive the activity's lifecycle calls forwarded to it, starting with
		// onCreate and the saved state, before getMapAsync.
		mMapView.onCreate(savedInstanceState);
		mMapView.getMapAsync(this);
		txtVelocidadCamara = (TextView) findViewById(R.id.txtVelocidadCamara);
		km_h = (TextView) findViewById(R.id.km_h);
		Button myLocation = (Button) findViewById(R.id.myLocation);
		if (myLocation != null)
		{
			myLocation.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					// A tap before the first fix shows a waiting message instead of moving the
					// camera.
					if (lastGpsPointBean != null)
					{
						LatLng latLng = lastGpsPointBean.getLatLng();
						CameraPosition posicionCamara = new CameraPosition.Builder().target(latLng).zoom(15).build();
						mapa.animateCamera(CameraUpdateFactory.newCameraPosition(posicionCamara));
					}
					else
					{
						Toast.makeText(mContext, "Esperando ubicación...", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		checkVistaSat = (ToggleButton) findViewById(R.id.checkVistaSat);
		checkVistaSat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// By the time onClick runs the toggle has already flipped, so checked means hybrid
				// imagery and unchecked means the normal map; the background swaps between the two
				// drawables.
				if (checkVistaSat.isChecked())
				{
					mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					checkVistaSat.setBackgroundResource(R.drawable.street);
				}
				else
				{
					mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					checkVistaSat.setBackgroundResource(R.drawable.satelite);
				}
			}
		});
		btnStreetView = (ToggleButton) findViewById(R.id.btnStreetView);
		btnStreetView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This button only shows a hint. Street View is opened by the long-press listener
				// set in onMapReady.
				btnStreetView.setBackgroundResource(R.drawable.street_pers);
				CharSequence text = "Mantenga presionado el mapa para ver StreetView";
				int duration = Toast.LENGTH_SHORT;

				Toast toast = Toast.makeText(mContext, text, duration);
				toast.setGravity(Gravity.TOP, 0, 20);
				toast.show();
			}
		});
		String font_path = "font/letra_velocimetro.ttf";
		Typeface TF = Typeface.createFromAsset(getAssets(), font_path);
		txtVelocidadCamara.setTypeface(TF);
		km_h.setTypeface(TF);
		camarasDao = CamarasDao.getInstance(this);
		// Hamburger icon used as the toolbar navigation icon and animated by the drawer listener
		// below.
		materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
		mToolbar.setNavigationIcon(materialMenu);
		navviewLeft = (NavigationView) findViewById(R.id.navviewLeft);
		// Inflates the header and stores the name, email and picture views that cargarPerfil fills
		// later from onResume.
		setupNavigationDrawerContent(navviewLeft);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener()
		{
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset)
			{
				// While the drawer opens, slideOffset runs from 0 to 1. While it closes from the
				// open state, 2 - slideOffset runs from 1 to 2, so 0.25 gives 1.75 and the icon
				// keeps moving forward instead of playing the opening animation backwards.
				materialMenu.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW,
						isDrawerOpened ? 2 - slideOffset : slideOffset);
			}

			@Override
			public void onDrawerOpened(View drawerView)
			{
				isDrawerOpened = true;
			}

			@Override
			public void onDrawerClosed(View drawerView)
			{
				isDrawerOpened = false;
			}

			@Override
			public void onDrawerStateChanged(int newState)
			{
				// When the drag settles, the icon is snapped to its final state so a partial
				// offset is not left showing.
				if (newState == DrawerLayout.STATE_IDLE)
				{
					if (isDrawerOpened)
					{
						materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

					}
					else
					{
						materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
					}
				}
			}
		});
	}

	private void setupNavigationDrawerContent(@NonNull NavigationView navigationView)
	{

		View header = LayoutInflater.from(this).inflate(R.layout.header_navview, null);
		txtCorreoUsuario = (TextView) header.findViewById(R.id.txtCorreoUsuario);
		txtNombreUsuario = (TextView) header.findViewById(R.id.txtNombreUsuario);
		imagenPerfil = (CircleImageView) header.findViewById(R.id.profile_image);
		navigationView.addHeaderView(header);
		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
		{
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item)
			{
				// The drawer closes first so the chosen screen or dialog is not shown behind an
				// open drawer.
				drawerLayout.closeDrawer(navviewLeft);

				switch (item.getItemId())
				{
					case R.id.action_perfil:
						Intent i = new Intent(mContext, MiPerfilActivity.class);
						startActivity(i);
						break;
					case R.id.action_tutorial:
						Intent iTutorial = new Intent(mContext, TutorialActivity.class);
						startActivity(iTutorial);
						break;
					case R.id.action_calificar_app:
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + getPackageName())));
						break;
					// Logout asks for confirmation. On confirmation it removes the first account
					// of the sync type, and nothing happens when there is none.
					case R.id.action_cerra_session:

						AlertDialog.Builder aDialogLogout = new AlertDialog.Builder(mContext);
						aDialogLogout.setIcon(R.drawable.sesion_close);
						aDialogLogout.setTitle(mContext.getString(R.string.cerrar_sesion));
						aDialogLogout.setMessage(mContext.getString(R.string.dialogo_cerrar_sesion));
						mAccountManager = AccountManager.get(mContext);
						if (ActivityCompat.checkSelfPermission(mContext,
								Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
						{
							ActivityCompat.requestPermissions(MapaCamarasActivity.this,
									new String[]{Manifest.permission.GET_ACCOUNTS},
									PETICION_PERMISO);
						}
						accounts = mAccountManager.getAccountsByType(SyncConstants.ACCOUNT_TYPE);
						aDialogLogout.setPositiveButton(mContext.getString(R.string.boton_positivo),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										if (accounts != null && accounts.length > 0)
										{
											// The logged-in flag is cleared before the account
											// removal starts, so it is already false while the
											// removal runs.
											setUsuarioLogeado(false);
											// The callback is posted to a Handler on the current
											// UI thread. After removal it clears the password,
											// stops the location service and opens the login
											// screen on a cleared task so the back button cannot
											// return here.
											mAccountManager.removeAccount(accounts[0], new AccountManagerCallback<Boolean>()
											{
												public void run(AccountManagerFuture<Boolean> arg0)
												{
													mAccountManager.clearPassword(accounts[0]);
													stopService(new Intent(mContext, LocalizacionService.class));
													Intent i = new Intent(mContext, LoginActivity.class);
													i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
															| Intent.FLAG_ACTIVITY_CLEAR_TASK);
													startActivity(i);
												}
											}, new Handler());
										}
									}
								});
						aDialogLogout.setNegativeButton(mContext.getString(R.string.boton_negativo), null);
						aDialogLogout.show();
						break;
				}
				// Returning false leaves the tapped item unmarked in the drawer.
				return false;
			}
		});
	}

	/**
	 * Shows either the start or the stop action depending on whether LocalizacionService is
	 * running; the start and stop actions call invalidateOptionsMenu so this runs again.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.camara_menu, menu);
		try
		{
			boolean swService = Utils.isMyServiceRunning(mContext, LocalizacionService.class);
			MenuItem menuIniciar = menu.findItem(R.id.action_iniciar);
			if (menuIniciar != null)
			{
				menuIniciar.setVisible(!swService);
			}
			MenuItem menuDetener = menu.findItem(R.id.action_detener);
			if (menuDetener != null)
			{
				menuDetener.setVisible(swService);
			}
		}
		catch (Exception e)
		{
			log(ERROR, e);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

			// The toolbar's home icon toggles the drawer based on isDrawerOpened.
			case android.R.id.home:
				if (isDrawerOpened)
				{
					drawerLayout.closeDrawer(navviewLeft);
				}
				else
				{
					drawerLayout.openDrawer(navviewLeft);
				}
				break;
			case R.id.action_sync:
				// Manual sync runs the same download task used on first start, on the thread pool
				// executor.
				new GetCamaras().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			case R.id.action_addcam:
				// Adding a camera needs both the loaded list and a fix; the current position and
				// the current camera count go to AgregarCamaraActivity.
				if (listaCamarasDisponibles != null)
				{
					if (lastGpsPointBean != null)
					{
						Intent i = new Intent(mContext, AgregarCamaraActivity.class);
						i.putExtra(Parametro.LOCATION_CAMERA, lastGpsPointBean.getLatLng());
						i.putExtra("cam", listaCamarasDisponibles.size());
						startActivityForResult(i, NUEVA_CAMARA);
					}
					else
					{
						Toast.makeText(mContext, "Esperando ubicación...", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(mContext, "Esperando ubicación...", Toast.LENGTH_SHORT).show();

				}
				break;
			case R.id.action_iniciar:
				// Stopping before starting restarts the service even when it is already running.
				stopService(new Intent(NMCamApp.getContext(), LocalizacionService.class));
				startService(new Intent(NMCamApp.getContext(), LocalizacionService.class));
				invalidateOptionsMenu();
				break;
			case R.id.action_detener:
				// The message is spoken before the service is stopped.
				leerTexto("n m cam Detenido");
				stopService(new Intent(NMCamApp.getContext(), LocalizacionService.class));
				invalidateOptionsMenu();
				Toast.makeText(mContext, "NMCam Detenido", Toast.LENGTH_SHORT).show();
				break;
		}

		return false;
	}

	/**
	 * Speaks text through the inherited TextToSpeech engine. QUEUE_FLUSH drops anything still
	 * queued. API 21 and later take the utterance id as an argument, and older versions take it in
	 * a parameter map.
	 */
	@Override
	public void leerTexto(String texto)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			String utteranceId = this.hashCode() + "";
			tts.speak(texto, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
		}
		else
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
			tts.speak(texto, TextToSpeech.QUEUE_FLUSH, map);
		}
	}

	@Override
	public void onInit(int status)
	{
		// The default locale is applied only when the engine starts successfully; otherwise the
		// engine's own language stays.
		if (status == TextToSpeech.SUCCESS)
		{
			tts.setLanguage(Locale.getDefault());
		}
	}

	@Override public void onResume()
	{
		super.onResume();
		// onPause empties the list, so it is read again from the stored cameras.
		if (listaCamarasDisponibles != null)
		{
			listaCamarasDisponibles = camarasDao.getAllCamaraBean();
		}
		// Map resume, the login flag, the version check and the service start all run only when
		// Google Play services report SUCCESS.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode == ConnectionResult.SUCCESS)
		{
			mMapView.onResume();
			setUsuarioLogeado(true);
			try
			{
				// The published version defaults to 0, so without a stored value the check never
				// blocks. For example, a stored 12 against versionCode 10 shows the dialog.
				int versionApk = mSharedPreferences.getInt(Parametro.VERSION_PUBLICADA, 0);
				int versionCod = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				if (versionCod < versionApk)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("Nueva versión");
					// The dialog cannot be cancelled. Updating opens the store page, and "Ahora
					// no" finishes the activity.
					builder.setMessage("Existe una nueva versión del sistema actualizala o comunicate con el administrador del sistema para poder continuar .")
							.setCancelable(false).setPositiveButton("Actualizar", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + getPackageName())));
						}
					}).setNegativeButton("Ahora no", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
							finish();
						}
					});
					builder.create();
					builder.show();
				}
				else
				{
					// With an up-to-date version, the drawer profile is loaded and the location
					// service is started if it is not already running.
					cargarPerfil(personaBean.getImagenPerfil());
					if (!Utils.isMyServiceRunning(mContext, LocalizacionService.class))
					{
						startService(new Intent(NMCamApp.getContext(), LocalizacionService.class));
					}
				}
			}
			catch (Exception e)
			{
				log(ERROR, e);
			}
		}
	}

	/**
	 * Loads all stored cameras, draws them and shows their count in the toolbar title. An empty
	 * store leaves the map and the title unchanged.
	 */
	private void cargarCamaras()
	{
		listaCamarasDisponibles = camarasDao.getAllCamaraBean();
		if (listaCamarasDisponibles != null && listaCamarasDisponibles.size() > 0)
		{
			pintarCamara(listaCamarasDisponibles);
			if (mToolbar != null && listaCamarasDisponibles.size() > 0)
			{
				mToolbar.setTitle(listaCamarasDisponibles.size() + " " + getText(R.string.titulo_wind_cam));
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mMapView.onPause();
		// The list is emptied but not set to null, and the markers already drawn stay on the map;
		// onResume fills it again.
		if (listaCamarasDisponibles != null)
		{
			listaCamarasDisponibles.clear();
		}

	}

	/**
	 * Saved map state is forwarded so the MapView can restore it in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	protected void onDestroy()
	{
		// The map is destroyed and speech is stopped and shut down before the superclass teardown.
		mMapView.onDestroy();
		if (tts != null)
		{
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		try
		{
			mapa = googleMap;
			// Zoom buttons are enabled and the map toolbar that appears on marker taps is turned
			// off.
			mapa.getUiSettings().setZoomControlsEnabled(true);
			mapa.getUiSettings().setMapToolbarEnabled(false);
			try
			{
				/* Map Night Style */
				int hora = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				// Hours 18 to 23 and 0 to 5 use the night style, so 5:59 is night and 6:00 is day.
				// The style is chosen only when the map becomes ready.
				if ((hora >= 18 && hora <= 23) || (hora >= 0 && hora <= 5))
				{
					mapa.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_night));
				}
			}
			catch (Resources.NotFoundException e)
			{
				log(ERROR, e);
			}
			mapa.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener()
			{
				@Override
				public boolean onMyLocationButtonClick()
				{
					try
					{
						// The first press of the location button turns on follow mode and restores
						// the normal icon on the user's marker. Every press with a fix also zooms
						// to it at zoom 15 with tilt 90.
						if (!marcadorSeleccionado)
						{
							marcadorSeleccionado = !marcadorSeleccionado;
							BitmapDescriptor icono;
							icono = BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui);
							myMarker.setIcon(icono);
						}
						if (lastGpsPointBean != null)
						{
							CameraPosition cameraPosition = new CameraPosition.Builder()
									.target(lastGpsPointBean.getLatLng()).zoom(15).tilt(90).build();
							mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
						}
					}
					catch (Exception e)
					{
						log(ERROR, e);
					}
					// Returning true stops the map's own my-location centering from also running.
					return true;
				}
			});
			mapa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
			{
				@Override
				public boolean onMarkerClick(Marker marker)
				{
					onMarkerClic(marker);
					// Returning false lets the map also run its default marker-click handling
					// after onMarkerClic.
					return false;
				}
			});
			mapa.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener()
			{
				@Override
				public void onMapLongClick(LatLng latLng)
				{
					// A long press anywhere opens Street View at the pressed point; the hint shown
					// by btnStreetView refers to this.
					PuntoCamaraBean puntoCamaraBean = new PuntoCamaraBean(latLng);
					Intent i = new Intent(mContext, StreetViewActivity.class);
					i.putExtra(Parametro.PUNTO_STREET_VIEW, puntoCamaraBean);
					startActivity(i);
				}
			});
			// Centering has its own catch so a failure there, for example with no stored position,
			// still lets cargarCamaras draw the cameras.
			try
			{
				centrarMapa();
			}
			catch (Exception e)
			{
				log(ERROR, e);
			}
			cargarCamaras();
		}
		catch (Exception e)
		{
			log(ERROR, e);
		}
	}

	/**
	 * Draws each camera in turn; each single-camera call catches its own errors, so one bad camera
	 * does not stop the rest.
	 */
	private void pintarCamara(ArrayList<CamaraBean> listaCamara)
	{
		try
		{
			for (CamaraBean camaraBean : listaCamara)
			{
				pintarCamara(camaraBean);
			}
		}
		catch (Exception e)
		{
			Utils.log(TAG, e);
		}
	}

	/**
	 * Draws one camera as three concentric circles, then its speed icon, then an optional red zone
	 * polygon. State "P" picks one palette, type 2 picks a second one, and any other camera uses
	 * the default palette.
	 */
	private void pintarCamara(CamaraBean camaraBean)
	{
		try
		{
			BitmapDescriptor icon = chooseImageCamara((int) camaraBean.getVelocidad());
			if (icon != null)
			{
				LatLng l = camaraBean.getLatLng();
				int radio3;
				int radio2;
				int radio1;
				try
				{
					if (camaraBean.getEstado().equalsIgnoreCase("P"))
					{
						radio3 = getResources().getColor(R.color.radio_p_camara_3);
						radio2 = getResources().getColor(R.color.radio_p_camara_2);
						radio1 = getResources().getColor(R.color.radio_p_camara_1);
					}
					else
					{
						if (camaraBean.getTipo() == 2)
						{
							radio3 = getResources().getColor(R.color.radio_camara_antibloqueo_3);
							radio2 = getResources().getColor(R.color.radio_camara_antibloqueo_2);
							radio1 = getResources().getColor(R.color.radio_camara_antibloqueo_1);
						}
						else
						{
							radio3 = getResources().getColor(R.color.radio_camara_3);
							radio2 = getResources().getColor(R.color.radio_camara_2);
							radio1 = getResources().getColor(R.color.radio_camara_1);
						}
					}
				}
				catch (Exception e)
				{
					// If reading the state or type fails, for example with a null state, the
					// default palette is used so the camera is still drawn.
					e.printStackTrace();
					log(ERROR, e);
					radio3 = getResources().getColor(R.color.radio_camara_3);
					radio2 = getResources().getColor(R.color.radio_camara_2);
					radio1 = getResources().getColor(R.color.radio_camara_1);
				}

				// The outer circle is drawn first so the medium and inner circles paint over it,
				// leaving a visible ring for each radius.
				mapa.addCircle(new CircleOptions().center(l).radius(camaraBean.getRadioExterno()).fillColor(radio3)
						.strokeColor(radio3).strokeWidth(1));
				mapa.addCircle(new CircleOptions().center(l).radius(camaraBean.getRadioMedio()).fillColor(radio2)
						.strokeColor(radio2).strokeWidth(1));
				mapa.addCircle(new CircleOptions().center(l).radius(camaraBean.getRadioInterno()).fillColor(radio1)
						.strokeColor(radio1).strokeWidth(1));
				mapa.addMarker(new MarkerOptions().position(l).icon(icon));
				try
				{
					// A zone is drawn only when the camera has at least one point, with red fill
					// and stroke.
					if (camaraBean.getZona() != null && camaraBean.getZona().size() > 0)
					{
						ArrayList<LatLng> puntos = new ArrayList<>();
						for (PuntoCamaraBean puntoCamaraBean : camaraBean.getZona())
						{
							puntos.add(puntoCamaraBean.getLatLng());
						}
						mapa.addPolygon(new PolygonOptions().addAll(puntos).strokeColor(Color.RED).fillColor(Color.RED));
					}
				}
				catch (Exception e)
				{
					log(ERROR, e);
				}
			}
		}
		catch (Exception e)
		{
			log(ERROR, e);
		}
	}

	/**
	 * Picks the marker icon by speed after the caller truncates it to int. 0 gets the antibloqueo
	 * icon, exact multiples of 10 from 20 to 100 get their own icon, and any other value such as
	 * 59.9, read as 59, gets the generic camera icon.
	 */
	private BitmapDescriptor chooseImageCamara(int velocidad) throws Exception
	{
		BitmapDescriptor icono;
		try
		{
			switch (velocidad)
			{
				case 0:
					icono = BitmapDescriptorFactory.fromResource(R.drawable.lantibloqueo);
					break;
				case 20:
					icono = BitmapDescriptorFactory.fromResource(R.drawable._20);
					break;
				case 30:
					icono = BitmapDescriptorFactory.fromResource(R.drawable._30);
					break;
				case 40:
					icono = BitmapDescriptorFactory.fromResource(R.drawable._40);
					break;
				case 50:
					icono = BitmapDescriptorFactory.fromResource(R.drawable._50);
					break;
				case 60:
					icono = BitmapDescriptorFactory.fromResource(R.drawable._60);
					break;
				case 70:
					icono = BitmapDescriptorFactory.fromResource(R.drawable._70);
					break;
				case 80:
					icono = BitmapDescriptorFactory.fromResource(R.drawable._80);
					break;
				case 90:
					icono = BitmapDescriptorFactory.fromResource(R.drawable._90);
					break;
				case 100:
					icono = BitmapDescriptorFactory.fromResource(R.drawable._100);
					break;
				default:
					icono = BitmapDescriptorFactory.fromResource(R.drawable.cam_veloc);
			}
			return icono;
		}
		catch (Exception e)
		{
			log(ERROR, e);
			icono = BitmapDescriptorFactory.fromResource(R.drawable.cam_veloc);
		}
		return icono;
	}

	/**
	 * A click on the user's marker toggles follow mode. With follow mode off, the user's icon is
	 * dimmed and the camera moves to the clicked marker at zoom 15. With it on, only the normal
	 * icon is restored. So clicking a camera while following does not move the map, but clicking
	 * the user's marker while following stops following and centers on the user.
	 */
	private void onMarkerClic(Marker marker)
	{
		try
		{
			BitmapDescriptor icono;
			LatLng l;
			if (marker.hashCode() == myHashCode)
			{
				marcadorSeleccionado = !marcadorSeleccionado;
			}
			if (!marcadorSeleccionado)
			{
				l = marker.getPosition();
				icono = BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui_d);
				if (myMarker != null)
				{
					myMarker.setIcon(icono);
				}
				CameraPosition cameraPosition = new CameraPosition.Builder().target(l).zoom(15).build();
				mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}
			else
			{
				icono = BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui);
				if (myMarker != null)
				{
					myMarker.setIcon(icono);
				}
			}
		}
		catch (Exception e)
		{
			log(ERROR, e);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Runs on every start, but validarCamaras downloads only while nothing has been stored
		// yet.
		validarCamaras();
	}

	private void validarCamaras()
	{
		try
		{
			// CAMARAS_DESCARGADAS is set to 1 only after a download has stored its cameras, so a
			// failed or empty download allows another attempt on the next new activity instance.
			int existeCamaras = mSharedPreferences.getInt(Parametro.CAMARAS_DESCARGADAS, 0);
			if (existeCamaras == 0 && swDescargarCamara)
			{
				swDescargarCamara = false;
				new GetCamaras().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		catch (Exception e)
		{
			log(ERROR, e);
		}
	}

	@Override
	protected void onLocationChanged(GpsPointBean gpsPointBean)
	{
		try
		{
			lastGpsPointBean = gpsPointBean;
			LatLng latLng = gpsPointBean.getLatLng();
			// Converts meters per second to km/h and truncates, so 13.9 m/s gives 50.04 and is
			// shown as 50.
			int vel = (int) (gpsPointBean.getVelocidad() * 3.6);
			String speed = String.valueOf(vel);
			txtVelocidadCamara.setText(speed);
			try
			{
				// The first fix creates the marker and stores its hash for onMarkerClic; later
				// fixes only move it.
				if (myMarker == null)
				{
					BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui);
					myMarker = mapa.addMarker(new MarkerOptions().position(latLng).icon(icon));
					myHashCode = myMarker.hashCode();
				}
				else
				{
					myMarker.setPosition(latLng);
				}
				if (marcadorSeleccionado)
				{
					centrarMapa(latLng, gpsPointBean.getBearing(), vel);
				}
			}
			catch (Exception e)
			{
				log(ERROR, e);
			}
		}
		catch (Exception e)
		{
			log(ERROR, e);
		}
	}

	/**
	 * Initial centering on the position stored in preferences at zoom 15 over 1500 ms. Whether the
	 * animation finishes or is cancelled, follow mode is then turned on.
	 */
	private void centrarMapa()throws Exception
	{
		CameraPosition cameraPosition = new CameraPosition.Builder().target(getLastLatLng()).zoom(15).build();
		mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1500,
				new GoogleMap.CancelableCallback()
				{
					@Override
					public void onFinish()
					{
						marcadorSeleccionado = true;
					}

					@Override
					public void onCancel()
					{
						marcadorSeleccionado = true;
					}
				});
	}

	/**
	 * Follow-mode camera update that keeps the current zoom, tilts to 90 and rotates to the
	 * heading. At 5 km/h or less the current bearing is kept so slow movement does not spin the
	 * map.
	 */
	private void centrarMapa(final LatLng latLng, float bearing, float velocidad)
	{
		final CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).bearing(
				velocidad <= 5 ? mapa.getCameraPosition().bearing : bearing).tilt(90).zoom(mapa.getCameraPosition().zoom)
				.build();
		// The animation runs from the map-loaded callback. Each call replaces the callback
		// registered before it, so only the latest position is used.
		mapa.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
		{
			@Override public void onMapLoaded()
			{
				mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 600, null);
			}
		});
	}

	/**
	 * Reads the position stored as floats in preferences and returns null if either coordinate is
	 * exactly 0, so a stored latitude of 0 also gives null.
	 */
	public LatLng getLastLatLng()throws Exception
	{
		float lat = mSharedPreferences.getFloat(Parametro.LATITUD, 0f);
		float lon = mSharedPreferences.getFloat(Parametro.LONGITUD, 0f);
		return lat != 0 && lon != 0 ? new LatLng(lat, lon) : null;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for NUEVA_CAMARA is handled. The returned camera is drawn at
		// once and appended to the list when the list exists.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case NUEVA_CAMARA:
					if (data != null)
					{
						try
						{
							CamaraBean camaraBean = data.getParcelableExtra(Parametro.CAMARA_BEAN);
							if (camaraBean != null)
							{
								pintarCamara(camaraBean);
								if (listaCamarasDisponibles != null)
								{
									listaCamarasDisponibles.add(camaraBean);
								}
							}
						}
						catch (Exception e)
						{
							log(ERROR, e);
						}
					}
					break;
			}
		}
	}

	/**
	 * Fills the drawer header with the inherited person's name and email, then loads the picture
	 * named by nombreImagen from the fotoPerfil folder in the app's external files directory. A
	 * missing folder or an unreadable bitmap leaves the current image.
	 */
	private void cargarPerfil(String nombreImagen)
	{
		try
		{
			txtNombreUsuario.setText(personaBean.getFullName());
			txtCorreoUsuario.setText(personaBean.getEmail());
		}
		catch (Exception e)
		{
			log(ERROR, e);
		}
		try
		{
			File directorio = new File(getExternalFilesDir(""), "fotoPerfil");
			if (directorio.isDirectory())
			{
				String urlImagen = directorio.getPath() + "/" + nombreImagen;
				Bitmap bmp = Utils.getBitMap(urlImagen);
				if (bmp != null)
				{
					imagenPerfil.setImageBitmap(bmp);
				}
			}
		}
		catch (Exception e)
		{
			log(ERROR, e);
		}
	}

	@Override public void onBackPressed()
	{
		// The timestamp is updated on every press, so presses at 0 ms, 2500 ms and 3000 ms exit on
		// the third press, which comes 500 ms after the second.
		if (tiempoPrimerClick + INTERVALO > System.currentTimeMillis())
		{
			super.onBackPressed();
		}
		else
		{
			Toast.makeText(this, "Vuelve a presionar para salir", Toast.LENGTH_LONG).show();
		}
		tiempoPrimerClick = System.currentTimeMillis();
	}

	/**
	 * Downloads cameras from the server and replaces the local store. A non-cancelable horizontal
	 * progress dialog is shown first, the background step stores each camera and reports a count
	 * from 1 to n, and the result redraws the map.
	 */
	private class GetCamaras extends AsyncTask<Void, Integer, ArrayList<CamaraBean>>
	{
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
				pDialog = new ProgressDialog(mContext);
				pDialog.setMessage("Cargando...");
				pDialog.setCancelable(false);
				pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pDialog.show();
			}
			catch (Exception e)
			{
				Utils.log(TAG, e);
			}
		}

		@Override
		protected ArrayList<CamaraBean> doInBackground(Void... params)
		{
			ArrayList<CamaraBean> datosServer = NetworkUtilities.getCamaras();
			if (datosServer != null && datosServer.size() > 0)
			{
				try
				{
					pDialog.setMax(datosServer.size());
					// All stored cameras are deleted before inserting, so the store ends up
					// holding exactly the server list when every insert succeeds.
					camarasDao.deleteAllData();
					CamaraBean camaraBean;
					for (int i = 0; i < datosServer.size(); i++)
					{
						camaraBean = datosServer.get(i);
						camarasDao.insert(camaraBean);
						publishProgress(i + 1);
					}
					// The downloaded flag is written with commit, which saves synchronously on
					// this background thread before the task finishes.
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putInt(Parametro.CAMARAS_DESCARGADAS, 1);
					editor.commit();
				}
				catch (Exception e)
				{
					log(ERROR, e);
				}
			}
			// The server list is returned even if storing it failed, so the map still shows it.
			return datosServer;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			try
			{
				pDialog.setProgress(values[0]);
			}
			catch (Exception e)
			{
				log(ERROR, e);
			}
		}

		@Override
		protected void onPostExecute(ArrayList<CamaraBean> lista)
		{
			try
			{
				if (pDialog != null && pDialog.isShowing())
				{
					pDialog.dismiss();
				}
				// A null or empty download leaves the current map and list untouched.
				if (lista != null && lista.size() > 0)
				{
					// clear removes every marker, circle and polygon, including the user's marker,
					// so myMarker is set to null and the next location update creates it again.
					mapa.clear();
					pintarCamara(lista);
					listaCamarasDisponibles = lista;
					myMarker = null;
					if (mToolbar != null && lista.size() > 0)
					{
						mToolbar.setTitle(lista.size() + " " + getText(R.string.titulo_wind_cam));
					}
				}
			}
			catch (Exception e)
			{
				log(ERROR, e);
			}
		}
	}
}
