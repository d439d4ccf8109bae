/*
 * Hosts the app's main tabbed screen: a ViewPager built from the locations string array, paired
 * with action-bar tabs so that each one selects the other. Other components steer the screen
 * through five custom broadcast actions. Each action has an inner BroadcastReceiver, registered in
 * onCreate and unregistered in onDestroy, which switches the action-bar icon, toggles a marker on
 * the second tab, reselects a page, drives a thin progress bar laid over the window decor, or
 * shows Crouton messages. Flags held in the VideMe application object carry state between these
 * receivers and onResume, which re-applies the tab marker and shows delayed messages. onCreate
 * also prepares external-storage folders, upgrades the local database, and starts the update-check
 * and rating prompts.
 */
package vide.me.videoemail;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nineoldandroids.view.ViewHelper;
import com.rampo.updatechecker.UpdateChecker;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

import vide.me.videoemail.UtilActions.MoreActionProvider;
import vide.me.videoemail.UtilActions.NewEmailActionProvider;
import vide.me.videoemail.UtilActions.RecordActionProvider;
import vide.me.videoemail.UtilGUI.ShowDialogErrSD;
import vide.me.videoemail.UtilsDB.DaoMaster;
import vide.me.videoemail.adapter.ViewPagerAdapter;
import vide.me.videoemail.common.IntentNotifService;
import vide.me.videoemail.common.NetworkReceiver;
import vide.me.videoemail.common.VideMe;

public class MainActivity extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener, ActionBar.TabListener{
	
	/**
	 * Static reference set in onCreate and cleared in finish, so it points at the most recently
	 * created activity until that activity finishes.
	 */
	public static MainActivity instance = null;
	 /**
	  * Each filter matches exactly one custom action and is built by the static factories below
	  * when the class is initialized, before any instance exists.
	  */
	 public static final IntentFilter INTENT_FILTER = createIntentFilter();
	 public static final IntentFilter INTENT_FILTER_INBOX = createIntentFilterInbox();
	 public static final IntentFilter INTENT_FILTER_RELOAD_FRAGMENT = createIntentFilterReload();
	 public static final IntentFilter INTENT_FILTER_SET_PROGRESSBAR_STATE = createIntentFilterProgress();
	 public static final IntentFilter INTENT_FILTER_SHOW_CROUTON = createIntentFilterShowCrouton();
	private ViewPager pager;
	private ViewPagerAdapter viewPagerAdapter;
	private String[] locations;
	private static final int RUNNING = 1;
	private static final int FINISHED = 2;
	private static final int ERROR = 3;
	/**
	 * Action strings that senders must use verbatim; each receiver also compares the incoming
	 * action against its constant before reading extras.
	 */
	public static final String SET_ICON_STATE = "vide.me.change.icon.SET_ICON_STATE";
	public static final String SET_ICON_INBOX = "vide.me.change.icon.SET_ICON_INBOX";
	public static final String RELOAD_FRAGMENT = "vide.me.change.receive.RELOAD_FRAGMENT";
	public static final String SET_PROGRESSBAR_STATE = "vide.me.change.progress.SET_PROGRESSBAR_STATE";
	public static final String SHOW_CROUTON = "vide.me.show.crouton.SHOW_CROUTON";
	  /**
	   * Connectivity changes go to networkReceiver through this filter, and it is registered and
	   * unregistered together with the custom receivers.
	   */
	  protected final IntentFilter mIntentFilter =
		      new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		  protected final NetworkReceiver networkReceiver = new NetworkReceiver() ;
	private Crouton croutonSendingOK;
	private Crouton crouton1;
	private LayoutInflater inflator;
	private View v;
	private ImageView iv;
	private TextView tv;
	/**
	 * SetIconReceiver swaps between these two drawables: an extra value of 1 selects icon_On and 0
	 * selects icon_Off.
	 */
	private int icon_On = R.drawable.ic_videme_on;
	private int icon_Off = R.drawable.ic_videme_off;
	private SetIconReceiver setIconStateReceiver = new SetIconReceiver();
	private SetInboxReceiver setInboxReceiver = new SetInboxReceiver();
	private SetReloadFragment setReloadFragment = new SetReloadFragment();
	private SetProgressBarReceiver setProgressBarReceiver = new SetProgressBarReceiver();
	private ShowCrouton showCrouton = new ShowCrouton();
	/**
	 * Records the last inbox state delivered to SetInboxReceiver: true after a value of 1, false
	 * after 0.
	 */
	private Boolean set_icon_new= false;
	private ReceivedFragment rcFragm;
	private static ProgressBar bar;
	/**
	 * Created in onCreate and added straight to the decor view, not to the layout;
	 * SetProgressBarReceiver writes its progress.
	 */
	private ProgressBar progressBar;
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	
	/**
	 * Each factory returns a new filter holding a single action, so a receiver registered with it
	 * sees only that action.
	 */
	private static IntentFilter createIntentFilterShowCrouton() {
     	IntentFilter mReqFilter = new IntentFilter();
     	mReqFilter.addAction(SHOW_CROUTON);
         return mReqFilter;
     }
	
	private static IntentFilter createIntentFilterProgress() {
     	IntentFilter mReqFilter = new IntentFilter();
     	mReqFilter.addAction(SET_PROGRESSBAR_STATE);
         return mReqFilter;
     }
	
	private static IntentFilter createIntentFilter() {
     	IntentFilter mReqFilter = new IntentFilter();
     	mReqFilter.addAction(SET_ICON_STATE);
         return mReqFilter;
     }
	
	private static IntentFilter createIntentFilterInbox() {
     	IntentFilter mReqFilter = new IntentFilter();
     	mReqFilter.addAction(SET_ICON_INBOX);
         return mReqFilter;
     }
	 private static IntentFilter createIntentFilterReload() {
     	IntentFilter mReqFilter = new IntentFilter();
     	mReqFilter.addAction(RELOAD_FRAGMENT);
         return mReqFilter;
     }
	 
	 
	/**
	 * Reads the int extra "icon_State_Conn" and sets the action-bar icon. A value other than 0 or
	 * 1, a missing key or null extras leaves the icon unchanged.
	 */
	public class SetIconReceiver extends BroadcastReceiver {
		
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	
	            if(intent.getAction().equals(SET_ICON_STATE)){
	            	Bundle extras = intent.getExtras();
	            	if (extras!= null) {
	            		if (extras.containsKey("icon_State_Conn")) {
	            			int set_icon = extras.getInt("icon_State_Conn");
	            			
	            			if(set_icon == 0)
	            			{
	            				getSupportActionBar().setIcon(icon_Off);
	            				
	            			}else if(set_icon == 1){
	            				getSupportActionBar().setIcon(icon_On);
	            				
	            			}
	            	     }
	            	}
	            }
	            
	        }
	    }
	
	/**
	 * Passes the int extra "Progress" straight to the overlay bar. With ProgressBar's default
	 * maximum of 100, a value of 50 fills half the width.
	 */
	public class SetProgressBarReceiver extends BroadcastReceiver {
		
        @Override
        public void onReceive(Context context, Intent intent) {
        	
            if(intent.getAction().equals(SET_PROGRESSBAR_STATE)){
            	Bundle extras = intent.getExtras();
            	if (extras!= null) {
            		if (extras.containsKey("Progress")) {
            			int set_progress = extras.getInt("Progress");
            			progressBar.setProgress(set_progress);
            	     }
            	}
            }
            
        }
    }
	
	 /**
	  * Acts only when the key "ChowCrouton" is present. If the application flag
	  * getShowCroutonSendingOK is 1, it shows the confirmation whatever the extra holds. Otherwise
	  * an extra of 0 shows the error alert. For example, flag 0 and extra 1 show nothing.
	  */
	 public class ShowCrouton extends BroadcastReceiver {
			
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	
	            if(intent.getAction().equals(SHOW_CROUTON)){
	            	Bundle extras = intent.getExtras();
	            	if (extras!= null) {
	            		if (extras.containsKey("ChowCrouton")) {
	            			if(((VideMe)getApplication()).getShowCroutonSendingOK()==1){
		            	    	((VideMe)getApplication()).setShowCroutonSendingOK(0);
		            	    	// The flag is cleared before showing, so a later onResume does not
		            	    	// post the same confirmation again.
		            	    	croutonSendingOK =  Crouton.makeText(MainActivity.this, "Sending Ok!", Style.CONFIRM,R.layout.activity_main);
		            			croutonSendingOK.show();
		            	    	} else if (extras.getInt("ChowCrouton") == 0) {
		            	    		Crouton.makeText(MainActivity.this, "Sending error!", Style.ALERT).show();
		            	    	}
	            	     }
	            	}
	            }
	            
	        }
	    }
	
	/**
	 * Reads "icon_State_Inbox": 1 shows the new-email marker on tab 1 and stores true as the
	 * application's receive state, while 0 hides the marker and stores false. Keeping the state in
	 * the application lets onResume restore the marker after the activity has been in the
	 * background.
	 */
	public class SetInboxReceiver extends BroadcastReceiver {
		
        @Override
        public void onReceive(Context context, Intent intent) {
        	
            if(intent.getAction().equals(SET_ICON_INBOX)){
            	Bundle extras = intent.getExtras();
            	if (extras!= null) {
            		if (extras.containsKey("icon_State_Inbox")) {
            			int set_icon = extras.getInt("icon_State_Inbox");
            			
            			if(set_icon == 0)
            			{
            				set_icon_new = false;
            				removeIconNewEmail();
            				((VideMe)context.getApplicationContext()).setStateGetRecive(false);
            				
            			}else if(set_icon == 1){
            				set_icon_new = true;
            				setIconNewEmail();
            				((VideMe)context.getApplicationContext()).setStateGetRecive(true);
            				
            			}
            	     }
            	}
            }
            
        }
    }
	
	
	
	/**
	 * When "reload_Fragment" is 1, it marks the receive state true and moves the pager so that
	 * page 1 is selected again; any other value does nothing.
	 */
	public class SetReloadFragment extends BroadcastReceiver {
		
        @Override
        public void onReceive(Context context, Intent intent) {
        	
            if(intent.getAction().equals(RELOAD_FRAGMENT)){
            	Bundle extras = intent.getExtras();
            	if (extras!= null) {
            		if (extras.containsKey("reload_Fragment")) {
            			int reload_fragment = extras.getInt("reload_Fragment");
            			
            			if(reload_fragment == 1)
            			{
            				((VideMe)context.getApplicationContext()).setStateGetRecive(true);
            				// Calling setCurrentItem on the page that is already current does not
            				// fire onPageSelected. Stepping 1, then 0, then 1 makes page 1
            				// selected afresh even if it was showing, and the sequence always ends
            				// on page 1.
            				pager.setCurrentItem(1);
            				pager.setCurrentItem(0);
            				pager.setCurrentItem(1);
            			}
            	     }
            	}
            }
            
        }
    }
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published before anything else runs, so code reaching MainActivity.instance during setup
		// already sees this activity.
		instance = this;
		
		setContentView(R.layout.activity_main);
		
		getSupportActionBar().setTitle("vide.me");
		
		// Looks up the platform's action-bar title view id. A result of 0 means the platform has
		// no such id, so the ActionBarSherlock id is used instead.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

		if ( titleId == 0 ) {
		    titleId = com.actionbarsherlock.R.id.abs__action_bar_title;
		}

		// Only resolvable after setContentView and getSupportActionBar, because the title view
		// belongs to the action bar that those calls create.
		TextView titleView = (TextView)findViewById(titleId);
		Typeface face=Typeface.createFromAsset(getAssets(), "fonts/NeoSans-Bold.otf");
		
		titleView.setTypeface(face);
		titleView.setText("vide.me");
		titleView.setTextColor(getResources().getColor(R.color.logo_text_color));
		titleView.setTextSize(25);
		
		
		// Must be loaded before configureViewPager and configureActionBar, which both iterate it,
		// so the tab count and the page count both equal the array length.
		locations = getResources().getStringArray(R.array.locations);
		pager = (ViewPager) findViewById(R.id.pager);
		
		configureViewPager();
		configureActionBar();
		
		checkForDirectory();
		
		// All six registrations share one try. If one throws, the remaining ones are skipped and
		// the exception is dropped without a trace.
		try {
			this.registerReceiver(setIconStateReceiver,
					INTENT_FILTER);
			this.registerReceiver(setInboxReceiver,
					INTENT_FILTER_INBOX);
			this.registerReceiver(setReloadFragment,
					INTENT_FILTER_RELOAD_FRAGMENT);
			this.registerReceiver(setProgressBarReceiver,
					INTENT_FILTER_SET_PROGRESSBAR_STATE);
			this.registerReceiver(showCrouton,
					INTENT_FILTER_SHOW_CROUTON);
			this.registerReceiver(networkReceiver, mIntentFilter);
		} catch (Exception e) {
	
		}
		
		
		// Runs on every creation; an IOException is only printed, and startup continues.
		try {
			updateDB();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Needs one successful check before showing its notice, which uses the app's "on" icon.
		UpdateChecker checker = new UpdateChecker(this);
		checker.setSuccessfulChecksRequired(1);
		checker.setNoticeIcon(R.drawable.ic_videme_on);
		checker.start();
		
		// Rating prompt after 3 launches with no minimum install days, a reminder interval of 1,
		// and a "later" button; the click listener does nothing.
		AppRate.with(this)
        .setInstallDays(0)
        .setLaunchTimes(3)
        .setRemindInterval(1) 
        .setShowLaterButton(true) 
        .setDebug(false) 
        .setOnClickButtonListener(new OnClickButtonListener() {
            @Override
            public void onClickButton(int which) {
            }
        })
        .monitor();

		// Show a dialog if meets conditions
		AppRate.showRateDialogIfMeetsConditions(this);
		
		  // Full width, 8 pixels high, with a drawable that has no background, so only the filled
		  // part is visible over the window.
		  progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal); 
		 progressBar.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams. MATCH_PARENT, 8)); 
		  progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_holo_no_background_light)); 
		  
	       final FrameLayout decorView = (FrameLayout) getWindow().getDecorView(); 
	       decorView.addView(progressBar); 
	       
	       // Positions the bar once, after the first layout pass, when the status bar height can
	       // be applied. The listener then removes itself so it does not run on every later
	       // layout.
	       ViewTreeObserver observer = progressBar.getViewTreeObserver();
	       observer.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
	    	     @Override
	    	     public void onGlobalLayout() {
	    	         // layout is finished
	           Log.e("TABHOST HEIGHT::::::::::::::::", Integer.toString(getStatusBarHeight()));
	           // Moves the bar down by the status bar height so it sits just below it; the other
	           // branch goes through nineoldandroids' ViewHelper.
	           if(Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO)
	           {
	        	   progressBar.setY(getStatusBarHeight());
	        	   
	           }else{
	        	   ViewHelper.setY(progressBar, getStatusBarHeight());
	        	   
	           }
	    	         ViewTreeObserver observer = progressBar.getViewTreeObserver();
	    	         observer.removeGlobalOnLayoutListener(this);
	    	     }
	    	} );
	        	
	        }
	/**
	 * Returns 0 when hasOnScreenSystemBar reports an on-screen bar or when the platform has no
	 * "status_bar_height" dimension; otherwise it returns that dimension in pixels.
	 */
	public int getStatusBarHeight() {
	      int result = 0;
	      if (!hasOnScreenSystemBar()) {
	         int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
	         if (resourceId > 0) {
	            result = getResources().getDimensionPixelSize(resourceId);
	         }
	      }
	      return result;
	   }
	 
	   /**
	    * Compares the raw display height, read by reflection, with the height reported to the app;
	    * for example, raw 1280 and usable 1184 give true. If reflection fails, the raw height
	    * stays 0, the difference is negative, and the result is false.
	    */
	   private boolean hasOnScreenSystemBar() {
	      Display display = getWindowManager().getDefaultDisplay();
	      int rawDisplayHeight = 0;
	      try {
	         Method getRawHeight = Display.class.getMethod("getRawHeight");
	         rawDisplayHeight = (Integer) getRawHeight.invoke(display);
	      } catch (Exception ex) {
	      }
	      int UIRequestedHeight = display.getHeight();
	      return rawDisplayHeight - UIRequestedHeight > 0;
	   }
	
	@Override
	public void finish() {
	    super.finish();
	    // Cleared on finish so the static field stops pointing at an activity that is going away.
	    instance = null; // cleared reference
	}
	
	/**
	 * The adapter receives the same locations array as the tabs, which keeps page indexes and tab
	 * indexes aligned.
	 */
	private void configureViewPager(){
		viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), locations);
		pager.setAdapter(viewPagerAdapter);
		pager.setOnPageChangeListener(this);
	}
	
	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Selects the tab with the page's index. That fires onTabSelected, which sets the pager to the
	 * page it already shows, so the loop stops there.
	 */
	@Override
	public void onPageSelected(int position) {
		ActionBar.Tab tb = getSupportActionBar().getTabAt(position);
		getSupportActionBar().selectTab(tb);
	}
	
	/**
	 * Adds one tab per location, in array order, each with a custom tab_view layout. Only the
	 * three known names set the label; any other string keeps the layout's default text.
	 */
	private void configureActionBar(){
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for(String location: locations){
			ActionBar.Tab tab = getSupportActionBar().newTab();
			
			LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = mInflater.inflate(R.layout.tab_view, null);
			TextView tv = (TextView) v.findViewById(R.id.tabText);
			tab.setTabListener(this);
			
			tab.setCustomView(v);
			
			if(location.equals("Received") ){
				
				tv.setText("Received");
			}
			if(location.equals("My video") ){
				tv.setText("My video");

			}
			if(location.equals("Sent")){
			tv.setText("Sent");
			
			}
			getSupportActionBar().addTab(tab);
			
		}
	}


	/**
	 * Drives the pager from a tab tap by relying on equal tab and page indexes.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		int position = tab.getPosition();
		pager.setCurrentItem(position);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tb, FragmentTransaction ft) {
	}
	
	/**
	 * Adds three items, each backed by an action provider and always shown in the action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  	
    	getSupportMenuInflater();
    	
    	menu.add("Record").setActionProvider(new RecordActionProvider(this)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	menu.add("New").setActionProvider(new NewEmailActionProvider(this)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add("More").setActionProvider(new MoreActionProvider(this)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return super.onCreateOptionsMenu(menu);
		
	}
	/**
	 * Cancels pending Croutons, stops IntentNotifService, and unregisters the receivers in one
	 * try, where the first failure skips the rest.
	 */
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		Crouton.cancelAllCroutons();
		stopService(new Intent(this, IntentNotifService.class));
		try {
	
			this.unregisterReceiver(showCrouton);
			this.unregisterReceiver(setProgressBarReceiver);
			this.unregisterReceiver(setIconStateReceiver);
			this.unregisterReceiver(setInboxReceiver);
			this.unregisterReceiver(setReloadFragment);
			this.unregisterReceiver(networkReceiver);
		} catch (Exception e) {
	
		}
		
	}
	
	/**
	 * Creates "videme/" and then "videme/vms/" only when external storage is mounted read-write.
	 * mkdir creates a single level, so the parent must be made first. Read-only or other states
	 * show the non-cancelable storage error dialog.
	 */
	private void checkForDirectory() {
		   String state = Environment.getExternalStorageState();
		    boolean mExternalStorageWriteable = false;
		    boolean mExternalStorageAvailable = false;
		    if (Environment.MEDIA_MOUNTED.equals(state)) {
		        // We can read and write the media
		        mExternalStorageAvailable = mExternalStorageWriteable = true;
		    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		        // We can only read the media
		        mExternalStorageAvailable = true;
		        mExternalStorageWriteable = false;
		    } else {
		        // Something else is wrong. It may be one of many other states, but all we need
		        //  to know is we can neither read nor write
		        mExternalStorageAvailable = mExternalStorageWriteable = false;
		        
		    }
		    
		    if(mExternalStorageAvailable && mExternalStorageWriteable ) {
		    	
		        File sdCard = Environment.getExternalStorageDirectory();
		        File videmeDir = new File(sdCard.getAbsolutePath() + "/videme/");
		        
		        // When the storage root is not writable, nothing is created and no dialog is
		        // shown.
		        if(sdCard.canWrite()){
		        	if(videmeDir.exists() && videmeDir.isDirectory()){
		        		System.out.println("Folder exists");
		        		File videme_vms_Dir = new File(videmeDir.getAbsolutePath() + "/vms/");
		        		if(!videme_vms_Dir.exists() || !videme_vms_Dir.isDirectory()){
		        			videme_vms_Dir.mkdir();
		        		}
		        	}else{
		        		videmeDir.mkdir();
		        		File videme_vms_Dir = new File(videmeDir.getAbsolutePath() + "/vms/");
		        		if(!videme_vms_Dir.exists() || !videme_vms_Dir.isDirectory()){
		        			videme_vms_Dir.mkdir();
		        		}
		        		
		        	}
		        	
		        }
		        
		    } else {
		    	// Removes any fragment already tagged "dialog" in the same transaction, so at most
		    	// one of these dialogs is attached.
		    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		        if (prev != null) {
		            ft.remove(prev);
		        }
		        ft.addToBackStack(null);
		        // create dialog
		        DialogFragment dialogTakeFrom = new ShowDialogErrSD();
		        dialogTakeFrom.setCancelable(false);
		        dialogTakeFrom.show(ft, "dialog");
		  
		    }
	
	}
	
	/*
	 * Opens or creates the database and upgrades its schema.
	 */
	private void updateDB() throws IOException {

		// onUpgrade is called directly on every start with the stored version and DaoMaster's
		// schema version, so it runs even when the two are equal. The database and helper are
		// closed again afterwards.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
				"vide-me-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		DaoMaster daoMaster = new DaoMaster(db);
		
		/*
		 * Updating schema
		 */
		helper.onUpgrade(db, db.getVersion(), daoMaster.getSchemaVersion());
		
		db.close();
		helper.close();
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private static void setBg(ImageView im, Drawable drawable) {
		// Uses the deprecated setBackgroundDrawable below API 16, where setBackground does not
		// exist.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
			im.setBackgroundDrawable(drawable);
		}
		else {
			im.setBackground(drawable);
		}
	}
	
	/**
	 * Works on tab index 1 and expects at least two tabs whose custom view root is a
	 * RelativeLayout holding tabIcon. It makes that icon visible with the new-email drawable.
	 */
	private void setIconNewEmail(){

		
		ActionBar.Tab tb = getSupportActionBar().getTabAt(1);
		RelativeLayout tabLayout = (RelativeLayout) tb.getCustomView();
		
		ImageView iv = (ImageView) tabLayout.findViewById(R.id.tabIcon);
		tabLayout.findViewById(R.id.tabIcon).setVisibility(View.VISIBLE);
		setBg(iv, getResources().getDrawable(R.drawable.ic_tab_new_email));

		
		// Sets the same custom view back on the tab after changing its child.
		tb.setCustomView(tabLayout);

	}
	
	private void removeIconNewEmail(){

		
		ActionBar.Tab tb = getSupportActionBar().getTabAt(1);
		RelativeLayout tabLayout = (RelativeLayout) tb.getCustomView();
		
		// INVISIBLE keeps the icon's space, so the tab label does not shift when the marker
		// toggles.
		tabLayout.findViewById(R.id.tabIcon).setVisibility(View.INVISIBLE);

		
		tb.setCustomView(tabLayout);

	}
	
	
	@Override
	public void onPause() {
	  super.onPause();
	  try {
		// Dropping the "fragment" extra stops a later onResume from jumping the pager to that page
		// again.
		getIntent().removeExtra("fragment");
		Crouton.cancelAllCroutons();	
	  } catch (Exception e) {
		
	}
	    
	}

	@Override
	public void onStop() {
	  super.onStop();
	  // Repeats the cleanup from onPause, without the try.
	  getIntent().removeExtra("fragment");
		Crouton.cancelAllCroutons();
	}
	
	@Override
	public void onResume() {
	  super.onResume();
		
	  // Restores the tab marker from the application's receive state, which the receivers may have
	  // changed while the activity was in the background.
	  if(((VideMe)getApplicationContext()).getStateGetRecive()){
		setIconNewEmail(); 
	}else{
		removeIconNewEmail();
	}
	  
	  
	  
	  /*
		 * Ask for a check of the user token
		 */
		Intent intent2 = new Intent("vide.me.check.usertoken");
		// Broadcasts a user-token check and a connection check every time the activity resumes.
		this.sendBroadcast(intent2);
	  
	  Intent intent = new Intent();
	  intent.setAction("vide.me.check.connection");
		  this.sendBroadcast(intent);
		  
		if (getIntent().hasExtra("fragment")) {
		
		Bundle bundle = getIntent().getExtras();			
		// Jumps to the page index sent by whoever started the activity; the extra is removed again
		// in onPause and onStop.
		pager.setCurrentItem(bundle.getInt("fragment"));
		}
		
		// Shows the confirmation after 3000 ms. The runnable clears the flag itself and does not
		// recheck it before showing.
		if(((VideMe)getApplication()).getShowCroutonSendingOK()==1){
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	((VideMe)getApplication()).setShowCroutonSendingOK(0);
			        Crouton crouton =  Crouton.makeText(MainActivity.this, "Sending Ok!", Style.CONFIRM,R.layout.activity_main);
					crouton.show();
			    }
			}, 3000);
	    	
	    	
	    }
		
		// The same delayed path for the "sending will continue" message, with its own flag.
		if(((VideMe)getApplication()).getShowCroutonSendingContin()==1){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	((VideMe)getApplication()).setShowCroutonSendingContin(0); 
			    	crouton1 = Crouton.makeText(MainActivity.this, "Sending will continue!", Style.INFO,R.layout.activity_main);
					crouton1.show();
			    }
			}, 3000);
	    		
	    }
	}


	
	/**
	 * Sends the user to the home screen instead of calling super, so back never finishes this
	 * activity; pending Croutons are cancelled first.
	 */
	@Override
	public void onBackPressed () {     
		 Intent intent = new Intent(Intent.ACTION_MAIN);
         intent.addCategory(Intent.CATEGORY_HOME);
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         Crouton.cancelAllCroutons();
         startActivity(intent);
   }

		
	
}
