/*
 * Drives a radio test screen. It puts the modem into FTM operating mode, lets the user pick a band
 * from a per-model list, shows and sends channel and Tx power settings, and switches the
 * transmitter on and off, optionally in a repeating on/off cycle. onCreate builds the tables and
 * widgets, then RFTest_Init enters FTM and, once the modem reports it, Screen_views fills the
 * screen for the current system. Spinner, button and key listeners update shared fields such as
 * mSelectBand, mCurrSystem, mPower and mChan and send the matching commands through
 * mSky_rftest_MDM. Rfcmd_Tx switches Tx for the current system and is called from the toggle, the
 * spinner, two Timer threads and onDestroy.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_rftest_MDM;

import java.util.Timer;
import java.util.TimerTask;

/**
 * All test state lives in plain fields that the UI thread and the two Timer threads both read; the
 * stop paths and the timer tasks synchronize on this instance.
 */
public class RFTest extends Activity {

	/**
	 * The single command object for every modem call in this class; in the code below most
	 * commands are followed by a fixed Thread.sleep pause before the next one is sent.
	 */
	private Sky_rftest_MDM mSky_rftest_MDM = new Sky_rftest_MDM();

	/**
	 * Operating-mode values for setSysMode_MDM; only FTM and ONLINE are sent, FTM on entry and
	 * ONLINE in the retry inside RFTest_Init.
	 */
	final int SYS_OPRT_MODE_PWROFF = 0;
	final int SYS_OPRT_MODE_FTM = 1;
	final int SYS_OPRT_MODE_OFFLINE = 2;
	final int SYS_OPRT_MODE_ONLINE = 5;
	final int SYS_OPRT_MODE_LPM = 6;
	final int SYS_OPRT_MODE_RESET = 7;
	final int SYS_OPRT_MODE_RESET_MODEM = 11;


	/**
	 * System codes kept in mCurrSystem and supported_sys; Screen_views and every listener branch
	 * on them, and CDMA and CDMA_SV always take the same path.
	 */
	final int RF_RAPI_SYS_CDMA = 1;		/* CDMA/EVDO System */
	final int RF_RAPI_SYS_WCDMA = 2;	/* WCDMA System */
	final int RF_RAPI_SYS_GSM = 3;		/* GSM System */
	final int RF_RAPI_SYS_LTE = 4;		/* LTE System */
	final int RF_RAPI_SYS_CDMA_SV = 5;	/* CDMA/EVDO SVDO System */
	final int RF_RAPI_SYS_DEFAULT = 6;	/* Defualt System */

	// MSM API Require ( MSM FTM Phone Mode Value for Index )
	final int FTM_PHONE_MODE_CDMA_800 = 5;
	/**
	 * Band codes placed in supported_band and sent with setBand_MDM; GSM 850 and 900 also pick the
	 * wider 15 to 30 range in the GSM power handlers.
	 */
	final int FTM_PHONE_MODE_CDMA_1900 = 6;
	final int FTM_PHONE_MODE_CDMA_1800 = 8;
	final int FTM_PHONE_MODE_JCDMA = 14; 	// j-cdma
	final int FTM_PHONE_MODE_WCDMA_IMT = 9;
	final int FTM_PHONE_MODE_WCDMA_1900A = 15;
	final int FTM_PHONE_MODE_WCDMA_1900B = 16;
	final int FTM_PHONE_MODE_WCDMA_800 = 22;
	final int FTM_PHONE_MODE_WCDMA_900 = 29;
	final int FTM_PHONE_MODE_GSM_850 = 18;
	final int FTM_PHONE_MODE_GSM_900 = 10;
	final int FTM_PHONE_MODE_GSM_1800 = 11;
	final int FTM_PHONE_MODE_GSM_1900 = 12;

	// MDM API Require ( MDM LTE Band Value for Index )
	final int FTM_PHONE_MODE_LTE_B1 = 34;
	/**
	 * LTE band codes reach the modem only through lte_SetBand_MDM in Lte_views, because the other
	 * band calls run only for WCDMA, CDMA and GSM systems.
	 */
	final int FTM_PHONE_MODE_LTE_B2 = 43;
	final int FTM_PHONE_MODE_LTE_B3 = 44;
	final int FTM_PHONE_MODE_LTE_B4 = 42;
	final int FTM_PHONE_MODE_LTE_B5 = 45;
	final int FTM_PHONE_MODE_LTE_B7 = 35;
	final int FTM_PHONE_MODE_LTE_B8 = 47;
	final int FTM_PHONE_MODE_LTE_B13 = 36;
	final int FTM_PHONE_MODE_LTE_B17 = 37;
	final int FTM_PHONE_MODE_LTE_B19 = 55;
	final int FTM_PHONE_MODE_LTE_B21 = 57;
	final int FTM_PHONE_MODE_LTE_B26 = 62;
	final int FTM_PHONE_MODE_LTE_B38 = 38;
	final int FTM_PHONE_MODE_LTE_B41 = 76;
	
	// CDMA/WCDMA Test Mode 
	final int FTM_PHONE_MODE_SLEEP = 2;

        // Tx power mode
	final int HIGH_POWER_MODE = 0;
	/**
	 * The GSM Tx-on path always sends HIGH_POWER_MODE, while the other systems send the PA range
	 * returned by getMultiLinData_MDM.
	 */
	final int LOW_POWER_MODE = 3;

	// button widget class
	private EditText RFTuneChannel;
	private EditText RFPWR;
	private EditText RFOnTime;
	private EditText RFOffTime;
	
	private Button RFPWRIncreaseBtn;
	private Button RFPWRDecreaseBtn;
	private ToggleButton RFStartOn;
	
	// text widget class & variable
	TextView pwrtext,rgitext,apttext,rangetext;

	// timer  class & variable  
	Timer off_timer; 
	/**
	 * Each toggle start with a positive time creates a new Timer and overwrites the field; every
	 * stop path cancels the timer it holds.
	 */
	Timer on_timer;
	
	// model and system variable
	private String mModelName;
	/**
	 * Three parallel arrays built by RFTest_DefineModel and indexed by spinner position: the
	 * label, the band code and the system code of each entry. They have the same length in every
	 * model branch, and index 0 of every band table is WCDMA_IMT.
	 */
	private String[] mSpinnerListStrings;
	private int[] supported_band;
	private int[] supported_sys;

	// status variables
	boolean mStartOn = false ;
	/**
	 * Spinner position of the current band; it indexes supported_band and supported_sys directly,
	 * so it must stay below their length.
	 */
	int mSelectBand = 0;
	int mChan = 0;
	int mSetSecondaryChain = 0;
	int mPdm = 0;
	/**
	 * Requested Tx power; the handlers keep it in -30 to 30 for LTE, WCDMA and CDMA, and in 15 to
	 * 28 or 15 to 30 for GSM.
	 */
	int mPower = 0;
	int mPaDac = 0;	
	/**
	 * On and off durations of the Tx cycle in seconds; the toggle multiplies them by 1000 for the
	 * Timer, and 0 disables the matching phase.
	 */
	int mOnTime = 0;
	int mOffTime = 0;
	int mCurrSystem = 0;
	/**
	 * Last result of getMultiLinData_MDM. The code sends index 0 as the PDM or power index (logged
	 * as RGI), index 1 as the PA bias and index 2 as the PA range or mode, and each lookup
	 * replaces the whole array.
	 */
	int[] mMultilinData = new int[3];

	/**
	 * Set by Screen_views; RFTest_Init checks it so it does not build the views a second time
	 * after a spinner selection already has.
	 */
	boolean screen_view_flag = false;

	/**
	 * Arguments for lte_SetBandWidth_MDM; Lte_views sends the same bandwidth once with lte_rxtx 0
	 * and once with 1.
	 */
	int lte_bandwidth = 0;
	int lte_rxtx = 0;
	
	
	/**
	 * The model tables must exist before the spinner adapter is built from mSpinnerListStrings,
	 * and every widget and listener is wired before RFTest_Init, whose delayed task may call
	 * Screen_views and write into these views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rftest);		
		RFTest_DefineModel();

		Spinner spinnerList;
		ArrayAdapter<String> adapter;
			
		spinnerList = (Spinner) findViewById(R.id.spinner);		

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mSpinnerListStrings);		
	
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerList.setAdapter(adapter);
		// Setting the listener lets the spinner's first reported selection, position 0, run
		// Screen_views as well; for the named model groups that entry is a DEFAULT system, so this
		// first pass only refreshes text boxes.
		spinnerList.setOnItemSelectedListener(rfBANDSELECTListener);
				
		RFStartOn = (ToggleButton) findViewById(R.id.toggle);
		RFStartOn.setOnCheckedChangeListener(rfSTARTONListener);
		
		RFTuneChannel = (EditText) findViewById(R.id.edit1);
		RFPWR = (EditText) findViewById(R.id.edit2);
		RFPWRIncreaseBtn = (Button)findViewById(R.id.increase);
		RFPWRDecreaseBtn= (Button)findViewById(R.id.decrease);
		RFOnTime = (EditText) findViewById(R.id.edit3);
		RFOffTime = (EditText) findViewById(R.id.edit4);

		pwrtext = (TextView)findViewById(R.id.idpwr);
		rgitext = (TextView)findViewById(R.id.idrgi);
		apttext = (TextView)findViewById(R.id.idapt);		
		rangetext = (TextView)findViewById(R.id.idrange);

		RFTuneChannel.setOnKeyListener(rfCHeditkeyListener);
		RFPWR.setOnKeyListener(rfPWReditkeyListener);
		RFPWRIncreaseBtn.setOnClickListener(rfPWRIncreaseBtnListener);
		RFPWRDecreaseBtn.setOnClickListener(rfPWRDecreaseBtnListener);
		RFOnTime.setOnKeyListener(rfeONTIMEeditkeyListener);
		RFOffTime.setOnKeyListener(rfeOFFTIMEeditkeyListener);
		
		RFTest_Init();
	}

	/********************************************************************************/
	/** onDestroy 																	*/
	/********************************************************************************/
	// Synchronized like the timer tasks, so none of them turns Tx on again after this.
	@Override
	public synchronized void onDestroy() {
		super.onDestroy();

		Log.d("SkyRFTest" , "onDestroy FTM mode");
		// A timer exists once its time was positive when Tx started; a cancelled one may be
		// cancelled again.
		if(mStartOn )
		{
			Log.d("SkyRFTest" , "onDestroy timer cancel");
			if(on_timer != null)
				on_timer.cancel();
			if(off_timer != null)
				off_timer.cancel();

			Log.d("SkyRFTest" , "onDestroy mdm set Tx PWR OFF");
			
			// Tx off is sent while mCurrSystem still holds the last system, so the matching LTE or
			// non-LTE off path runs.
			Rfcmd_Tx(false);
			mStartOn = false;
			try {
				Thread.sleep(500); 
				} catch (InterruptedException e) {
				e.printStackTrace();
				}			
		}	
		// This releases the calibration state that the FTM check in RFTest_Init set to 1, whether
		// or not Tx was ever started.
		mSky_rftest_MDM.setCalState_MDM(0);
		Log.d("SkyRFTest" , "OK");
	}


	/********************************************************************************/
	/** RFTest_DefineModel															*/
	/********************************************************************************/
	void RFTest_DefineModel()
	{
		// A product name that matches no group, including the UNKNOWN fallback, gets the
		// single-entry WCDMA table in the else branch.
		mModelName = SystemProperties.get("ro.build.product"); 
		
		if(mModelName == null)
		{
		    mModelName = "UNKNOWN";
		}

		// Each branch fills the three tables for a group of product names, compared without regard
		// to case. In the named groups the first entry is a SELECT BAND placeholder whose system
		// is RF_RAPI_SYS_DEFAULT, so choosing it sends no band command.
		if( mModelName.equalsIgnoreCase("EF56S") || 
			mModelName.equalsIgnoreCase("EF59S") ||
			mModelName.equalsIgnoreCase("EF60S") ||
			mModelName.equalsIgnoreCase("EF65S") ||
			mModelName.equalsIgnoreCase("EF63S") ) 
		{
			Log.d("SkyRFTest", " This deivce is EF56S or EF59S or EF60S or EF63S or EF65S");
			mSpinnerListStrings = new String[]{"SELECT BAND", "WCDMA2100", "WCDMA1900", "GSM 900", "GSM 1800", "GSM 1900"			// choose band spinner
									, "LTE B1", "LTE B3", "LTE B5", "LTE B7"};															
	        supported_band = new int[] 
							{FTM_PHONE_MODE_WCDMA_IMT, FTM_PHONE_MODE_WCDMA_IMT, FTM_PHONE_MODE_WCDMA_1900B, FTM_PHONE_MODE_GSM_900, FTM_PHONE_MODE_GSM_1800, 
								FTM_PHONE_MODE_GSM_1900, FTM_PHONE_MODE_LTE_B1, FTM_PHONE_MODE_LTE_B3, FTM_PHONE_MODE_LTE_B5, FTM_PHONE_MODE_LTE_B7};

			supported_sys = new int[] 
							{RF_RAPI_SYS_DEFAULT, RF_RAPI_SYS_WCDMA, RF_RAPI_SYS_WCDMA, RF_RAPI_SYS_GSM, RF_RAPI_SYS_GSM,	RF_RAPI_SYS_GSM,	
								RF_RAPI_SYS_LTE, RF_RAPI_SYS_LTE, RF_RAPI_SYS_LTE, RF_RAPI_SYS_LTE};
		}
		else if( mModelName.equalsIgnoreCase("EF57K") ||
		    mModelName.equalsIgnoreCase("EF59K") ||
		    mModelName.equalsIgnoreCase("EF61K") ||
		    mModelName.equalsIgnoreCase("EF63K") ) 
		{
			Log.d("SkyRFTest", " This deivce is EF57K or EF59K or EF61K or EF63K");
			mSpinnerListStrings = new String[]{"SELECT BAND", "WCDMA2100", "WCDMA1900", "GSM 900", "GSM 1800", "GSM 1900"				// choose band spinner
									, "LTE B1", "LTE B3", "LTE B7", "LTE B8"};
	        supported_band = new int[] 
							{FTM_PHONE_MODE_WCDMA_IMT, FTM_PHONE_MODE_WCDMA_IMT, FTM_PHONE_MODE_WCDMA_1900B, FTM_PHONE_MODE_GSM_900, FTM_PHONE_MODE_GSM_1800,
								FTM_PHONE_MODE_GSM_1900, FTM_PHONE_MODE_LTE_B1, FTM_PHONE_MODE_LTE_B3, FTM_PHONE_MODE_LTE_B7, FTM_PHONE_MODE_LTE_B8};

			supported_sys = new int[] 
							{RF_RAPI_SYS_DEFAULT, RF_RAPI_SYS_WCDMA, RF_RAPI_SYS_WCDMA, RF_RAPI_SYS_GSM, RF_RAPI_SYS_GSM, RF_RAPI_SYS_GSM,	
									RF_RAPI_SYS_LTE, RF_RAPI_SYS_LTE, RF_RAPI_SYS_LTE, RF_RAPI_SYS_LTE};
		}
		else if( mModelName.equalsIgnoreCase("EF58L") ||
		    		mModelName.equalsIgnoreCase("EF59L") ||
		    mModelName.equalsIgnoreCase("EF62L") ||
		    		mModelName.equalsIgnoreCase("EF63L") ) 
		{
			Log.d("SkyRFTest", " This deivce is EF58L or EF59L or EF62L or EF63L");
			mSpinnerListStrings = new String[]{"SELECT BAND", "WCDMA2100", "WCDMA1900", "WCDMA800", "GSM 850", "GSM 900",		// choose band spinner
										"GSM 1800", "GSM 1900", "LTE B1", "LTE B3", "LTE B5", "LTE B7"};
	        supported_band = new int[] 
							{FTM_PHONE_MODE_WCDMA_IMT, FTM_PHONE_MODE_WCDMA_IMT, FTM_PHONE_MODE_WCDMA_1900B, FTM_PHONE_MODE_WCDMA_800,
								FTM_PHONE_MODE_GSM_850, FTM_PHONE_MODE_GSM_900, FTM_PHONE_MODE_GSM_1800, FTM_PHONE_MODE_GSM_1900,
								FTM_PHONE_MODE_LTE_B1, FTM_PHONE_MODE_LTE_B3, FTM_PHONE_MODE_LTE_B5, FTM_PHONE_MODE_LTE_B7};

			supported_sys = new int[] 
							{RF_RAPI_SYS_DEFAULT, RF_RAPI_SYS_WCDMA, RF_RAPI_SYS_WCDMA, RF_RAPI_SYS_WCDMA,
    							RF_RAPI_SYS_GSM, RF_RAPI_SYS_GSM, RF_RAPI_SYS_GSM, RF_RAPI_SYS_GSM, RF_RAPI_SYS_LTE, 
    							RF_RAPI_SYS_LTE, RF_RAPI_SYS_LTE, RF_RAPI_SYS_LTE};
		}

		else if( mModelName.equalsIgnoreCase("NAMI") ) 
		{
			Log.d("SkyRFTest", " This deivce is NAMI");
			mSpinnerListStrings = new String[]{"SELECT BAND", "WCDMA2100", "WCDMA800", "GSM 850", "GSM 900", "GSM 1800", "GSM 1900"	// choose band spinner
									, "LTE B1", "LTE B3", "LTE B19", "LTE B21"};															
	        supported_band = new int[] 
							{FTM_PHONE_MODE_WCDMA_IMT, FTM_PHONE_MODE_WCDMA_IMT, FTM_PHONE_MODE_WCDMA_800, FTM_PHONE_MODE_GSM_850, FTM_PHONE_MODE_GSM_900, 
								FTM_PHONE_MODE_GSM_1800,	FTM_PHONE_MODE_GSM_1900, FTM_PHONE_MODE_LTE_B1, FTM_PHONE_MODE_LTE_B3, FTM_PHONE_MODE_LTE_B19, FTM_PHONE_MODE_LTE_B21};

			supported_sys = new int[] 
							{RF_RAPI_SYS_DEFAULT, RF_RAPI_SYS_WCDMA, RF_RAPI_SYS_WCDMA, RF_RAPI_SYS_GSM,	RF_RAPI_SYS_GSM,	RF_RAPI_SYS_GSM,	
								RF_RAPI_SYS_GSM, RF_RAPI_SYS_LTE, RF_RAPI_SYS_LTE, RF_RAPI_SYS_LTE, RF_RAPI_SYS_LTE};
		}

		else 
		{
			Log.d("SkyRFTest", " Deivce isn't set");
			// This table has no placeholder: position 0 is a real WCDMA band, so the spinner's
			// first selection runs Wcdma_views and sends commands to the modem.
			mSpinnerListStrings = new String[]{"WCDMA2100 (MDM)"};
			supported_band = new int[] {FTM_PHONE_MODE_WCDMA_IMT};
			supported_sys = new int[] {RF_RAPI_SYS_WCDMA};
		}
	
	}
		


	/********************************************************************************/
	/** RFTest_Init																	*/
	/********************************************************************************/	
	void RFTest_Init() 
	{
		// A blurred, title-only dialog stays up while FTM entry is checked; the delayed task
		// dismisses it whether or not the mode was reached.
		Dialog d = new Dialog(this);
		Window window = d.getWindow();  
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);  
		d.setTitle("Enter FTM");
		d.show();

		// Start at spinner position 0 with WCDMA as the system; if the spinner has not built the
		// views first, the delayed task passes this value to Screen_views, and index 0 of every
		// band table is WCDMA_IMT, so the WCDMA band it sends is valid.
		mSelectBand = 0;
		mCurrSystem = RF_RAPI_SYS_WCDMA;
		
		Log.d("SkyRFTest" , "RFTest_Init(FtmEnter-mdm)");	

		// FTM is requested here and the 500 ms pause runs on the UI thread inside onCreate; the
		// check is deferred through a Handler created on that same thread.
		mSky_rftest_MDM.setSysMode_MDM(SYS_OPRT_MODE_FTM);
		try {
			Thread.sleep(500); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}
		
		Handler mCheckMode = new Handler();
		// The task runs on the UI thread 1000 ms later and polls isFTMMode_MDM up to four times,
		// 1.5 s apart. Trace: the checks at loop 0 and 1 fail, and after the second failure the
		// mode is cycled to ONLINE and back to FTM; the checks at loop 2 and 3 also fail, loop
		// reaches 4, and the activity finishes. A result of 1 at any check breaks out with loop
		// below 4, so the activity stays.
		mCheckMode.postDelayed(new Runnable()
		{
			public void run(){
				
				int loop=0;
				
				do{
					if( mSky_rftest_MDM.isFTMMode_MDM() == 1)
					{
						// If a spinner selection has already called Screen_views (which sets
						// screen_view_flag), the views are not built again here. Calibration state
						// 1 is set either way. onDestroy undoes it with setCalState_MDM(0).
						mSky_rftest_MDM.setCalState_MDM(1);
						if(!screen_view_flag)
						{
							try {
								Thread.sleep(500); 
								} catch (InterruptedException e) {
								e.printStackTrace();
								}
							Screen_views(mCurrSystem);
						}
						break;
					}
					else 
					{	
						Log.d("SkyRFTest" , "msm and mdm ftm not enter" );	

						try {
							Thread.sleep(1500); 
							} catch (InterruptedException e) {
							e.printStackTrace();
							}									
					
						// Only the second failed check triggers the ONLINE-then-FTM cycle; later
						// failures just wait and check again.
						if(loop == 1)
						{
							Log.d("SkyRFTest" , "mdm online enter" );	
							mSky_rftest_MDM.setSysMode_MDM(SYS_OPRT_MODE_ONLINE);
							try {
								Thread.sleep(500); 
								} catch (InterruptedException e) {
								e.printStackTrace();
								}
								
							Log.d("SkyRFTest" , "mdm ftm enter" );	
							mSky_rftest_MDM.setSysMode_MDM(SYS_OPRT_MODE_FTM);
							
							try {
								Thread.sleep(500); 
								} catch (InterruptedException e) {
								e.printStackTrace();
								}
							
						}
					}
					loop++;	
					Log.d("SkyRFTest" , "not ftm mode(loop) : "+loop);
					
				} while((loop >=0) && (loop < 4));
				
				d.dismiss();
				
				// loop reaches 4 only when no check returned 1, because a success leaves through
				// break before the increment.
				if(loop >=4)
				{
					Log.d("SkyRFTest" , "Activity finish, Can't change FTM mode");	
					finish();
				}				
			}
			
		}, 1000);

	}	

	
	/********************************************************************************/
	/** Screen_views																*/
	/********************************************************************************/	
	void Screen_views(int sys_mode)
	{
		// The flag is set before the dispatch, so RFTest_Init sees that views exist even when a
		// spinner call built them; a code outside the five cases sets the flag and does nothing
		// else.
		screen_view_flag = true;
		Log.d("SkyRFTest" , "Screen_views enter" );
		switch(sys_mode)
		{		
			case RF_RAPI_SYS_CDMA:
			case RF_RAPI_SYS_CDMA_SV:			
				Cdma_views(sys_mode);
				break;
			case RF_RAPI_SYS_WCDMA:
				Wcdma_views();
				break;
			case RF_RAPI_SYS_GSM:
				Gsm_views();
				break;
			case RF_RAPI_SYS_LTE:
				Lte_views();
				break;
			case RF_RAPI_SYS_DEFAULT:
				default_views();				
				break;
		}		

	}


	/********************************************************************************/
	/** Cdma_views																	*/
	/********************************************************************************/	
	void Cdma_views(int sys_mode)
	{
		Log.d("SkyRFTest" , "enter cdma_views" );	

		// Unlike the other view builders, this one keeps the current mPower instead of loading a
		// default for the system, and it stores the given code so CDMA and CDMA_SV stay distinct
		// in mCurrSystem.
		mCurrSystem = sys_mode;
		
		Log.d("SkyRFTest" , " set Band: "+ supported_band[mSelectBand]  );	
		mSky_rftest_MDM.setBand_MDM(supported_band[mSelectBand], mCurrSystem);
		try {
			Thread.sleep(100); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}

		// The band is set first, then the modem's current channel is read and written back, so
		// mChan and the channel box start from what the modem reports for the new band; the WCDMA,
		// GSM and LTE builders follow the same order.
		mChan = mSky_rftest_MDM.getCurChan_MDM();
		
		Log.d("SkyRFTest" , " get Cur Chan: "+ mChan );	
		try {
			Thread.sleep(100); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}

		Log.d("SkyRFTest" , " set Cur Chan: "+ mChan );	
		mSky_rftest_MDM.setChan_MDM(mChan);
		RFTuneChannel.setText(""+mChan);
		try {
			Thread.sleep(100); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}
		
		mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);		
		Log.d("SkyRFTest" , " get mMultilinData:RGI:" + mMultilinData[0] + " , PA_Bias:"+ mMultilinData[1] + " , PA_Range:"+ mMultilinData[2] );	
			
		RFPWR.setText(""+mPower);

		// Every view builder except default_views resets both cycle times to 10 s, replacing
		// anything typed earlier.
		mOnTime = 10;	
		mOffTime = 10;
		
		RFOnTime.setText("" + mOnTime);
		RFOffTime.setText("" + mOffTime);	
		pwrtext.setText("TX Power");
		rgitext.setText(""+mMultilinData[0]);
		apttext.setText("" + mMultilinData[1]);
    	rangetext.setText(""+mMultilinData[2]);		
	}

	
	/********************************************************************************/
	/** Wcdma_views																	*/
	/********************************************************************************/	
	void Wcdma_views()
	{
		
		Log.d("SkyRFTest" , "enter wcdma_views" );	

		mCurrSystem = RF_RAPI_SYS_WCDMA;
		
		Log.d("SkyRFTest" , " set Band: "+ supported_band[mSelectBand]  );	
		mSky_rftest_MDM.setBand_MDM(supported_band[mSelectBand], mCurrSystem);
		try {
			Thread.sleep(100); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}
				

		mChan = mSky_rftest_MDM.getCurChan_MDM();
		
		Log.d("SkyRFTest" , " get Cur Chan: "+ mChan );	
		try {
			Thread.sleep(100); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}

		Log.d("SkyRFTest" , " set Cur Chan: "+ mChan );	
		mSky_rftest_MDM.setChan_MDM(mChan);
		RFTuneChannel.setText(""+mChan);
		try {
			Thread.sleep(100); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}

		// mSetSecondaryChain is sent as it stands; no code in this class assigns it after its
		// initial 0.
		mSky_rftest_MDM.SetSecondaryChain_MDM(mSetSecondaryChain);
		try {
			Thread.sleep(100); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}

		// WCDMA opens at power 23, and the lookup turns it into the three values shown in the
		// labels.
		mPower = 23;
		mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);	

		Log.d("SkyRFTest" , " get mMultilinData:RGI:" + mMultilinData[0] + " , PA_Bias:"+ mMultilinData[1] + " , PA_Range:"+ mMultilinData[2]);			

		RFPWR.setText(""+mPower);
		try {
			Thread.sleep(100); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}

		mOnTime = 10;	
		mOffTime = 10;
		
		RFOnTime.setText("" + mOnTime);
		RFOffTime.setText("" + mOffTime);	
		rgitext.setText(""+mMultilinData[0]);
		apttext.setText("" + mMultilinData[1]);
	    rangetext.setText(""+mMultilinData[2]);	
		pwrtext.setText("TX Power");
		
	}
	

	/********************************************************************************/
	/** Gsm_views																	*/
	/********************************************************************************/	
	void Gsm_views()
	{
		
		Log.d("SkyRFTest" , "enter gsm_views" );	
		
		mCurrSystem = RF_RAPI_SYS_GSM;
		
		Log.d("SkyRFTest" , " set Band: "+ supported_band[mSelectBand]  );	
		mSky_rftest_MDM.setBand_MDM(supported_band[mSelectBand], mCurrSystem);
		try {
			Thread.sleep(100); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}
		
		mChan = mSky_rftest_MDM.getCurChan_MDM();
		
		Log.d("SkyRFTest" , " get Cur Chan: "+ mChan );	
		try {
			Thread.sleep(100); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}

		Log.d("SkyRFTest" , " set Cur Chan: "+ mChan );	
		mSky_rftest_MDM.setChan_MDM(mChan);
		RFTuneChannel.setText(""+mChan);
		try {
			Thread.sleep(100); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}


		// GSM opens at 28, which lies inside both GSM ranges used by the power handlers, 15 to 28
		// and 15 to 30.
		mPower = 28;
		mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);	
		try {
			Thread.sleep(500); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}


		Log.d("SkyRFTest" , " get RGI:" + mMultilinData[0]);			
	
		RFPWR.setText(""+mPower);

		mOnTime = 10;	
		mOffTime = 10;
		
		RFOnTime.setText("" + mOnTime);
		RFOffTime.setText("" + mOffTime);
		rgitext.setText(""+mMultilinData[0]);
		apttext.setText("" + mMultilinData[1]);
        rangetext.setText(""+mMultilinData[2]);	
		pwrtext.setText("TX Power");
	}

	
	/********************************************************************************/
	/** Lte_views																	*/
	/********************************************************************************/	
	void Lte_views()
	{

		Log.d("SkyRFTest" , "enter lte_views" );	
		mCurrSystem = RF_RAPI_SYS_LTE;	

		Log.d("SkyRFTest" , " set Band: "+ supported_band[mSelectBand]  );	
		// LTE uses the separate lte_ command set in this order: band, bandwidth for each
		// direction, then the channel read and write-back.
		mSky_rftest_MDM.lte_SetBand_MDM(supported_band[mSelectBand]);
		try {
			Thread.sleep(100); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}		

		lte_rxtx = 0;
		lte_bandwidth = 3;
		mSky_rftest_MDM.lte_SetBandWidth_MDM(lte_rxtx,lte_bandwidth);
		try {
			Thread.sleep(100); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}		

		lte_rxtx = 1;
		mSky_rftest_MDM.lte_SetBandWidth_MDM(lte_rxtx,lte_bandwidth);
		try {
			Thread.sleep(100); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}		
				
		mChan = mSky_rftest_MDM.lte_GetCurChan_MDM();
		
		Log.d("SkyRFTest" , " get Cur Chan: "+ mChan );	
		try {
			Thread.sleep(100); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}

		mSky_rftest_MDM.lte_SetChan_MDM(mChan);
		Log.d("SkyRFTest" , " set Cur Chan: "+ mChan );	
		RFTuneChannel.setText(""+mChan);
		try {
			Thread.sleep(100); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}

		// LTE opens at power 22.
		mPower = 22;
		mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);		
		Log.d("SkyRFTest" , " get mMultilinData:RGI:" + mMultilinData[0] + " , PA_Bias:"+ mMultilinData[1] + " , PA_Range:"+ mMultilinData[2]);			

		RFPWR.setText(""+mPower);

		
		try {
			Thread.sleep(500); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}

		rgitext.setText(""+mMultilinData[0]);
		apttext.setText("" + mMultilinData[1]);    
	    rangetext.setText(""+mMultilinData[2]);	
		
		pwrtext.setText("TX Power");

		mOnTime = 10;	
		mOffTime = 10;
		
		RFOnTime.setText("" + mOnTime);
		RFOffTime.setText("" + mOffTime);
	}
	
	/********************************************************************************/
	/** default_views																*/
	/********************************************************************************/	
	void default_views()
	{
		
		// No modem command is sent here; the boxes show mChan and mPdm as they stand, and the
		// cycle times and the three value labels keep what the previous view left.
		Log.d("SkyRFTest" , "enter Default_views" );	
		mCurrSystem = RF_RAPI_SYS_DEFAULT;
		
		Log.d("SkyRFTest" , " set Band: "+ supported_band[mSelectBand]  );	

		Log.d("SkyRFTest" , " get Cur Chan: "+ mChan );	

		Log.d("SkyRFTest" , " set Cur Chan: "+ mChan );	
		RFTuneChannel.setText(""+mChan);
		try {
			Thread.sleep(100); 
			} catch (InterruptedException e) {
			e.printStackTrace();
			}

		
		Log.d("SkyRFTest" , " get PDM:" + mPdm);			
		RFPWR.setText(""+mPdm);
		
		pwrtext.setText("TX Power");
	}
	
	
	/**
	 * Reads the power box into mPower. An empty or non-integer box keeps mPower and gives false.
	 */
	private boolean readPower()
	{
		try {
			// trim drops surrounding spaces, and Integer.parseInt accepts a leading sign, so a
			// typed -12 parses.
			mPower = Integer.parseInt(RFPWR.getText().toString().trim());
			return true;
		} catch (NumberFormatException e) {
			Log.e("SkyRFTest", "power text is not a number, keep power: " + mPower);
			return false;
		}
	}

	/********************************************************************************/
	/** Rfcmd_Tx																	*/
	/********************************************************************************/	
	void Rfcmd_Tx(boolean tx)
	{
		// Only the LTE, WCDMA/CDMA and GSM branches send anything for tx true, so with mCurrSystem
		// at RF_RAPI_SYS_DEFAULT the call does nothing, while tx false still sends
		// setTxMode_MDM(0). The toggle and spinner call this on the UI thread, and the cycle tasks
		// call it on Timer threads.
		if(tx == true)	
		{	
			if(mCurrSystem == RF_RAPI_SYS_LTE)
			{
				/* tx_on */
				readPower();
				// readPower takes the power box text here, so a value typed without Enter still
				// takes effect at Tx on; if the text is not a number, the last mPower is used.
				mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);		
				Log.d("SkyRFTest" , " get mMultilinData:RGI:" + mMultilinData[0] + " , PA_Bias:"+ mMultilinData[1]);			

				try {
					Thread.sleep(500); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}
					
				/* tx_start */
				Log.d("SkyRFTest" , "set PA_Bias enable");			
				// The on sequence enables the PA bias override, loads the looked-up bias, turns Tx
				// on, sets the waveform, then sets the PA mode and power index from the same
				// lookup; the off branch turns Tx off first and clears the override last.
				mSky_rftest_MDM.lte_SetPaBiasOverride_MDM(1);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}												

				Log.d("SkyRFTest" , "set PA_BIAS Val: " + mMultilinData[1]);
				mSky_rftest_MDM.lte_SetPaBiasVal_MDM(mMultilinData[1]);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				Log.d("SkyRFTest" , "Rfcmd_Tx PWR ON : curr_sys:"+ mCurrSystem );	
				mSky_rftest_MDM.lte_SetTxMode_MDM(1);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				Log.d("SkyRFTest" , "Wave Form LTE");
				mSky_rftest_MDM.lte_SetWaveform_MDM(1);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				Log.d("SkyRFTest" , "set PA Mode:mMultilinData[2]" + mMultilinData[2]);
				mSky_rftest_MDM.lte_SetPaMode_MDM(mMultilinData[2]);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				Log.d("SkyRFTest" , "set PDM: " + mMultilinData[0]);
				mSky_rftest_MDM.lte_SetPwrIndex_MDM(mMultilinData[0]);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}
			}
			else if( (mCurrSystem == RF_RAPI_SYS_WCDMA) || (mCurrSystem == RF_RAPI_SYS_CDMA) ||
				(mCurrSystem == RF_RAPI_SYS_CDMA_SV))
			{
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}


				// For WCDMA and CDMA the band, channel and secondary chain are sent again on every
				// Tx on, including each one from the off timer; the channel comes from
				// getCurChan_MDM after the band is set, not from the channel box.
				Log.d("SkyRFTest" , " set Band: "+ supported_band[mSelectBand]  );	
				mSky_rftest_MDM.setBand_MDM(supported_band[mSelectBand], mCurrSystem);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}
						

				mChan = mSky_rftest_MDM.getCurChan_MDM();
				
				Log.d("SkyRFTest" , " get Cur Chan: "+ mChan );	
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				Log.d("SkyRFTest" , " set Cur Chan: "+ mChan );	
				mSky_rftest_MDM.setChan_MDM(mChan);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				mSky_rftest_MDM.SetSecondaryChain_MDM(mSetSecondaryChain);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				Log.d("SkyRFTest" , "Rfcmd_Tx PWR ON : curr_sys:"+ mCurrSystem );	
				mSky_rftest_MDM.setTxMode_MDM(1);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				Log.d("SkyRFTest" , "Wave Form CDMA" );		
				mSky_rftest_MDM.setWaveform_MDM(0);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}


				// The PA mode and PDM go out only after Tx mode and waveform are set, using a
				// lookup for the power just read.
				Log.d("SkyRFTest" , "get Power text" );		
				readPower();

				/* Rgi & Bias & pa range */
				mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);
				Log.d("SkyRFTest" , " get mMultilinData:RGI:" + mMultilinData[0] + " , PA_Bias:"+ mMultilinData[1]);	

				try {
					Thread.sleep(500); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				mSky_rftest_MDM.setPaMode_MDM(mMultilinData[2]);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				Log.d("SkyRFTest" , "set RGI: " + mMultilinData[0]);							
				mSky_rftest_MDM.setPDM_MDM(mMultilinData[0]);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}
					
			}
			else if(mCurrSystem == RF_RAPI_SYS_GSM)
			{
				/* tx_on */
				Log.d("SkyRFTest" , "Rfcmd_Tx PWR ON : curr_sys:"+ mCurrSystem );	
				// GSM turns Tx on and sets the burst before loading power; the PA mode is fixed to
				// HIGH_POWER_MODE, and only index 0 of the lookup is sent.
				mSky_rftest_MDM.setTxMode_MDM(1);
				try {
					Thread.sleep(50); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				Log.d("RFTest" , "set Burst" );						
				mSky_rftest_MDM.setBurst_MDM();
				try {
					Thread.sleep(50); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				Log.d("SkyRFTest" , "set PA Mode HIGH_POWER_MODE");			
				mSky_rftest_MDM.setPaMode_MDM(HIGH_POWER_MODE);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}
				
				Log.d("SkyRFTest" , "get Power text" );		
				readPower();

				/* Rgi & Bias & pa range */
				mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);

				try {
					Thread.sleep(500); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				Log.d("SkyRFTest" , " get mMultilinData:RGI:" + mMultilinData[0] + " , PA_Bias:"+ mMultilinData[1]);		
				
				Log.d("SkyRFTest" , "get PDM text" );		
				mSky_rftest_MDM.setPDM_MDM(mMultilinData[0]);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}
			}
		
		}
		else
		{
			// LTE and all other systems use separate Tx-off commands, chosen by the same
			// mCurrSystem the on path used.
			Log.d("SkyRFTest" , "Rfcmd_Tx PWR OFF : curr_sys:"+ mCurrSystem );	
			if(mCurrSystem == RF_RAPI_SYS_LTE)
			{
				/* tx_off */
				mSky_rftest_MDM.lte_SetTxMode_MDM(0);				
				try {
					Thread.sleep(500); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}
					
				Log.d("SkyRFTest" , "set PA_Bias disable");
				mSky_rftest_MDM.lte_SetPaBiasOverride_MDM(0);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}							

			}
			else
			{
				mSky_rftest_MDM.setTxMode_MDM(0);				
				try {
					Thread.sleep(500); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				if((mCurrSystem == RF_RAPI_SYS_CDMA_SV) || (mCurrSystem == RF_RAPI_SYS_CDMA))
				{
					try {
						Thread.sleep(100); 
						} catch (InterruptedException e) {
						e.printStackTrace();
						}


					// CDMA systems get one more setBand_MDM call after Tx is off.
					mSky_rftest_MDM.setBand_MDM(RF_RAPI_SYS_WCDMA, mCurrSystem);
					try {
						Thread.sleep(100); 
						} catch (InterruptedException e) {
						e.printStackTrace();
						}
				}

			}

		}
	}


	/*-------------------------------------------------------------------------------------------------------------------------------------*/
	// Action command Listener
	/*-------------------------------------------------------------------------------------------------------------------------------------*/
	/********************************************************************************/
	/** rfSTARTONListener															*/
	/********************************************************************************/
	private CompoundButton.OnCheckedChangeListener rfSTARTONListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{			
			// Tx goes on before mStartOn is set and the timers are created, so the first on phase
			// starts at the click and the timers handle only the later switches.
			if(isChecked)
			{
				Log.d("SkyRFTest" , "toggle value: true");
				
				Rfcmd_Tx(true);
				mStartOn = true;

				
				if(mOnTime > 0)
				{
					// Timeline with on 10 and off 10: Tx goes on at 0 s, on_timer turns it off at
					// 10, 30 and 50 s, and off_timer turns it on at 20, 40 and 60 s. Both repeat
					// every on plus off seconds, offset from each other by the on time.
					on_timer = new Timer();
					on_timer.schedule(new TimerTask() {
					@Override
					public void run() {
					Log.d("SkyRFTest" , "on_timer: run()");
					// The guards read mOnTime, mOffTime and mStartOn each time the timer fires. A
					// zero off time leaves Tx on for good, and a zero on time never re-enables it.
					// Both tasks run Rfcmd_Tx on their Timer thread, not on the UI thread, holding
					// the lock that a stop holds, so no burst follows a stop.
					synchronized (RFTest.this) {
						if((mOffTime > 0) && mStartOn)
						{
							Rfcmd_Tx(false);
						}
					}

					}
					}, mOnTime*1000,(mOnTime+mOffTime)*1000);
					Log.d("SkyRFTest" , "set OnTimer: " + mOnTime);
				}						

				if(mOffTime > 0)
				{
					off_timer = new Timer();
					off_timer.schedule(new TimerTask() {
					@Override
					public void run() {
					Log.d("SkyRFTest" , "off_timer: run()");
					synchronized (RFTest.this) {
						if((mOnTime > 0) && mStartOn )
						{
							Rfcmd_Tx(true);
						}
					}

					}
					}, (mOnTime+mOffTime)*1000,(mOnTime+mOffTime)*1000);
					Log.d("SkyRFTest" , "set OffTimer: " + mOffTime);
				}					
			}			
			else
			{
				Log.d("SkyRFTest" , "toggle value: false");
				Log.d("SkyRFTest" , "timer cancel");
				
				// The cancels and Tx off run under the lock the timer tasks take, and mStartOn is
				// cleared inside it, so a task waiting on the lock sees false and skips its
				// switch.
				synchronized (RFTest.this) {
					if(on_timer != null)
						on_timer.cancel();
					if(off_timer != null)
						off_timer.cancel();

					Rfcmd_Tx(false);
					mStartOn = false;
				}
			}

			
		}
	};

	
	/********************************************************************************/
	/** rfBANDSELECTListener														*/
	/********************************************************************************/
	private AdapterView.OnItemSelectedListener rfBANDSELECTListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView parent, View v, int position, long id) {

			// A running test is stopped before the band changes, so Tx off is sent with the old
			// mCurrSystem and takes the matching LTE or non-LTE path.
			if(mStartOn )
			{
				Log.d("SkyRFTest" , "spinner: StartOn -> false");
				Log.d("SkyRFTest" , "timer cancel");

				if(on_timer != null)
					on_timer.cancel();
				if(off_timer != null)
					off_timer.cancel();
				
				Rfcmd_Tx(false);
				// setChecked(false) also fires the toggle listener's off branch, which cancels the
				// timers and sends Tx off again under the lock; both sends use the old system,
				// because mCurrSystem changes only below.
				RFStartOn.setChecked(false);
				mStartOn = false;
				
			}
			
			// The position indexes the parallel tables directly, so the spinner list and the two
			// tables must have the same length; Screen_views then sends the new band and resets
			// power and cycle times.
			mSelectBand = position;
			mCurrSystem = supported_sys[mSelectBand];
			Screen_views(mCurrSystem);			
		}

		public void onNothingSelected(AdapterView parent) {
			Log.e("SkyRFTest", "nothing selected!!!");			
		}
	};


	/********************************************************************************/
	/** rfCHeditkeyListener															*/
	/********************************************************************************/
	private View.OnKeyListener rfCHeditkeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			String Code = Integer.toString(keyCode);
			Log.d("SkyRFTest", "KeyListen:" + Code);
			
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				Log.d("SkyRFTest", "KeyListen:Enter");

				// An empty or non-numeric channel box sends nothing. A channel of 0 or a negative
				// one is passed through unchanged.
				try {
					mChan = Integer.parseInt(RFTuneChannel.getText().toString().trim());
				} catch (NumberFormatException e) {
					Log.e("SkyRFTest", "channel text is not a number");
					return false;
				}
				Log.d("SkyRFTest", "set Cur Chan :" + mChan);

				// The channel goes out at once, with no band or Tx change; LTE uses its own
				// channel command.
				if(mCurrSystem == RF_RAPI_SYS_LTE)
				{
					mSky_rftest_MDM.lte_SetChan_MDM(mChan);				
				}
				else
					mSky_rftest_MDM.setChan_MDM(mChan);
			}

			// Returning false leaves the key event to the EditText, so the box still handles the
			// key normally.
			return false;
		}
	};

	
	/********************************************************************************/
	/** rfPWReditkeyListener														*/
	/********************************************************************************/
	private View.OnKeyListener rfPWReditkeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			String Code = Integer.toString(keyCode);
			Log.d("SkyRFTest", "KeyListen:" + Code);
			
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				Log.d("SkyRFTest", "KeyListen:Enter");


				// For LTE, WCDMA and CDMA the typed value is clamped to -30..30 and written back,
				// so 45 becomes 30 and -40 becomes -30. GSM is parsed and clamped in its own
				// branch below, and the DEFAULT system does nothing.
				if((mCurrSystem == RF_RAPI_SYS_LTE) || (mCurrSystem == RF_RAPI_SYS_CDMA) ||
					(mCurrSystem == RF_RAPI_SYS_WCDMA) || (mCurrSystem == RF_RAPI_SYS_CDMA_SV))
				{
					if(!readPower()) return false;
					
					if(mPower > 30)
					{
						mPower = 30;
						RFPWR.setText("" + mPower);
					}
					else if(mPower < -30)
					{
						mPower = -30;
						RFPWR.setText("" + mPower);
					}
					mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);
					Log.d("SkyRFTest" , " get mMultilinData:RGI:" + mMultilinData[0] + " , PA_Bias:"+ mMultilinData[1] + " , PA_Range:"+ mMultilinData[2]);						

					RFPWR.setText("" + mPower);
					try {
						Thread.sleep(100); 
						} catch (InterruptedException e) {
						e.printStackTrace();
						}


					rgitext.setText(""+mMultilinData[0]);
					apttext.setText("" + mMultilinData[1]);
					rangetext.setText(""+mMultilinData[2]);						
				}

				// These commands go out whether or not Tx is on, so a change made while
				// transmitting applies at once.
				if(mCurrSystem == RF_RAPI_SYS_LTE)
				{
					Log.d("SkyRFTest", "set PA Mode : (0->high, 3->low) mode=" + mMultilinData[2]);
					mSky_rftest_MDM.lte_SetPaMode_MDM(mMultilinData[2]);
					try {
						Thread.sleep(100); 
						} catch (InterruptedException e) {
						e.printStackTrace();
						}

					Log.d("SkyRFTest", "lte set Power Index :"+ mMultilinData[0]);
					mSky_rftest_MDM.lte_SetPwrIndex_MDM(mMultilinData[0]);
					try {
						Thread.sleep(100); 
						} catch (InterruptedException e) {
						e.printStackTrace();
						}		
				}
				else if( (mCurrSystem == RF_RAPI_SYS_WCDMA) || (mCurrSystem == RF_RAPI_SYS_CDMA) ||
					(mCurrSystem == RF_RAPI_SYS_CDMA_SV))
				{
					Log.d("SkyRFTest", "set PA Mode : (0->high, 3->low) mode=" + mMultilinData[2]);
					mSky_rftest_MDM.setPaMode_MDM(mMultilinData[2]);
					try {
						Thread.sleep(100); 
						} catch (InterruptedException e) {
						e.printStackTrace();
						}


					Log.d("SkyRFTest", "set PDM :"+ mMultilinData[0]);
					mSky_rftest_MDM.setPDM_MDM(mMultilinData[0]);
					try {
						Thread.sleep(100); 
						} catch (InterruptedException e) {
						e.printStackTrace();
						}			


				}
				else if(mCurrSystem == RF_RAPI_SYS_GSM)
				{
					// Example: 12 typed on GSM 1800 becomes 15; 29 stays 29 on GSM 900 but becomes
					// 28 on GSM 1900.
					if(!readPower()) return false;
					// [Power value range]
					// GSM850/GSM900: 15 ~ 30
					// GSM1800/GSM1900: 15 ~ 28
					if((supported_band[mSelectBand] == FTM_PHONE_MODE_GSM_850) || (supported_band[mSelectBand] == FTM_PHONE_MODE_GSM_900))
					{
						
						if(mPower > 30)
						{
							mPower = 30;
							RFPWR.setText("" + mPower);
						}
						else if(mPower < 15)
						{
							mPower = 15;
							RFPWR.setText("" + mPower);
						}
					}
					else					
					{
						if(mPower > 28)
						{
							mPower = 28;
							RFPWR.setText("" + mPower);
						}
						else if(mPower < 15)
						{
							mPower = 15;
							RFPWR.setText("" + mPower);
						}
					}

					mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);
					try {
						Thread.sleep(500); 
						} catch (InterruptedException e) {
						e.printStackTrace();
						}

					Log.d("SkyRFTest" , " get mMultilinData:RGI:" + mMultilinData[0] + " , PA_Bias:"+ mMultilinData[1]);						

					RFPWR.setText("" + mPower);
					rgitext.setText(""+mMultilinData[0]);
					apttext.setText("" + mMultilinData[1]);
					rangetext.setText(""+mMultilinData[2]);	

					Log.d("SkyRFTest", "set PDM :"+ mMultilinData[0]);
					mSky_rftest_MDM.setPDM_MDM(mMultilinData[0]);
					try {
						Thread.sleep(100); 
						} catch (InterruptedException e) {
						e.printStackTrace();
						}			

					Log.e("SkyRFTest", "GSM to do .... ");					

				}
			
			}


			return false;
		}
	};

	
	/********************************************************************************/
	/** rfPWRIncreaseBtnListener													*/
	/********************************************************************************/
	private Button.OnClickListener rfPWRIncreaseBtnListener = new Button.OnClickListener() {
		public void onClick(View v) {
			
			Log.d("SkyRFTest", "ClickListen: +1");

			// The step starts from mPower, not from the box, so a value typed without Enter is
			// ignored here. Stepping past 30 wraps: 29 goes to 30 and then to -30.
			if((mCurrSystem == RF_RAPI_SYS_LTE) || (mCurrSystem == RF_RAPI_SYS_CDMA) ||
				(mCurrSystem == RF_RAPI_SYS_WCDMA) || (mCurrSystem == RF_RAPI_SYS_CDMA_SV))
			{
				if( mPower >= 30 )
					mPower = -30;
				else
					mPower++;

				RFPWR.setText("" + mPower);
				Log.d("SkyRFTest", "set Power :"+ mPower);
				
				mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);
				try {
					Thread.sleep(500); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				Log.d("SkyRFTest" , " get mMultilinData:RGI:" + mMultilinData[0] + " , PA_Bias:"+ mMultilinData[1] + " , PA_Range:"+ mMultilinData[2]);						
				
				rgitext.setText(""+mMultilinData[0]);
				apttext.setText("" + mMultilinData[1]);
				rangetext.setText(""+mMultilinData[2]);
			}

			if(mCurrSystem == RF_RAPI_SYS_LTE)
			{
				Log.d("SkyRFTest", "set PA Mode : (0->high, 3->low) mode=" + mMultilinData[2]);
				mSky_rftest_MDM.lte_SetPaMode_MDM(mMultilinData[2]);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}


				mSky_rftest_MDM.lte_SetPwrIndex_MDM(mMultilinData[0]);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}					
			}
			else if( (mCurrSystem == RF_RAPI_SYS_WCDMA) || (mCurrSystem == RF_RAPI_SYS_CDMA) ||
				(mCurrSystem == RF_RAPI_SYS_CDMA_SV))
			{
				Log.d("SkyRFTest", "set PA Mode : (0->high, 3->low) mode=" + mMultilinData[2]);
				mSky_rftest_MDM.setPaMode_MDM(mMultilinData[2]);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				mSky_rftest_MDM.setPDM_MDM(mMultilinData[0]);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}				

			}
			else if(mCurrSystem == RF_RAPI_SYS_GSM)
			{
				// [Power value range]
				// GSM850/GSM900: 15 ~ 30
				// GSM1800/GSM1900: 15 ~ 28
				if((supported_band[mSelectBand] == FTM_PHONE_MODE_GSM_850) || (supported_band[mSelectBand] == FTM_PHONE_MODE_GSM_900))
				{	
					// Stepping up past the top wraps to the floor of 15: on GSM 900, 30 goes to
					// 15, and on GSM 1800, 28 goes to 15; a value above the top, such as 29 on GSM
					// 1800, also goes to 15.
					if( mPower >= 30 )
						mPower = 15;
					else
						mPower++;					
				}
				else
				{
					if( mPower >= 28 )
						mPower = 15;
					else
						mPower++;							
				}
				
				RFPWR.setText("" + mPower);
				Log.d("SkyRFTest", "set Power :"+ mPower);

				mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);
				try {
					Thread.sleep(500); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				Log.d("SkyRFTest" , " get mMultilinData:RGI:" + mMultilinData[0] + " , PA_Bias:"+ mMultilinData[1] + " , PA_Range:"+ mMultilinData[2]);						
				rgitext.setText(""+mMultilinData[0]);
				apttext.setText("" + mMultilinData[1]);
				rangetext.setText(""+mMultilinData[2]);					

				mSky_rftest_MDM.setPDM_MDM(mMultilinData[0]);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}			
				Log.e("SkyRFTest", "GSM to do .... ");
			}
			
		}
	};

	
	/********************************************************************************/
	/** rfPWRDecreaseBtnListener													*/
	/********************************************************************************/
	private Button.OnClickListener rfPWRDecreaseBtnListener = new Button.OnClickListener() {
		public void onClick(View v) {
			
			Log.d("SkyRFTest", "ClickListen: -1");

			if((mCurrSystem == RF_RAPI_SYS_LTE) || (mCurrSystem == RF_RAPI_SYS_CDMA) ||
				(mCurrSystem == RF_RAPI_SYS_WCDMA) || (mCurrSystem == RF_RAPI_SYS_CDMA_SV))
			{		
				// Stepping below -30 wraps to the top: -29 goes to -30 and then to 30.
				if( mPower <= -30 )
					mPower = 30;
				else
					mPower--;

				RFPWR.setText("" + mPower);
				Log.d("SkyRFTest", "set Power :"+ mPower);
				
				mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);
				try {
					Thread.sleep(500); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}
				Log.d("SkyRFTest" , " get mMultilinData:RGI:" + mMultilinData[0] + " , PA_Bias:"+ mMultilinData[1] + " , PA_Range:"+ mMultilinData[2]);						
				
				rgitext.setText(""+mMultilinData[0]);
				apttext.setText("" + mMultilinData[1]);
				rangetext.setText(""+mMultilinData[2]);					
			}

			if(mCurrSystem == RF_RAPI_SYS_LTE)
			{
				Log.d("SkyRFTest", "set PA Mode : (0->high, 3->low) mode=" + mMultilinData[2]);
				mSky_rftest_MDM.lte_SetPaMode_MDM(mMultilinData[2]);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				mSky_rftest_MDM.lte_SetPwrIndex_MDM(mMultilinData[0]);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}				
			}
			else if( (mCurrSystem == RF_RAPI_SYS_WCDMA) || (mCurrSystem == RF_RAPI_SYS_CDMA) ||
				(mCurrSystem == RF_RAPI_SYS_CDMA_SV))
			{
				Log.d("SkyRFTest", "set PA Mode : (0->high, 3->low) mode=" + mMultilinData[2]);
				mSky_rftest_MDM.setPaMode_MDM(mMultilinData[2]);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}

				mSky_rftest_MDM.setPDM_MDM(mMultilinData[0]);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}								 
			}
			else if(mCurrSystem == RF_RAPI_SYS_GSM)
			{
				// [Power value range]
				// GSM850/GSM900: 15 ~ 30
				// GSM1800/GSM1900: 15 ~ 28
				if((supported_band[mSelectBand] == FTM_PHONE_MODE_GSM_850) || (supported_band[mSelectBand] == FTM_PHONE_MODE_GSM_900))
				{	
					// Stepping down from 15 or below wraps to the band's top, 30 for GSM 850 and
					// 900 and 28 for the others.
					if( mPower <= 15 )
						mPower = 30;
					else
						mPower--;					
				}
				else
				{
					if( mPower <= 15 )
						mPower = 28;
					else
						mPower--;							
				}
				
				RFPWR.setText("" + mPower);
				Log.d("SkyRFTest", "set Power :"+ mPower);

				mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);
				try {
					Thread.sleep(500); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}
				Log.d("SkyRFTest" , " get mMultilinData:RGI:" + mMultilinData[0] + " , PA_Bias:"+ mMultilinData[1] + " , PA_Range:"+ mMultilinData[2]);						
				
				rgitext.setText(""+mMultilinData[0]);
				apttext.setText("" + mMultilinData[1]);
				rangetext.setText(""+mMultilinData[2]);					

				mSky_rftest_MDM.setPDM_MDM(mMultilinData[0]);
				try {
					Thread.sleep(100); 
					} catch (InterruptedException e) {
					e.printStackTrace();
					}			
				Log.e("SkyRFTest", "GSM to do .... ");
			}
		}
	};


	/********************************************************************************/
	/** rfeONTIMEeditkeyListener													*/
	/********************************************************************************/
	private View.OnKeyListener rfeONTIMEeditkeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			
			String Code = Integer.toString(keyCode);
			Log.d("SkyRFTest", "KeyListen:" + Code);	

			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				Log.d("SkyRFTest", "KeyListen:Enter");

				// The new time only takes effect the next time the toggle is switched on, because
				// running timers keep the period they were scheduled with. The guards in running
				// tasks still read the new value. An empty or non-numeric box keeps the old time.
				try {
					mOnTime = Integer.parseInt(RFOnTime.getText().toString().trim());
				} catch (NumberFormatException e) {
					Log.e("SkyRFTest", "on time text is not a number");
					return false;
				}
				Log.d("SkyRFTest", "set mOnTime :"+ mOnTime);
			}
						
			return false;
		}				
	};

	
	/********************************************************************************/
	/** rfeOFFTIMEeditkeyListener													*/
	/********************************************************************************/
	private View.OnKeyListener rfeOFFTIMEeditkeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
		
			String Code = Integer.toString(keyCode);
			Log.d("SkyRFTest", "KeyListen:" + Code);	

			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				Log.d("SkyRFTest", "KeyListen:Enter");

				// The same rules as the on time apply: scheduled periods are fixed at start, and
				// an empty or non-numeric box keeps the old time.
				try {
					mOffTime = Integer.parseInt(RFOffTime.getText().toString().trim());
				} catch (NumberFormatException e) {
					Log.e("SkyRFTest", "off time text is not a number");
					return false;
				}
				Log.d("SkyRFTest", "set mOffTime :"+ mOffTime);
			}
			
			return false;
		}				
	};

}
