/*
 * Test-menu screen that reads and changes USB settings through a Sky_ctrl_drv instance, choosing
 * one layout and one control panel from the "param" string in its launching intent. onCreate first
 * fills a shared status table (carrier, CDFREE, default and current mode, factory flag, USB
 * properties, cable and link state) unless the panel is SMART DM or USB2/3 mode change, then wires
 * only the chosen panel, whose controls write through the driver and echo the result into that
 * table. A UEventObserver receives kernel USB uevents and posts messages to updateTextViewHandler,
 * which rereads the current mode and properties and refreshes the table. Carrier and CDFREE
 * changes call reboot(), which restarts the device three seconds later, and onDestroy clears the
 * automatic log mask and stops the observer.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UEventObserver;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_ctrl_drv;

import java.util.regex.Pattern;

/**
 * Each instance builds exactly one panel, so the *_paramN fields of every other panel stay null.
 * The status-table views are bound only in the same branch that starts the observer, so handler
 * messages, which write to those views, only arise for panels that have them.
 */
@SuppressWarnings("unused")
public class UsbTestMenu extends Activity {
	/**
	 * Panel selector taken from the "param" extra and compared case-insensitively; text that
	 * matches no panel gets layout usbtestmenu0 and no controls are wired.
	 */
	private String param;
	
	// USB configuration property.
	private static String DEFAULT_MODE_PROPERTY = "persist.almero.usb.default"; 
	/**
	 * Property names are passed to the driver's property getter and setter; carrier, CDFREE and
	 * default-mode values are trimmed and matched against the string tables below.
	 */
	private static String CDFREE_MODE_PROPERTY = "persist.almero.usb.cdfree";
	private static String CARRIER_MODE_PROPERTY = "persist.almero.usb.carrier";
	/**
	 * These four system properties are reread on every handler refresh and shown unparsed in the
	 * status table, so what appears there is whatever the property held at refresh time.
	 */
	private static String SYS_USB_CONFIG_PROPERTY = "sys.usb.config"; 
	private static String SYS_USB_STATE_PROPERTY = "sys.usb.state";
	private static String PERSIST_SYS_USB_CONFIG = "persist.sys.usb.config";
	private static String SYS_USB_CONFIG_EXTRA = "persist.sys.usb.config.extra";
	/**
	 * The USB2/3 panel writes "1" or "0" here, but it reads the current switch state back through
	 * selector USB3_SWITCH_MODE, not from this property.
	 */
	private static String ALMERO_USB_VER_SWITCH_PROPERTY ="persist.almero.usb.version";
	
	// USB DWC3 property.
	private static String DWC3_STATE_STRING = null;
	
	/**
	 * Ordered to match the carrier index constants, so CARRIER_STR_BUF[i] is the name for index i;
	 * a property value that matches no entry leaves the carrier cell unchanged.
	 */
	private static String[] CARRIER_STR_BUF = {
		"kor", "verizon", "atnt", "japan", "japan_pmc", "qualcomm"
	};
	/**
	 * Indexed by STAT_OFF (0) and STAT_ON (1), and paired position for position with
	 * FUNCTION_BOOLEAN_BUF, so a stored "true" (index 1) is displayed as "ON".
	 */
	private static String[] FUNCTION_STAT_BUF = {
		"off", "on"
	};
	private static String[] FUNCTION_BOOLEAN_BUF = {
		"false", "true"
	};
	/**
	 * Mode names at the positions PC_MODE..FACTORY_MODE (0..6); entry 7 labels any number outside
	 * that range. The handler indexes this array directly with the driver's current-mode number,
	 * so that number must stay within 0..7.
	 */
	private static String[] MODE_STAT_BUF = {
		"pc_mode", "mtp_mode", "ptp_mode", "ums_mode", "charge_mode", "field_mode", "factory_mode",
		"Not_Supported mode"
	};
	
	/**
	 * Mode numbers serve both as indices into MODE_STAT_BUF and as the integers handed to the
	 * driver's default-mode and current-mode setters, so the two must stay in the same order.
	 */
	private final int PC_MODE = 0;
	private final int MTP_MODE = 1;
	private final int PTP_MODE = 2;
	private final int UMS_MODE = 3;
	private final int CHARGE_MODE = 4;
	private final int FIELD_MODE = 5;
	private final int FACTORY_MODE = 6;
	private final int NOT_SUPPORT_MODE = 7;
	
	/**
	 * Carrier indices: positions in CARRIER_STR_BUF and the values passed to the carrier setter.
	 */
	private final int KOREA = 0;
	private final int VERIZON = 1;
	private final int ATNT = 2;
	private final int JAPAN = 3;
	private final int JAPAN_PMC = 4;
	private final int QUALCOMM = 5;
	
	/**
	 * Selectors passed as the first argument of the driver's debug-mask get and set calls; the
	 * number chooses what is read or written, e.g. 3 is the value the USB2 panel labels
	 * TXVREFTUNE0 and 12 is never passed here.
	 */
	private final int USB_STATE = 0;
	private final int LOGMASK_CONTROL = 1;
	private final int LOGMASK_AUTO = 2;
	private final int USB2_TXVREF = 3;
	private final int USB2_TXRES = 4;
	private final int USB2_TXRISE = 5;
	private final int USB2_TXHSXV = 6;
	private final int USB3_TX_DEEMPH_3_5DB = 7;
	private final int USB3_TX_SWING_FULL = 8;
	private final int USB3_RX_ELASTIC = 9;
	private final int USB3_RX_EQUALIZATION = 10;
	private final int USB3_LINK_STATE_CHANGE = 11;
	private final int USB3_LINK_STATE_SHOW = 12;
	private final int USB3_SWITCH_MODE = 13;
	
	/**
	 * Passed to the factory, CDFREE and log-mask setters and used as indices into
	 * FUNCTION_STAT_BUF.
	 */
	private final int STAT_ON = 1;
	private final int STAT_OFF = 0;
	
	// Edit!! [param0]: default_mode
	private TextView usbManager_ctrl_Title_param0;
	/**
	 * DefaultMode panel controls; only bound when param names that panel.
	 */
	private RadioGroup radio_group_param0;
	private RadioButton pc_radio_param0, mtp_radio_param0,
						ptp_radio_param0, ums_radio_param0,
						charge_radio_param0;
	private TextView defaultValue_Name_param0;
	
	// Edit!! [param1]: UsbManager
	private TextView usbManager_ctrl_Title_param1;
	/**
	 * UsbMode panel controls: the same five default-mode radios plus a text field and button that
	 * set the current mode by number.
	 */
	private RadioGroup radio_group_param1;
	private RadioButton pc_radio_param1, mtp_radio_param1,
						ptp_radio_param1, ums_radio_param1,
						charge_radio_param1;
	private EditText inputUsbMode_Text_param1;
	private TextView defaultValue_Name_param1, usbMode_Name_param1,
						usbMode_current_Name_param1;
	private Button change_Btn_param1;
	
	// Edit!! [param2]: FieldControl
	private TextView usbManager_ctrl_Title_param2;
	/**
	 * FieldTest panel radio pair, whose labels and meaning depend on the model name.
	 */
	private RadioGroup radio_group_param2;
	private RadioButton field_radio_param2, pc_radio_param2;
	private TextView defaultValue_Name_param2;
	
	// Edit!! [param3]: FactoryControl
	private TextView factoryMode_ctrl_Title_param3;
	private Button factory_Btn_param3;
	
	// Edit!! [param4]: Carrier control
	private TextView carrierMode_ctrl_Title_param4, carrierMode_ctrl_Name_param4;
	private RadioGroup radio_group_param4;
	private RadioButton kor_radio_param4, verizon_radio_param4,
						atnt_radio_param4, japan_radio_param4,
						japan_pmc_radio_param4, qualcomm_radio_param4;
	
	// Edit!! [param5]: CDFree Control
	private TextView cdfree_ctrl_Title_param5;
	private Button cdfree_Btn_param5;
	
	// Edit!! [param6]: usb qxdmmsg Control
	private TextView dm_msg_ctrl_Title_param6;
	private RadioGroup radio_group_param6;
	private RadioButton yes_radio_param6, no_radio_param6;
	private TextView dm_msg_Name_param6;
	
	// Edit!! [param7]: RNDIS DIAG Control
	private TextView rndis_diag_ctrl_Title_param7;
	private Button rndis_diag_Btn_param7;
	
	// Edit!! [param8]: USB2 PHY Control
	private TextView usb3_debug_ctrl_Title_param8;
	private TextView phy_ctrl1_Title_param8;
	private TextView phy_ctrl1_Name_param8;
	private Button phy_ctrl1_change_Btn_param8;
	private EditText phy_ctrl1_Text_param8;
	private TextView phy_ctrl2_Title_param8;
	private TextView phy_ctrl2_Name_param8;
	private Button phy_ctrl2_change_Btn_param8;
	private EditText phy_ctrl2_Text_param8;
	private TextView phy_ctrl3_Title_param8;
	private TextView phy_ctrl3_Name_param8;
	private Button phy_ctrl3_change_Btn_param8;
	private EditText phy_ctrl3_Text_param8;
	private TextView phy_ctrl4_Title_param8;
	private TextView phy_ctrl4_Name_param8;
	private Button phy_ctrl4_change_Btn_param8;
	private EditText phy_ctrl4_Text_param8;
	private Button usb3_debug_Btn_param8;
	/**
	 * Cached log-mask switch, 0 or 1. Opening either PHY panel forces the mask off and sets this
	 * to 0, the log button flips it, and the handler reads it to print LOG ON or LOG OFF.
	 */
	private int usb3logValue;
	/**
	 * State string read once through selector USB_STATE when a PHY panel opens; only "CONFIGURED"
	 * or "CONNECTED" lets that panel show live values from the driver.
	 */
	private String usb_state;

	
	// Edit!! [param9]: USB3 PHY Control
	private TextView usb3_debug_ctrl_Title_param9;
	private TextView phy_ctrl1_Title_param9;
	private TextView phy_ctrl1_Name_param9;
	private Button phy_ctrl1_change_Btn_param9;
	private EditText phy_ctrl1_Text_param9;
	private TextView phy_ctrl2_Title_param9;
	private TextView phy_ctrl2_Name_param9;
	private Button phy_ctrl2_change_Btn_param9;
	private EditText phy_ctrl2_Text_param9;
	private TextView phy_ctrl3_Title_param9;
	private TextView phy_ctrl3_Name_param9;
	private Button phy_ctrl3_change_Btn_param9;
	private EditText phy_ctrl3_Text_param9;
	private TextView phy_ctrl4_Title_param9;
	private TextView phy_ctrl4_Name_param9;
	private Button phy_ctrl4_change_Btn_param9;
	private EditText phy_ctrl4_Text_param9;
	private Button usb3_debug_Btn_param9;
	
	// Edit!! [param10]: USB3 LINK STATE
	private TextView usb3_link_state_Title_param10;
	private Button usb3_link_state_Btn_param10;
	
	// Edit!! [param11]: SMART DM Control
	private TextView smart_dm_ctrl_Title_param11;
	private RadioGroup radio_group_param11;
	private RadioButton yes_radio_param11, no_radio_param11;
	private TextView smart_dm_Name_param11;
	/**
	 * Holds the SMART DM getter result at startup and the setter's return value after each choice;
	 * only 0 and 1 preselect a radio.
	 */
	private int smartdmValue;
	
	// Edit!! [param12] : USB2/3 mode Change
	private RadioGroup radio_group_param12;
	private TextView usb3_mode_ctrl_Title_param12;
	private TextView usb3_mode_ctrl_Name_param12;
	private RadioButton usb3_radio_param12, usb2_radio_param12;
	/**
	 * Parsed from the USB3_SWITCH_MODE readout; 1 checks the USB3 radio, 0 the USB2-only radio,
	 * any other number checks neither.
	 */
	private int usbswitchValue;
	
	/**
	 * current_get_num is the driver's current-mode number from the latest refresh,
	 * factory_mode_value the cached factory flag the factory button toggles, and qxdmMsgOnOffValue
	 * the parsed DM mask property, which stays 0 if parsing fails.
	 */
	private int current_get_num, factory_mode_value, qxdmMsgOnOffValue;
	/**
	 * Trimmed property strings read in onCreate; they remain null for the SMART DM and USB2/3
	 * panels, and the CDFREE button later overwrites cdfree_value with "on" or "off".
	 */
	private String carrier_value, cdfree_value,
		default_value;
	/**
	 * Created in onCreate; the handler and observer both call it, so neither may run before
	 * onCreate has set it.
	 */
	private Sky_ctrl_drv mSky_ctrl_drv;
	/**
	 * Built in the instance initializer below, before onCreate, so it exists by the time onCreate
	 * or the observer sends the first message.
	 */
	private Handler updateTextViewHandler;
	/**
	 * Product name from ro.build.product; it decides what the FieldTest panel offers.
	 */
	public String mModelName;
	
	/**
	 * Used only by the UMS case of the mode-change button.
	 */
	private StorageManager mStorageManager = null;
	
	/**
	 * Status-table views shared by most panels and refreshed by updateTextViewHandler; bound only
	 * on panels other than SMART DM and USB2/3.
	 */
	private TextView usbStatus_Title;
	private TextView carrier_Name, carrier_Data;
	private TextView cdfree_Name, cdfree_Data;
	private TextView defaultMode_Name, defaultMode_Data;
	private TextView currentMode_Name, currentMode_Data;
	private TextView factory_Name, factory_Data;
	private TextView sysconfig_property_Name, sysconfig_property_Data;
	private TextView sysstate_property_Name, sysstate_property_Data;
	private TextView per_sysconfig_property_Name, per_sysconfig_property_Data;
	private TextView usb_cable_state_Name, usb_cable_state_Data;
	private TextView rndis_diag_state_Name, rndis_diag_state_Data;
	private TextView usb_state_debug_Name, usb_state_debug_Data;
	private TextView usb3_debug_Name, usb3_debug_Data;
	private TextView usb3_link_state_Name, usb3_link_state_Data;
	
	/**
	 * Last values read for the system USB properties; sys_usb_config_extra_value also drives the
	 * RNDIS Diag button's toggle.
	 */
	private String sys_usb_config_value, sys_usb_state_value, sys_usb_config_extra_value,
					persist_sys_sub_config_value;
	/**
	 * Used by reboot() after the delay.
	 */
	PowerManager pm;
	
	
	/**
	 * Picks a layout from param, binds the status table and reads carrier, CDFREE, default,
	 * factory and DM mask values, then builds the single panel param names. Several panels share a
	 * layout, for example usbtestmenu1 for factory, CDFREE, RNDIS and link state, so those panels
	 * reuse the same view ids with different labels.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the extra is absent this is null, and the first equalsIgnoreCase call below throws
		// NullPointerException.
		param = getIntent().getStringExtra("param");
		
		pm = (PowerManager)getSystemService(POWER_SERVICE);

		// The field is always null on a fresh instance, so the lookup always runs; a null result
		// is only logged.
		if (mStorageManager == null) {
	            mStorageManager = (StorageManager)getSystemService(STORAGE_SERVICE);
		             if (mStorageManager == null) {
		                 Log.w("UsbTestMenu", "Failed to get StorageManager");
		             }
		         }
		
		
		// Drives the model check in the FieldTest panel; the null fallback gives "UNKNOWN", which
		// none of the checked names match.
		mModelName = SystemProperties.get("ro.build.product");
		if(mModelName == null) {
			mModelName = "UNKNOWN";
		}
		Log.d("UsbTestMenu", "Model Name = "+mModelName);
		
		// Layout chain: the branch order matters only for readability since the names differ, but
		// each layout must contain the ids the matching panel looks up below.
		if (param.equalsIgnoreCase("DefaultMode Control")){
			setContentView(R.layout.usbtestmenu0);
		}
		else if (param.equalsIgnoreCase("UsbMode Control")) {
			setContentView(R.layout.usbtestmenu2);
		}
		else if (param.equalsIgnoreCase("FieldTest Control")){
			setContentView(R.layout.usbtestmenu3);
		}
		else if (param.equalsIgnoreCase("FactoryMode Control")){
			setContentView(R.layout.usbtestmenu1);
		}
		else if (param.equalsIgnoreCase("Carrier Control")){
			setContentView(R.layout.usbtestmenu4);
		}
		else if (param.equalsIgnoreCase("CDFree Control")){
			setContentView(R.layout.usbtestmenu1);
		}
		else if (param.equalsIgnoreCase("DM MSG Control")){
			setContentView(R.layout.usbtestmenu3);
		}
		else if (param.equalsIgnoreCase("RNDIS Diag Control")){
			setContentView(R.layout.usbtestmenu1);
		}
		else if (param.equalsIgnoreCase("SMART DM Control")){
			setContentView(R.layout.usbtestmenu8);
		}
		else if (param.equalsIgnoreCase("USB2 PHY Control")) {
			setContentView(R.layout.usbtestmenu6);
		}
		else if (param.equalsIgnoreCase("USB3 PHY Control")) {
			setContentView(R.layout.usbtestmenu6);
		}
		else if (param.equalsIgnoreCase("USB3 Link state change")) {
			setContentView(R.layout.usbtestmenu1);
		}else if (param.equalsIgnoreCase("USB2/3 Mode change")) {
			setContentView(R.layout.usbtestmenu8);
		}
		else{
			// Unknown panel names get the default-mode layout but no panel branch below matches,
			// so only the status table is filled.
			setContentView(R.layout.usbtestmenu0);
		}
		
		Log.d("UsbTestMenu", "QDEVUSER Parameter: "+param);
		
		// Must precede the observer start and the first handler message, both of which use the
		// driver.
		mSky_ctrl_drv = new Sky_ctrl_drv();
		
		// SMART DM and USB2/3 skip the observer, the status table and the initial reads, so
		// carrier_value, default_value and the status views stay null for them; neither panel's
		// code touches those fields.
		if (!param.equalsIgnoreCase("SMART DM Control") && 
			!param.equalsIgnoreCase("USB2/3 Mode change") )
		{
		
		// Three DEVPATH filters; a uevent from any of them reaches onUEvent, which runs off the UI
		// thread and so only posts messages to the handler instead of touching views.
		mUEventObserver.startObserving("DEVPATH=/devices/virtual/android_usb/android0");
		mUEventObserver.startObserving("DEVPATH=/devices/msm_dwc3");
		mUEventObserver.startObserving("DEVPATH=/devices/msm_dwc3/dwc3");
		
		//USB3_DEBUG_MASK Control
		mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Set_Value(LOGMASK_AUTO,1);
		
		// Every layout that reaches this block must contain these ids, otherwise findViewById
		// returns null and the setText calls below throw.
		usbStatus_Title = (TextView)findViewById(R.id.TextView01); /*"USB STATUS"*/
	        
		carrier_Name  = (TextView)findViewById(R.id.table_name0);
		carrier_Data  = (TextView)findViewById(R.id.table_data0);
		cdfree_Name  = (TextView)findViewById(R.id.table_name1);
		cdfree_Data  = (TextView)findViewById(R.id.table_data1);
		defaultMode_Name  = (TextView)findViewById(R.id.table_name2);
		defaultMode_Data  = (TextView)findViewById(R.id.table_data2);
		currentMode_Name  = (TextView)findViewById(R.id.table_name3);
		currentMode_Data  = (TextView)findViewById(R.id.table_data3);
		factory_Name  = (TextView)findViewById(R.id.table_name4);
		factory_Data  = (TextView)findViewById(R.id.table_data4);
		sysconfig_property_Name = (TextView)findViewById(R.id.table_name5);
		sysconfig_property_Data = (TextView)findViewById(R.id.table_data5);
		sysstate_property_Name = (TextView)findViewById(R.id.table_name6);
		sysstate_property_Data = (TextView)findViewById(R.id.table_data6);
		per_sysconfig_property_Name = (TextView)findViewById(R.id.table_name7);
		per_sysconfig_property_Data = (TextView)findViewById(R.id.table_data7);
		usb_cable_state_Name = (TextView)findViewById(R.id.table_name8);
		usb_cable_state_Data = (TextView)findViewById(R.id.table_data8);
		rndis_diag_state_Name = (TextView)findViewById(R.id.table_name9);
		rndis_diag_state_Data = (TextView)findViewById(R.id.table_data9);
		usb_state_debug_Name = (TextView)findViewById(R.id.table_name10);
		usb_state_debug_Data = (TextView)findViewById(R.id.table_data10);
		usb3_debug_Name = (TextView)findViewById(R.id.table_name11);
		usb3_debug_Data = (TextView)findViewById(R.id.table_data11);
		usb3_link_state_Name = (TextView)findViewById(R.id.table_name12);
		usb3_link_state_Data = (TextView)findViewById(R.id.table_data12);
        
		usbStatus_Title.setText("USB STATUS");
		
		carrier_Name.setText("USB Carrier ");
        
		// The getter's result is trimmed, so a null return would throw here. The loop shows the
		// first exact, case-sensitive match: "japan" matches index 3 and shows "JAPAN", while
		// "japan_pmc" only matches index 4 because equals compares whole strings.
		carrier_value = mSky_ctrl_drv.Sky_Ctrl_Android_Property_Get_Value(CARRIER_MODE_PROPERTY).trim();
        
        for (int i=0; i<CARRIER_STR_BUF.length; i++){
        	if(carrier_value.equals(CARRIER_STR_BUF[i])){
        		carrier_Data.setText(CARRIER_STR_BUF[i].toUpperCase());
        		break;
        	}
        }
        
        cdfree_Name.setText("CDFREE ");
        // The value is searched in FUNCTION_BOOLEAN_BUF but displayed from FUNCTION_STAT_BUF at
        // the same index, so "true" shows "ON" and "false" shows "OFF"; "on" or "off" match
        // nothing here.
        cdfree_value = mSky_ctrl_drv.Sky_Ctrl_Android_Property_Get_Value(CDFREE_MODE_PROPERTY).trim();
        
        for (int i=0; i < FUNCTION_BOOLEAN_BUF.length; i++){
        	if(cdfree_value.equals(FUNCTION_BOOLEAN_BUF[i])){
        		cdfree_Data.setText(FUNCTION_STAT_BUF[i].toUpperCase());
        		break;
        	}
        }
        
        defaultMode_Name.setText("Default Value");
        // The stored text must equal a full MODE_STAT_BUF entry, e.g. "field_mode" matches index 5
        // and shows "FIELD_MODE"; an unmatched value leaves the cell as the layout set it.
        default_value = mSky_ctrl_drv.Sky_Ctrl_Android_Property_Get_Value(DEFAULT_MODE_PROPERTY).trim();
        
        for (int i = 0; i < MODE_STAT_BUF.length; i++){
        	if(default_value.equals(MODE_STAT_BUF[i])){
        		defaultMode_Data.setText(MODE_STAT_BUF[i].toUpperCase());
        		break;
        	}
        }
        
        // Queues a message with arg1 0 so the handler fills the current mode, properties and link
        // state once; it runs after onCreate returns, and arg1 0 leaves the cable cell untouched.
        try{          
            Message msg = updateTextViewHandler .obtainMessage();
            updateTextViewHandler.sendMessage(msg);
            Log.d("UsbTestMenu","USB_STATE Changed! OK\n");
        }
        catch(Exception e){
        	Log.d("UsbTestMenu","USB_STATE Changed Error!\n" + e.getMessage());
		}
        
        // Any nonzero result counts as on, both for the status cell and for the factory button's
        // toggle.
        factory_mode_value = mSky_ctrl_drv.Sky_Ctrl_Usb_Factory_Mode_Get_Value(0);
        Log.d("UsbTestMenu","FactoryMode["+factory_mode_value+"]");
        
        factory_Name.setText("FactoryMode ");
        if(factory_mode_value != 0){
        	factory_Data.setText(FUNCTION_STAT_BUF[STAT_ON].toUpperCase());
        }
        else{
        	factory_Data.setText(FUNCTION_STAT_BUF[STAT_OFF].toUpperCase());
        }
        
        // The property is trimmed before parsing. An empty or non-numeric value is logged and
        // leaves the value at 0. Zero means off and any other number means on.
        try {
            qxdmMsgOnOffValue = Integer.parseInt(mSky_ctrl_drv.Sky_Ctrl_Android_Property_Get_Value("persist.almero.usb.qxdm_mask").trim());
        }
        catch (NumberFormatException e) {
            Log.d("UsbTestMenu", "qxdm_mask not numeric: " + e.getMessage());
        }
		}
		// DefaultMode panel: preselects the radio that matches the stored default, then writes
		// each new choice as the default mode.
		if (param.equalsIgnoreCase("DefaultMode Control")){
			usbManager_ctrl_Title_param0 = (TextView) findViewById(R.id.TextView05);
			defaultValue_Name_param0 = (TextView) findViewById(R.id.TextView06);
			radio_group_param0 = (RadioGroup) findViewById(R.id.RadioGroup01);
			pc_radio_param0 = (RadioButton) findViewById(R.id.RadioButton01);
			mtp_radio_param0 = (RadioButton) findViewById(R.id.RadioButton02);
			ptp_radio_param0 = (RadioButton) findViewById(R.id.RadioButton03);
			ums_radio_param0 = (RadioButton) findViewById(R.id.RadioButton04);
			charge_radio_param0 = (RadioButton) findViewById(R.id.RadioButton05);
	        
			pc_radio_param0.setText("PC");
			mtp_radio_param0.setText("MTP");
			ptp_radio_param0.setText("PTP");
			ums_radio_param0.setText("UMS");
			charge_radio_param0.setText("CHARGE");
	        
			// At most one of the five branches runs; a stored default of field or factory mode, or
			// an unmatched one, leaves every radio unchecked.
			if (default_value.equals(MODE_STAT_BUF[PC_MODE])){
				pc_radio_param0.setChecked(true);
				mtp_radio_param0.setChecked(false);
				ptp_radio_param0.setChecked(false);
				ums_radio_param0.setChecked(false);
				charge_radio_param0.setChecked(false);
			}
			else if (default_value.equals(MODE_STAT_BUF[MTP_MODE])){
				pc_radio_param0.setChecked(false);
				mtp_radio_param0.setChecked(true);
				ptp_radio_param0.setChecked(false);
				ums_radio_param0.setChecked(false);
				charge_radio_param0.setChecked(false);
			}
			else if (default_value.equals(MODE_STAT_BUF[PTP_MODE])){
				pc_radio_param0.setChecked(false);
				mtp_radio_param0.setChecked(false);
				ptp_radio_param0.setChecked(true);
				ums_radio_param0.setChecked(false);
				charge_radio_param0.setChecked(false);
			}
			else if (default_value.equals(MODE_STAT_BUF[UMS_MODE])){
				pc_radio_param0.setChecked(false);
				mtp_radio_param0.setChecked(false);
				ptp_radio_param0.setChecked(false);
				ums_radio_param0.setChecked(true);
				charge_radio_param0.setChecked(false);
			}
			else if (default_value.equals(MODE_STAT_BUF[CHARGE_MODE])){
				pc_radio_param0.setChecked(false);
				mtp_radio_param0.setChecked(false);
				ptp_radio_param0.setChecked(false);
				ums_radio_param0.setChecked(false);
				charge_radio_param0.setChecked(true);
			}
			
			usbManager_ctrl_Title_param0.setText("USB Manager control");
			defaultValue_Name_param0.setText("[Change Default Value]");
	        
	        
			// Registered after the preselection, so opening the screen writes nothing back to the
			// driver; only a user's change calls the setter.
			radio_group_param0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.RadioButton01){
						pc_radio_param0.setChecked(true);
						mtp_radio_param0.setChecked(false);
						ptp_radio_param0.setChecked(false);
						ums_radio_param0.setChecked(false);
						charge_radio_param0.setChecked(false);
		                
						// Changes only the stored default through the driver and the Default Value
						// cell; the current mode cell is left for the handler's next refresh.
						mSky_ctrl_drv.Sky_Ctrl_Usb_Manager_Set_Default_Value(PC_MODE);
						defaultMode_Data.setText(MODE_STAT_BUF[PC_MODE].toUpperCase());
					}
					else if (checkedId == R.id.RadioButton02){
						pc_radio_param0.setChecked(false);
						mtp_radio_param0.setChecked(true);
						ptp_radio_param0.setChecked(false);
						ums_radio_param0.setChecked(false);
						charge_radio_param0.setChecked(false);
		                
						mSky_ctrl_drv.Sky_Ctrl_Usb_Manager_Set_Default_Value(MTP_MODE);
						defaultMode_Data.setText(MODE_STAT_BUF[MTP_MODE].toUpperCase());
					}
					else if (checkedId == R.id.RadioButton03){
						pc_radio_param0.setChecked(false);
						mtp_radio_param0.setChecked(false);
						ptp_radio_param0.setChecked(true);
						ums_radio_param0.setChecked(false);
						charge_radio_param0.setChecked(false);
		                
						mSky_ctrl_drv.Sky_Ctrl_Usb_Manager_Set_Default_Value(PTP_MODE);
						defaultMode_Data.setText(MODE_STAT_BUF[PTP_MODE].toUpperCase());
					}
					else if (checkedId == R.id.RadioButton04){
						pc_radio_param0.setChecked(false);
						mtp_radio_param0.setChecked(false);
						ptp_radio_param0.setChecked(false);
						ums_radio_param0.setChecked(true);
						charge_radio_param0.setChecked(false);
		               
						mSky_ctrl_drv.Sky_Ctrl_Usb_Manager_Set_Default_Value(UMS_MODE);
						defaultMode_Data.setText(MODE_STAT_BUF[UMS_MODE].toUpperCase());
					}
					else if (checkedId == R.id.RadioButton05){
						pc_radio_param0.setChecked(false);
						mtp_radio_param0.setChecked(false);
						ptp_radio_param0.setChecked(false);
						ums_radio_param0.setChecked(false);
						charge_radio_param0.setChecked(true);
		                
						mSky_ctrl_drv.Sky_Ctrl_Usb_Manager_Set_Default_Value(CHARGE_MODE);
						defaultMode_Data.setText(MODE_STAT_BUF[CHARGE_MODE].toUpperCase());
						
					}
				}
			});
		}
		else if (param.equalsIgnoreCase("UsbMode Control")) {
			usbManager_ctrl_Title_param1 = (TextView) findViewById(R.id.TextView05);
			defaultValue_Name_param1 = (TextView) findViewById(R.id.TextView06);
			radio_group_param1 = (RadioGroup) findViewById(R.id.RadioGroup01);
			pc_radio_param1 = (RadioButton) findViewById(R.id.RadioButton01);
			mtp_radio_param1 = (RadioButton) findViewById(R.id.RadioButton02);
			ptp_radio_param1 = (RadioButton) findViewById(R.id.RadioButton03);
			ums_radio_param1 = (RadioButton) findViewById(R.id.RadioButton04);
			charge_radio_param1 = (RadioButton) findViewById(R.id.RadioButton05);
			pc_radio_param1.setText("PC");
			mtp_radio_param1.setText("MTP");
			ptp_radio_param1.setText("PTP");
			ums_radio_param1.setText("UMS");
			charge_radio_param1.setText("CHARGE");
			usbMode_Name_param1 = (TextView) findViewById(R.id.TextView07);
			inputUsbMode_Text_param1 = (EditText) findViewById(R.id.EditText02);
			change_Btn_param1 = (Button) findViewById(R.id.Button03);
	                
	        usbManager_ctrl_Title_param1.setText("USB Manager control");
	        defaultValue_Name_param1.setText("[1. Change Default Value]");
	        usbMode_Name_param1.setText("[2. Change USB Mode]");
	        change_Btn_param1.setText("CHANGE");
	        inputUsbMode_Text_param1.setText("");
	        
	        usbMode_current_Name_param1 = (TextView) findViewById(R.id.TextView08);
	        // Legend matches the MODE_STAT_BUF indices that the button's switch below uses.
	        usbMode_current_Name_param1.setText("0:[pc] 1:[mtp] 2:[ptp] 3:[ums] 4:[charge] 5:[field] 6:[factory]");

	        if (default_value.equals(MODE_STAT_BUF[PC_MODE])){
	        	pc_radio_param1.setChecked(true);
				mtp_radio_param1.setChecked(false);
				ptp_radio_param1.setChecked(false);
				ums_radio_param1.setChecked(false);
				charge_radio_param1.setChecked(false);
	       	}
	       	else if (default_value.equals(MODE_STAT_BUF[MTP_MODE])){
	       		pc_radio_param1.setChecked(false);
				mtp_radio_param1.setChecked(true);
				ptp_radio_param1.setChecked(false);
				ums_radio_param1.setChecked(false);
				charge_radio_param1.setChecked(false);
	       	}
	       	else if (default_value.equals(MODE_STAT_BUF[PTP_MODE])){
	       		pc_radio_param1.setChecked(false);
				mtp_radio_param1.setChecked(false);
				ptp_radio_param1.setChecked(true);
				ums_radio_param1.setChecked(false);
				charge_radio_param1.setChecked(false);
	       	}
	       	else if (default_value.equals(MODE_STAT_BUF[UMS_MODE])){
	       		pc_radio_param1.setChecked(false);
				mtp_radio_param1.setChecked(false);
				ptp_radio_param1.setChecked(false);
				ums_radio_param1.setChecked(true);
				charge_radio_param1.setChecked(false);
	       	}
	       	else if (default_value.equals(MODE_STAT_BUF[CHARGE_MODE])){
	       		pc_radio_param1.setChecked(false);
				mtp_radio_param1.setChecked(false);
				ptp_radio_param1.setChecked(false);
				ums_radio_param1.setChecked(false);
				charge_radio_param1.setChecked(true);
	       	}
	        
	        // Same preselect-then-listen order as the DefaultMode panel, so only user choices
	        // reach the default-mode setter.
	        radio_group_param1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.RadioButton01){
						pc_radio_param1.setChecked(true);
						mtp_radio_param1.setChecked(false);
						ptp_radio_param1.setChecked(false);
						ums_radio_param1.setChecked(false);
						charge_radio_param1.setChecked(false);
		                
						mSky_ctrl_drv.Sky_Ctrl_Usb_Manager_Set_Default_Value(PC_MODE);
						defaultMode_Data.setText(MODE_STAT_BUF[PC_MODE].toUpperCase());
					}
					else if (checkedId == R.id.RadioButton02){
						pc_radio_param1.setChecked(false);
						mtp_radio_param1.setChecked(true);
						ptp_radio_param1.setChecked(false);
						ums_radio_param1.setChecked(false);
						charge_radio_param1.setChecked(false);
		                
						mSky_ctrl_drv.Sky_Ctrl_Usb_Manager_Set_Default_Value(MTP_MODE);
						defaultMode_Data.setText(MODE_STAT_BUF[MTP_MODE].toUpperCase());
					}
					else if (checkedId == R.id.RadioButton03){
						pc_radio_param1.setChecked(false);
						mtp_radio_param1.setChecked(false);
						ptp_radio_param1.setChecked(true);
						ums_radio_param1.setChecked(false);
						charge_radio_param1.setChecked(false);
		                
						mSky_ctrl_drv.Sky_Ctrl_Usb_Manager_Set_Default_Value(PTP_MODE);
						defaultMode_Data.setText(MODE_STAT_BUF[PTP_MODE].toUpperCase());
					}
					else if (checkedId == R.id.RadioButton04){
						pc_radio_param1.setChecked(false);
						mtp_radio_param1.setChecked(false);
						ptp_radio_param1.setChecked(false);
						ums_radio_param1.setChecked(true);
						charge_radio_param1.setChecked(false);
		               
						mSky_ctrl_drv.Sky_Ctrl_Usb_Manager_Set_Default_Value(UMS_MODE);
						defaultMode_Data.setText(MODE_STAT_BUF[UMS_MODE].toUpperCase());
					}
					else if (checkedId == R.id.RadioButton05){
						pc_radio_param1.setChecked(false);
						mtp_radio_param1.setChecked(false);
						ptp_radio_param1.setChecked(false);
						ums_radio_param1.setChecked(false);
						charge_radio_param1.setChecked(true);
		                
						mSky_ctrl_drv.Sky_Ctrl_Usb_Manager_Set_Default_Value(CHARGE_MODE);
						defaultMode_Data.setText(MODE_STAT_BUF[CHARGE_MODE].toUpperCase());
					}
				}
				});
	        
			change_Btn_param1.setOnClickListener(new View.OnClickListener() {

				// Switches the current USB mode to the number typed in the text field.
				@Override
				public void onClick(View view) {
					// The regex accepts only decimal digits, so an empty field or "a1" sends
					// nothing. A digit string beyond int range, such as "99999999999", passes the
					// regex and parseInt then throws NumberFormatException, which this listener
					// does not catch.
					boolean chk = Pattern.matches("^[0-9]+$", ""+inputUsbMode_Text_param1.getText().toString());
					if (chk == true && !inputUsbMode_Text_param1.equals("")){
						int value = Integer.parseInt(inputUsbMode_Text_param1.getText().toString());
						Log.d("UsbTestMenu","change:"+value);
						
						// The parsed number is sent to the driver unchanged before anything is
						// displayed, so out-of-table numbers like 9 still reach the setter.
						mSky_ctrl_drv.Sky_Ctrl_Usb_Manager_Set_Value(value);
						
						Log.d("UsbTestMenu", "complete get manager value");
						inputUsbMode_Text_param1.setText("");
						
						// Display follows the typed number, not a readback; e.g. 2 shows
						// "PTP_MODE", while 9 falls to the default and shows "Not_Supported mode"
						// without upper-casing.
						switch(value) {
							case PC_MODE:
								currentMode_Data.setText(MODE_STAT_BUF[PC_MODE].toUpperCase());
								break;
							case MTP_MODE:
								currentMode_Data.setText(MODE_STAT_BUF[MTP_MODE].toUpperCase());
								break; 
							case PTP_MODE:
								currentMode_Data.setText(MODE_STAT_BUF[PTP_MODE].toUpperCase());
								break;
							case UMS_MODE:
								currentMode_Data.setText(MODE_STAT_BUF[UMS_MODE].toUpperCase());
								for(int i=0; i<=5000; i++);
								
								// Start UMS
								 mStorageManager.enableUsbMassStorage();
								
								for(int i=0; i<=5000; i++);
								break;
							case CHARGE_MODE:
								currentMode_Data.setText(MODE_STAT_BUF[CHARGE_MODE].toUpperCase());
								break;
							case FIELD_MODE:
								currentMode_Data.setText(MODE_STAT_BUF[FIELD_MODE].toUpperCase());
								break;
							case FACTORY_MODE:
								currentMode_Data.setText(MODE_STAT_BUF[FACTORY_MODE].toUpperCase());
								break;
							default:
								currentMode_Data.setText(MODE_STAT_BUF[NOT_SUPPORT_MODE]);
						}
					}
				}
			});
		}
		else if (param.equalsIgnoreCase("FieldTest Control")) {
			// FieldTest panel: the same two radios act as a carrier switch on four listed models
			// and as a field/normal mode switch everywhere else.
			usbManager_ctrl_Title_param2 = (TextView) findViewById(R.id.TextView05);
			defaultValue_Name_param2 = (TextView) findViewById(R.id.TextView06);
			radio_group_param2 = (RadioGroup) findViewById(R.id.RadioGroup01);
			field_radio_param2 = (RadioButton) findViewById(R.id.RadioButton01);
			pc_radio_param2 = (RadioButton) findViewById(R.id.RadioButton02);
		
		
		// For the four listed product names the radios choose carrier index 5 versus KOREA (index
		// 0), and each choice reboots; other models toggle FIELD_MODE versus PC_MODE without
		// rebooting.
		if(mModelName.equalsIgnoreCase("ef63s")||
			mModelName.equalsIgnoreCase("ef63k")||
			mModelName.equalsIgnoreCase("ef63l")||
			mModelName.equalsIgnoreCase("ef65s")) {
		
			usbManager_ctrl_Title_param2.setText("USB Manager carrier");
			defaultValue_Name_param2.setText("[Change carrier Mode]");
			field_radio_param2.setText("QUALCOMM Mode");
			pc_radio_param2.setText("KOREA Mode");

			// Any carrier other than index 5, including an unmatched value, preselects the KOREA
			// radio.
			if(carrier_value.equals(CARRIER_STR_BUF[QUALCOMM]))
			{
				field_radio_param2.setChecked(true);
				pc_radio_param2.setChecked(false);
			}
			else
			{
				field_radio_param2.setChecked(false);
				pc_radio_param2.setChecked(true);
			}

			radio_group_param2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.RadioButton01){
						field_radio_param2.setChecked(true);
						pc_radio_param2.setChecked(false);

						// Stores the carrier, updates the status cell, then schedules the reboot
						// three seconds out so the new carrier takes effect after restart.
						mSky_ctrl_drv.Sky_Ctrl_Usb_Carrier_Control_Set_Value(QUALCOMM);
						carrier_Data.setText(CARRIER_STR_BUF[QUALCOMM].toUpperCase());

						reboot();
					}
					else if (checkedId == R.id.RadioButton02){
						field_radio_param2.setChecked(false);
						pc_radio_param2.setChecked(true);

						mSky_ctrl_drv.Sky_Ctrl_Usb_Carrier_Control_Set_Value(KOREA);
						carrier_Data.setText(CARRIER_STR_BUF[KOREA].toUpperCase());

						reboot();
					}
				}
			});
		}

		else {
			usbManager_ctrl_Title_param2.setText("USB Manager control");
			defaultValue_Name_param2.setText("[Change Field Mode]");
			field_radio_param2.setText("FIELD Mode");
			pc_radio_param2.setText("NORMAL Mode");
		
			// Only a stored default of exactly "field_mode" checks the field radio; every other
			// default checks the normal radio.
			if (default_value.equals(MODE_STAT_BUF[FIELD_MODE])){
				field_radio_param2.setChecked(true);
				pc_radio_param2.setChecked(false);
			}
			else{
				field_radio_param2.setChecked(false);
				pc_radio_param2.setChecked(true);
			}

			radio_group_param2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.RadioButton01){
						field_radio_param2.setChecked(true);
						pc_radio_param2.setChecked(false);

						// Field mode is written both as the default and as the current mode, so it
						// applies now and survives later default-mode reads; both status cells are
						// updated to match.
						mSky_ctrl_drv.Sky_Ctrl_Usb_Manager_Set_Default_Value(FIELD_MODE);
						mSky_ctrl_drv.Sky_Ctrl_Usb_Manager_Set_Value(FIELD_MODE);
						defaultMode_Data.setText(MODE_STAT_BUF[FIELD_MODE].toUpperCase());
						currentMode_Data.setText(MODE_STAT_BUF[FIELD_MODE].toUpperCase());
					}
					else if (checkedId == R.id.RadioButton02){
						field_radio_param2.setChecked(false);
						pc_radio_param2.setChecked(true);

						mSky_ctrl_drv.Sky_Ctrl_Usb_Manager_Set_Default_Value(PC_MODE);
						mSky_ctrl_drv.Sky_Ctrl_Usb_Manager_Set_Value(PC_MODE);
						defaultMode_Data.setText(MODE_STAT_BUF[PC_MODE].toUpperCase());
						currentMode_Data.setText(MODE_STAT_BUF[PC_MODE].toUpperCase());
					}
				}
			});
		}
		}
		else if (param.equalsIgnoreCase("FactoryMode Control")) {
			factoryMode_ctrl_Title_param3 = (TextView) findViewById(R.id.TextView08);
			factory_Btn_param3 = (Button) findViewById(R.id.Button04);
	        
			factoryMode_ctrl_Title_param3.setText("FactoryMode Control");

	        
			// The button names the action it will perform, so when the flag is on its label reads
			// OFF.
			if(factory_mode_value != 0) {
				factory_Btn_param3.setText(FUNCTION_STAT_BUF[STAT_OFF].toUpperCase());
			}
			else {
				factory_Btn_param3.setText(FUNCTION_STAT_BUF[STAT_ON].toUpperCase());
			}
	        
	        factory_Btn_param3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Branches on the cached flag rather than rereading the driver, then flips the
					// cache so the next click reverses the change.
					if(factory_mode_value != 0) {
						mSky_ctrl_drv.Sky_Ctrl_Usb_Factory_Mode_Set_Value(STAT_OFF);
						factory_Data.setText(FUNCTION_STAT_BUF[STAT_OFF].toUpperCase());
						
						factory_Btn_param3.setText(FUNCTION_STAT_BUF[STAT_ON].toUpperCase());
						
						factory_mode_value = 0;
					} else {
						mSky_ctrl_drv.Sky_Ctrl_Usb_Factory_Mode_Set_Value(STAT_ON);
						factory_Data.setText(FUNCTION_STAT_BUF[STAT_ON].toUpperCase());
						
						factory_Btn_param3.setText(FUNCTION_STAT_BUF[STAT_OFF].toUpperCase());
						
						factory_mode_value = 1;
					}
				}
			});
		}
		else if (param.equalsIgnoreCase("Carrier Control")) {
			carrierMode_ctrl_Title_param4 = (TextView) findViewById(R.id.TextView05);
			carrierMode_ctrl_Name_param4 = (TextView) findViewById(R.id.TextView06);
			radio_group_param4 = (RadioGroup) findViewById(R.id.RadioGroup01);
			kor_radio_param4 = (RadioButton) findViewById(R.id.RadioButton01);
			verizon_radio_param4 = (RadioButton) findViewById(R.id.RadioButton02);
			atnt_radio_param4 = (RadioButton) findViewById(R.id.RadioButton03);
			japan_radio_param4 = (RadioButton) findViewById(R.id.RadioButton04);
			japan_pmc_radio_param4 = (RadioButton) findViewById(R.id.RadioButton05);
			qualcomm_radio_param4 = (RadioButton) findViewById(R.id.RadioButton06);
			
	        kor_radio_param4.setText("KOREA");
	        verizon_radio_param4.setText("VERIZON");
	        atnt_radio_param4.setText("AT&T");
	        japan_radio_param4.setText("JAPAN");
	        japan_pmc_radio_param4.setText("JAPAN_PMC");
	        qualcomm_radio_param4.setText("QUALCOMM");
	        
	        // Preselects the radio for the stored carrier and rewrites the status cell; an
	        // unmatched value checks no radio.
	        if (carrier_value.equals(CARRIER_STR_BUF[KOREA])){
	        	kor_radio_param4.setChecked(true);
				verizon_radio_param4.setChecked(false);
				atnt_radio_param4.setChecked(false);
				japan_radio_param4.setChecked(false);
				japan_pmc_radio_param4.setChecked(false);
				qualcomm_radio_param4.setChecked(false);
				
				carrier_Data.setText(CARRIER_STR_BUF[KOREA].toUpperCase());
	       	}
	       	else if (carrier_value.equals(CARRIER_STR_BUF[VERIZON])){
	       		kor_radio_param4.setChecked(false);
				verizon_radio_param4.setChecked(true);
				atnt_radio_param4.setChecked(false);
				japan_radio_param4.setChecked(false);
				japan_pmc_radio_param4.setChecked(false);
				qualcomm_radio_param4.setChecked(false);
				
				carrier_Data.setText(CARRIER_STR_BUF[VERIZON].toUpperCase());
	       	}
	       	else if (carrier_value.equals(CARRIER_STR_BUF[ATNT])){
	       		kor_radio_param4.setChecked(false);
				verizon_radio_param4.setChecked(false);
				atnt_radio_param4.setChecked(true);
				japan_radio_param4.setChecked(false);
				japan_pmc_radio_param4.setChecked(false);
				qualcomm_radio_param4.setChecked(false);
				
				carrier_Data.setText(CARRIER_STR_BUF[ATNT].toUpperCase());
	       	}
	       	else if (carrier_value.equals(CARRIER_STR_BUF[JAPAN])){
	       		kor_radio_param4.setChecked(false);
				verizon_radio_param4.setChecked(false);
				atnt_radio_param4.setChecked(false);
				japan_radio_param4.setChecked(true);
				japan_pmc_radio_param4.setChecked(false);
				qualcomm_radio_param4.setChecked(false);
				
				carrier_Data.setText(CARRIER_STR_BUF[JAPAN].toUpperCase());
	       	}
	       	else if (carrier_value.equals(CARRIER_STR_BUF[JAPAN_PMC])){
	       		kor_radio_param4.setChecked(false);
				verizon_radio_param4.setChecked(false);
				atnt_radio_param4.setChecked(false);
				japan_radio_param4.setChecked(false);
				japan_pmc_radio_param4.setChecked(true);
				qualcomm_radio_param4.setChecked(false);
				
				carrier_Data.setText(CARRIER_STR_BUF[JAPAN_PMC].toUpperCase());
	       	}
	       	else if (carrier_value.equals(CARRIER_STR_BUF[QUALCOMM])){
	       		kor_radio_param4.setChecked(false);
				verizon_radio_param4.setChecked(false);
				atnt_radio_param4.setChecked(false);
				japan_radio_param4.setChecked(false);
				japan_pmc_radio_param4.setChecked(false);
				qualcomm_radio_param4.setChecked(true);
				
				carrier_Data.setText(CARRIER_STR_BUF[QUALCOMM].toUpperCase());
	       	}
	        
			// The name label says changes apply after reconnecting, yet the listener also
			// schedules a reboot for every choice.
			carrierMode_ctrl_Title_param4.setText("USB Carrier control");
			carrierMode_ctrl_Name_param4.setText("[Change : applied after reconnecting]");
	        
			// Registered after the preselection, so opening the panel does not trigger a reboot;
			// the status cell gets mixed-case text here, unlike the upper-case names used
			// elsewhere.
			radio_group_param4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        	@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.RadioButton01){
						mSky_ctrl_drv.Sky_Ctrl_Usb_Carrier_Control_Set_Value(KOREA);
						carrier_Data.setText("Korea");
						reboot();
					}
					else if (checkedId == R.id.RadioButton02){
						mSky_ctrl_drv.Sky_Ctrl_Usb_Carrier_Control_Set_Value(VERIZON);
						carrier_Data.setText("Verizon");
						reboot();
					}
					else if (checkedId == R.id.RadioButton03){
						mSky_ctrl_drv.Sky_Ctrl_Usb_Carrier_Control_Set_Value(ATNT);
						carrier_Data.setText("AT&T");
						reboot();
					}
					else if (checkedId == R.id.RadioButton04){
						mSky_ctrl_drv.Sky_Ctrl_Usb_Carrier_Control_Set_Value(JAPAN);
						carrier_Data.setText("Japan");
						reboot();
					}
					else if (checkedId == R.id.RadioButton05){
						mSky_ctrl_drv.Sky_Ctrl_Usb_Carrier_Control_Set_Value(JAPAN_PMC);
						carrier_Data.setText("Japan_pmc");
						reboot();
					}
					else if (checkedId == R.id.RadioButton06){
						mSky_ctrl_drv.Sky_Ctrl_Usb_Carrier_Control_Set_Value(QUALCOMM);
						carrier_Data.setText("Qualcomm");
						reboot();
					}
				}
			});
		}
		else if (param.equalsIgnoreCase("CDFree Control")) {
			cdfree_ctrl_Title_param5 = (TextView) findViewById(R.id.TextView08);
			cdfree_Btn_param5 = (Button) findViewById(R.id.Button04);
	        
			cdfree_ctrl_Title_param5.setText("CDFREE Control");
	        
			// the property holds "true"/"false", the cached value may also be "on"/"off"
			if(cdfree_value.equals(FUNCTION_STAT_BUF[STAT_OFF]) || cdfree_value.equals(FUNCTION_BOOLEAN_BUF[STAT_OFF])) {
				// Button label names the next action: ON when the setting is currently off.
				cdfree_Btn_param5.setText(FUNCTION_STAT_BUF[STAT_ON].toUpperCase());
			}
			else {
				cdfree_Btn_param5.setText(FUNCTION_STAT_BUF[STAT_OFF].toUpperCase());
			}
	        
	        cdfree_Btn_param5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Writes STAT_ON or STAT_OFF, updates cell and label, and stores the display
					// form in cdfree_value so the next click's test flips back; reboot follows
					// three seconds later.
					if(cdfree_value.equals(FUNCTION_STAT_BUF[STAT_OFF]) || cdfree_value.equals(FUNCTION_BOOLEAN_BUF[STAT_OFF])) {
						mSky_ctrl_drv.Sky_Ctrl_Usb_Cdfree_Control_Set_Value(STAT_ON);
						cdfree_Data.setText(FUNCTION_STAT_BUF[STAT_ON].toUpperCase());
						
						cdfree_Btn_param5.setText(FUNCTION_STAT_BUF[STAT_OFF].toUpperCase());
						cdfree_value = FUNCTION_STAT_BUF[STAT_ON];
						
						reboot();
					} else {
						mSky_ctrl_drv.Sky_Ctrl_Usb_Cdfree_Control_Set_Value(STAT_OFF);
						cdfree_Data.setText(FUNCTION_STAT_BUF[STAT_OFF].toUpperCase());
						
						cdfree_Btn_param5.setText(FUNCTION_STAT_BUF[STAT_ON].toUpperCase());
						cdfree_value = FUNCTION_STAT_BUF[STAT_OFF];
						
						reboot();
					}
				}
			});
		}
		else if (param.equalsIgnoreCase("DM MSG Control")) {
			dm_msg_ctrl_Title_param6 = (TextView)findViewById(R.id.TextView05);
			dm_msg_Name_param6 = (TextView)findViewById(R.id.TextView06);
			radio_group_param6 = (RadioGroup)findViewById(R.id.RadioGroup01);
			yes_radio_param6 = (RadioButton)findViewById(R.id.RadioButton01);
			no_radio_param6 = (RadioButton)findViewById(R.id.RadioButton02);
	        
			yes_radio_param6.setText("DM MSG ON");
			no_radio_param6.setText("DM MSG OFF");
	        
			// Uses the number parsed in onCreate, so 0 or an unparsable property shows OFF and any
			// other number shows ON.
			if (qxdmMsgOnOffValue == 0){
				yes_radio_param6.setChecked(false);
				no_radio_param6.setChecked(true);
			}
			else{
				yes_radio_param6.setChecked(true);
				no_radio_param6.setChecked(false);
			}
			
			dm_msg_ctrl_Title_param6.setText("USB Manager control");
			dm_msg_Name_param6.setText("[DM MSG ON/OFF]");
			radio_group_param6.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.RadioButton01){
						yes_radio_param6.setChecked(true);
						no_radio_param6.setChecked(false);
		                
						// Writes the property directly; qxdmMsgOnOffValue is not updated, since it
						// is only read when the panel is built.
						mSky_ctrl_drv.Sky_Ctrl_Android_Property_Set_Value("persist.almero.usb.qxdm_mask", "1");
					}
					else if (checkedId == R.id.RadioButton02){
						yes_radio_param6.setChecked(false);
						no_radio_param6.setChecked(true);
		                
						mSky_ctrl_drv.Sky_Ctrl_Android_Property_Set_Value("persist.almero.usb.qxdm_mask", "0");
					}
				}
			});
		}
		else if (param.equalsIgnoreCase("RNDIS Diag Control")) {
			Log.d("UsbTestMenu", "sys.usb.config.extra :"+sys_usb_config_extra_value );
			
			rndis_diag_ctrl_Title_param7 = (TextView)findViewById(R.id.TextView08);
			rndis_diag_Btn_param7 = (Button)findViewById(R.id.Button04);
	        
			rndis_diag_ctrl_Title_param7.setText("RNDIS Diag Control");
	        
			rndis_diag_state_Name.setText("p.sys.usb.config.extra");
			// Reread here because the handler's first refresh, which also fills this field, has
			// not run yet.
			sys_usb_config_extra_value = mSky_ctrl_drv.Sky_Ctrl_Android_Property_Get_Value(SYS_USB_CONFIG_EXTRA).trim();

	        // An empty value means the extra setting is off, so the button offers ON; any
	        // non-empty value offers OFF.
	        if(sys_usb_config_extra_value.equals(""))
	        	rndis_diag_Btn_param7.setText(FUNCTION_STAT_BUF[STAT_ON].toUpperCase());
	        else
	        	rndis_diag_Btn_param7.setText(FUNCTION_STAT_BUF[STAT_OFF].toUpperCase());

	        rndis_diag_Btn_param7.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Setting writes "diag", blocks the UI thread for one second, then rereads and
					// shows the value that took effect; clearing writes "" and shows "Not set"
					// without a reread.
					if(sys_usb_config_extra_value.equals("")) {
						rndis_diag_Btn_param7.setText(FUNCTION_STAT_BUF[STAT_OFF].toUpperCase());
					
						mSky_ctrl_drv.Sky_Ctrl_Android_Property_Set_Value(SYS_USB_CONFIG_EXTRA,"diag");
						SystemClock.sleep(1000);
						sys_usb_config_extra_value = mSky_ctrl_drv.Sky_Ctrl_Android_Property_Get_Value(SYS_USB_CONFIG_EXTRA).trim();
						rndis_diag_state_Data.setText(sys_usb_config_extra_value);
					} else {
						rndis_diag_Btn_param7.setText(FUNCTION_STAT_BUF[STAT_ON].toUpperCase());
						
						mSky_ctrl_drv.Sky_Ctrl_Android_Property_Set_Value(SYS_USB_CONFIG_EXTRA,"");
						SystemClock.sleep(1000);
						rndis_diag_state_Data.setText("Not set");
						sys_usb_config_extra_value = "";
					}
				}
			});
		}
		else if (param.equalsIgnoreCase("SMART DM Control")) {
			Log.d("UsbTestMenu", "Start SMART DM Control");
			
			smart_dm_ctrl_Title_param11 = (TextView)findViewById(R.id.TextView05);
			smart_dm_Name_param11 = (TextView)findViewById(R.id.TextView06);
			radio_group_param11 = (RadioGroup)findViewById(R.id.RadioGroup01);
			yes_radio_param11 = (RadioButton)findViewById(R.id.RadioButton01);
			no_radio_param11 = (RadioButton)findViewById(R.id.RadioButton02);
	        
	        smart_dm_ctrl_Title_param11.setText("SMART DM Control");
			smart_dm_Name_param11.setText("[SMART DM ON/OFF]");
	        yes_radio_param11.setText("SMART DM ON");
			no_radio_param11.setText("SMART DM OFF");
	        
			smartdmValue = mSky_ctrl_drv.Sky_Ctrl_Smart_Dm_Get_Value();
			
			// Only 0 and 1 preselect a radio; any other getter result leaves both unchecked.
			if (smartdmValue == 0) {
				yes_radio_param11.setChecked(false);
				no_radio_param11.setChecked(true);
				
			}else if(smartdmValue == 1) {
				yes_radio_param11.setChecked(true);
				no_radio_param11.setChecked(false);
			}
			
			radio_group_param11.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.RadioButton01){
						yes_radio_param11.setChecked(true);
						no_radio_param11.setChecked(false);
		                
						// The setter's return value replaces smartdmValue; the 200 ms pause blocks
						// the UI thread after each change.
						smartdmValue = mSky_ctrl_drv.Sky_Ctrl_Smart_Dm_Set_Value(1);
						SystemClock.sleep(200);
					}
					else if (checkedId == R.id.RadioButton02){
						yes_radio_param11.setChecked(false);
						no_radio_param11.setChecked(true);
		                
						smartdmValue = mSky_ctrl_drv.Sky_Ctrl_Smart_Dm_Set_Value(0);
						SystemClock.sleep(200);
					}
				}
			});
		}
		else if(param.equalsIgnoreCase("USB2 PHY Control")) {
			Log.d("UsbTestMenu", "USB2 PHY Control - usb3logmask Value :"+usb3logValue);
			
			usb3_debug_ctrl_Title_param8 = (TextView)findViewById(R.id.TextView04);
			usb3_debug_Btn_param8 = (Button)findViewById(R.id.Button02);
			
			phy_ctrl1_Title_param8 = (TextView)findViewById(R.id.TextView05);
			phy_ctrl1_change_Btn_param8 = (Button)findViewById(R.id.Button03);
			phy_ctrl1_Text_param8 = (EditText)findViewById(R.id.EditText01);
			phy_ctrl1_Name_param8 = (TextView)findViewById(R.id.TextView06);

			phy_ctrl2_Title_param8 = (TextView)findViewById(R.id.TextView07);
			phy_ctrl2_change_Btn_param8 = (Button)findViewById(R.id.Button04);
			phy_ctrl2_Text_param8 = (EditText)findViewById(R.id.EditText02);
			phy_ctrl2_Name_param8 = (TextView)findViewById(R.id.TextView08);

			phy_ctrl3_Title_param8 = (TextView)findViewById(R.id.TextView09);
			phy_ctrl3_change_Btn_param8 = (Button)findViewById(R.id.Button05);
			phy_ctrl3_Text_param8 = (EditText)findViewById(R.id.EditText03);
			phy_ctrl3_Name_param8 = (TextView)findViewById(R.id.TextView10);

			phy_ctrl4_Title_param8 = (TextView)findViewById(R.id.TextView11);
			phy_ctrl4_change_Btn_param8 = (Button)findViewById(R.id.Button06);
			phy_ctrl4_Text_param8 = (EditText)findViewById(R.id.EditText04);
			phy_ctrl4_Name_param8 = (TextView)findViewById(R.id.TextView12);
			
			usb3_debug_ctrl_Title_param8.setText("USB3_DEBUG_CONTROL");
			
			// Read once at open; the four Current Value labels below depend on it, while each
			// change button rereads the state on every click.
			usb_state = mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB_STATE);
			
			phy_ctrl1_Title_param8.setText("[1.TXVREFTUNE0]");
			phy_ctrl1_change_Btn_param8.setText("CHANGE");
			phy_ctrl1_Text_param8.setText("");		
			
			phy_ctrl2_Title_param8.setText("[2.TXRESTUNE0]");
			phy_ctrl2_change_Btn_param8.setText("CHANGE");
			phy_ctrl2_Text_param8.setText("");
			
			phy_ctrl3_Title_param8.setText("[3.TXRISETUNE0]");
			phy_ctrl3_change_Btn_param8.setText("CHANGE");
			phy_ctrl3_Text_param8.setText("");
			
			phy_ctrl4_Title_param8.setText("[4.TXHSXVTUNE0]");
			phy_ctrl4_change_Btn_param8.setText("CHANGE");
			phy_ctrl4_Text_param8.setText("");
			
			// When USB is neither configured nor connected the labels show -1 instead of querying
			// the driver.
			if(!"CONFIGURED".equals(usb_state) && !"CONNECTED".equals(usb_state)) {
				phy_ctrl1_Name_param8.setText("Enable Value 0~15, Current Value : "+-1);
				phy_ctrl2_Name_param8.setText("Enable Value 0~3, Current Value : "+-1);
				phy_ctrl3_Name_param8.setText("Enable Value 0~3, Current Value : "+-1);
				phy_ctrl4_Name_param8.setText("Enable Value 0~3, Current Value : "+-1);
			}else {
				phy_ctrl1_Name_param8.setText("Enable Value 0~15, Current Value : "+mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB2_TXVREF));
				phy_ctrl2_Name_param8.setText("Enable Value 0~3, Current Value : "+mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB2_TXRES));
				phy_ctrl3_Name_param8.setText("Enable Value 0~3, Current Value : "+mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB2_TXRISE));
				phy_ctrl4_Name_param8.setText("Enable Value 0~3, Current Value : "+mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB2_TXHSXV));
			}
			
			// Opening the panel forces the log mask off and resets the cache, so the button always
			// starts out offering ON.
			mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Set_Value(LOGMASK_CONTROL, STAT_OFF);
			usb3logValue = 0;
			usb3_debug_Btn_param8.setText("ON");
			
			// Toggles on the cached value: 0 writes STAT_ON, waits 500 ms and shows LOG ON; 1
			// reverses it. The handler prints the same cache on later refreshes.
			usb3_debug_Btn_param8.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					//Set Value for the current USB Logmask
					if(usb3logValue == 0) {		//OFF->ON
						mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Set_Value(LOGMASK_CONTROL, STAT_ON);
						SystemClock.sleep(500);
					
						usb3_debug_Btn_param8.setText("OFF");
						
						usb3_debug_Data.setText("LOG ON");

						//Set Value for the caching Value
						usb3logValue = 1;
					} else {			//ON->OFF
												
						mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Set_Value(LOGMASK_CONTROL, STAT_OFF);
						SystemClock.sleep(500);
						
						usb3_debug_Btn_param8.setText("ON");
						usb3_debug_Data.setText("LOG OFF");
						//Set Value for the caching Value
						usb3logValue = 0;
					}
				}
			});
			
			phy_ctrl1_change_Btn_param8.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Needs digits in the field and a fresh "CONFIGURED" or "CONNECTED" state;
					// otherwise the field shows "Not Set". For example, typing 7 while configured
					// writes 7 through selector 3, waits 200 ms and replaces the field with the
					// driver's readback. The 0~15 range in the label is not enforced here.
					boolean chk = Pattern.matches("^[0-9]+$", ""+phy_ctrl1_Text_param8.getText().toString());
					String state = mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB_STATE);
					if (chk == true && ("CONFIGURED".equals(state) || "CONNECTED".equals(state))) {
						if (!phy_ctrl1_Text_param8.equals("")){
							
							int value = Integer.parseInt(phy_ctrl1_Text_param8.getText().toString());
							
							mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Set_Value(USB2_TXVREF, value);
							SystemClock.sleep(200);
							
							phy_ctrl1_Text_param8.setText(mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB2_TXVREF));
							Log.d("UsbTestMenu", "USB2_PHY_CONTROL TXVREFTUNE0 change :"+value);
						}
					}
					else
						phy_ctrl1_Text_param8.setText("Not Set");
				}
			});
			
			// Same flow as the first field, through selector USB2_TXRES (4).
			phy_ctrl2_change_Btn_param8.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					boolean chk = Pattern.matches("^[0-9]+$", ""+phy_ctrl2_Text_param8.getText().toString());
					String state = mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB_STATE);
					if (chk == true && ("CONFIGURED".equals(state) || "CONNECTED".equals(state))) {
						if (!phy_ctrl2_Text_param8.equals("")){
							
							int value = Integer.parseInt(phy_ctrl2_Text_param8.getText().toString());
							
							mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Set_Value(USB2_TXRES, value);
							SystemClock.sleep(200);
							
							phy_ctrl2_Text_param8.setText(mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB2_TXRES));
							Log.d("UsbTestMenu", "USB2_PHY_CONTROL TXRESTUNE0 change :"+value);
						}
					}
					else
						phy_ctrl2_Text_param8.setText("Not Set");
				}
			});
			
			
			// Same flow as the first field, through selector USB2_TXRISE (5).
			phy_ctrl3_change_Btn_param8.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					boolean chk = Pattern.matches("^[0-9]+$", ""+phy_ctrl3_Text_param8.getText().toString());
					String state = mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB_STATE);
					if (chk == true && ("CONFIGURED".equals(state) || "CONNECTED".equals(state))) {
						if (!phy_ctrl3_Text_param8.equals("")){
							
							int value = Integer.parseInt(phy_ctrl3_Text_param8.getText().toString());
							
							mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Set_Value(USB2_TXRISE, value);
							SystemClock.sleep(200);
							
							phy_ctrl3_Text_param8.setText(mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB2_TXRISE));
							Log.d("UsbTestMenu", "USB2_PHY_CONTROL TXRISETUNE0 change :"+value);
						}
					}
					else
						phy_ctrl3_Text_param8.setText("Not Set");
				}
			});
			
			// Same flow as the first field, through selector USB2_TXHSXV (6).
			phy_ctrl4_change_Btn_param8.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					boolean chk = Pattern.matches("^[0-9]+$", ""+phy_ctrl4_Text_param8.getText().toString());
					String state = mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB_STATE);
					if (chk == true && ("CONFIGURED".equals(state) || "CONNECTED".equals(state))) {
						if (!phy_ctrl4_Text_param8.equals("")){
							
							int value = Integer.parseInt(phy_ctrl4_Text_param8.getText().toString());
							
							mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Set_Value(USB2_TXHSXV, value);
							SystemClock.sleep(200);
							
							phy_ctrl4_Text_param8.setText(mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB2_TXHSXV));
							Log.d("UsbTestMenu", "USB2_PHY_CONTROL TXHSXVTUNE0 change :"+value);
						}
					}
					else
						phy_ctrl4_Text_param8.setText("Not Set");
				}
			});
		}
		else if(param.equalsIgnoreCase("USB3 PHY Control")) {
			Log.d("UsbTestMenu", "USB3 Debug Control - usb3logmask Value :"+usb3logValue);
			
			usb3_debug_ctrl_Title_param9 = (TextView)findViewById(R.id.TextView04);
			usb3_debug_Btn_param9 = (Button)findViewById(R.id.Button02);
					
			phy_ctrl1_Title_param9 = (TextView)findViewById(R.id.TextView05);
			phy_ctrl1_change_Btn_param9 = (Button)findViewById(R.id.Button03);
			phy_ctrl1_Text_param9 = (EditText)findViewById(R.id.EditText01);
			phy_ctrl1_Name_param9 = (TextView)findViewById(R.id.TextView06);

			phy_ctrl2_Title_param9 = (TextView)findViewById(R.id.TextView07);
			phy_ctrl2_change_Btn_param9 = (Button)findViewById(R.id.Button04);
			phy_ctrl2_Text_param9 = (EditText)findViewById(R.id.EditText02);
			phy_ctrl2_Name_param9 = (TextView)findViewById(R.id.TextView08);

			phy_ctrl3_Title_param9 = (TextView)findViewById(R.id.TextView09);
			phy_ctrl3_change_Btn_param9 = (Button)findViewById(R.id.Button05);
			phy_ctrl3_Text_param9 = (EditText)findViewById(R.id.EditText03);
			phy_ctrl3_Name_param9 = (TextView)findViewById(R.id.TextView10);

			phy_ctrl4_Title_param9 = (TextView)findViewById(R.id.TextView11);
			phy_ctrl4_change_Btn_param9 = (Button)findViewById(R.id.Button06);
			phy_ctrl4_Text_param9 = (EditText)findViewById(R.id.EditText04);
			phy_ctrl4_Name_param9 = (TextView)findViewById(R.id.TextView12);
			
			
			usb3_debug_ctrl_Title_param9.setText("USB3_DEBUG_CONTROL");
			
			usb_state = mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB_STATE);
			
			phy_ctrl1_Title_param9.setText("[1.TX_DEEMPH_3_5_DB]");
			phy_ctrl1_change_Btn_param9.setText("CHANGE");
			phy_ctrl1_Text_param9.setText("");		
			
			phy_ctrl2_Title_param9.setText("[2.TX_SWING_FULL]");
			phy_ctrl2_change_Btn_param9.setText("CHANGE");
			phy_ctrl2_Text_param9.setText("");
			
			phy_ctrl3_Title_param9.setText("[3.RX_ELASTIC]");
			phy_ctrl3_change_Btn_param9.setText("CHANGE");
			phy_ctrl3_Text_param9.setText("");
			
			phy_ctrl4_Title_param9.setText("[4.RX_EQUALIZATION]");
			phy_ctrl4_change_Btn_param9.setText("CHANGE");
			phy_ctrl4_Text_param9.setText("");
			
			// A state other than configured or connected shows -1 for all four values without
			// driver reads.
			if(!"CONFIGURED".equals(usb_state) && !"CONNECTED".equals(usb_state)) {
				phy_ctrl1_Name_param9.setText("Enable Value 0~63, Current Value : "+-1);
				phy_ctrl2_Name_param9.setText("Enable Value 0~127, Current Value : "+-1);
				phy_ctrl3_Name_param9.setText("Enable Value 0~1, Current Value : "+-1);
				phy_ctrl4_Name_param9.setText("Enable Value 0~7, Current Value : "+-1);
				
			}else {
				phy_ctrl1_Name_param9.setText("Enable Value 0~63, Current Value : "+mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB3_TX_DEEMPH_3_5DB));
				phy_ctrl2_Name_param9.setText("Enable Value 0~127, Current Value : "+mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB3_TX_SWING_FULL));
				phy_ctrl3_Name_param9.setText("Enable Value 0~1, Current Value : "+mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB3_RX_ELASTIC));
				phy_ctrl4_Name_param9.setText("Enable Value 0~7, Current Value : "+mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB3_RX_EQUALIZATION));
			}
			
			// As on the USB2 panel, opening forces the log mask off so the cached value and button
			// label start in sync.
			mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Set_Value(LOGMASK_CONTROL, STAT_OFF);
			usb3logValue = 0;
			usb3_debug_Btn_param9.setText("ON");
			
			usb3_debug_Btn_param9.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					//Set Value for the current USB Logmask
					if(usb3logValue == 0) {		//OFF->ON
						mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Set_Value(LOGMASK_CONTROL, STAT_ON);
						SystemClock.sleep(500);
					
						usb3_debug_Btn_param9.setText("OFF");
						
						usb3_debug_Data.setText("LOG ON");

						//Set Value for the caching Value
						usb3logValue = 1;
					} else {			//ON->OFF
												
						mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Set_Value(LOGMASK_CONTROL, STAT_OFF);
						SystemClock.sleep(500);
						
						usb3_debug_Btn_param9.setText("ON");
						usb3_debug_Data.setText("LOG OFF");
						//Set Value for the caching Value
						usb3logValue = 0;
					}
				}
			});
			
			phy_ctrl1_change_Btn_param9.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Same gate as the USB2 fields: digits plus a configured or connected state at
					// click time; the written value goes through selector 7 and the field shows
					// the readback after 200 ms.
					boolean chk = Pattern.matches("^[0-9]+$", ""+phy_ctrl1_Text_param9.getText().toString());
					String state = mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB_STATE);
					if (chk == true && ("CONFIGURED".equals(state) || "CONNECTED".equals(state))) {
						if (!phy_ctrl1_Text_param9.equals("")){
							
							int value = Integer.parseInt(phy_ctrl1_Text_param9.getText().toString());
							
							mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Set_Value(USB3_TX_DEEMPH_3_5DB, value);
							SystemClock.sleep(200);
							
							phy_ctrl1_Text_param9.setText(mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB3_TX_DEEMPH_3_5DB));
							Log.d("UsbTestMenu", "USB3_DEBUG_CONTROL TX_DEEMPH_3_5_DB change :"+value);
						}
					}
					else
						phy_ctrl1_Text_param9.setText("Not Set");
				}
			});
			
			// Same flow through selector USB3_TX_SWING_FULL (8).
			phy_ctrl2_change_Btn_param9.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					boolean chk = Pattern.matches("^[0-9]+$", ""+phy_ctrl2_Text_param9.getText().toString());
					String state = mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB_STATE);
					if (chk == true && ("CONFIGURED".equals(state) || "CONNECTED".equals(state))) {
						if (!phy_ctrl2_Text_param9.equals("")){
							
							int value = Integer.parseInt(phy_ctrl2_Text_param9.getText().toString());
							
							mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Set_Value(USB3_TX_SWING_FULL, value);
							SystemClock.sleep(200);
							
							phy_ctrl2_Text_param9.setText(mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB3_TX_SWING_FULL));
							Log.d("UsbTestMenu", "USB3_DEBUG_CONTROL TX_SWING_FULL change :"+value);
						}
					}
					else
						phy_ctrl2_Text_param9.setText("Not Set");
				}
			});
			
			
			// Same flow through selector USB3_RX_ELASTIC (9).
			phy_ctrl3_change_Btn_param9.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					boolean chk = Pattern.matches("^[0-9]+$", ""+phy_ctrl3_Text_param9.getText().toString());
					String state = mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB_STATE);
					if (chk == true && ("CONFIGURED".equals(state) || "CONNECTED".equals(state))) {
						if (!phy_ctrl3_Text_param9.equals("")){
							
							int value = Integer.parseInt(phy_ctrl3_Text_param9.getText().toString());
							
							mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Set_Value(USB3_RX_ELASTIC, value);
							SystemClock.sleep(200);
							
							phy_ctrl3_Text_param9.setText(mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB3_RX_ELASTIC));
							Log.d("UsbTestMenu", "USB3_DEBUG_CONTROL RX_ELASTIC change :"+value);
						}
					}
					else
						phy_ctrl3_Text_param9.setText("Not Set");
				}
			});
			
			
			// Same flow through selector USB3_RX_EQUALIZATION (10).
			phy_ctrl4_change_Btn_param9.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					boolean chk = Pattern.matches("^[0-9]+$", ""+phy_ctrl4_Text_param9.getText().toString());
					String state = mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB_STATE);
					if (chk == true && ("CONFIGURED".equals(state) || "CONNECTED".equals(state))) {
						if (!phy_ctrl4_Text_param9.equals("")){
							
							int value = Integer.parseInt(phy_ctrl4_Text_param9.getText().toString());
							
							mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Set_Value(USB3_RX_EQUALIZATION, value);
							SystemClock.sleep(200);
							
							phy_ctrl4_Text_param9.setText(mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB3_RX_EQUALIZATION));
							Log.d("UsbTestMenu", "USB3_DEBUG_CONTROL RX_EQUALIZATION change :"+value);
						}
					}
					else
						phy_ctrl4_Text_param9.setText("Not Set");
				}
			});
		}
		else if (param.equalsIgnoreCase("USB3 Link state change")) {
			usb3_link_state_Title_param10 = (TextView)findViewById(R.id.TextView08);
			usb3_link_state_Btn_param10 = (Button)findViewById(R.id.Button04);
	        
			usb3_link_state_Title_param10.setText("USB3 Link state get");
			usb3_link_state_Btn_param10.setText("Get");
	        
			usb3_link_state_Btn_param10.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					usb3_link_state_Data.setText(mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB3_LINK_STATE_CHANGE));
				}
			});
		}
		else if(param.equalsIgnoreCase("USB2/3 Mode change")) {
			
			Log.d("UsbTestMenu", "Start USB2/3 Mode change Control");
			
			usb3_mode_ctrl_Title_param12 = (TextView)findViewById(R.id.TextView05);
			usb3_mode_ctrl_Name_param12 = (TextView)findViewById(R.id.TextView06);
			radio_group_param12 = (RadioGroup)findViewById(R.id.RadioGroup01);
			usb3_radio_param12 = (RadioButton)findViewById(R.id.RadioButton01);
			usb2_radio_param12 = (RadioButton)findViewById(R.id.RadioButton02);
			
			usb3_mode_ctrl_Title_param12.setText("USB2/3 Mode change Control");
			usb3_mode_ctrl_Name_param12.setText("[Mode Change USB3.0/USB2.0]");
			usb3_radio_param12.setText("USB3.0 Enable");
			usb2_radio_param12.setText("USB2.0 Only");

			// parseInt runs inside onCreate, so a non-numeric readout throws NumberFormatException
			// and the activity fails to start.
			usbswitchValue = Integer.parseInt(mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB3_SWITCH_MODE));
			
			Log.d("UsbTestMenu", "usbswitchValue"+usbswitchValue );
			if(usbswitchValue == 0){
				usb3_radio_param12.setChecked(false);
				usb2_radio_param12.setChecked(true);
			}else if(usbswitchValue == 1) {
				usb3_radio_param12.setChecked(true);
				usb2_radio_param12.setChecked(false);
			}
			radio_group_param12.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.RadioButton01){
						usb3_radio_param12.setChecked(true);
						usb2_radio_param12.setChecked(false);
		                			
		                // Writes the property rather than the selector that was read; the radios
		                // reflect the new choice, but the driver readout is only checked again
		                // when the panel is reopened.
		                mSky_ctrl_drv.Sky_Ctrl_Android_Property_Set_Value(ALMERO_USB_VER_SWITCH_PROPERTY, "1");
		                usbswitchValue = 1;
						SystemClock.sleep(200);
						
					} else if (checkedId == R.id.RadioButton02){
						usb3_radio_param12.setChecked(false);
						usb2_radio_param12.setChecked(true);
							
						mSky_ctrl_drv.Sky_Ctrl_Android_Property_Set_Value(ALMERO_USB_VER_SWITCH_PROPERTY, "0");
		                usbswitchValue = 0;
						SystemClock.sleep(200);
					}
				}
			});
			
		}
	}
	

	/**
	 * Undoes the LOGMASK_AUTO setting made in onCreate and stops uevent delivery before the
	 * activity goes away.
	 */
	@Override
	protected void onDestroy() {
		mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Set_Value(LOGMASK_AUTO, STAT_OFF);
		mUEventObserver.stopObserving();
		super.onDestroy();
	}
	
	/**
	 * Maps a DWC3 link-state name to the label shown in the status table: U0 through MASK become
	 * SS_ labels, ON, SLEEP, SUSPEND and EARLY_SUSPEND become HS_ labels, and "UNKNOWN" passes
	 * through. For example "DWC3_LINK_STATE_U2" gives "SS_STATE_U2". Null or any other text
	 * returns null, which the TextView shows as empty.
	 */
	private String statetoString(String state){
		String stateString = null;
		
		if("DWC3_LINK_STATE_U0".equals(state)) {
		    stateString = "SS_STATE_U0";
		} else if("DWC3_LINK_STATE_U1".equals(state)) {
		    stateString = "SS_STATE_U1";
		} else if("DWC3_LINK_STATE_U2".equals(state)) {
		    stateString = "SS_STATE_U2";
		} else if("DWC3_LINK_STATE_U3".equals(state)) {
		    stateString = "SS_STATE_U3";
		} else if("DWC3_LINK_STATE_SS_DIS".equals(state)) {
		    stateString = "SS_STATE_SS_DIS";
		} else if("DWC3_LINK_STATE_RX_DET".equals(state)) {
		    stateString = "SS_STATE_RX_DET";
		} else if("DWC3_LINK_STATE_SS_INACT".equals(state)) {
		    stateString = "SS_STATE_SS_INACT";
		} else if("DWC3_LINK_STATE_POLL".equals(state)) {
		    stateString = "SS_STATE_POLL";
		} else if("DWC3_LINK_STATE_RECOV".equals(state)) {
		    stateString = "SS_STATE_RECOV";
		} else if("DWC3_LINK_STATE_HRESET".equals(state)) {
		    stateString = "SS_STATE_HRESET";
		} else if("DWC3_LINK_STATE_CMPLY".equals(state)) {
		    stateString = "SS_STATE_CMPLY";
		} else if("DWC3_LINK_STATE_LPBK".equals(state)) {
		    stateString = "SS_STATE_LPBK";
		} else if("DWC3_LINK_STATE_RESET".equals(state)) {
		    stateString = "SS_STATE_RESET";
		} else if("DWC3_LINK_STATE_RESUME".equals(state)) {
		    stateString = "SS_STATE_RESUME";
		} else if("DWC3_LINK_STATE_MASK".equals(state)) {
		    stateString = "SS_STATE_MASK";
		} else if("DWC3_LINK_STATE_ON".equals(state)) {
			stateString = "HS_STATE_ON";
		} else if("DWC3_LINK_STATE_SLEEP".equals(state)) {
			stateString = "HS_STATE_SLEEP";
		} else if("DWC3_LINK_STATE_SUSPEND".equals(state)) {
			stateString = "HS_STATE_SUSPEND";
		} else if("DWC3_LINK_STATE_EARLY_SUSPEND".equals(state)) {
			stateString = "HS_STATE_EARLY_SUSPEND";
		} else if("UNKNOWN".equals(state)) {
			stateString = "UNKNOWN";
		}

	    return stateString;
	           
	}
	
	/**
	 * Handles one key per event in priority order: DWC3_STATE first, then USB_CABLE, then
	 * USB_STATE, so an event carrying several keys only follows the first one present. Every path
	 * only posts a message, keeping view updates on the handler's thread.
	 */
	private final UEventObserver mUEventObserver = new UEventObserver() {
        @Override
        public void onUEvent(UEventObserver.UEvent event) {
            Log.d("UsbTestMenu", "USB UEVENT: " + event.toString());
            
            String state = event.get("USB_STATE");
            String cable = event.get("USB_CABLE");
            String dwc_state = event.get("DWC3_STATE");
           
            if(dwc_state != null){
            	try{
            		// Stored in the static field so the handler can map it with statetoString; the
            		// value persists across instances until a newer event replaces it.
            		DWC3_STATE_STRING = dwc_state;
            		
                    Message msg = updateTextViewHandler .obtainMessage();
                    updateTextViewHandler.sendMessage(msg);
                    
            		Log.d("UsbTestMenu","DWC3_STATE Changed OK\n");
            	}
            	catch (Exception e) {
            	   Log.d("UsbTestMenu","DWC3_STATE Changed Error\n");
 			   	}
            }  
            else if(cable != null) {
            	try{
            		// Cable state is encoded in arg1: 1 for CONNECT, 2 for DISCONNECT; any other
            		// cable text posts nothing.
            		if ("CONNECT".equals(cable)) {
            			Message msg = updateTextViewHandler.obtainMessage();
                        msg.arg1 = 1;
                        updateTextViewHandler.sendMessage(msg);
            		} else if ("DISCONNECT".equals(cable)) {
            			Message msg = updateTextViewHandler.obtainMessage();
                        msg.arg1 = 2;
                        updateTextViewHandler.sendMessage(msg);
                     }
              	}
              	catch (Exception e) {
            	   Log.d("UsbTestMenu","USB_CABLE Changed Error\n");
 			   	}
            }
            else{
	            try{
	            // Only a "CONFIGURED" state triggers a refresh; other states such as disconnection
	            // changes are ignored here.
	            if (state != null && "CONFIGURED".equals(state) ) {
	            	Message msg = updateTextViewHandler .obtainMessage();
                    updateTextViewHandler.sendMessage(msg);
	            	Log.d("UsbTestMenu","USB_STATE Changed! OK\n");
	            }
	            }
         	    catch (Exception e) {
        	    Log.d("UsbTestMenu","USB_STATE Changed Error\n");
 			    }
            } 
        }
	};

	{
    	// Handler() binds to the looper of the thread constructing the activity, so handleMessage
    	// runs there and may touch views; it assumes onCreate has already set the driver and bound
    	// the status views.
    	updateTextViewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
        		
            // The argument 0 is the driver's get-mode request; the returned number indexes
            // MODE_STAT_BUF directly, so it must be 0..7 or the lookup throws.
            current_get_num = mSky_ctrl_drv.Sky_Ctrl_Usb_Manager_Get_Value(0); /*MODE_GET*/
            currentMode_Name.setText("Current Value");
            currentMode_Data.setText(MODE_STAT_BUF[current_get_num].toUpperCase());
    		
    		sys_usb_config_value = "";
           	// Each property is trimmed before display, so a null from the getter would throw in
           	// this refresh.
           	sys_usb_config_value = mSky_ctrl_drv.Sky_Ctrl_Android_Property_Get_Value(SYS_USB_CONFIG_PROPERTY).trim();
    		Log.d("UsbTestMenu", "sys.usb.config :"+sys_usb_config_value );
    		sysconfig_property_Name.setText(SYS_USB_CONFIG_PROPERTY);
    		sysconfig_property_Data.setText(sys_usb_config_value);

    		sysstate_property_Name.setText(SYS_USB_STATE_PROPERTY);
    		sys_usb_state_value = mSky_ctrl_drv.Sky_Ctrl_Android_Property_Get_Value(SYS_USB_STATE_PROPERTY).trim();
    		sysstate_property_Data.setText(sys_usb_state_value);
    		
    		per_sysconfig_property_Name.setText("p.sys.usb.config");
    		persist_sys_sub_config_value = mSky_ctrl_drv.Sky_Ctrl_Android_Property_Get_Value(PERSIST_SYS_USB_CONFIG).trim();
    		per_sysconfig_property_Data.setText(persist_sys_sub_config_value);

    		rndis_diag_state_Name.setText("p.sys.usb.config.extra");
    		sys_usb_config_extra_value = mSky_ctrl_drv.Sky_Ctrl_Android_Property_Get_Value(SYS_USB_CONFIG_EXTRA).trim();
    		// An empty extra property is shown as "Not set" rather than a blank cell.
    		if(sys_usb_config_extra_value.equals(""))
    			rndis_diag_state_Data.setText("Not set");
    		else
    			rndis_diag_state_Data.setText(sys_usb_config_extra_value);
    		
    		usb3_link_state_Name.setText("Changed link_state");
    		
    		usb_cable_state_Name.setText("USB cable state");

    		// arg1 is widened to long for the comparison; messages with arg1 0 (startup,
    		// link-state and configured events) leave the cable cell as it was.
    		if(msg.arg1 == 1L) {
    			usb_cable_state_Data.setText("CONNECT");
    		} else if(msg.arg1 == 2L) {
    			usb_cable_state_Data.setText("DISCONNECT");
    		}
    		 
    		
    		usb_state_debug_Name.setText("USB link state");
    		
    		// DWC3_STATE_STRING is null until the first DWC3_STATE event, so the first refresh
    		// shows an empty link state.
    		usb_state_debug_Data.setText(statetoString(DWC3_STATE_STRING));
    		
    		usb3_debug_Name.setText("USB3.0 Log Enable");
    		// Reflects the cached log switch, so it matches the PHY panel button rather than a
    		// value read back from the driver.
    		if(usb3logValue == 1)
    			usb3_debug_Data.setText("LOG ON");
    		else
    			usb3_debug_Data.setText("LOG OFF");
    		

   	  }
    };
    }
	
  /**
   * Posts the reboot on a Handler bound to the calling thread's looper and returns at once; three
   * seconds later PowerManager.reboot(null) restarts the device, which requires the REBOOT
   * permission or throws SecurityException. The return value is always 0 and no caller uses it.
   */
  private int reboot()
	{
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable(){
			public void run() {
			pm.reboot(null);
			}
		}, 3000);
		return 0;
	}	

      

}
