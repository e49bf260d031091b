/*
 * Runs an RF heat-run test: it puts the modem into factory test mode, then switches transmission
 * on for each band the device model supports, one band per minute, and finishes with RESULT_OK
 * after the last band. RFTest_DefineModel fills three parallel tables (label, band code, RF
 * system) from the product name. RFTest_Init enters FTM and starts the sequence as handler message
 * 1. Each handler message N drives band index N-1 through RfCmd_HeatRun_Tx, which turns the
 * previous band off and calls Rfcmd_Tx(true). onDestroy or the back key can stop the sequence at
 * any point.
 */
package com.almero.app.test_menu.apps.heatrun;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.almero.test.Sky_rftest_MDM;

/**
 * The FTM polling runnable and the band messages both run through mHandler on the thread that
 * built the activity. Each Thread.sleep in the command chains therefore delays the next message by
 * its length.
 */
public class heatrun_RFTest extends Activity {
    /**
     * Every modem command in this activity goes through this one instance, in the fixed orders
     * shown below, with sleeps between the calls.
     */
    private Sky_rftest_MDM mSky_rftest_MDM = new Sky_rftest_MDM();
    /**
     * Operating-mode values passed to setSysMode_MDM; RFTest_Init uses FTM and ONLINE.
     */
    final int SYS_OPRT_MODE_PWROFF = 0; /* lets phone power off */
    final int SYS_OPRT_MODE_FTM = 1; /* lets phone powerup in factory test mode */
    final int SYS_OPRT_MODE_OFFLINE = 2; /* offline: analog mode */
    final int SYS_OPRT_MODE_ONLINE = 5; /* default operating mode */
    final int SYS_OPRT_MODE_LPM = 6; /* Lower Power mode */
    final int SYS_OPRT_MODE_RESET = 7; /* tells phone to reset */
    final int SYS_OPRT_MODE_RESET_MODEM = 11; /* tells modem task to reset */

    /**
     * RF system selectors kept in supported_sys and mCurrSystem; they choose the branch in
     * Rfcmd_Tx and whether a band is set with lte_SetBand_MDM or setBand_MDM.
     */
    final int RF_RAPI_SYS_CDMA = 1; /* Select CDMA System */
    final int RF_RAPI_SYS_WCDMA = 2; /* Select WCDMA System */
    final int RF_RAPI_SYS_GSM = 3; /* Select GSM System */
    final int RF_RAPI_SYS_LTE = 4; /* Select LTE System */
    final int RF_RAPI_SYS_CDMA_SV = 5; /* Select CDMA SVDO System */

    /**
     * Band codes handed to setBand_MDM and lte_SetBand_MDM. They do not follow band order (LTE B4
     * is 42, B2 is 43), so the tables match codes to labels by array position.
     */
    final int FTM_PHONE_MODE_CDMA_800 = 5; /* CDMA 800 */
    final int FTM_PHONE_MODE_CDMA_1900 = 6; /* CDMA 1900 */
    final int FTM_PHONE_MODE_CDMA_1800 = 8; /* CDMA 1800 */
    final int FTM_PHONE_MODE_JCDMA = 14; /* JCDMA for 450 MHz band */

    final int FTM_PHONE_MODE_WCDMA_IMT = 9; /* IMT */
    final int FTM_PHONE_MODE_WCDMA_1900A = 15; /* WCDMA 1900A */
    final int FTM_PHONE_MODE_WCDMA_1900B = 16; /* WCDMA 1900B */
    final int FTM_PHONE_MODE_WCDMA_800 = 22; /* WCDMA 800 */
    final int FTM_PHONE_MODE_WCDMA_900 = 29; /* WCDMA IX */

    final int FTM_PHONE_MODE_GSM_850 = 18; /* GSM 850 */
    final int FTM_PHONE_MODE_GSM_900 = 10; /* P-GSM 900 */
    final int FTM_PHONE_MODE_GSM_1800 = 11; /* DCS-1800 (E-GSM) */
    final int FTM_PHONE_MODE_GSM_1900 = 12; /* PCS-1900 */

    final int FTM_PHONE_MODE_LTE_B1 = 34; /* LTE Band 1 */
    final int FTM_PHONE_MODE_LTE_B2 = 43; /* LTE Band 2 */
    final int FTM_PHONE_MODE_LTE_B3 = 44; /* LTE Band 3 */
    final int FTM_PHONE_MODE_LTE_B4 = 42; /* LTE Band 4 */
    final int FTM_PHONE_MODE_LTE_B5 = 45; /* LTE Band 5 */
    final int FTM_PHONE_MODE_LTE_B7 = 35; /* LTE Band 7 */
    final int FTM_PHONE_MODE_LTE_B8 = 47; /* LTE Band 8 */
    final int FTM_PHONE_MODE_LTE_B13 = 36; /* LTE Band 13 */
    final int FTM_PHONE_MODE_LTE_B17 = 37; /* LTE Band 17 */
    final int FTM_PHONE_MODE_LTE_B19 = 55; /* LTE Band 19 */
    final int FTM_PHONE_MODE_LTE_B21 = 57; /* LTE Band 21 */
    final int FTM_PHONE_MODE_LTE_B26 = 62; /* LTE Band 26 */
    final int FTM_PHONE_MODE_LTE_B38 = 38; /* LTE Band 38 */
    final int FTM_PHONE_MODE_LTE_B41 = 76; /* LTE Band 41 */

    /**
     * Passed as the band when CDMA or CDMA SVDO transmission is switched off.
     */
    final int FTM_PHONE_MODE_SLEEP = 2; /* Sleep (Deep Sleep) */

    /**
     * PA mode values; the GSM path always uses HIGH_POWER_MODE, while the LTE and WCDMA paths take
     * the PA mode from mMultilinData[2].
     */
    final int HIGH_POWER_MODE = 0, LOW_POWER_MODE = 3;

    /**
     * True from the start of Rfcmd_Tx(true) until Rfcmd_Tx(false); RfCmd_HeatRun_Tx and onDestroy
     * read it to know whether a transmitter must be switched off.
     */
    boolean mStartOn = false;

    /**
     * Holds the FTM band code of the current band, not the table index.
     */
    int mSelectBand = 0;
    int mChan = 0;
    /**
     * Passed to SetSecondaryChain_MDM on the WCDMA/CDMA path; nothing in this class changes it
     * from 0.
     */
    int mSetSecondaryChain = 0;
    int mPdm = 0;
    int mPaDac = 0;
    int mOnTime = 0;
    int mOffTime = 0;
    /**
     * System of the band now transmitting; Rfcmd_Tx(false) branches on it, so it must still hold
     * the old system when transmission is turned off.
     */
    int mCurrSystem = 0;

    private String mModelName;
    /**
     * Label for each table index, shown in the text view while that band transmits; its length
     * must match supported_band.
     */
    private String[] mSpinnerListStrings;
    /**
     * supported_band[i] and supported_sys[i] describe the same band as mSpinnerListStrings[i];
     * supported_band.length also sets how many handler steps run.
     */
    private int[] supported_band;
    private int[] supported_sys;

    /**
     * Rfcmd_Tx sets the LTE bandwidth to 3 and sends it once with lte_rxtx 0, then again with
     * lte_rxtx 1.
     */
    int lte_bandwidth = 0;
    int lte_rxtx = 0; /* 0:RX , 1:TX */

    /**
     * Replaced by each getMultiLinData_MDM result; index 0 is used as PDM or power index, 1 as the
     * LTE PA bias value, 2 as the PA mode.
     */
    int[] mMultilinData = new int[3]; 

    private TextView mHeatRunRFTestView;
    int heatrun_rftest_state=0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Log.d("heatrun_RFTest", "onCreate");
    	mHeatRunRFTestView = new TextView(this);
    	mHeatRunRFTestView.setText("RF HeatrunTest : Tx Power ON");
    	setContentView (mHeatRunRFTestView);
    	// The tables must be filled before RFTest_Init schedules message 1, because handleMessage
    	// reads supported_band.length and the band tables.
    	RFTest_DefineModel();
    	Log.d("heatrun_RFTest", "RFTest_DefineModel");
    	RFTest_Init();
    	Log.d("heatrun_RFTest", "RFTest_Init");
    	
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Dropping all pending messages and runnables stops both the FTM polling task and the next
    	// band step, so no band is started after destroy.
    	mHandler.removeCallbacksAndMessages(null);
    	
    	Log.d("Heatrun_RFTest", "onDestroy FTM mode");

    	// Transmission is switched off only when Rfcmd_Tx(true) had run. The cal state is lowered
    	// either way, also when the test is left before the first band.
    	if(mStartOn){
			Rfcmd_Tx(false);
			mStartOn=false;						
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mSky_rftest_MDM.setCalState_MDM(0);
    	Log.d("Heatrun_RFTest", "OK");
    }
    
    ///////////////////////////////////////////////////////////////////
    // FUNCTION /////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////
    void RFTest_DefineModel() {
        // The product name picks the band tables below; matching ignores case, and any name not
        // listed gets the single WCDMA 2100 entry.
        if ((mModelName = SystemProperties.get("ro.build.product")) == null) {
            mModelName = "UNKNOWN";
        }

        // Each branch fills the three tables with equal lengths, for example 9 entries here, which
        // gives handler messages 1 to 9 and then the success message 10.
        if ((mModelName.equalsIgnoreCase("EF56S")) || (mModelName.equalsIgnoreCase("EF59S"))
                || (mModelName.equalsIgnoreCase("EF60S")) || (mModelName.equalsIgnoreCase("EF63S"))
                || (mModelName.equalsIgnoreCase("EF65S"))) {
            Log.d("Heatrun_RFTest", " This deivce is EF56S or EF59S or EF60S or EF63S or EF65S");
            mSpinnerListStrings = new String[] { 
                    "WCDMA2100", "WCDMA1900", "GSM 900", "GSM 1800",
            "GSM 1900", "LTE B1","LTE B3","LTE B5","LTE B7" };
            supported_band = new int[] { FTM_PHONE_MODE_WCDMA_IMT,
                                         FTM_PHONE_MODE_WCDMA_1900B,
                    FTM_PHONE_MODE_GSM_900,FTM_PHONE_MODE_GSM_1800,FTM_PHONE_MODE_GSM_1900,
                    FTM_PHONE_MODE_LTE_B1,FTM_PHONE_MODE_LTE_B3,FTM_PHONE_MODE_LTE_B5,FTM_PHONE_MODE_LTE_B7 };
            supported_sys = new int[] { RF_RAPI_SYS_WCDMA, RF_RAPI_SYS_WCDMA, RF_RAPI_SYS_GSM, RF_RAPI_SYS_GSM,RF_RAPI_SYS_GSM,
                    RF_RAPI_SYS_LTE,RF_RAPI_SYS_LTE,RF_RAPI_SYS_LTE,RF_RAPI_SYS_LTE};

        }else if ((mModelName.equalsIgnoreCase("EF57K")) || (mModelName.equalsIgnoreCase("EF59K"))
                    || (mModelName.equalsIgnoreCase("EF61K")) || (mModelName.equalsIgnoreCase("EF63K"))) {
                    Log.d("Heatrun_RFTest", " This deivce is EF57K or EF59K or EF61K or EF63K");
				mSpinnerListStrings = new String[] { "WCDMA2100", "WCDMA1900", "GSM 900",
						"GSM 1800","GSM 1900", "LTE B1", "LTE B3", "LTE B7", "LTE B8"};
				supported_band = new int[] {FTM_PHONE_MODE_WCDMA_IMT,
											FTM_PHONE_MODE_WCDMA_1900B,
											FTM_PHONE_MODE_GSM_900,FTM_PHONE_MODE_GSM_1800,FTM_PHONE_MODE_GSM_1900,
											FTM_PHONE_MODE_LTE_B1,FTM_PHONE_MODE_LTE_B3,FTM_PHONE_MODE_LTE_B7, FTM_PHONE_MODE_LTE_B8};
				supported_sys = new int[] {RF_RAPI_SYS_WCDMA, RF_RAPI_SYS_WCDMA,
											RF_RAPI_SYS_GSM,RF_RAPI_SYS_GSM,RF_RAPI_SYS_GSM,
											RF_RAPI_SYS_LTE,RF_RAPI_SYS_LTE,RF_RAPI_SYS_LTE, RF_RAPI_SYS_LTE};
		}
		else if ((mModelName.equalsIgnoreCase("EF58L")) || (mModelName.equalsIgnoreCase("EF59L"))
				|| (mModelName.equalsIgnoreCase("EF62L")) || (mModelName.equalsIgnoreCase("EF63L"))) {
			Log.d("Heatrun_RFTest", " This deivce is EF58L or EF59L or EF62L or EF63L");
            mSpinnerListStrings = new String[] { 
					"WCDMA2100", "WCDMA1900", "WCDMA800","GSM 850", "GSM 900",
                             "GSM 1800", "GSM 1900","LTE B1","LTE B3","LTE B5","LTE B7" };
            supported_band = new int[] {FTM_PHONE_MODE_WCDMA_IMT,
					                FTM_PHONE_MODE_WCDMA_1900B,
					                FTM_PHONE_MODE_WCDMA_800,
					                FTM_PHONE_MODE_GSM_850,FTM_PHONE_MODE_GSM_900,FTM_PHONE_MODE_GSM_1800,
					                FTM_PHONE_MODE_GSM_1900,FTM_PHONE_MODE_LTE_B1,FTM_PHONE_MODE_LTE_B3, FTM_PHONE_MODE_LTE_B5, FTM_PHONE_MODE_LTE_B7};
            supported_sys = new int[] {RF_RAPI_SYS_WCDMA, RF_RAPI_SYS_WCDMA,RF_RAPI_SYS_WCDMA,
                    RF_RAPI_SYS_GSM,RF_RAPI_SYS_GSM,RF_RAPI_SYS_GSM,RF_RAPI_SYS_GSM,
            		RF_RAPI_SYS_LTE, RF_RAPI_SYS_LTE, RF_RAPI_SYS_LTE, RF_RAPI_SYS_LTE};

		}
        else if ((mModelName.equalsIgnoreCase("NAMI"))) {
            Log.d("Heatrun_RFTest", " This deivce is NAMI");
            mSpinnerListStrings = new String[] { 
            		     "WCDMA2100", "WCDMA800", "GSM 850", "GSM 900",
                         "GSM 1800", "GSM 1900", "LTE B1","LTE B3","LTE B19","LTE B21" };
            supported_band = new int[] {FTM_PHONE_MODE_WCDMA_IMT,
            		                    FTM_PHONE_MODE_WCDMA_800,
            		                    FTM_PHONE_MODE_GSM_850,FTM_PHONE_MODE_GSM_900, FTM_PHONE_MODE_GSM_1800,FTM_PHONE_MODE_GSM_1900,
            		                    FTM_PHONE_MODE_LTE_B1,FTM_PHONE_MODE_LTE_B3, FTM_PHONE_MODE_LTE_B19, FTM_PHONE_MODE_LTE_B21, };
            supported_sys = new int[] {RF_RAPI_SYS_WCDMA, RF_RAPI_SYS_WCDMA,
            		                    RF_RAPI_SYS_GSM,RF_RAPI_SYS_GSM,RF_RAPI_SYS_GSM,RF_RAPI_SYS_GSM,
            		                    RF_RAPI_SYS_LTE,RF_RAPI_SYS_LTE,RF_RAPI_SYS_LTE,RF_RAPI_SYS_LTE, };

        } else {
        	// Fallback for unmatched names: one WCDMA band, so the test transmits for one minute
        	// and then reports success.
        	Log.d("Heatrun_RFTest", " Deivce isn't set");
            mSpinnerListStrings = new String[] { "WCDMA2100 (MDM)" };
            supported_band = new int[] { FTM_PHONE_MODE_WCDMA_IMT };
            supported_sys = new int[] { RF_RAPI_SYS_WCDMA };
        }
    }

    /**
     * Enters FTM and starts the band sequence. The dialog stays up until the polling runnable has
     * either confirmed FTM or given up.
     */
    void RFTest_Init(){
    
    	// Dialog shown while entering FTM mode
    	final Dialog d = new Dialog(heatrun_RFTest.this);
    	Window window = d.getWindow();
    	window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND , WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    	d.setTitle("Enter FTM");
    	d.show();

    	// The index and system are reset here; RfCmd_HeatRun_Tx overwrites both before any band
    	// transmits.
    	mSelectBand = 0;
        mCurrSystem = RF_RAPI_SYS_WCDMA;

        Log.d("Heatrun_RFTest", "RFTest_Init(FtmEnter-mdm)");
        // FTM is requested first; the runnable below only checks the result and retries.
        mSky_rftest_MDM.setSysMode_MDM(SYS_OPRT_MODE_FTM);
    	
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// The check starts 1 s after the request, plus the 500 ms sleep above.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Counts failed FTM checks. Failure on checks 1 to 4 gives loop 1 to 4; success on
				// check 4 leaves loop at 3, which still counts as a pass.
				int loop = 0;
				while(true){
					if (mSky_rftest_MDM.isFTMMode_MDM() == SYS_OPRT_MODE_FTM) {
						// The cal state is raised only once FTM is confirmed. onDestroy lowers it
						// again.
						mSky_rftest_MDM.setCalState_MDM(1);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					} else {
						Log.d("Heatrun_RFTest", "msm and mdm ftm not enter");
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// On the second failed check (loop still 1), the modem is sent ONLINE and
						// then FTM again before the next check.
						if (loop == 1) {
							Log.d("Heatrun_RFTest", "mdm online enter");
							mSky_rftest_MDM.setSysMode_MDM(SYS_OPRT_MODE_ONLINE);
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							Log.d("Heatrun_RFTest", "mdm ftm enter");
							mSky_rftest_MDM.setSysMode_MDM(SYS_OPRT_MODE_FTM);
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						loop++;
						Log.d("Heatrun_RFTest", "not ftm mode(loop) : " + loop);

						// After four failed checks the loop stops with loop at 4, which the code
						// below treats as failure.
						if (loop >= 4) {
							break;
						}
					}
				}
				d.dismiss();
				// loop below 4 means FTM was confirmed: message 1 runs band index 0 after 2 s.
				// Otherwise the activity finishes without starting transmission.
				if (loop < 4) {	
					Log.d("Heatrun_RFTest", "RFHeatRun Start");
					mHandler.sendEmptyMessageDelayed(1, 2000); //Start Heatrun Test 
				} else {
					Log.d("Heatrun_RFTest", "Activity finish, Can't change FTM mode");
					finish();
				}
			}
		}, 1000);
    }
    
    /////////////////////////////////////////////////////////////////////////////
    void Rfcmd_Tx(boolean onoff)
    {
        // Switches the transmitter for the current band on or off, choosing the command sequence
        // by mCurrSystem. The band itself must already be set by RfCmd_HeatRun_Tx.
        if(onoff == true ){			
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The flag is set before the first command, so onDestroy still sends the off sequence
            // even if this on sequence is interrupted.
            mStartOn = true;
                    
            if(mCurrSystem == RF_RAPI_SYS_LTE ){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }
                
                // The bandwidth is sent for RX (0) first and then for TX (1), both with value 3.
                lte_rxtx =0;
                lte_bandwidth = 3;									
                mSky_rftest_MDM.lte_SetBandWidth_MDM(lte_rxtx,lte_bandwidth);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }
                
                lte_rxtx =1;
                mSky_rftest_MDM.lte_SetBandWidth_MDM(lte_rxtx,lte_bandwidth);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }
                
                // The current LTE channel is read back and written again, so the band's default
                // channel becomes the active channel.
                mChan = mSky_rftest_MDM.lte_GetCurChan_MDM();
                Log.d("Heatrun_RFTest", " get Cur Chan: " + mChan);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }
                
                mSky_rftest_MDM.lte_SetChan_MDM(mChan);
                Log.d("Heatrun_RFTest", " set Cur Chan: " + mChan);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }
                
                // Unlike the WCDMA path, the LTE values are fetched before TX mode is switched on,
                // because the PA bias value from index 1 is needed first.
                mMultilinData= mSky_rftest_MDM.getMultiLinData_MDM(22,mCurrSystem);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }
                

                Log.d("Heatrun_RFTest", "set PA_Bias enable");
        		// The bias override is enabled before the bias value is written; the off branch
        		// clears it again after TX mode 0.
        		mSky_rftest_MDM.lte_SetPaBiasOverride_MDM(1);
        		try {
        		Thread.sleep(100);
        		} catch (InterruptedException e) {
        		e.printStackTrace();
        		}

                Log.d("Heatrun_RFTest", "set PA_BIAS Val: " + mMultilinData[1]);
        		mSky_rftest_MDM.lte_SetPaBiasVal_MDM(mMultilinData[1]);

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    	e.printStackTrace();
                    }	                    

                Log.d("Heatrun_RFTest", "Rfcmd_Tx PWR ON : curr_sys:" + mCurrSystem);

                // TX mode, waveform, PA mode and power index follow in this order; the power index
                // from mMultilinData[0] is set last.
                mSky_rftest_MDM.lte_SetTxMode_MDM(1);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }

                Log.d("Heatrun_RFTest", "Wave Form LTE");
                mSky_rftest_MDM.lte_SetWaveform_MDM(1);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }

                Log.d("Heatrun_RFTest", "set PA Mode (0:high,3:low)" + mMultilinData[2]);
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
            else if( (mCurrSystem ==  RF_RAPI_SYS_WCDMA) ||
                           (mCurrSystem ==  RF_RAPI_SYS_CDMA_SV)||
                           (mCurrSystem ==  RF_RAPI_SYS_CDMA))
            {
                // WCDMA, CDMA and CDMA SVDO share this path: the channel is re-set, the secondary
                // chain is set, then TX mode on with waveform 0.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }

                mChan = mSky_rftest_MDM.getCurChan_MDM();
                Log.d("Heatrun_RFTest", " get Cur Chan: " + mChan);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }

                Log.d("Heatrun_RFTest", " set Cur Chan: " + mChan);
                mSky_rftest_MDM.setChan_MDM(mChan);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }

                // Always 0 here, since mSetSecondaryChain is not changed anywhere in this class.
                mSky_rftest_MDM.SetSecondaryChain_MDM(mSetSecondaryChain);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }


                Log.d("Heatrun_RFTest", "Rfcmd_Tx PWR ON : curr_sys:" + mCurrSystem);
                mSky_rftest_MDM.setTxMode_MDM(1);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }

                //Normal Wave form
                Log.d("Heatrun_RFTest", "Wave Form WCDMA / CDMA");
                mSky_rftest_MDM.setWaveform_MDM(0);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }

        // Here the values are fetched after TX mode and waveform are already on; index 2 gives the
        // PA mode and index 0 the PDM.
        mMultilinData= mSky_rftest_MDM.getMultiLinData_MDM(23,mCurrSystem);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        	e.printStackTrace();
        }
        

        Log.d("Heatrun_RFTest", "set PA Mode (0:high,3:low)" + mMultilinData[2]);
        mSky_rftest_MDM.setPaMode_MDM(mMultilinData[2]);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        	e.printStackTrace();
        }

        Log.d("Heatrun_RFTest", "set PDM: " + mMultilinData[0]);
        mSky_rftest_MDM.setPDM_MDM(mMultilinData[0]);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        	e.printStackTrace();
        }

            }
            else
            {
                // Every other system, in practice GSM from the tables, takes this path: TX mode
                // on, burst, fixed high PA mode, then a PDM from the fetched values.
                Log.d("Heatrun_RFTest", "Rfcmd_Tx PWR ON : curr_sys:" + mCurrSystem);
                mSky_rftest_MDM.setTxMode_MDM(1);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }

                Log.d("RFTest", "set Burst");
                // Shorter 50 ms waits separate the first steps here, against 100 ms on the other
                // paths.
                mSky_rftest_MDM.setBurst_MDM();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }

                Log.d("Heatrun_RFTest", "set PA Mode HIGH_POWER_MODE");
                mSky_rftest_MDM.setPaMode_MDM(HIGH_POWER_MODE);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }

                Log.d("Heatrun_RFTest", "get PDM");
                // Only index 0 of this result is used, as the PDM.
                mMultilinData= mSky_rftest_MDM.getMultiLinData_MDM(28,mCurrSystem);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }

                Log.d("Heatrun_RFTest", "set PDM: " + mMultilinData[0]);
                mSky_rftest_MDM.setPDM_MDM(mMultilinData[0]);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }

            }
        } else {
            // The flag is cleared before the off commands, so a second off call from onDestroy is
            // skipped.
            mStartOn = false;								

            Log.d("Heatrun_RFTest", "Rfcmd_Tx PWR OFF : curr_sys:" + mCurrSystem);

            // LTE is turned off in the reverse order of its setup: TX mode 0 first, then the PA
            // bias override cleared.
            if(mCurrSystem == RF_RAPI_SYS_LTE){

                mSky_rftest_MDM.lte_SetTxMode_MDM(0);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }

                mSky_rftest_MDM.lte_SetPaBiasOverride_MDM(0);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }


            }
            else{

                mSky_rftest_MDM.setTxMode_MDM(0);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }
                
                // Only the CDMA systems are also moved to the sleep band after TX off; WCDMA and
                // GSM just stop transmitting.
                if(mCurrSystem == RF_RAPI_SYS_CDMA_SV || mCurrSystem == RF_RAPI_SYS_CDMA )
                {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    	e.printStackTrace();
                    }

                    mSky_rftest_MDM.setBand_MDM(FTM_PHONE_MODE_SLEEP,mCurrSystem);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    	e.printStackTrace();
                    }

                }
            }

        }
    }  
   


    /**
     * Runs one heat-run step for a table index: any running transmitter is switched off, the band
     * and system for the index are stored, the band is set, and transmission is switched on.
     */
    void RfCmd_HeatRun_Tx(int band) 
    {
        // The off sequence must run before mCurrSystem is overwritten below, so it uses the
        // previous band's system.
        if(mStartOn == true){
            Rfcmd_Tx(false);
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        	e.printStackTrace();
        }

        // band must be below supported_band.length; handleMessage keeps it there by passing
        // msg.what - 1 only while msg.what is at most the table length.
        mCurrSystem = supported_sys[band];
        mSelectBand = supported_band[band];

        // The label says 1 min because handleMessage schedules the next step 60 s after this one
        // returns.
        mHeatRunRFTestView.setText("RF Tx Power On : " + mSpinnerListStrings[band]+" for 1 min");
    
        Log.d("Heatrun_RFTest", " set Band: " + mSelectBand);

        // LTE bands go through the LTE-specific call without a system argument; all others pass
        // the system along with the band code.
        if (mCurrSystem == RF_RAPI_SYS_LTE) {
            mSky_rftest_MDM.lte_SetBand_MDM(mSelectBand);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            	e.printStackTrace();
            }

        } else {
            mSky_rftest_MDM.setBand_MDM(mSelectBand,mCurrSystem);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            	e.printStackTrace();
            }
	
        }

        // Transmission starts only after the 500 ms wait that follows setting the band.
        Rfcmd_Tx(true);

    }

    ///////////////////////////////////////////////////////////////////
    // KEY EVENT FUNCTION /////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////    
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
       	// Back cancels the test with RESULT_CANCELED; finish leads to onDestroy, which drops
       	// pending steps and turns transmission off.
       	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:{
        	Log.d("heatrun_RFTest", "heatrun RF test Cancel!!");
        	Uri data = Uri.parse("content://RFTest Cancel!!");
        	Intent it = new Intent(null, data);
        	setResult(RESULT_CANCELED, it);
   
        	Log.d("heatrun_RFTest", "finish()");
        	finish();
        	Log.d("heatrun_RFTest", "after finish");
        	
    		break;
    		}
    	}
   		
   		// Returning true for every key consumes all keys, so keys other than back do nothing.
   		return true;
    }
    
    
    ///////////////////////////////////////////////////////////////////
    // HANDLER FUNCTION /////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////

	private Handler mHandler = new Handler() {
		
      // Each message number stands for one step. For example, with 9 bands, messages 1 to 9
      // transmit on indexes 0 to 8, and message 10 ends the test with RESULT_OK.
      @Override
      public void handleMessage(Message msg) {
    	  mModelName = SystemProperties.get("ro.build.product");
  
    	  // A message equal to supported_band.length still runs, because it maps to the last
    	  // index, length - 1.
    	  if(msg.what <= supported_band.length) {
    		  RfCmd_HeatRun_Tx(msg.what -1);    		   
    		  // The next step is queued only after the current band's command chain returns, so
    		  // each band transmits for 60 s plus the time of the next step's off sequence.
    		  mHandler.sendEmptyMessageDelayed(msg.what+1, 60000);
    	  }
    	  else{
    		  // Reached after the last band; the transmitter is still on here and is turned off by
    		  // onDestroy after finish.
    		  Log.d("heatrun_RFTest", "heatrun RF test Success!!");
    		  Uri data = Uri.parse("content://RFTest!!");
    		  Intent it = new Intent(null, data);
    		  setResult(RESULT_OK, it);
    		  Log.d("heatrun_RFTest", "finish()");
    		  finish();
    		  Log.d("heatrun_RFTest", "after finish");  		  
    	  }    	  	
      }
    };
}
