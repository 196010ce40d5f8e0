/*
 * Asks on first launch whether the user wants push notifications, then moves on to the menu
 * screen. The Next button either goes straight to MenuActivity (switch off or no connection) or
 * starts device registration through GCMManager. The registration callbacks show a progress dialog
 * while it runs, save the enabled state to the default shared preferences on success, and go to
 * the menu on success or on error. Back also goes to the menu, and onStop closes the manager's
 * request.
 */
package com.lordenex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import notifications.GCMManager;

import org.jraf.android.backport.switchwidget.Switch;

import utils.Tools;
import utils.TypeFaceHelper;

public class FirstLaunchNotificationsActivity extends Activity {

	private static final String TAG = FirstLaunchNotificationsActivity.class.getSimpleName();
	
	private Context mContext = this;
	private Activity mActivity = this;
    
	private TextView tvTitle;
	private TextView tvDesc;
	private TextView tvQuestion;
	
	private Switch switchReponse;

	private RelativeLayout btnNext;
	
	private ProgressDialog progressDialog;
	
	private GCMManager notificationsManager;
	
	private SharedPreferences sharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.first_launch_notifications);
		
		initialiseUI();
		
		// The click listener reads notificationsManager, which stays null until this call; its
		// null check covers that gap.
		initialiseInstances();
		
	}
	
	private void initialiseUI() {
		
		tvTitle = (TextView) findViewById(R.id.title);
		tvDesc = (TextView) findViewById(R.id.desc);
		tvQuestion = (TextView) findViewById(R.id.question);
		
		switchReponse = (Switch) findViewById(R.id.switch_reponse);
		
		btnNext = (RelativeLayout) findViewById(R.id.btn_next);
		
		tvTitle.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, mContext));
		tvDesc.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, mContext));
		tvQuestion.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_REGULAR, mContext));
		
		switchReponse.setTextOn(getResources().getString(R.string.activity_first_launch_notifications_switch_on));
		switchReponse.setTextOff(getResources().getString(R.string.activity_first_launch_notifications_switch_off));
		// The switch starts on, so pressing Next without touching it asks for registration.
		switchReponse.setChecked(true);
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(switchReponse.isChecked()){
					// Registration runs only when there is a connection; when offline, the screen
					// goes to the menu and no preference is written.
					if(Tools.isConnected(mActivity)){
						if(notificationsManager != null){
							notificationsManager.registerDevice();
						}
					}else{
						goToHome();	
					}
				}else{
					goToHome();
				}
			}
		});
	}
	
	private void initialiseInstances() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		notificationsManager = new GCMManager(mContext, mActivity, new GCMManager.OnRegistrationListener() {
			
			@Override
			public void onStart() {
				
				if(progressDialog != null && !progressDialog.isShowing()){
					progressDialog.show();
				}
			}
			
			@Override
			public void onSuccess(boolean isRegister, String message) {
				//on sauvegarde l'etat active des notifications
				sharedPreferences.edit().putBoolean(getResources().getString(R.string.notifications_key_notifs_state), true).apply();
					
				goToHome();
				
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
			
			@Override
			public void onError(boolean isRegister, String error) {
				
				goToHome();
				
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * finish removes this screen, so Back from the menu does not return here.
	 */
	private void goToHome() {
		Intent homeIntent = new Intent(this, MenuActivity.class);
		startActivity(homeIntent);
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		Crouton.cancelAllCroutons();
	}

	@Override
	public void onStop() {
		
		if(notificationsManager != null){
			// Closes the manager's request so that it does not outlive the screen.
			notificationsManager.closeRequest(); 
		}
		
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		goToHome();
	}
}
