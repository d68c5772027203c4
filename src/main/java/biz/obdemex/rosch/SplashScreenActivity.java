/*
 * Shows the splash layout and prepares a billing nonce, then after a fixed delay opens the story
 * list and finishes itself; the pending launch is cancelled if the screen is destroyed first.
 */
package biz.obdemex.rosch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import biz.obdemex.rosch.billing.Security;

public class SplashScreenActivity extends Activity {
	
	/**
	 * Five seconds, in milliseconds, before the list opens.
	 */
	private static final long SPLASH_SCREEN_DELAY_MILLIS = 5000;

	private Handler handler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		Security.generateNonce();
		
		// Created on the main thread, so the delayed runnable runs there as well.
		handler = new Handler();
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				showList();				
				// Finishing after starting the list keeps back from returning to the splash
				// screen.
				finish();
			}
		}, SPLASH_SCREEN_DELAY_MILLIS);
	}
	
	@Override
	protected void onDestroy() {
		// Leaving the splash screen before the delay ends keeps the list from opening.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	public void showList() {
		Intent intent = new Intent(this, StoriesListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent); 
	}
}
