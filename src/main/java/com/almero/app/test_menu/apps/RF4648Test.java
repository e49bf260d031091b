/*
 * Runs a modem RF transmit test screen: it switches the modem into FTM mode, lets the user choose
 * a band, channel and TX power, and turns transmission on and off through mSky_rftest_MDM.
 * onCreate builds a per-device band list and wires the widgets, then RFTest_Init requests FTM and
 * polls until the modem reports it. The band spinner sets mSelectBand and mCurrSystem, which the
 * later handlers read to pick the LTE, CDMA/WCDMA or GSM command sequence. Power changes look up
 * mMultilinData for mPower and push it to the modem, and most modem calls are followed by a fixed
 * sleep.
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
 * Every modem call in this screen goes through the one mSky_rftest_MDM instance. The listeners and
 * the FTM poll run on the main thread, while the Timer tasks call Rfcmd_Tx from their own timer
 * threads.
 */
public class RF4648Test extends Activity {

	/**
	 * Created along with the activity and used by every method below; no other modem handle is
	 * kept.
	 */
	private Sky_rftest_MDM mSky_rftest_MDM = new Sky_rftest_MDM();
	
	private ToggleButton RFStartOn;
	private EditText RFTuneChannel;
	private EditText RFPWR;
	private Button RFPWRIncreaseBtn;
	private Button RFPWRDecreaseBtn;
	/**
	 * rgitext, apttext and rangetext show mMultilinData[0], [1] and [2] after each lookup; pwrtext
	 * only ever receives the fixed label "TX Power".
	 */
	TextView pwrtext,rgitext,apttext,rangetext;
	
	/**
	 * mSpinnerListStrings, supported_band and supported_sys are parallel arrays filled by
	 * RFTest_DefineModel. Spinner position p selects label p, band code supported_band[p] and
	 * system supported_sys[p], so all three must keep the same length and order.
	 */
	private String[] mSpinnerListStrings;
	private String mModelName;
	private int[] supported_sys;	// supported system for this target
	private int[] supported_band;	// supported band for this target
	
	/**
	 * Operating-mode codes passed to setSysMode_MDM; of these, this screen sends FTM and ONLINE.
	 */
	final int SYS_OPRT_MODE_PWROFF = 0;
	final int SYS_OPRT_MODE_FTM = 1;
	final int SYS_OPRT_MODE_OFFLINE = 2;
	final int SYS_OPRT_MODE_ONLINE = 5;
	final int SYS_OPRT_MODE_LPM = 6;
	final int SYS_OPRT_MODE_RESET = 7; 
	final int SYS_OPRT_MODE_RESET_MODEM = 11; 
	
	/**
	 * System ids stored in mCurrSystem; they choose the view and the TX command sequence.
	 * RF_RAPI_SYS_DEFAULT is used for the placeholder spinner entry, for which no TX-on sequence
	 * and no power handling exist.
	 */
	final int RF_RAPI_SYS_CDMA = 1;
	final int RF_RAPI_SYS_WCDMA = 2;
	final int RF_RAPI_SYS_GSM = 3;
	final int RF_RAPI_SYS_LTE = 4;
	final int RF_RAPI_SYS_CDMA_SV = 5;
	final int RF_RAPI_SYS_DEFAULT = 6;

	/**
	 * Band codes copied into supported_band and passed to setBand_MDM or lte_SetBand_MDM; the
	 * numbers do not follow band order, so refer to them by constant name.
	 */
	final int FTM_PHONE_MODE_CDMA_800 = 5;
	final int FTM_PHONE_MODE_CDMA_1900 = 6;
	final int FTM_PHONE_MODE_CDMA_1800 = 8;
	final int FTM_PHONE_MODE_JCDMA = 14;
	final int FTM_PHONE_MODE_WCDMA_IMT = 9;
	final int FTM_PHONE_MODE_WCDMA_1900A = 15;
	final int FTM_PHONE_MODE_WCDMA_1900B = 16;
	final int FTM_PHONE_MODE_WCDMA_800 = 22;
	final int FTM_PHONE_MODE_WCDMA_900 = 29;
	final int FTM_PHONE_MODE_GSM_850 = 18;
	final int FTM_PHONE_MODE_GSM_900 = 10;
	final int FTM_PHONE_MODE_GSM_1800 = 11;
	final int FTM_PHONE_MODE_GSM_1900 = 12;
	final int FTM_PHONE_MODE_LTE_B1 = 34;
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
	final int FTM_PHONE_MODE_SLEEP = 2;
	
	//LTE RXTX MODE
	int lte_bandwidth = 0;
	/**
	 * Both are assigned in Lte_views: lte_rxtx is sent as 0 and then 1 with the same lte_bandwidth
	 * value.
	 */
	int lte_rxtx = 0;
	
	/**
	 * PA mode values; GSM TX start sends HIGH_POWER_MODE, while the other systems send
	 * mMultilinData[2] instead.
	 */
	final int HIGH_POWER_MODE = 0;
	final int LOW_POWER_MODE = 3; 

	/**
	 * True while the toggle has TX on; the timer tasks, the band spinner and onDestroy check it
	 * before touching TX.
	 */
	boolean mStartOn = false;
	
	/**
	 * Spinner position, used as the index into supported_band and supported_sys.
	 */
	int mSelectBand = 0;
	/**
	 * Last channel read back from the modem by a view or typed into the channel box.
	 */
	int mChan = 0; 
	int mSetSecondaryChain = 0;
	int mPdm = 0;
	/**
	 * Requested TX power shown in the power box; the views set a per-system default, readPower
	 * parses the box into it, and the +/- buttons step it.
	 */
	int mPower = 0;
	int mPaDac = 0;
	/**
	 * On and off durations in seconds, multiplied by 1000 for the Timer schedule; a value of 0
	 * means that timer is neither created nor cancelled.
	 */
	int mOnTime = 0;
	int mOffTime = 0;
	
	/**
	 * Current system id; set by the spinner, by RFTest_Init and by each view, and read by every
	 * command path.
	 */
	int mCurrSystem = 0;
	
	/**
	 * Result of getMultiLinData_MDM for mPower; the logs label it RGI, PA_Bias and PA_Range. [0]
	 * is sent as PDM or LTE power index, [1] as the LTE PA bias value, [2] as the PA mode, and
	 * each lookup replaces the whole array.
	 */
	int[] mMultilinData = new int[3];
	
	/**
	 * Set by Screen_views so the FTM poll in RFTest_Init does not redraw over a view that the
	 * spinner has already drawn.
	 */
	boolean screen_view_flag=false;
	
	/**
	 * Made fresh on each TX start when the matching time is positive, since a cancelled Timer
	 * cannot take new tasks.
	 */
	Timer on_timer;
	Timer off_timer;
	
	/**
	 * RFTest_DefineModel must run before the adapter is built because the adapter reads
	 * mSpinnerListStrings. RFTest_Init runs last so all widgets and listeners exist before the FTM
	 * poll can call Screen_views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rf4648test);
	
		RFTest_DefineModel();
		
		Spinner spinnerList = (Spinner)findViewById(R.id.spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mSpinnerListStrings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerList.setAdapter(adapter);
		// With the listener set here, the spinner's initial selection of position 0 also goes
		// through rfBANDSELECTListener and draws the view for supported_sys[0].
		spinnerList.setOnItemSelectedListener(rfBANDSELECTListener);
		
		RFStartOn = (ToggleButton)findViewById(R.id.toggle);
		RFStartOn.setOnCheckedChangeListener(rfSTARTONListener);
		RFTuneChannel = (EditText)findViewById(R.id.edit1);
		RFPWR = (EditText)findViewById(R.id.edit2);
		RFPWRIncreaseBtn = (Button)findViewById(R.id.increase);
		RFPWRDecreaseBtn = (Button)findViewById(R.id.decrease);
		
		pwrtext = (TextView)findViewById(R.id.idpwr);
		rgitext = (TextView)findViewById(R.id.idrgi);
		apttext = (TextView)findViewById(R.id.idapt);
		rangetext = (TextView)findViewById(R.id.idrange);
		
		RFTuneChannel.setOnKeyListener(rfCHeditkeyListener);
		RFPWR.setOnKeyListener(rfPWReditkeyListener);
		RFPWRIncreaseBtn.setOnClickListener(rfPWRIncreaseBtnListener);
		RFPWRDecreaseBtn.setOnClickListener(rfPWRDecreaseBtnListener);
		
		RFTest_Init();
	}

	
	/**
	 * Stops any running TX and timers, then resets the cal state that RFTest_Init raised.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	
		Log.d("SkyRF4648Test", "onDestroy FTM mode");
	
		if(mStartOn){

			Log.d("SkyRF4648Test", "onDestroy timer cancel");
			
			// The timers are cancelled before TX is switched off, so no later off_timer run can
			// switch TX back on.
			if(mOnTime > 0)
				on_timer.cancel();
			if(mOffTime > 0)
				off_timer.cancel();

			Log.d("SkyRF4648Test", "onDestroy mdm set Tx PWR OFF");
			// TX is turned off before the 500 ms pause.
			Rfcmd_Tx(false);
			mStartOn = false;


			try{
				Thread.sleep(500);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			
		
		}
		// The cal state raised once FTM was confirmed is cleared whether or not TX was started.
		mSky_rftest_MDM.setCalState_MDM(0);

		Log.d("SkyRF4648Test", "OK");
		
	}

	/**
	 * Chooses the band list by a case-insensitive match of the ro.build.product property against
	 * four groups of names. Any other value, including a null result mapped to UNKNOWN, gets a
	 * single WCDMA entry.
	 */
	void RFTest_DefineModel(){
		mModelName = android.os.SystemProperties.get("ro.build.product");
		if(mModelName == null){
			mModelName = "UNKNOWN";
		}
		
	
		// In the four named groups index 0 is the "SELECT BAND" placeholder with system
		// RF_RAPI_SYS_DEFAULT; its band code is only logged by default_views, never sent.
		if(mModelName.equalsIgnoreCase("EF56S") || mModelName.equalsIgnoreCase("EF59S")
				||mModelName.equalsIgnoreCase("EF60S") || mModelName.equalsIgnoreCase("EF63S")
				||mModelName.equalsIgnoreCase("EF65S")){
			Log.d("SkyRF4648Test", " This deivce is EF56S or EF59S or EF60S or EF63S or EF65S");
			mSpinnerListStrings = new String[] {"SELECT BAND","WCDMA2100", "WCDMA1900","GSM 900","GSM 1800", "GSM 1900","LTE B1", "LTE B3", "LTE B5","LTE B7"};
			supported_band = new int[] {FTM_PHONE_MODE_WCDMA_IMT,FTM_PHONE_MODE_WCDMA_IMT,FTM_PHONE_MODE_WCDMA_1900B,FTM_PHONE_MODE_GSM_900,FTM_PHONE_MODE_GSM_1800,FTM_PHONE_MODE_GSM_1900,FTM_PHONE_MODE_LTE_B1,FTM_PHONE_MODE_LTE_B3,FTM_PHONE_MODE_LTE_B5,FTM_PHONE_MODE_LTE_B7};
			supported_sys = new int[] {RF_RAPI_SYS_DEFAULT, RF_RAPI_SYS_WCDMA,RF_RAPI_SYS_WCDMA,RF_RAPI_SYS_GSM,RF_RAPI_SYS_GSM,RF_RAPI_SYS_GSM, RF_RAPI_SYS_LTE, RF_RAPI_SYS_LTE,RF_RAPI_SYS_LTE,RF_RAPI_SYS_LTE};
		}else{			
			if(mModelName.equalsIgnoreCase("EF57K") || mModelName.equalsIgnoreCase("EF59K")
					||mModelName.equalsIgnoreCase("EF61K") ||mModelName.equalsIgnoreCase("EF63K")){
				Log.d("SkyRF4648Test", " This deivce is EF57K or EF59K or EF61K or EF63K");
				mSpinnerListStrings = new String[] {"SELECT BAND","WCDMA2100","WCDMA1900","GSM 900","GSM 1800", "GSM 1900","LTE B1","LTE B3", "LTE B7","LTE B8"};
				supported_band =new int[] {FTM_PHONE_MODE_WCDMA_IMT,FTM_PHONE_MODE_WCDMA_IMT,FTM_PHONE_MODE_WCDMA_1900B,FTM_PHONE_MODE_GSM_900,FTM_PHONE_MODE_GSM_1800,FTM_PHONE_MODE_GSM_1900,FTM_PHONE_MODE_LTE_B1,FTM_PHONE_MODE_LTE_B3,FTM_PHONE_MODE_LTE_B7,FTM_PHONE_MODE_LTE_B8};
				supported_sys = new int[] {RF_RAPI_SYS_DEFAULT,RF_RAPI_SYS_WCDMA,RF_RAPI_SYS_WCDMA,RF_RAPI_SYS_GSM,RF_RAPI_SYS_GSM,RF_RAPI_SYS_GSM,RF_RAPI_SYS_LTE,RF_RAPI_SYS_LTE, RF_RAPI_SYS_LTE,RF_RAPI_SYS_LTE};	
			}else{
				if(mModelName.equalsIgnoreCase("EF58L") || mModelName.equalsIgnoreCase("EF59L")
						||mModelName.equalsIgnoreCase("EF62L") ||mModelName.equalsIgnoreCase("EF63L")){
					Log.d("SkyRF4648Test", " This deivce is EF58L or EF59L or EF62L or EF63L");
					mSpinnerListStrings = new String[] {"SELECT BAND","WCDMA2100","WCDMA1900","WCDMA800","GSM 850","GSM 900","GSM 1800","GSM 1900","LTE B1","LTE B3", "LTE B5", "LTE B7"};
					supported_band =new int[] {FTM_PHONE_MODE_WCDMA_IMT,FTM_PHONE_MODE_WCDMA_IMT,FTM_PHONE_MODE_WCDMA_1900B, FTM_PHONE_MODE_WCDMA_800,FTM_PHONE_MODE_GSM_850, FTM_PHONE_MODE_GSM_900,FTM_PHONE_MODE_GSM_1800,FTM_PHONE_MODE_GSM_1900, FTM_PHONE_MODE_LTE_B1,FTM_PHONE_MODE_LTE_B3,FTM_PHONE_MODE_LTE_B5,FTM_PHONE_MODE_LTE_B7};
					supported_sys = new int[] {RF_RAPI_SYS_DEFAULT,RF_RAPI_SYS_WCDMA,RF_RAPI_SYS_WCDMA,RF_RAPI_SYS_WCDMA,RF_RAPI_SYS_GSM,RF_RAPI_SYS_GSM,RF_RAPI_SYS_GSM, RF_RAPI_SYS_GSM,RF_RAPI_SYS_LTE,RF_RAPI_SYS_LTE,RF_RAPI_SYS_LTE,RF_RAPI_SYS_LTE};
				}else{			
					if(mModelName.equalsIgnoreCase("NAMI")){
						Log.d("SkyRF4648Test", " This deivce is NAMI");
						mSpinnerListStrings = new String[] {"SELECT BAND","WCDMA2100","WCDMA800","GSM 850","GSM 900","GSM 1800","GSM 1900","LTE B1", "LTE B3", "LTE B19", "LTE B21" };
						supported_band =new int[] {FTM_PHONE_MODE_WCDMA_IMT,FTM_PHONE_MODE_WCDMA_IMT,FTM_PHONE_MODE_WCDMA_800,FTM_PHONE_MODE_GSM_850,FTM_PHONE_MODE_GSM_900,FTM_PHONE_MODE_GSM_1800, FTM_PHONE_MODE_GSM_1900,FTM_PHONE_MODE_LTE_B1,FTM_PHONE_MODE_LTE_B3,FTM_PHONE_MODE_LTE_B19, FTM_PHONE_MODE_LTE_B21 };
						supported_sys = new int[] {RF_RAPI_SYS_DEFAULT,RF_RAPI_SYS_WCDMA,RF_RAPI_SYS_WCDMA,RF_RAPI_SYS_GSM,RF_RAPI_SYS_GSM,RF_RAPI_SYS_GSM,RF_RAPI_SYS_GSM, RF_RAPI_SYS_LTE,RF_RAPI_SYS_LTE,RF_RAPI_SYS_LTE,RF_RAPI_SYS_LTE };
					}else{
						// The fallback list has no placeholder, so position 0 is a real WCDMA band
						// and selecting it draws Wcdma_views.
						Log.d("SkyRF4648Test", " Deivce isn't set");
						mSpinnerListStrings = new String[] {"WCDMA2100 (MDM)"};
						supported_band =new int[] {FTM_PHONE_MODE_WCDMA_IMT};
						supported_sys = new int[] {RF_RAPI_SYS_WCDMA};
					}
				
				}
			}
		}
			
			
	}
	
	/**
	 * Shows a blurred "Enter FTM" dialog, asks the modem for FTM mode, and schedules a poll that
	 * confirms the mode, draws the view, and closes the activity if FTM never arrives.
	 */
	void RFTest_Init(){

		final Dialog d = new Dialog(RF4648Test.this);    	
		Window window = d.getWindow();		
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,   WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		d.setTitle("Enter FTM");
		d.show();

		// The start state is the first spinner entry with WCDMA; the poll draws this only if no
		// spinner selection has drawn a view first.
		mSelectBand = 0;
		mCurrSystem = RF_RAPI_SYS_WCDMA;

		Log.d("SkyRF4648Test", "RFTest_Init(FtmEnter-mdm)");
		// This request is followed by a 500 ms sleep here and a further 1000 ms delay before the
		// first check, all on the main thread.
		mSky_rftest_MDM.setSysMode_MDM(SYS_OPRT_MODE_FTM);
		
	
		try{
			Thread.sleep(500);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		
		// The Handler is created on the main thread, so the runnable, its sleeps, Screen_views and
		// the dialog dismissal all run there.
		Handler mCheckMode = new Handler();
		mCheckMode.postDelayed(new Runnable(){
			public void run() {
			
				// At most four checks are made. Each failed check sleeps 1500 ms, and after the
				// second failure (loop == 1) the modem is sent ONLINE and then FTM again before
				// the third check. A success breaks out with loop below 4, while four failures
				// leave loop at 4.
				int loop = 0;
				do{		
					if(mSky_rftest_MDM.isFTMMode_MDM() == 1){
						// Screen_views sets screen_view_flag. If a view was already drawn before
						// FTM was confirmed, this first redraw is skipped.
						mSky_rftest_MDM.setCalState_MDM(1);
						if(!screen_view_flag) {
							try{
								Thread.sleep(500);
							}catch(InterruptedException e){
								e.printStackTrace();
							}
							Screen_views(mCurrSystem);
						}
						break;
					}else{
						Log.d("SkyRF4648Test","msm and mdm ftm not enter");
						try{
							Thread.sleep(1500);
						}catch(InterruptedException e){
							e.printStackTrace();
						}
					}
					
					if(loop==1){
					    Log.d("SkyRF4648Test","mdm online enter");
					    mSky_rftest_MDM.setSysMode_MDM(SYS_OPRT_MODE_ONLINE);
					    try{
						    Thread.sleep(500);
					    }catch(InterruptedException e){
						    e.printStackTrace();
					    }
					    
					    Log.d("SkyRF4648Test","mdm ftm enter");
					    mSky_rftest_MDM.setSysMode_MDM(SYS_OPRT_MODE_FTM);
					    try{
						    Thread.sleep(500);
					    }catch(InterruptedException e){
						    e.printStackTrace();
					    }	
				    }
				    loop++;
				    Log.d("SkyRF4648Test", "not ftm mode(loop) : " + loop);
				} while(loop < 4);
				
				// The dialog is dismissed on both outcomes; loop reaches 4 only when none of the
				// checks saw FTM.
				d.dismiss();
				
				if(loop >= 4){
					Log.d("SkyRF4648Test", "Activity finish, Can't change FTM mode");
					RF4648Test.this.finish();
				}
		     }
		}, 1000 );

	}
	
	/**
	 * Dispatches to the view for the given system: CDMA and CDMA_SV share Cdma_views, and an id
	 * outside the cases draws nothing but still sets screen_view_flag.
	 */
	void Screen_views(int sys_mode){
		screen_view_flag=true;
		Log.d("SkyRF4648Test", "Screen_views enter");

		switch(sys_mode){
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

	/**
	 * Sets the band, reads the modem's current channel and writes that same channel back, then
	 * shows it. Unlike the other views it keeps the existing mPower and does not set a default.
	 */
	void Cdma_views(int sys_mode){
		Log.d("SkyRF4648Test", "enter cdma_views");

		mCurrSystem = sys_mode;

		Log.d("SkyRF4648Test", " set Band: " + supported_band[mSelectBand]);
		mSky_rftest_MDM.setBand_MDM(supported_band[mSelectBand], mCurrSystem);

		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	
		mChan = mSky_rftest_MDM.getCurChan_MDM();
		Log.d("SkyRF4648Test", " get Cur Chan: " + mChan);

		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		
		Log.d("SkyRF4648Test", " set Cur Chan: " + mChan);
		mSky_rftest_MDM.setChan_MDM(mChan);
		RFTuneChannel.setText("" + mChan);
		
		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	
		// The lookup only fills the labels; its values reach the modem later, when TX starts or
		// the power is changed.
		mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);
		Log.d("SkyRF4648Test", " get mMultilinData:RGI:"+ mMultilinData[0] + " , PA_Bias:" + mMultilinData[1] + " , PA_Range:" + mMultilinData[2]);
		
		RFPWR.setText("" + mPower);
		pwrtext.setText( "TX Power");
		rgitext.setText("" + mMultilinData[0]);
		apttext.setText("" + mMultilinData[1]);
		rangetext.setText("" + mMultilinData[2]);
	}
	
	/**
	 * Draws the WCDMA view: band, channel readback, secondary-chain setting, then a table lookup
	 * for a default power of 23.
	 */
	void Wcdma_views(){
		Log.d("SkyRF4648Test", "enter wcdma_views");

		mCurrSystem = RF_RAPI_SYS_WCDMA;

		Log.d("SkyRF4648Test", " set Band: " + supported_band[mSelectBand]);
		mSky_rftest_MDM.setBand_MDM(supported_band[mSelectBand], mCurrSystem);
		
		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	
		// The channel reported after setBand_MDM is sent straight back with setChan_MDM, so the
		// channel box matches what the modem uses for the new band.
		mChan = mSky_rftest_MDM.getCurChan_MDM();
		Log.d("SkyRF4648Test", " get Cur Chan: " + mChan);

		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	
		Log.d("SkyRF4648Test", " set Cur Chan: " + mChan);
		mSky_rftest_MDM.setChan_MDM(mChan);
		RFTuneChannel.setText("" + mChan);
		
		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}	

		mSky_rftest_MDM.SetSecondaryChain_MDM(mSetSecondaryChain);
		
		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}	
	
		// A default power of 23 replaces whatever mPower held; nothing from the lookup is sent to
		// the modem here.
		mPower = 23;
		mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);
		Log.d("SkyRF4648Test", " get mMultilinData:RGI:"+ mMultilinData[0] + " , PA_Bias:" + mMultilinData[1] + " , PA_Range:" + mMultilinData[2]);
		
		RFPWR.setText("" + mPower);
		
		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		
		rgitext.setText("" + mMultilinData[0]);
		apttext.setText("" + mMultilinData[1]);
		rangetext.setText("" + mMultilinData[2]);
		
		pwrtext.setText( "TX Power");
	} 

	/**
	 * Draws the GSM view: band, channel readback, and a lookup for a default power of 28, which
	 * lies inside the GSM limits applied by the power handlers.
	 */
	void Gsm_views(){
		Log.d("SkyRF4648Test", "enter gsm_views");

		mCurrSystem = RF_RAPI_SYS_GSM;

		Log.d("SkyRF4648Test", " set Band: " + supported_band[mSelectBand]);
		mSky_rftest_MDM.setBand_MDM(supported_band[mSelectBand], mCurrSystem);

		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	
		mChan = mSky_rftest_MDM.getCurChan_MDM();
		Log.d("SkyRF4648Test", " get Cur Chan: " + mChan);

		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}	

		Log.d("SkyRF4648Test", " set Cur Chan: " + mChan);
		mSky_rftest_MDM.setChan_MDM(mChan);
		RFTuneChannel.setText("" + mChan);
		
		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}

		mPower = 28;
		mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);
	
		// A 500 ms wait follows the GSM lookup, longer than the 100 ms gaps between the other
		// calls.
		try{
			Thread.sleep(500);
		}catch(InterruptedException e){
			e.printStackTrace();
		}	
		
		Log.d("SkyRF4648Test", " get RGI:" + mMultilinData[0] );
	
		RFPWR.setText("" + mPower);
		rgitext.setText("" + mMultilinData[0]);
		
		apttext.setText("" + mMultilinData[1]);
		rangetext.setText("" + mMultilinData[2]);
	
		pwrtext.setText( "TX Power");
	}  

	/**
	 * Draws the LTE view with the LTE-specific calls: lte_SetBand_MDM takes only the band code,
	 * and channels go through lte_GetCurChan_MDM and lte_SetChan_MDM.
	 */
	void Lte_views(){
		Log.d("SkyRF4648Test", "enter lte_views");
		
		mCurrSystem = RF_RAPI_SYS_LTE;

		Log.d("SkyRF4648Test", " set Band: " + supported_band[mSelectBand]);		
		
		mSky_rftest_MDM.lte_SetBand_MDM(supported_band[mSelectBand]);
		
		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		
		// The same bandwidth value is sent twice, once with lte_rxtx 0 and once with 1.
		lte_rxtx = 0; lte_bandwidth= 3;
		mSky_rftest_MDM.lte_SetBandWidth_MDM(lte_rxtx,lte_bandwidth);
				
		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		
		lte_rxtx = 1;
		mSky_rftest_MDM.lte_SetBandWidth_MDM(lte_rxtx,lte_bandwidth);
				
		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
					
		mChan = mSky_rftest_MDM.lte_GetCurChan_MDM();
		Log.d("SkyRF4648Test", " get Cur Chan: " + mChan);
		
		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		
		
		mSky_rftest_MDM.lte_SetChan_MDM(mChan);
		
		Log.d("SkyRF4648Test", " set Cur Chan: " + mChan);
		RFTuneChannel.setText("" + mChan);		
		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		
		// The LTE default power is 22; as in the other views, the lookup result is shown but not
		// sent.
		mPower = 22;
		mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);
		
		Log.d("SkyRF4648Test", " get mMultilinData:RGI:"+ mMultilinData[0] + " , PA_Bias:" + mMultilinData[1] + " , PA_Range:" + mMultilinData[2]);
	
		
		RFPWR.setText("" + mPower);
		try{
			Thread.sleep(500);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		
		rgitext.setText("" + mMultilinData[0]);
		apttext.setText("" + mMultilinData[1]);
		rangetext.setText("" + mMultilinData[2]);
		
		pwrtext.setText( "TX Power");
	}  

	/**
	 * Sends nothing to the modem: it logs the band and shows the current mChan and mPdm.
	 */
	void default_views(){
		Log.d("SkyRF4648Test", "enter Default_views");

		mCurrSystem = RF_RAPI_SYS_DEFAULT;


	
		Log.d("SkyRF4648Test", " set Band: " + supported_band[mSelectBand]);
		
		Log.d("SkyRF4648Test", " get Cur Chan: " + mChan);
		Log.d("SkyRF4648Test", " set Cur Chan: " + mChan);
		RFTuneChannel.setText("" + mChan);
		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		Log.d("SkyRF4648Test", " get PDM:" + mPdm);
		// Here the power box shows mPdm rather than mPower, and a later readPower parses whatever
		// this box holds.
		RFPWR.setText("" + mPdm);
	
		pwrtext.setText( "TX Power");
	}

	
	/**
	 * Reads the power box into mPower. An empty or non-integer box keeps mPower and gives false.
	 */
	private boolean readPower(){
		try{
			// trim() allows surrounding spaces, and a leading minus parses, so negative powers are
			// accepted.
			mPower = Integer.parseInt(RFPWR.getText().toString().trim());
			return true;
		}catch(NumberFormatException e){
			Log.e("SkyRF4648Test", "power text is not a number, keep power: " + mPower);
			return false;
		}
	}

	/**
	 * Sends the TX on or off sequence for mCurrSystem. On: LTE, CDMA/WCDMA and GSM each have their
	 * own order of calls, and RF_RAPI_SYS_DEFAULT matches no branch, so nothing is sent. Off: LTE
	 * has its own path, and every other id, DEFAULT included, uses setTxMode_MDM(0).
	 */
	void Rfcmd_Tx(boolean mTxEnable){

		if(mTxEnable == true){

			if(mCurrSystem == RF_RAPI_SYS_LTE){

				// The result of readPower is ignored; if the box does not parse, the lookup uses
				// the previous mPower.
				readPower();
				
				mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);
				Log.d("SkyRF4648Test", " get mMultilinData:RGI:"+ mMultilinData[0] + " , PA_Bias:" + mMultilinData[1]);
			
				try{
					Thread.sleep(500);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			
				// LTE order: PA bias override on, bias value from [1], TX on, waveform 1, PA mode
				// from [2], then power index from [0]. All table values are fetched before TX is
				// switched on.
				Log.d("SkyRF4648Test", "set PA_Bias enable");
				mSky_rftest_MDM.lte_SetPaBiasOverride_MDM(1);
					
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
									
				Log.d("SkyRF4648Test", "set PA_BIAS Val: " + mMultilinData[1]);
				mSky_rftest_MDM.lte_SetPaBiasVal_MDM(mMultilinData[1]);
				
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}

				Log.d("SkyRF4648Test", "Rfcmd_Tx PWR ON : curr_sys:" + mCurrSystem);		
				mSky_rftest_MDM.lte_SetTxMode_MDM(1);
				
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
									
				Log.d("SkyRF4648Test", "Wave Form LTE");
				mSky_rftest_MDM.lte_SetWaveform_MDM(1);
				
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
									
				Log.d("SkyRF4648Test", "set PA Mode:mMultilinData[2]" + mMultilinData[2]);
				mSky_rftest_MDM.lte_SetPaMode_MDM(mMultilinData[2]);
		
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}							
				
				Log.d("SkyRF4648Test","set PDM: " + mMultilinData[0]);
				mSky_rftest_MDM.lte_SetPwrIndex_MDM(mMultilinData[0]);
				
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
										
			}else if(mCurrSystem == RF_RAPI_SYS_CDMA || mCurrSystem == RF_RAPI_SYS_WCDMA || mCurrSystem == RF_RAPI_SYS_CDMA_SV){

					
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
	
				// CDMA/WCDMA send the band again and write back whatever channel the modem then
				// reports, so TX starts on that channel for supported_band[mSelectBand].
				Log.d("SkyRF4648Test", " set Band: " + supported_band[mSelectBand]);
				mSky_rftest_MDM.setBand_MDM(supported_band[mSelectBand], mCurrSystem);
				
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
					
	
				mChan = mSky_rftest_MDM.getCurChan_MDM();
				Log.d("SkyRF4648Test", " get Cur Chan: " + mChan);

				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}

				Log.d("SkyRF4648Test", " set Cur Chan: " + mChan);
				mSky_rftest_MDM.setChan_MDM(mChan);
				
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
	
				mSky_rftest_MDM.SetSecondaryChain_MDM(mSetSecondaryChain);			
				
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
					
				
				Log.d("SkyRF4648Test", "Rfcmd_Tx PWR ON : curr_sys:" + mCurrSystem);
				
				mSky_rftest_MDM.setTxMode_MDM(1);
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				
				Log.d("SkyRF4648Test", "Wave Form CDMA");

				mSky_rftest_MDM.setWaveform_MDM(0);
				
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				
				
				// Unlike the LTE path, the power is read and looked up after TX is on, and the PA
				// mode and PDM are then applied to the running transmitter.
				Log.d("SkyRF4648Test", "get Power text");
				readPower();
				
				mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);
				Log.d("SkyRF4648Test", " get mMultilinData:RGI:"+ mMultilinData[0] + " , PA_Bias:" + mMultilinData[1]);
			
				
				try{
					Thread.sleep(500);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
					
				
				mSky_rftest_MDM.setPaMode_MDM(mMultilinData[2]);
				
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}

				Log.d("SkyRF4648Test", "set RGI: " + mMultilinData[0]);
				mSky_rftest_MDM.setPDM_MDM(mMultilinData[0]);

				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
	
			}else if(mCurrSystem == RF_RAPI_SYS_GSM){
				
					// GSM sends TX on and a burst first, fixes the PA mode to HIGH_POWER_MODE
					// instead of using [2], and applies only [0] as PDM. mPower is not limited to
					// the GSM range on this path.
					Log.d("SkyRF4648Test", "Rfcmd_Tx PWR ON : curr_sys:" + mCurrSystem);
					
					mSky_rftest_MDM.setTxMode_MDM(1);
							
					try{
						Thread.sleep(50);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
					
					Log.d("RFTest", "set Burst");
					
					mSky_rftest_MDM.setBurst_MDM();
					try{
						Thread.sleep(50);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
										
					Log.d("SkyRF4648Test", "set PA Mode HIGH_POWER_MODE");
					mSky_rftest_MDM.setPaMode_MDM(HIGH_POWER_MODE);

					try{
						Thread.sleep(100);
					}catch(InterruptedException e){
						e.printStackTrace();
					}

					Log.d("SkyRF4648Test", "get Power text");
					readPower();
					mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower,mCurrSystem);
					try{
						Thread.sleep(500);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
		
					Log.d("SkyRF4648Test", " get mMultilinData:RGI:"+ mMultilinData[0] + " , PA_Bias:" + mMultilinData[1]);
		
					Log.d("SkyRF4648Test", "get PDM text");
					mSky_rftest_MDM.setPDM_MDM(mMultilinData[0]);
					try{
						Thread.sleep(100);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
				
			}

		}else{//mTxEnable == false

			Log.d("SkyRF4648Test", "Rfcmd_Tx PWR OFF : curr_sys:" + mCurrSystem);

			// LTE switches TX off first and then clears the PA bias override that the on path
			// enabled.
			if(mCurrSystem == RF_RAPI_SYS_LTE){
				mSky_rftest_MDM.lte_SetTxMode_MDM(0);								
			
				try{
					Thread.sleep(500);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				
				
				mSky_rftest_MDM.lte_SetPaBiasOverride_MDM(0);
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				
			}else{
				mSky_rftest_MDM.setTxMode_MDM(0);	
			
				try{
					Thread.sleep(500);
				}catch(InterruptedException e){
					e.printStackTrace();
				}					
				
				// CDMA and CDMA_SV also send setBand_MDM with band code 2 after TX off; WCDMA, GSM
				// and DEFAULT stop after setTxMode_MDM(0).
				if(mCurrSystem == RF_RAPI_SYS_CDMA || mCurrSystem == RF_RAPI_SYS_CDMA_SV){
					try{
						Thread.sleep(100);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
					
				
					mSky_rftest_MDM.setBand_MDM(2, mCurrSystem);
					try{
						Thread.sleep(100);
					}catch(InterruptedException e){
						e.printStackTrace();
					}			
				}
			}
		
		}
	
	}

	/**
	 * A band change while TX is on first stops the timers and TX, so the next start uses the new
	 * band. RFStartOn.setChecked(false) also fires rfSTARTONListener, which cancels the timers and
	 * sends the off sequence a second time before mStartOn is cleared here.
	 */
	private AdapterView.OnItemSelectedListener rfBANDSELECTListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView parent, View v, int position,long id) {
			if(mStartOn)
			{
				Log.d("SkyRF4648Test", "spinner: StartOn -> false");
				Log.d("SkyRF4648Test", "timer cancel");
				
				if(mOnTime > 0)
					on_timer.cancel();
				if(mOffTime > 0)
					off_timer.cancel();
				
				Rfcmd_Tx(false);
				RFStartOn.setChecked(false);
				mStartOn = false;
			}

			// The system comes from supported_sys by position. For example, in the first model
			// group position 6 ("LTE B1") gives RF_RAPI_SYS_LTE and band FTM_PHONE_MODE_LTE_B1, so
			// Lte_views is drawn.
			mSelectBand = position;
			mCurrSystem = supported_sys[mSelectBand];

			Screen_views(mCurrSystem);
		}
		public void onNothingSelected(AdapterView parent) {
			Log.e("SkyRF4648Test", "nothing selected!!!");
		}
	};

	
	/**
	 * Starts or stops TX when the toggle changes, whether the user taps it or the band spinner
	 * unchecks it.
	 */
	private CompoundButton.OnCheckedChangeListener rfSTARTONListener = new CompoundButton.OnCheckedChangeListener(){

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if(isChecked)
			{	
				Log.d("SkyRF4648Test", "toggle value: true");

				// TX is switched on before the timers are scheduled, so the first on period starts
				// at once.
				Rfcmd_Tx(true);
				mStartOn = true;

				if(mOnTime > 0)
				{
					// on_timer first fires after mOnTime seconds and then every on+off seconds,
					// turning TX off. off_timer first fires at on+off and repeats at the same
					// period, turning TX on. With on 2 and off 3, TX is on at 0 s, off at 2, on at
					// 5, off at 7, on at 10.
					on_timer = new Timer();
			        on_timer.schedule(new TimerTask() 
			        {
			            @Override
			            public void run() 
			            {
			            	Log.d("SkyRF4648Test", "on_timer: run()");
							// Both tasks check mStartOn, so a run that fires after the toggle is
							// cleared sends nothing.
							if(mOffTime > 0 && mStartOn)
								Rfcmd_Tx(false);		              
			            }
			        },
			        mOnTime*1000 ,(mOnTime+mOffTime)*1000);
			        
					Log.d("SkyRF4648Test", "set OnTimer: "+mOnTime);
		        }
	            
	            if(mOffTime > 0)
	            {
	            	off_timer = new Timer();
	            	off_timer.schedule(new TimerTask() 
	        		{
	              
	              	@Override
	              	public void run() 
	              	{
	              		Log.d("SkyRF4648Test", "off_timer: run()");
						if(mOnTime > 0 && mStartOn)
							Rfcmd_Tx(true);
	              	}
	        		},
	        		(mOnTime+mOffTime)*1000 ,(mOnTime+mOffTime)*1000);
	            	
	          
					Log.d("SkyRF4648Test", "set OffTimer: "+mOffTime);		       
	            }
			}
			else
			{
				
				Log.d("SkyRF4648Test", "toggle value: false");

				// Both timers are cancelled before the off sequence, so neither can send a command
				// after it.
				Log.d("SkyRF4648Test", "timer cancel");
	            
				if(mOnTime > 0)
					on_timer.cancel();
				if(mOffTime > 0)
					off_timer.cancel();
			      
				Rfcmd_Tx(false);
				mStartOn = false;
			}
		}
		
	};  
	
	private View.OnKeyListener rfCHeditkeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			String Code = Integer.toString(keyCode);
			Log.d("SkyRF4648Test", "KeyListen:"+Code);
			
			// The event action is not checked, so this runs on both key down and key up. Returning
			// false leaves the key to the EditText as well.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				Log.d("SkyRF4648Test", "KeyListen:Enter");
				// An empty or non-integer channel box sends nothing.
				try{
					// On success the channel is sent without any range check.
					mChan = Integer.parseInt(RFTuneChannel.getText().toString().trim());
				}catch(NumberFormatException e){
					Log.e("SkyRF4648Test", "channel text is not a number");
					return false;
				}
				Log.d("SkyRF4648Test", "set Cur Chan :"+mChan);
				
				// Because this handler runs on both key down and key up, one Enter press sends the
				// channel twice, using the LTE setter or the common one.
				if(mCurrSystem == RF_RAPI_SYS_LTE){
					mSky_rftest_MDM.lte_SetChan_MDM(mChan);
				}else{
					
					mSky_rftest_MDM.setChan_MDM(mChan);
				
				}
				
			}	
			return false;
		}
	};
    /**
     * Applies a typed power on Enter. As with the channel box, it runs on both key down and key
     * up, so one press sends the sequence twice; a box that does not parse sends nothing.
     */
    private View.OnKeyListener rfPWReditkeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			String Code = Integer.toString(keyCode);
			Log.d("SkyRF4648Test", "KeyListen:"+Code);
			if(keyCode == KeyEvent.KEYCODE_ENTER){
				
				Log.d("SkyRF4648Test", "KeyListen:Enter");

				// LTE, CDMA and WCDMA clamp to -30..30 and rewrite the box: typing 45 gives 30,
				// and the lookup then uses the clamped value.
				if(mCurrSystem == RF_RAPI_SYS_LTE || mCurrSystem == RF_RAPI_SYS_CDMA || mCurrSystem == RF_RAPI_SYS_WCDMA || mCurrSystem == RF_RAPI_SYS_CDMA_SV){
				
				
					if(!readPower()) return false;
			
					if(mPower > 30){
						mPower = 30;
						RFPWR.setText(""+mPower);
					}
					else if(mPower < -30){
						mPower = -30;
						RFPWR.setText(""+mPower);
					}
					mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);
					Log.d("SkyRF4648Test", " get mMultilinData:RGI:"+ mMultilinData[0] + " , PA_Bias:" + mMultilinData[1] + " , PA_Range:" + mMultilinData[2]);
					
					RFPWR.setText("" + mPower);
					
					try{
						Thread.sleep(100);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
					
					rgitext.setText("" + mMultilinData[0]);
					apttext.setText("" + mMultilinData[1]);
					rangetext.setText("" + mMultilinData[2]);
					
				}
				// The lookup above feeds the modem: LTE gets PA mode and power index, and
				// CDMA/WCDMA get PA mode and PDM. RF_RAPI_SYS_DEFAULT falls through all branches
				// and sends nothing.
				if(mCurrSystem == RF_RAPI_SYS_LTE){
					Log.d("SkyRF4648Test", "set PA Mode : (0->high, 3->low) mode="+ mMultilinData[2]);
					mSky_rftest_MDM.lte_SetPaMode_MDM(mMultilinData[2]);
		
					try{
						Thread.sleep(100);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
			
			
					Log.d("SkyRF4648Test", "lte set Power Index :" +mMultilinData[0] );
			
					mSky_rftest_MDM.lte_SetPwrIndex_MDM(mMultilinData[0]);
			
					try{
						Thread.sleep(100);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
			
					
				}else if(mCurrSystem == RF_RAPI_SYS_CDMA || mCurrSystem == RF_RAPI_SYS_WCDMA || mCurrSystem == RF_RAPI_SYS_CDMA_SV){

					Log.d("SkyRF4648Test", "set PA Mode : (0->high, 3->low) mode="+ mMultilinData[2]);
						mSky_rftest_MDM.setPaMode_MDM(mMultilinData[2]);
			
					try{
						Thread.sleep(100);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
			
			
					Log.d("SkyRF4648Test","set PDM :" + mMultilinData[0]);
					
					mSky_rftest_MDM.setPDM_MDM(mMultilinData[0]);
			
					try{
						Thread.sleep(100);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
			
			
				}else if(mCurrSystem == RF_RAPI_SYS_GSM)
				{
					// The GSM range depends on the band: 850 and 900 accept 15..30, and the other
					// GSM bands 15..28. For example, 10 typed on GSM 1800 becomes 15, and 29
					// becomes 28.
					if(!readPower()) return false;
				
					if(supported_band[mSelectBand] == FTM_PHONE_MODE_GSM_850 || supported_band[mSelectBand] == FTM_PHONE_MODE_GSM_900){
						if(mPower > 30){
							mPower = 30;
							RFPWR.setText("" + mPower);
						}else if(mPower < 15){
							mPower = 15;
							RFPWR.setText("" + mPower);
						}			
					}else{
						if(mPower > 28){
							mPower = 28;
							RFPWR.setText("" + mPower);
						}else if(mPower < 15){
							mPower = 15;
							RFPWR.setText("" + mPower);
						}							
						}

					mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);

					try{
						Thread.sleep(500);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
					Log.d("SkyRF4648Test", " get mMultilinData:RGI:"+ mMultilinData[0] + " , PA_Bias:" + mMultilinData[1]);
	
					RFPWR.setText("" + mPower);
					rgitext.setText("" + mMultilinData[0]);
					apttext.setText("" + mMultilinData[1]);
					rangetext.setText("" + mMultilinData[2]);
				
					Log.d("SkyRF4648Test","set PDM :" + mMultilinData[0]);
					mSky_rftest_MDM.setPDM_MDM(mMultilinData[0]);
			
					try{
						Thread.sleep(100);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
					
					Log.e("SkyRF4648Test", "GSM to do .... ");				
				}
			}
			return false;
		}
	};

	/**
	 * Steps mPower itself rather than reading the box, so a value typed without Enter is
	 * overwritten. LTE, CDMA and WCDMA step by 1 and wrap from 30 to -30.
	 */
	private View.OnClickListener rfPWRIncreaseBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("SkyRF4648Test", "ClickListen: +1");
			
			if(mCurrSystem == RF_RAPI_SYS_LTE || mCurrSystem == RF_RAPI_SYS_CDMA || mCurrSystem == RF_RAPI_SYS_WCDMA || mCurrSystem == RF_RAPI_SYS_CDMA_SV){
				if(mPower >= 30){
					mPower = -30;
				}else{
					mPower = mPower + 1;
				}
				RFPWR.setText("" + mPower);
				Log.d("SkyRF4648Test", "set Power :" + mPower);
				mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);
			
				try{
					Thread.sleep(500);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				
				Log.d("SkyRF4648Test", " get mMultilinData:RGI:"+ mMultilinData[0] + " , PA_Bias:" + mMultilinData[1] + " , PA_Range:" + mMultilinData[2]);

				rgitext.setText("" + mMultilinData[0]);
				apttext.setText("" + mMultilinData[1]);
				rangetext.setText("" + mMultilinData[2]);
			
			}
		
			// The new table values go to the modem right away, whether or not TX is on.
			if(mCurrSystem == RF_RAPI_SYS_LTE){
				Log.d("SkyRF4648Test", "set PA Mode : (0->high, 3->low) mode="+ mMultilinData[2]);
				mSky_rftest_MDM.lte_SetPaMode_MDM(mMultilinData[2]);
		
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}			
					
				mSky_rftest_MDM.lte_SetPwrIndex_MDM( mMultilinData[0]);
			
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			
				
			}else if(mCurrSystem == RF_RAPI_SYS_CDMA || mCurrSystem == RF_RAPI_SYS_WCDMA || mCurrSystem == RF_RAPI_SYS_CDMA_SV){

				Log.d("SkyRF4648Test", "set PA Mode : (0->high, 3->low) mode="+ mMultilinData[2]);
				mSky_rftest_MDM.setPaMode_MDM(mMultilinData[2]);
		
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
		
				mSky_rftest_MDM.setPDM_MDM(mMultilinData[0]);
		
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
		

			}else if(mCurrSystem == RF_RAPI_SYS_GSM)
			{
				// GSM wraps at the band's top back to 15: at 28 on GSM 1800 the next click gives
				// 15, while at 28 on GSM 900 it gives 29.
				if(supported_band[mSelectBand] == FTM_PHONE_MODE_GSM_850 || supported_band[mSelectBand] == FTM_PHONE_MODE_GSM_900){
					if(mPower >= 30){
						mPower = 15;
					}else
						mPower += 1;
				}else{
						if(mPower >= 28){
							mPower = 15;
						}else
							mPower += 1;
				}
				RFPWR.setText("" + mPower);
				Log.d("SkyRF4648Test", "set Power :" + mPower);
			
				mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);
		
				try{
					Thread.sleep(500);
				}catch(InterruptedException e){
					e.printStackTrace();
				}				
					
				Log.d("SkyRF4648Test", " get mMultilinData:RGI:"+ mMultilinData[0] + " , PA_Bias:" + mMultilinData[1] + " , PA_Range:" + mMultilinData[2]);

				rgitext.setText("" + mMultilinData[0]);
				apttext.setText("" + mMultilinData[1]);
				rangetext.setText("" + mMultilinData[2]);
							
				mSky_rftest_MDM.setPDM_MDM(mMultilinData[0]);
		
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}							
					
				Log.e("SkyRF4648Test", "GSM to do .... ");
					
				
			}
		}
	}; 

	/**
	 * Mirror of the increase button: LTE, CDMA and WCDMA step down by 1 and wrap from -30 to 30,
	 * and the result goes to the modem at once.
	 */
	private View.OnClickListener rfPWRDecreaseBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("SkyRF4648Test", "ClickListen: -1");

			if(mCurrSystem == RF_RAPI_SYS_LTE || mCurrSystem == RF_RAPI_SYS_CDMA || mCurrSystem == RF_RAPI_SYS_WCDMA || mCurrSystem == RF_RAPI_SYS_CDMA_SV){
				if(mPower <= -30){
					mPower = 30;
				}else{
					mPower = mPower - 1;
				}
				RFPWR.setText("" + mPower);
				Log.d("SkyRF4648Test", "set Power :" + mPower);
				mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);
			
				try{
					Thread.sleep(500);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				
				Log.d("SkyRF4648Test", " get mMultilinData:RGI:"+ mMultilinData[0] + " , PA_Bias:" + mMultilinData[1] + " , PA_Range:" + mMultilinData[2]);

				rgitext.setText("" + mMultilinData[0]);
				apttext.setText("" + mMultilinData[1]);
				rangetext.setText("" + mMultilinData[2]);
			
			}
		
			if(mCurrSystem == RF_RAPI_SYS_LTE){
				Log.d("SkyRF4648Test", "set PA Mode : (0->high, 3->low) mode="+ mMultilinData[2]);
				mSky_rftest_MDM.lte_SetPaMode_MDM(mMultilinData[2]);
		
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}			
					
				mSky_rftest_MDM.lte_SetPwrIndex_MDM( mMultilinData[0]);
			
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				
			}else if(mCurrSystem == RF_RAPI_SYS_CDMA || mCurrSystem == RF_RAPI_SYS_WCDMA || mCurrSystem == RF_RAPI_SYS_CDMA_SV){

				Log.d("SkyRF4648Test", "set PA Mode : (0->high, 3->low) mode="+ mMultilinData[2]);
				mSky_rftest_MDM.setPaMode_MDM(mMultilinData[2]);
		
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}			
					
				mSky_rftest_MDM.setPDM_MDM(mMultilinData[0]);
		
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
	
			}else if(mCurrSystem == RF_RAPI_SYS_GSM)
			{
				// GSM wraps from 15 or below up to the band's top: at 15 on GSM 1900 the next
				// click gives 28, and on GSM 850 it gives 30.
				if(supported_band[mSelectBand] == FTM_PHONE_MODE_GSM_850 ||  supported_band[mSelectBand] == FTM_PHONE_MODE_GSM_900){
					if(mPower <= 15){
						mPower = 30;
					}else
						mPower -= 1;
				}else{
						if(mPower <= 15){
							mPower = 28;
						}else
							mPower -= 1;
				}
				RFPWR.setText("" + mPower);
				Log.d("SkyRF4648Test", "set Power :" + mPower);
			
				mMultilinData = mSky_rftest_MDM.getMultiLinData_MDM(mPower, mCurrSystem);
		
				try{
					Thread.sleep(500);
				}catch(InterruptedException e){
					e.printStackTrace();
				}				
					
				Log.d("SkyRF4648Test", " get mMultilinData:RGI:"+ mMultilinData[0] + " , PA_Bias:" + mMultilinData[1] + " , PA_Range:" + mMultilinData[2]);

				rgitext.setText("" + mMultilinData[0]);
				apttext.setText("" + mMultilinData[1]);
				rangetext.setText("" + mMultilinData[2]);
							
				mSky_rftest_MDM.setPDM_MDM(mMultilinData[0]);
		
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}							
					
				Log.e("SkyRF4648Test", "GSM to do .... ");
					
			
			}
		}
	}; 
	
}
