/*
 * Home screen that lists three product tiles: dash camera, backup camera and backup sensor. A
 * touch listener swaps the pressed-state images. A click listener re-runs the location permission
 * and GPS checks, and when both pass, the dash camera tile opens MainActivity2 and stores that
 * choice through LastProductSelectDatabase. onResume reads the stored choice and can reopen the
 * dash camera screen on its own. onCreate also starts crash reporting and push registration, and
 * the back key only sends the task to the background.
 */
package com.norbelor.TypeS;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.receiver.jpush.JpushRegisterTask;

import com.norbelor.TypeS.Backup_Dashcam.MainActivity2;
import com.norbelor.TypeS.Backup_Dashcam.retrycmd;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.JPush.ExampleUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity {
	/**
	 * The only action JPushMessageReceiver acts on; registerMessageReceiver filters for it.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Set in onResume from the stored row, or to "NONE" when the table is empty.
	 */
	public String currentProductSelect;
	/**
	 * These four strings are the values written to the product_page column.
	 */
	public static String PRODUCT_SELECT_NONE = "NONE";
	public static String PRODUCT_SELECT_DASH_CAMERA = "DASH_CAMERA";
	public static String PRODUCT_SELECT_BACKUP_CAMERA = "BACKUP_CAMERA";
	public static String PORDUCT_SELECT_BACKUP_SENSOR = "BACKUP_SENSOR";
	/**
	 * Results of the latest checkLocationPermission and checkGpsEnabled calls. They are set in
	 * onCreate and on each tile click, and onResume reads them without checking again.
	 */
	public boolean permissionChecked;
	public boolean gpsEnabled;
	public static LocationManager locationManager;
	public static LocationListener locationListener;
	public JPushMessageReceiver messageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION2 = "com.norbelor.TypeS.MESSAGE_RECEIVED_ACTION";
	public LinearLayout backupSensorLayout;
	public LinearLayout backupCameraLayout;
	public LinearLayout dashCameraLayout;
	public ImageView backupSensorView;
	public ImageView backupCameraView;
	public ImageView dashCameraView;
	/**
	 * Static and rebuilt on every onResume. The click listener relies on onResume having run
	 * before any tile can be tapped.
	 */
	public static LastProductSelectDatabase lastProductSelectDatabase;
	public static  int extendsFrontConnected;  //Wifi直播時, 前置隨插即用直播攝影機連接flag
	public static  int extendsRearConnected;   //Wifi直播時, 後置隨插即用直播攝影機連接flag
	public static HashMap<String,String> connectedDeviceMap;
	public TextView versionText;
	/**
	 * Holds only the dialog shown after a permission denial, so a later grant can dismiss it. The
	 * dialog from checkGpsEnabled is not stored.
	 */
	public AlertDialog gpsDialog;


	/**
	 * Does nothing while locationListener is null. Updates are removed only while the GPS provider
	 * is enabled, and a SecurityException is logged instead of thrown.
	 */
	public static void removeLocationUpdate() {
		if (locationListener != null) {
			try {
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					locationManager.removeUpdates(locationListener);
				}
			} catch (SecurityException e) {
				Log.e("Type_S_Drive", e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Passed to requestPermissions, and handled in onRequestPermissionsResult.
	 */
	private static final int REQUEST_CHECK_GPS_PERMISSION = 1001;
	/**
	 * Passed to startActivityForResult when opening location settings.
	 */
	private static final int REQUEST_ENABLE_GPS = 293;

	/**
	 * Resets all three tiles to their unpressed images. From API 23 it asks for both location
	 * permissions when either one is missing and returns false at once; the answer arrives later
	 * in onRequestPermissionsResult. Below API 23 it always returns true.
	 */
	public final boolean checkLocationPermission() {
		if (dashCameraView != null) {
			dashCameraView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_dash_camera_1));
		}
		if (backupCameraView != null) {
			backupCameraView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_backup_camera_1));
		}
		if (backupSensorView != null) {
			backupSensorView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_backup_sensor_1));
		}
		int coaseLocationCheck = ContextCompat.checkSelfPermission(this, 
				Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationCheck = ContextCompat.checkSelfPermission(this, 
        		Manifest.permission.ACCESS_FINE_LOCATION);
        
        if (Build.VERSION.SDK_INT >= 23) {
        	if (coaseLocationCheck != PackageManager.PERMISSION_GRANTED 
        			|| fineLocationCheck != PackageManager.PERMISSION_GRANTED) {
        		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
        				Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CHECK_GPS_PERMISSION);
        		return false;
        	}
        }
        return true;
	}
	
	/**
	 * Resets the tile images and reads the GPS provider setting. If GPS is off, it shows a dialog
	 * that cannot be cancelled and returns false without waiting for the user's choice.
	 */
	public final boolean checkGpsEnabled() {
		if (dashCameraView != null) {
			dashCameraView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_dash_camera_1));
		}
		if (backupCameraView != null) {
			backupCameraView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_backup_camera_1));
		}
		if (backupSensorView != null) {
			backupSensorView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_backup_sensor_1));
		}
		boolean open = Settings.Secure.isLocationProviderEnabled(this.getContentResolver(), LocationManager.GPS_PROVIDER);
        if(open == false){
        	new AlertDialog.Builder(this).setTitle(this.getString(R.string.warning))  
            .setMessage(this.getString(R.string.please_turn_on_gps))  
            .setIcon(android.R.drawable.ic_dialog_info)  
            .setCancelable(false)
            .setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {  
                @Override  
                public void onClick(DialogInterface dialog, int which) {
                	// Only the backup camera image is reset here. The other two were already reset
                	// when the check ran.
                	backupCameraView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_backup_camera_1));
                	dialog.dismiss();
                }  
            })  
            .setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override  
                public void onClick(DialogInterface dialog, int which) {  
                	// Opens the system location settings. Coming back from there only reaches
                	// onActivityResult, which checks nothing again.
                	Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );  
                	MainActivity.this.startActivityForResult(intent, REQUEST_ENABLE_GPS);  
                }  
            }).show();  
        	return false;
		}
		return true;
	}
	
	/**
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MainActivity2 forward instead of stacking
	 * a second one, so the automatic reopen in onResume and a tile click do not pile up screens.
	 */
	public final void openBackupDashcamView() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, MainActivity2.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		Log.i("Type_S_Drive", "MainActivity - " + "start into BackupDASHCameraView");
	}
	
	/**
	 * LocalBroadcastManager delivers only broadcasts sent through it inside this process, so
	 * system broadcasts with the same action never reach this receiver.
	 */
	public void registerMessageReceiver() {
		messageReceiver = new JPushMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,filter);
	}
	
	
	public class JPushMessageReceiver extends BroadcastReceiver {
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        try {
	            // Builds a text from the message extra, and adds the extras line only when
	            // ExampleUtil.isEmpty says the extras are not empty. Any exception is caught and
	            // dropped.
	            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
	                String messge = intent.getStringExtra(KEY_MESSAGE);
	                String extras = intent.getStringExtra(KEY_EXTRAS);
	                StringBuilder showMsg = new StringBuilder();
	                showMsg.append("message : " + messge + "\n");
	                if (!ExampleUtil.isEmpty(extras)) {
	                    showMsg.append("extras : " + extras + "\n");
	                }
	            }
	        } catch (Exception e){
	        }
	    }
	}

	
	public MainActivity() {
		super();
		new Handler();
	}
	
	/**
	 * Whenever the system font scale is not 1, for example 1.3, it replaces the whole
	 * configuration with defaults, not only the font scale. Text sizes then ignore the user's font
	 * setting on every call that goes through getResources.
	 */
	public Resources getResources() {
	    Resources resources = super.getResources();
	    Configuration configuration = resources.getConfiguration();
	    if (configuration.fontScale != 1)
	    {
	        Configuration defaultConfiguration = new Configuration();
	        defaultConfiguration.setToDefaults();
	        resources.updateConfiguration(defaultConfiguration, resources.getDisplayMetrics());
	    }
	    return resources;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this activity through a static field before anything else runs, so retrycmd
		// code can reach it.
		retrycmd.common_activity = this;
		//恆亮設定
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Requires the application class to be ExampleApplication; any other class makes this cast
		// throw.
		ExampleApplication exampleApplication = (ExampleApplication) getApplicationContext();
		setContentView(R.layout.activity_main);
		
		// On first launch both checks can run together, so the permission prompt and the GPS
		// dialog may both appear.
		permissionChecked = checkLocationPermission();
		gpsEnabled = checkGpsEnabled();
		Log.i("Type_S_Drive", "MainActivity - " + "onCreate -> isCheckGPSPermission:" + permissionChecked + " gpsIsOpen:" + gpsEnabled);

		versionText = this.findViewById(R.id.mainlist_app_version);
		String versionName;
		try {
			// If the package lookup fails, versionName becomes "" and the label reads just "V".
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "";
		}
		versionText.setText("V" + versionName);
		backupCameraLayout = this.findViewById(R.id.mainlist_backup_camera_layout);
		// Every tile gets the touch listener for its pressed image and the click listener for the
		// action. This works because onTouch returns false, so the click still fires.
		backupCameraLayout.setOnTouchListener(new ProductLayoutTouchListener());
		backupCameraLayout.setOnClickListener(new ProductLayoutClickListener());
		backupSensorLayout = this.findViewById(R.id.mainlist_baackup_sensor_layout);
		backupSensorLayout.setOnTouchListener(new ProductLayoutTouchListener());
		backupSensorLayout.setOnClickListener(new ProductLayoutClickListener());
		dashCameraLayout = this.findViewById(R.id.mainlist_dash_camera_layout);
		dashCameraLayout.setOnTouchListener(new ProductLayoutTouchListener());
		dashCameraLayout.setOnClickListener(new ProductLayoutClickListener());
		backupCameraView = this.findViewById(R.id.mainlist_backup_camera_bg);
		backupSensorView = this.findViewById(R.id.mainlist_backup_sensor_bg);
		dashCameraView = this.findViewById(R.id.mainlist_dash_camera_bg);

		// Resets the shared camera flags on each creation; onResume only logs them.
		extendsFrontConnected = 0;
		extendsRearConnected  = 0;



		// Get a reference to the Firebase Crashlytics instance
		FirebaseApp.initializeApp(this);
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		// Enable Firebase Crashlytics
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		crashlytics.log("Type S Drive JP FirebaseCrashlytics");
		crashlytics.setUserId("support@company.example");

		//註冊registrationId
		new Thread( new JpushRegisterTask(MainActivity.this) ).start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// The activity is not finished; the task moves behind others and keeps its state.
		this.moveTaskToBack(true);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Catches the back key before onBackPressed would, with the same effect, and returns
        	// true so no other handler runs.
        	this.moveTaskToBack(true);
        	return true;
        }else{
        	return super.onKeyDown(keyCode, event);
        }
    }
	/**
	 * Only results[0], the coarse permission, decides the branch. A grant dismisses any stored GPS
	 * dialog. A denial while some location provider is on asks again only if the system allows a
	 * rationale. A denial with both providers off shows the turn-on-GPS dialog and keeps it in
	 * gpsDialog.
	 */
	@Override 
	public void onRequestPermissionsResult(int check, String[] permissions, int[] results) {
		switch(check) {
		// Reached only if this code comes back as a permission request code. The settings screen
		// opened with it reports to onActivityResult instead.
		case REQUEST_ENABLE_GPS:
			Log.i("Type_S_Drive", "MainActivity - " + "REQUEST_ENABLE_GPS");
			break;
		case REQUEST_CHECK_GPS_PERMISSION:
			if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
				if ((gpsDialog != null) && gpsDialog.isShowing()) {
					gpsDialog.dismiss();
					gpsDialog = null;
				}
			} else if (results.length > 0) {
				ContentResolver resolver = this.getContentResolver();
				boolean open = Settings.Secure.isLocationProviderEnabled(resolver, LocationManager.NETWORK_PROVIDER);
				boolean open2 = Settings.Secure.isLocationProviderEnabled(resolver, LocationManager.GPS_PROVIDER);
				Log.i("Type_S_Drive","MainActivity - "+"checkGPSPermission -> open:"+open+" open2:"+open2);
				// Asks for permission again right away after a denial, unless the user has chosen
				// not to be asked again.
				if (open || open2) {
                    // Returns false once the user has chosen not to be asked again, and then
                    // nothing else happens.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_CHECK_GPS_PERMISSION);
                    }


                }else{
            		gpsDialog = new AlertDialog.Builder(this).setTitle(this.getString(R.string.warning))
                    .setMessage(this.getString(R.string.please_turn_on_gps))  
                    .setIcon(android.R.drawable.ic_dialog_info)  
                    .setCancelable(false)
                    .setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {  
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {
                        	dialog.dismiss();
                			gpsDialog = null;
                        }  
                    })  
                    .setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  
                        	Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                        	MainActivity.this.startActivityForResult(intent, REQUEST_ENABLE_GPS);
                        	// Cleared once the user goes to settings, so a later grant finds no
                        	// dialog to dismiss.
                        	gpsDialog = null;
                        }  
                    }).show();
                    
            	}
			}
			break;
		}
		// Called after this handling for every request code, including unknown ones.
		super.onRequestPermissionsResult(check, permissions, results);
	}

	/**
	 * Returning from location settings re-checks nothing; permissionChecked and gpsEnabled keep
	 * their old values until the next tile click.
	 */
	@Override
	public void onActivityResult(int requestCode,int resultCode, Intent arg) {
		super.onActivityResult(requestCode, resultCode, arg);
	}
	

	
	/**
	 * On ACTION_DOWN the touched tile shows its _2 image and the other two go back to _1. On
	 * ACTION_UP only the touched tile is restored, and other actions change nothing. Returning
	 * false lets the click listener still run.
	 */
	public class ProductLayoutTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch(view.getId()) {
				case R.id.mainlist_dash_camera_layout:
					dashCameraView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_dash_camera_2));
					backupCameraView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_backup_camera_1));
					backupSensorView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_backup_sensor_1));
					break;
				case R.id.mainlist_backup_camera_layout:
					backupCameraView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_backup_camera_2));
					dashCameraView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_dash_camera_1));
					backupSensorView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_backup_sensor_1));
					break;
				case R.id.mainlist_baackup_sensor_layout:
					backupSensorView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_backup_sensor_2));
					dashCameraView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_dash_camera_1));
					backupCameraView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_backup_camera_1));
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
				switch(view.getId()) {
				case R.id.mainlist_dash_camera_layout:
					dashCameraView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_dash_camera_1));
					break;
				case R.id.mainlist_backup_camera_layout:
					backupCameraView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_backup_camera_1));
					break;
				case R.id.mainlist_baackup_sensor_layout:
					backupSensorView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_backup_sensor_1));
					break;
				}
				break;		
			}
			return false;
		}
	}
	
	/**
	 * Repeats both checks on every tap, so a tap can raise the permission prompt or the GPS
	 * dialog. Only the dash camera tile acts after that: it opens MainActivity2 first and then
	 * records DASH_CAMERA.
	 */
	public class ProductLayoutClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			permissionChecked = checkLocationPermission();
			gpsEnabled = checkGpsEnabled();
			Log.i("Type_S_Drive", "MainActivity - " + "productLayoutOnClick -> isCheckGPSPermission:" + permissionChecked + " gpsIsOpen:" + gpsEnabled);
			if (permissionChecked && gpsEnabled) {
				switch (view.getId()) {
					case R.id.mainlist_dash_camera_layout:
						dashCameraView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_dash_camera_1));
						openBackupDashcamView();
						lastProductSelectDatabase.updateLastProductSelect(PRODUCT_SELECT_DASH_CAMERA);
						break;
				}
			}
		}
	}
	/**
	 * Asks the application's retrycmd to check the app version, resets the images and builds a new
	 * database helper. On an empty table it seeds "NONE". Otherwise it reads the stored choice:
	 * failed checks overwrite the row with "NONE", while passing checks plus a stored
	 * "DASH_CAMERA" reopen MainActivity2 if MainActivity2.this_obj_value is null. For example, if
	 * the app was killed on the dash camera screen, a relaunch with both checks passing goes
	 * straight back to that screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ExampleApplication exampleApplication = (ExampleApplication) getApplication();
		exampleApplication.m_retrycmd.touch_trigger(retrycmd.check_app_version);
		Log.i("Type_S_Drive", "MainActivity - onResume -> extendsFrontConnected:" + extendsFrontConnected + " extendsRearConnected:" + extendsRearConnected);
		dashCameraView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_dash_camera_1));
		backupCameraView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_backup_camera_1));
		backupSensorView.setImageDrawable(getResources().getDrawable(R.drawable.types_drive_backup_sensor_1));
		lastProductSelectDatabase = new LastProductSelectDatabase(MainActivity.this, "lastProductSelect.db", null, 1);
		if (lastProductSelectDatabase.count() == 0) {
			currentProductSelect = PRODUCT_SELECT_NONE;
			lastProductSelectDatabase.addLastProductSelect(PRODUCT_SELECT_NONE);
		} else {
			currentProductSelect = lastProductSelectDatabase.queryLastProductSelect();
			// The row is overwritten, but currentProductSelect keeps the value just read for the
			// rest of this call.
			if (!permissionChecked || !gpsEnabled) {
				lastProductSelectDatabase.updateLastProductSelect(PRODUCT_SELECT_NONE);
			} else {
				if (MainActivity2.this_obj_value == null) {
					if (currentProductSelect.equals(PRODUCT_SELECT_DASH_CAMERA)) {
						openBackupDashcamView();
					}
				}
			}
		}
	}
}
