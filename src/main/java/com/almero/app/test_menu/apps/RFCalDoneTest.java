/*
 * Reads the modem's RF calibration status through Sky_rftest_MDM, shows it on one screen, and
 * closes itself after five seconds. onCreate does all the work in order. It picks a mask of
 * supported technologies from the product model. It then fetches a combined cal-done word, a
 * 9-byte tool version and an internal-cal result. For each technology bit in the mask, it prints
 * OK or NG from the cal-done word and lists calibrated bands decoded bit by bit from that
 * technology's NV word. Most modem calls are followed by a 100 ms sleep on the UI thread.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_rftest_MDM;

public class RFCalDoneTest extends Activity {

    private Sky_rftest_MDM mSky_rftest_MDM = new Sky_rftest_MDM();
    //RF CAL DONE
    final int CDMA_CAL_DONE_MASK = 0x100;
    final int WCDMA_CAL_DONE_MASK = 0x200;
    final int GSM_CAL_DONE_MASK = 0x400;
    final int LTE_CAL_DONE_MASK = 0x800;
    final int CDMA_1xSV_CAL_DONE_MASK = 0x1000;
    /**
     * Bit 0 is the all-band flag. Bits 8 to 12 are per-technology flags, and each is shifted down
     * by its own position, so the result is always 0 or 1 and can index CAL_FLAG directly.
     */
    final int ALL_CAL_DONE_MASK = 0x01;
    
    //RF NV
    final int RFNV_RFCAL_TOOL_VERSION_CHECK_I = 573;
    final int MSM_INTERNAL_DAC_CAL = 0x01;
    final int MSM_INTERNAL_RC_ERROR_CAL = 0x02;
    final int MSM_INTERNAL_HDET_AUTO_CAL = 0x04;
    /**
     * NV item ids passed to rf_nv_read_cmd_by_int_MDM. Each read returns band bitmask words, 4
     * bytes per word.
     */
    final int RFNV_CDMA1X_CALIBRATION_I = 60094;
    final int RFNV_HDR_CALIBRATION_I = 60095;
    final int RFNV_WCDMA_CALIBRATION_I = 60096;
    final int RFNV_GSM_CALIBRATION_I = 60097;
    final int RFNV_LTE_CALIBRATION_I = 60098;

    //MDM supported band
    int mdm_supported_band = 0x1F00;
    /**
     * mdm_supported_band defaults to 0x1F00, which is bits 8 to 12, so all five sections show. The
     * internal check is OK only when CheckInternalCal_MDM returns exactly 7, which equals
     * 0x01|0x02|0x04 of the MSM_INTERNAL masks above.
     */
    int msm_internal_cal_items = 7;
    
    final String NOT_SUPPORT = "Not Supported";
    /**
     * Index 0 is NG and index 1 is OK. The index is always a single extracted bit.
     */
    final String[] CAL_FLAG = {"NG", "OK"};
    
    /**
     * Bit i of a CDMA word names str_CdmaBand[i]. Empty entries are bit positions with no band and
     * add only a space. The 16 entries match the 16-bit loops for both HDR and 1xSV.
     */
    static final String[] str_CdmaBand = {"BC0", "BC1", "", "BC3", "BC4", "BC5", "BC6", "", "", "", "BC10", "", "", "", "BC14", "BC15",};
    /**
     * Eleven entries match the 11-bit WCDMA loop, so bit 7 prints "B8".
     */
    static final String[] str_WcdmaBand= {"B1", "B2", "B3", "B4", "B5", "B6", "", "B8", "B9", "", "B11",};
    /**
     * 64 entries cover two 32-bit words, indexed as word*32+bit. Positions after "B41" (index 40)
     * are blank.
     */
    static final String[] str_LteBand = { "B1", "B2", "B3", "B4", "B5", "B6", "B7", "B8", "B9", "", "B11", "B12", "B13", "B14", "", "", "B17", "B18", "B19", "B20","B21", "B22", "B23", "B24", "B25", "B26", "B27", "B28", "B29", "B30","B31", "B32", "B33", "B34", "B35", "B36", "B37", "B38", "B39", "B40","B41",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",};
    static final String[] str_GsmBand= {"G850", "G900", "G1800", "G1900"};    
    private String mModelName;

    int Cdma1xCal[];
    int HdrCal[];
    int WcdmaCal[];
    int GsmCal[];
    int LteCal[];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the model name decides which sections are supported.
        mModelName = SystemProperties.get("ro.build.product");
        if (mModelName == null) {
            mModelName = "UNKNOWN";
        }        

        // The match ignores case. For these models the mask becomes 0x0E00 = 0x200|0x400|0x800, so
        // the CDMA HDR and CDMA 1xSV sections print "Not Supported" and their NV items are never
        // read.
        if ( (mModelName.equalsIgnoreCase("EF56S") 
           || mModelName.equalsIgnoreCase("EF57K") 
           || mModelName.equalsIgnoreCase("EF58L") 
           || mModelName.equalsIgnoreCase("EF59S") 
           || mModelName.equalsIgnoreCase("EF59K") 
           || mModelName.equalsIgnoreCase("EF59L") 
           || mModelName.equalsIgnoreCase("EF60S") 
           || mModelName.equalsIgnoreCase("EF65S") 
                || mModelName.equalsIgnoreCase("EF61K")
                || mModelName.equalsIgnoreCase("EF62L")
                || mModelName.equalsIgnoreCase("EF63S")
                || mModelName.equalsIgnoreCase("EF63K")
                || mModelName.equalsIgnoreCase("EF63L") ))
        {
            mdm_supported_band = 0x0E00;    //WCDMA, GSM and LTE only
        }
        
        // One word carries every cal-done flag. For example, 0x0E01 means WCDMA, GSM, LTE and
        // all-band are set, and CDMA and 1xSV are clear.
        int rf_cal_done_mdm = mSky_rftest_MDM.checkCalDone_MDM();
        Log.d("RFCalDone", "rf_cal_done_mdm: "+rf_cal_done_mdm);
        try{
            // This blocks the UI thread. Counting the per-section pauses, onCreate can sleep up to
            // seven times (700 ms) before it returns.
            Thread.sleep(100);
        }catch(InterruptedException ex){
            ex.printStackTrace();
        }

        //RF EFS TOOL VERSION
        byte[] rfcal_tool_version = mSky_rftest_MDM.rf_nv_read_cmd_by_byte_MDM(RFNV_RFCAL_TOOL_VERSION_CHECK_I,9);
        Log.d("RFCalDone", "rf_cal_tool: "+rfcal_tool_version);
        try{
            Thread.sleep(100);
        }catch(InterruptedException ex){
            ex.printStackTrace();
        }

        //MSM_Internal
        int internal_cal = mSky_rftest_MDM.CheckInternalCal_MDM();
        Log.d("RFCalDone", "internal_cal: "+internal_cal);
        
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.rfcaltest);
        TextView text_data0 = (TextView)findViewById(R.id.rfcal_tool);
        // Indexes 0 to 8 need at least nine bytes. Each byte is appended as a signed decimal with
        // no separator, so {1,2,3,4,5,6,7,8,9} shows "12345678-9", and a byte of 10 merges into
        // the digits.
        text_data0.setText(" RFCAL TOOL Ver: " + rfcal_tool_version[0] + rfcal_tool_version[1] + rfcal_tool_version[2] +rfcal_tool_version[3] + rfcal_tool_version[4] + rfcal_tool_version[5] +rfcal_tool_version[6]+ rfcal_tool_version[7] +  "-" + rfcal_tool_version[8]);
        
        //1.CDMA 
        int cal_flags = (rf_cal_done_mdm & CDMA_CAL_DONE_MASK) >> 8;
        TextView text_data1 = (TextView)findViewById(R.id.mdm_cdma);
        // cal_flags comes from bit 8. The section is filled only when the supported mask has the
        // same bit.
        if((mdm_supported_band & CDMA_CAL_DONE_MASK) == CDMA_CAL_DONE_MASK){
            text_data1.setText(" CDMA HDR:  "+CAL_FLAG[cal_flags]+" ");
            
            TextView text_hdrcal = (TextView)findViewById(R.id.cal_hdr_check);
            HdrCal = new int[1];
            // Reads 4 bytes as one int. Bit i set means band str_CdmaBand[i] is calibrated.
            HdrCal = mSky_rftest_MDM.rf_nv_read_cmd_by_int_MDM(RFNV_HDR_CALIBRATION_I, 4);
            Log.d("RFCalDone", "RFNV_HDR_CALIBRATION_I : "+HdrCal[0]+" ");
            try{Thread.sleep(100);}catch(InterruptedException ex){ex.printStackTrace();}

            for (int i=0 ; i < 16 ; i++){
                // Band names are appended to whatever text the layout already holds. For example,
                // HdrCal[0] = 0x3 adds " BC0 BC1".
                if (((HdrCal[0] >> i) & 0x01)== 1) 
                    text_hdrcal.setText(text_hdrcal.getText()+ " " + str_CdmaBand[i]);
            }
            
        }else 
            text_data1.setText(" CDMA HDR:  "+NOT_SUPPORT+" ");
        //2.WCDMA
        cal_flags = (rf_cal_done_mdm & WCDMA_CAL_DONE_MASK) >> 9;
        TextView text_data2 = (TextView)findViewById(R.id.mdm_wcdma);
        if((mdm_supported_band & WCDMA_CAL_DONE_MASK) == WCDMA_CAL_DONE_MASK){
            text_data2.setText(" WCDMA:     "+CAL_FLAG[cal_flags]+" ");
                
            TextView text_wcdmacal = (TextView)findViewById(R.id.cal_wcdma_check);
            WcdmaCal = new int[1];
            WcdmaCal = mSky_rftest_MDM.rf_nv_read_cmd_by_int_MDM(RFNV_WCDMA_CALIBRATION_I, 4);
            Log.d("RFCalDone", "RFNV_WCDMA_CALIBRATION_I : "+WcdmaCal[0]+" ");
            try{Thread.sleep(100);}catch(InterruptedException ex){ex.printStackTrace();}
            for (int i=0 ; i < 11 ; i++){
                // For example, WcdmaCal[0] = 0x81 adds " B1 B8".
                if (((WcdmaCal[0] >> i) & 0x01)== 1) 
                    text_wcdmacal.setText(text_wcdmacal.getText()+ " " + str_WcdmaBand[i]);
            }   
        }else 
            text_data2.setText(" WCDMA:     "+NOT_SUPPORT+" ");
        
        //3.GSM
        cal_flags = (rf_cal_done_mdm & GSM_CAL_DONE_MASK) >> 10;
        TextView text_data3 = (TextView)findViewById(R.id.mdm_gsm);
        if((mdm_supported_band & GSM_CAL_DONE_MASK) == GSM_CAL_DONE_MASK){
            text_data3.setText(" GSM:       "+CAL_FLAG[cal_flags]+" ");
            
            TextView text_gsmcal = (TextView)findViewById(R.id.cal_gsm_check);
            GsmCal = new int[1];
            GsmCal = mSky_rftest_MDM.rf_nv_read_cmd_by_int_MDM(RFNV_GSM_CALIBRATION_I, 4);
            Log.d("RFCalDone", "RFNV_GSM_CALIBRATION_I : "+GsmCal[0]+" ");
            try{Thread.sleep(100);}catch(InterruptedException ex){ex.printStackTrace();}
            for (int i=0 ; i < 4 ; i++){
                // Only bits 0 to 3 are read, one per GSM band.
                if (((GsmCal[0] >> i) & 0x01)== 1) 
                    text_gsmcal.setText(text_gsmcal.getText()+ " " + str_GsmBand[i]);
            }   
        }else 
            text_data3.setText(" GSM:       "+NOT_SUPPORT+" ");
        
        //4.LTE
        cal_flags = (rf_cal_done_mdm & LTE_CAL_DONE_MASK) >> 11;
        TextView text_data4 = (TextView)findViewById(R.id.mdm_lte);
        if((mdm_supported_band & LTE_CAL_DONE_MASK) == LTE_CAL_DONE_MASK){
            text_data4.setText(" LTE:        "+CAL_FLAG[cal_flags]+" ");
                
            TextView text_ltecal = (TextView)findViewById(R.id.cal_lte_check);
            LteCal = new int[2];
            // Eight bytes give two words. The log prints the higher word first.
            LteCal = mSky_rftest_MDM.rf_nv_read_cmd_by_int_MDM(RFNV_LTE_CALIBRATION_I, 8);
            Log.d("RFCalDone", "RFNV_LTE_CALIBRATION_I : "+LteCal[1]+" "+LteCal[0]+" ");
            try{Thread.sleep(100);}catch(InterruptedException ex){ex.printStackTrace();}
            // For example, LteCal[0] = 0x5 and LteCal[1] = 0x100 give " B1 B3 B41", since bit 8 of
            // word 1 is index 40.
            for (int j=0 ; j < 2 ; j++)           //MDM LTE band cal words : j -> 2
                for (int i=0 ; i < 32 ; i++){         //bits per word : i -> 32
                    if (((LteCal[j] >> i) & 0x01)== 1) 
                        text_ltecal.setText(text_ltecal.getText()+ " " + str_LteBand[j*32+i]);
                }   
        }else 
            text_data4.setText(" LTE:        "+NOT_SUPPORT+" ");
        
        //5.CDMA 1xSV
        cal_flags = (rf_cal_done_mdm & CDMA_1xSV_CAL_DONE_MASK) >> 12;
        TextView text_data5 = (TextView)findViewById(R.id.mdm_1xsv);
        // 1xSV takes its flag from bit 12, reads the CDMA1X NV item, and reuses the CDMA band
        // names.
        if((mdm_supported_band & CDMA_1xSV_CAL_DONE_MASK) == CDMA_1xSV_CAL_DONE_MASK){
            text_data5.setText(" CDMA 1xSV:  "+CAL_FLAG[cal_flags]+" ");
            
            TextView text_1xsvcal = (TextView)findViewById(R.id.cal_1xsv_check);
            Cdma1xCal = new int[1];
            Cdma1xCal = mSky_rftest_MDM.rf_nv_read_cmd_by_int_MDM(RFNV_CDMA1X_CALIBRATION_I, 4);
            Log.d("RFCalDone", "RFNV_CDMA1X_CALIBRATION_I : "+Cdma1xCal[0]+" ");
            try{Thread.sleep(100);}catch(InterruptedException ex){ex.printStackTrace();}

            for (int i=0 ; i < 16 ; i++){
                if (((Cdma1xCal[0] >> i) & 0x01)== 1) 
                    text_1xsvcal.setText(text_1xsvcal.getText()+ " " + str_CdmaBand[i]);
            }
            
        }else 
            text_data5.setText(" CDMA 1xSV:  "+NOT_SUPPORT+" ");
        //6.MSM Internal
        TextView text_data6 = (TextView)findViewById(R.id.mdm_internal);
        // The check is exact equality, so a result with extra or missing bits shows NG. The raw
        // value is shown in parentheses either way.
        if(internal_cal == msm_internal_cal_items){
            text_data6.setText(" MSM Internal Cal:  "+CAL_FLAG[1]+ "("+internal_cal +") ");
        }else {
            text_data6.setText(" MSM Internal Cal:  "+CAL_FLAG[0]+ "("+internal_cal+") ");
        }
    
        //7.ALL BAND CAL
        cal_flags = rf_cal_done_mdm & ALL_CAL_DONE_MASK;
        TextView text_data7 = (TextView)findViewById(R.id.mdm_all);
        // The all-band flag is shown whatever the supported mask says.
        text_data7.setText(" ALL BAND CAL: "+CAL_FLAG[cal_flags]+" ");

        // A Handler created in onCreate posts to the main thread, so finish runs there 5000 ms
        // after setup.
        Handler delay = new Handler();
        delay.postDelayed(new Runnable(){
            public void run() {
                RFCalDoneTest.this.finish();
            }
        }, 5000);
    }


    @Override
    public void onDestroy()
    {
        Log.i("RFCalDone", "RF cal onDestroy() Call!!!");
        super.onDestroy();
    }

}
