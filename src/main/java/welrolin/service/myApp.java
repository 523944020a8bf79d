/*
 * Fetches the AppManager and DataManager singletons once at startup, then tracks whether any
 * activity of the app is visible by counting started and stopped activities. When the count goes
 * from zero to one, the app has come back to the foreground: it sets appManager.m_bBackgroundCheck
 * and, if the saved GPS setting is on, asks AppManager for an immediate GPS check. When the count
 * drops back to zero, the app is in the background and the flag is cleared.
 */
package welrolin.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import welrolin.manager.AppManager;
import welrolin.manager.DataManager;

public class myApp extends Application {


	public enum ForegroundState
	{
		BACKGROUND,				// 백그라운드
		RETURNED_TO_FOREGROUND, // 처음으로 포그라운드로
		FOREGROUND
	};
	/**
	 * Written only by ActivityTracker; it is null until the first activity starts.
	 */
	private ForegroundState state;

	public void initialize() {
	}
	
	  AppManager appManager = null;
	  DataManager dataManager = null;
	
	@Override
	public void onCreate() {// 한번만 실행된다.
		super.onCreate();

		appManager=AppManager.getInstance();
		dataManager=DataManager.getInstance();
		initialize();
		
		// Registered after both manager fields are set, because the tracker's callbacks
		// dereference them.
		this.registerActivityLifecycleCallbacks(new ActivityTracker());
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public class ActivityTracker implements ActivityLifecycleCallbacks
	{
		/**
		 * Activities currently between start and stop. For example, A starts (1), B starts (2), A
		 * stops (1): the app stays in the foreground.
		 */
		private int startedCount = 0;

	    @Override
	    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	    }

	    @Override
	    public void onActivityDestroyed(Activity activity) {
	    }

	    @Override
	    public void onActivityPaused(Activity activity) {
	    }

	    @Override
	    public void onActivityResumed(Activity activity) {
	    }

	    @Override
	    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	    }

	    @Override
	    public void onActivityStarted(Activity activity) {
	        ++startedCount;
	        // Only the 0 to 1 transition triggers the GPS check, so switching between the app's
	        // own activities does not resend it.
	        if( startedCount == 1 ) {
                state = ForegroundState.RETURNED_TO_FOREGROUND;
                appManager.m_bBackgroundCheck=true;

                if(dataManager.SaveLocate.m_bGPSUse)
                	appManager.sendNowGpsCheck();

	        } else if( startedCount > 1 ) {
                state = ForegroundState.FOREGROUND;
                appManager.m_bBackgroundCheck=true;

	        }
	    }

	    @Override
	    public void onActivityStopped(Activity activity) {
	        --startedCount;
	        // Zero is reached only when the last visible activity stops.
	        if( startedCount == 0 ) {
                state = ForegroundState.BACKGROUND;
                appManager.m_bBackgroundCheck=false;

	        }
	    }
	}
	
}
