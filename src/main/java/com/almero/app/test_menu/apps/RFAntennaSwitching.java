/*
 * Test screen that reads and rewrites the modem's rx path setting for LTE, WCDMA, CDMA 1x and EVDO
 * through Sky_rftest_MDM. initViews reads each band's current code, maps it to rx0, rx1 or
 * diversity and checks the matching radio button. Each RadioGroup listener turns a later selection
 * back into a code and writes it, LTE through lte_RxPathControl_MDM and the others as NV items.
 * The static isStarted flags keep the initial check() calls from writing, and the static
 * ClickCheck flags record writes so onDestroy can request a test reboot through Sky_ctrl_drv.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.RadioGroup;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_ctrl_drv;
import com.almero.test.Sky_rftest_MDM;

public class RFAntennaSwitching extends Activity
{
	/**
	 * These flags are static, so they outlive one activity instance. The isStarted flags are set
	 * true only after initViews has made its first check() calls, which keeps those calls from
	 * writing back; onCreate resets them to false. A ClickCheck of 1 marks that a write was
	 * attempted.
	 */
	static boolean CdmaisStarted = false;
	static int CdmaClickCheck = 0;
	static boolean EvdoisStarted = false;
	static int EvdoClickCheck = 0;
	static int EvdoDefaultCheck = 0;
	static boolean WcdmaisStarted = false;
	static int WcdmaClickCheck = 0;
	static boolean LteisStarted = false;
	static int LteClickCheck = 0;
	
	/**
	 * Shared by initViews and all four listeners for every modem read and write.
	 */
	private Sky_rftest_MDM mSky_rftest_MDM = new Sky_rftest_MDM();
   	/**
   	 * Holds the LTE code read in initViews, and is later overwritten by the code that each LTE
   	 * selection sends.
   	 */
   	byte LteRxPath;
   	byte[] WcdmaDiversity;
	/**
	 * Static field, filled from the ro.build.product system property in initViews and used only in
	 * a log line.
	 */
	private static String mModelName;
	
   //
   // DO/1x
   //
	//NV
	final int NV_CDMA_RX_DIVERSITY_CTRL_I = 1018;
	/**
	 * NV item numbers passed unchanged to the read and write calls. CDMA 1x is read and written as
	 * shorts, while HDR and WCDMA are read and written as bytes.
	 */
	final int NV_HDR_RX_DIVERSITY_CTRL_I = 818;
	final int NV_WCDMA_RX_DIVERSITY_CTRL_I = 3851;

	//1x
	short DIVERSITY_ENABLE[] = { 1 };
	/**
	 * One-element arrays that the CDMA 1x listener hands whole to rf_nv_write_cmd_by_short_MDM.
	 * initViews compares the read value against their first elements, where the dynamic code
	 * 0x0011 equals 17.
	 */
	short DIVERSITY_DISABLE[] = { 0 };
	short DIVERSITY_DYNAMIC[] = { 0x0011};
	RadioGroup mCdma1x = null;
	
	//EVDO	
	RadioGroup mEvdo = null;
		
	//WCDMA
	RadioGroup mWcdma = null;

	//QCT_MDM LTE
	final int LTE_RXPATH_READ = 0x0;
	final int LTE_RXPATH_WRITE = 0x10;
	/**
	 * Codes exchanged with lte_RxPathControl_MDM. LteloadDefaults accepts either code of a pair
	 * for rx0 or rx1, but the listener only sends DISABLE_RX1_ONLY, DISABLE_RX0_ONLY or
	 * ENABLE_RX0_RX1.
	 */
	final byte ENABLE_RX0_ONLY = 0x1;  
    final byte ENABLE_RX1_ONLY = 0x2;
    final byte ENABLE_RX0_RX1 = 0x3;
    final byte DISABLE_RX0_ONLY = 0x5;  
    final byte DISABLE_RX1_ONLY = 0x6;
    final byte DISABLE_RX0_RX1 = 0x7;
	RadioGroup mLte = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// This reset must come before initViews; if a previous instance left these flags true, the
		// check() calls during setup would write NV and set the ClickCheck flags.
		CdmaisStarted = EvdoisStarted = WcdmaisStarted = LteisStarted = false;
		initViews();	
			}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i("RF_TEST", "onPause ( called saveDefaults)");
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The reboot is requested when any band's listener has written. The flags are static and
		// this class never sets them back to 0, so a write made under an earlier instance also
		// triggers the request here.
		if(LteClickCheck ==1 || WcdmaClickCheck ==1 ||
				CdmaClickCheck ==1 || EvdoClickCheck ==1 ) {
			//Sky_Ctrl_Set_Test_Reboot for RF Test
			Sky_ctrl_drv mSky_ctrl_drv = new Sky_ctrl_drv();
			mSky_ctrl_drv.Sky_Ctrl_Set_Test_Reboot(1);
		}
	}
	
		void initViews() {
		setContentView(R.layout.rfantswitching);
		mModelName = SystemProperties.get("ro.build.product");
        Log.d("RF_TEST", " This deivce is "+ mModelName);
        
   		int path_read = LTE_RXPATH_READ;
   		// Reads the current LTE code with mode 0 and stores it in LteRxPath, which LteloadDefaults
   		// depends on, so that call has to come after this read.
   		LteRxPath = mSky_rftest_MDM.lte_RxPathControl_MDM(path_read);	
  		
   		//for a Moment Time
   		try {
			// Every modem read in this method is followed by a 100 ms pause on the UI thread. An
			// interruption is only printed, and setup continues.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
   		        
        Log.d("RF_TEST", "lte rx path(3:rx0+rx1)(6:rx0)(5:rx0) :"+LteRxPath+" ");
		
		// LTE
		mLte = (RadioGroup) findViewById(R.id.lte);
		// The listener is attached before LteloadDefaults calls check(); LteisStarted still being
		// false keeps that call from writing.
		mLte.setOnCheckedChangeListener(mLteListener);
		LteloadDefaults();
		LteisStarted = true;
		
		// WCDMA
		WcdmaDiversity = new byte[1];
		mWcdma = (RadioGroup) findViewById(R.id.wcdma_rx_diversity);			
		mWcdma.setOnCheckedChangeListener(mWcdmaListener);	
		// Reads one byte of the WCDMA item, and only element 0 is used.
		WcdmaDiversity = mSky_rftest_MDM.rf_nv_read_cmd_by_byte_MDM(NV_WCDMA_RX_DIVERSITY_CTRL_I,1);
        Log.d("RF_TEST", "wcdma rx diversity :"+WcdmaDiversity[0]+" ");
        
        try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        
        String wcdma_rxpath;
        // A read of 0 maps to rx0, 6 to rx1 and 3 to diversity, and any other value falls back to
        // rx0, so a stored 5 shows rx0. These are the bytes the WCDMA listener writes, so a saved
        // choice reads back as the same button.
        if( WcdmaDiversity[0] == 0 ) {
			wcdma_rxpath = "rx0";
			Log.i("RF_TEST", "wcdma rx path is rx0 only mode");
		} else if( WcdmaDiversity[0] == 6 ) {
			wcdma_rxpath = "rx1";
			Log.i("RF_TEST", "wcdma rx path is rx0 only mode");
		} else if( WcdmaDiversity[0] == 3 ) {
			wcdma_rxpath = "diversity"; //rx0,rx1
			Log.i("RF_TEST", "wcdma rx path is rx0 and rx1");
		} else {
			wcdma_rxpath = "rx0";
			Log.i("RF_TEST", "wcdma rx path is not supported : " + "diversity");
		}

        Log.i("RF_TEST", String.format("wcdma=%s", wcdma_rxpath));
		// When the group is disabled, no button gets checked, and WcdmaisStarted is still set
		// afterwards.
		if (mWcdma.isEnabled()) {
			if ("rx0".equals(wcdma_rxpath)) {
				mWcdma.check(R.id.wcdma_rx0);
			} else if ("rx1".equals(wcdma_rxpath)) {			
				mWcdma.check(R.id.wcdma_rx1);	
			} else if ("diversity".equals(wcdma_rxpath)) {
				mWcdma.check(R.id.wcdma_div);	
			}
		}
		WcdmaisStarted = true;	
		
		// CDMA1x
		mCdma1x = (RadioGroup) findViewById(R.id.cdma1x);
		mCdma1x.setOnCheckedChangeListener(mCdma1xListener);
		// Reads the CDMA 1x item as shorts with a count of 2, but only the first value is
		// compared.
		short[] CdmaDiversity = mSky_rftest_MDM.rf_nv_read_cmd_by_short_MDM(NV_CDMA_RX_DIVERSITY_CTRL_I, 2);
		
        Log.d("RF_TEST", "cdma1x rx diversity :"+CdmaDiversity[0]+" ");
        
        try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        
        String cdma1x_rxpath;
		// A read of 0 maps to primary, 1 to always diversity and 17 to dynamic diversity, and any
		// other value falls back to rx0, which checks the primary button.
		if (CdmaDiversity[0] == DIVERSITY_DISABLE[0] ) {
			cdma1x_rxpath = "rx0";
			Log.i("RF_TEST", "cdma1x rx path is rx0");
		} else if (CdmaDiversity[0] == DIVERSITY_ENABLE[0] ) {
			cdma1x_rxpath = "rx1";
			Log.i("RF_TEST", "cdma1x rx path is rx1");
		}else if (CdmaDiversity[0] == DIVERSITY_DYNAMIC[0] ) {
			cdma1x_rxpath = "diversity";
			Log.i("RF_TEST", "cdma1x rx path is diversity");
		} else {
			cdma1x_rxpath = "rx0";
			Log.i("RF_TEST", "cdma1x rx path is not supported : " + "diversity");
		}
		
		if (mCdma1x.isEnabled()) {
			if ("rx0".equals(cdma1x_rxpath)) {
				mCdma1x.check(R.id.cdma1x_primary);
			} else if ("rx1".equals(cdma1x_rxpath)) {
				mCdma1x.check(R.id.cdma1x_always_div);
			} else if ("diversity".equals(cdma1x_rxpath)) {
				mCdma1x.check(R.id.cdma1x_dynamic_div);
			}
		}
		CdmaisStarted = true;

		// EVDO
		mEvdo = (RadioGroup)findViewById(R.id.evdo);
		mEvdo.setOnCheckedChangeListener(mEvdoListener);
		
		byte[] HdrDiversity = mSky_rftest_MDM.rf_nv_read_cmd_by_byte_MDM(NV_HDR_RX_DIVERSITY_CTRL_I, 1);
			
        Log.d("RF_TEST", "hdr rx diversity :"+HdrDiversity[0]+" ");
            
        try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
            
		String evdo_rxpath;
		// A read of 0 maps to rx0, 33 to rx1 and 1 to diversity. Unlike WCDMA and CDMA 1x, an
		// unknown value here falls back to diversity, which checks evdo_div.
		if( HdrDiversity[0] == 0 ) {
			evdo_rxpath = "rx0";
			Log.i("RF_TEST", "evdo rx path is rx0 only mode");
		} else if( HdrDiversity[0] == 33 ) {
			evdo_rxpath = "rx1";
			Log.i("RF_TEST", "evdo rx path is rx0 only mode");
		} else if( HdrDiversity[0] == 1 ) {
			evdo_rxpath = "diversity"; //rx0,rx1
			Log.i("RF_TEST", "evdo rx path is rx0 and rx1");
		} else {
			evdo_rxpath = "diversity";
			Log.i("RF_TEST", "evdo rx path is not supported : " + "diversity");
		}

		Log.i("RF_TEST", String.format("evdo=%s", evdo_rxpath));
		if (mEvdo.isEnabled()) {
			if ("rx0".equals(evdo_rxpath)) {
				mEvdo.check(R.id.evdo_rx0);
			} else if ("rx1".equals(evdo_rxpath)) {
				mEvdo.check(R.id.evdo_rx1);
			} else if ("diversity".equals(evdo_rxpath)) {
				mEvdo.check(R.id.evdo_div);
			}
		}
		EvdoDefaultCheck = 0;
		// This flag is set last, so the EVDO check() above has already run without writing.
		EvdoisStarted = true;
					
	}
	
	
    /**
     * Turns LteRxPath into a checked button: codes 1 or 6 select rx0, 5 or 2 select rx1, and 3
     * selects diversity. Any other code, such as 7, also selects diversity. The method relies on
     * initViews having already read LteRxPath and found mLte.
     */
    void LteloadDefaults() {
    	String lte_rxpath;
	    if( LteRxPath == ENABLE_RX0_ONLY || LteRxPath == DISABLE_RX1_ONLY){
			lte_rxpath = "rx0";
			Log.i("RF_TEST", "lte rx path is rx0 only mode");
	    }else if( LteRxPath == DISABLE_RX0_ONLY || LteRxPath == ENABLE_RX1_ONLY){
			lte_rxpath = "rx1";
			Log.i("RF_TEST", "lte rx path is rx0 only mode");
	    }else if( LteRxPath == ENABLE_RX0_RX1 ){
			lte_rxpath = "diversity"; //rx0,rx1
			Log.i("RF_TEST", "lte rx path is rx0 and rx1");
	    } else {
			lte_rxpath = "diversity";
			Log.i("RF_TEST", "lte rx path is not supported : " + "diversity");
	    }	
	        
        Log.i("RF_TEST", String.format("lte=%s", lte_rxpath));      
		if (mLte.isEnabled()) {
			if ("rx0".equals(lte_rxpath)) {
				mLte.check(R.id.lte_rx0);
			} else if ("rx1".equals(lte_rxpath)) {			
				mLte.check(R.id.lte_rx1);	
			} else if ("diversity".equals(lte_rxpath)) {
				mLte.check(R.id.lte_div);			
			}
		}
    }
    
    /* lte rx0/1elect listener	*/
   	RadioGroup.OnCheckedChangeListener mLteListener = new RadioGroup.OnCheckedChangeListener() {
          public void onCheckedChanged(RadioGroup group, int checkId) {
        	  // Changes are ignored until initViews sets LteisStarted. RadioGroup reports checkId
        	  // -1 when its selection is cleared, and that case writes nothing either.
        	  if( LteisStarted ) {
        		  Log.i("RF_TEST", "lte checkId=" + checkId );
        		  if (checkId!=-1) {
            		  // path_write starts at 0 and the selected code is ORed in, so rx0 sends 0|6
            		  // = 6, rx1 sends 5 and diversity sends 3.
            		  int path_write = LTE_RXPATH_READ;
            		  byte result;
            		  if( R.id.lte_rx0 == checkId ) {
            			  LteRxPath = DISABLE_RX1_ONLY;
            			  path_write |= LteRxPath;
            			  result = mSky_rftest_MDM.lte_RxPathControl_MDM( path_write );
            			  Log.i("RF_TEST", "lte rx0 is selected(" + LteRxPath + ") result:" + result );
            		  	  // Any of the three LTE writes sets this flag, whatever result the modem
            		  	  // call returns.
            		  	  LteClickCheck = 1;
            		  	  
            		  } else if( R.id.lte_rx1 == checkId ) {
            			  LteRxPath = DISABLE_RX0_ONLY;
            			  path_write |= LteRxPath;
            			  result = mSky_rftest_MDM.lte_RxPathControl_MDM( path_write );
            			  Log.i("RF_TEST", "lte rx0 is selected(" + LteRxPath + ") result:" + result );
            		  	  LteClickCheck = 1;
 
            		  } else if( R.id.lte_div == checkId ) {
            			  LteRxPath = ENABLE_RX0_RX1;
            			  path_write |= LteRxPath;
            			  result = mSky_rftest_MDM.lte_RxPathControl_MDM( path_write );
            			  Log.i("RF_TEST", "lte rx0 is selected(" + LteRxPath + ") result:" + result );
        		  		  LteClickCheck = 1;  
        			  }
            	  }
        	  }
          }
      };
      /* lte rx0/1elect listener */
      
      /* wcdma rx0/1elect listener */
      RadioGroup.OnCheckedChangeListener mWcdmaListener = new RadioGroup.OnCheckedChangeListener() {
          public void onCheckedChanged(RadioGroup group, int checkId) {
          	  if( WcdmaisStarted ){
          		  // A fresh one-byte buffer for each change carries the value to write: 0 for rx0,
          		  // 6 for rx1 and 3 for diversity.
          		  byte[] div_en = new byte[1];
            	  Log.i("RF_TEST", "wcdma checkId=" + checkId );
            	  if (checkId != -1) {
            		  int result;
            		  if( R.id.wcdma_rx0 == checkId ) {
	            		  div_en[0] = 0x00;
	            		  result = mSky_rftest_MDM.rf_nv_write_cmd_by_byte_MDM(NV_WCDMA_RX_DIVERSITY_CTRL_I,div_en); 
	            		  Log.i("RF_TEST", "wcdma rx0 is selected(" + div_en[0] + ") result:" + result );
            			  WcdmaClickCheck = 1;
	            		  
	            	  } else if( R.id.wcdma_rx1 == checkId ) {
	            		  div_en[0] = 0x06;  
	            		  result = mSky_rftest_MDM.rf_nv_write_cmd_by_byte_MDM(NV_WCDMA_RX_DIVERSITY_CTRL_I,div_en); 
	            		  Log.i("RF_TEST", "wcdma rx0 is selected(" + div_en[0] + ") result:" + result );
            			  WcdmaClickCheck = 1;

	            	  } else if( R.id.wcdma_div == checkId ) {
	            		  div_en[0] = 0x03;
	            		  result = mSky_rftest_MDM.rf_nv_write_cmd_by_byte_MDM(NV_WCDMA_RX_DIVERSITY_CTRL_I,div_en); 
	            		  Log.i("RF_TEST", "wcdma rx0 is selected(" + div_en[0] + ") result:" + result );
            			  WcdmaClickCheck = 1;

	            	  }
            	  }
          	  }
          }
      };
      /* wcdma rx0/1elect listener */

      /* CDMA1x rx0/1 writh nv listener 	*/
      RadioGroup.OnCheckedChangeListener mCdma1xListener = new RadioGroup.OnCheckedChangeListener() {
	      public void onCheckedChanged(RadioGroup group, int checkId) {
	    	  // The same guard as the other groups applies: nothing is written until CdmaisStarted
	    	  // is true, and nothing for a cleared selection (-1).
	    	  if( CdmaisStarted ){
	    		  Log.i("RF_TEST", "cdma1x checkId=" + checkId );
	    		  if (checkId != -1) {

	    			  int result;
	    			  if( R.id.cdma1x_primary == checkId ) {
	    				  // Each branch writes one of the DIVERSITY arrays directly: 0 for
	    				  // primary, 1 for always diversity and 17 for dynamic diversity.
	    				  result = mSky_rftest_MDM.rf_nv_write_cmd_by_short_MDM(NV_CDMA_RX_DIVERSITY_CTRL_I,DIVERSITY_DISABLE);
	    				  Log.i("RF_TEST", "cdma1x primary is selected, result:" + result);
	    				  CdmaClickCheck = 1;

	    				  	
	    			  } else if( R.id.cdma1x_always_div == checkId ) {
	    				  result = mSky_rftest_MDM.rf_nv_write_cmd_by_short_MDM(NV_CDMA_RX_DIVERSITY_CTRL_I,DIVERSITY_ENABLE);
	    				  Log.i("RF_TEST", "cdma1x always_div is selected, result:" + result);
	    				  CdmaClickCheck = 1;

	    		  	} else if( R.id.cdma1x_dynamic_div == checkId ) {
	    		  		result = mSky_rftest_MDM.rf_nv_write_cmd_by_short_MDM(NV_CDMA_RX_DIVERSITY_CTRL_I,DIVERSITY_DYNAMIC);
	    				Log.i("RF_TEST", "cdma1x dynamic_div is selected, result:" + result);
	    				CdmaClickCheck = 1;
	    			  }
	    		  }
	    	  }
	      }
      };
      /* CDMA1x rx0/1 epend  	*/
      
  	/* EVDO rx0/1elect listener	*/
  	RadioGroup.OnCheckedChangeListener mEvdoListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkId) {
          	  if( EvdoisStarted ){
          		  // The bytes written for EVDO are 0, 33 and 1, which initViews maps back to rx0,
          		  // rx1 and diversity.
          		  byte[] div_en = new byte[1];
              	  Log.i("RF_TEST", "evdo checkId=" + checkId );
              	  if (checkId != -1) {
              		  int result;
              		  if( R.id.evdo_rx0 == checkId ) {
	              		  	div_en[0] = 0;
	              		  	result = mSky_rftest_MDM.rf_nv_write_cmd_by_byte_MDM(NV_HDR_RX_DIVERSITY_CTRL_I, div_en);
	              		  	Log.d("RF_TEST", "HDR Rx0 Only, result:" + result);
              		  		EvdoClickCheck = 1;
              			  
	              	  		} else if( R.id.evdo_rx1 == checkId ) {
	                		  	div_en[0] = 33;
	                		  	result = mSky_rftest_MDM.rf_nv_write_cmd_by_byte_MDM(NV_HDR_RX_DIVERSITY_CTRL_I, div_en);
	                		  	Log.d("RF_TEST", "HDR Rx1 Only, result:" + result);
              		  		EvdoClickCheck = 1;

	                    
	                      } else if( R.id.evdo_div == checkId ) {
	        					div_en[0] = 0x01;
	        					result = mSky_rftest_MDM.rf_nv_write_cmd_by_byte_MDM(
	        							NV_HDR_RX_DIVERSITY_CTRL_I, div_en);
	        					Log.d("RF_TEST", "HDR Rx0 and Rx1, result:" + result);
        		  				// As in the other listeners, the flag is set without looking at
        		  				// result, so onDestroy requests the reboot whatever the write
        		  				// returned.
        		  				EvdoClickCheck = 1;

	        			  }
                  	}
          	  }
            }
        };
        /* EVDO rx0/1elect listener	*/
        
}
