/*
 * Hardware test screen that drives four LEDs through their sysfs brightness files, each LED having
 * a seek bar from 0 to 127, a text readout and an on/off button. Every change, whether from
 * dragging a bar, pressing a button or the startup reset in onCreate, goes through setLight.
 * setLight stores the value in a static field, writes it to the LED with setLight_extra, then
 * brings the readout, bar position and button label into line. The views and brightness values are
 * static, so the static setLight acts on the views of the most recently created screen, and it
 * must not run before onCreate has looked them up.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_ctrl_drv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LEDColorTest extends Activity {

    private static Sky_ctrl_drv mSkyCtrlDrv;
    private static TextView     mTxtBrightness_menu, mTxtBrightness_home_one, mTxtBrightness_home_two, mTxtBrightness_back;
    private static SeekBar      mSeekbarBrightness_menu, mSeekbarBrightness_home_one, mSeekbarBrightness_home_two, mSeekbarBrightness_back;
    private static Button       mBtnOnoff_menu, mBtnOnoff_home_one, mBtnOnoff_home_two, mBtnOnoff_back;
    /**
     * Last brightness set for each LED, 0 to 127. The on/off buttons read these to choose between
     * switching on and off, so setLight stores each one before writing it out.
     */
    private static int mBrightness_menu = 0, mBrightness_home_one = 0, mBrightness_home_two = 0, mBrightness_back = 0;

    /*
     * Brightness bar 차트영역
     */
    private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_menu   
                    = new SeekBar.OnSeekBarChangeListener(){
        // Runs both for user drags and for the setProgress call inside setLight. The bare number
        // shown here is replaced at once by the fuller text that setLight writes.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mTxtBrightness_menu.setText(String.valueOf(progress));
            try{
                // Id 0 is this bar's LED. Any exception is only printed, so a failed update does
                // not end the screen.
                setLight(0, progress);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    
        public void onStartTrackingTouch(SeekBar seekBar) {  }
    
        // Records the final position. setLight has already stored the same value during the drag,
        // so this repeats it.
        public void onStopTrackingTouch(SeekBar seekBar) {
            mBrightness_menu = seekBar.getProgress();
        }
    };

    private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_home_one   
                                    = new SeekBar.OnSeekBarChangeListener(){

        // Same flow as the first bar, for LED id 1.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mTxtBrightness_home_one.setText(String.valueOf(progress));
            try{
                setLight(1, progress);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {  }

        public void onStopTrackingTouch(SeekBar seekBar) {
            mBrightness_home_one = seekBar.getProgress();
        }
    };

    private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_home_two   
                                        = new SeekBar.OnSeekBarChangeListener(){

        // Same flow as the first bar, for LED id 2.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mTxtBrightness_home_two.setText(String.valueOf(progress));
            try{
                setLight(2, progress);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {  }

        public void onStopTrackingTouch(SeekBar seekBar) {
            mBrightness_home_two = seekBar.getProgress();
        }
    };

    private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_back   
                                    = new SeekBar.OnSeekBarChangeListener(){

        // Same flow as the first bar, for LED id 3.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mTxtBrightness_back.setText(String.valueOf(progress));
            try{
                setLight(3, progress);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {  }

        public void onStopTrackingTouch(SeekBar seekBar) {
            mBrightness_back = seekBar.getProgress();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSkyCtrlDrv = new Sky_ctrl_drv();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.ledtest);

        mTxtBrightness_menu = (TextView)findViewById(R.id.id_txt_brightness_menu);
        mSeekbarBrightness_menu = (SeekBar)findViewById(R.id.id_seekbar_brightness_menu);
        // Caps the bar at 127, the value the readout formula maps to the full 20 mA. The same cap
        // is set on all four bars.
        mSeekbarBrightness_menu.setMax(127);
        mSeekbarBrightness_menu.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_menu);

        mBtnOnoff_menu = (Button)findViewById(R.id.id_btn_onoff_menu);
        mBtnOnoff_menu.setOnClickListener(new Button.OnClickListener(){

                public void onClick(View v) {
                    // Toggle: an LED at 0 is switched on at a fixed 50 (7 mA by the readout
                    // formula), and any other level switches it off. setLight then moves the bar
                    // and relabels the button to match.
                    if(mBrightness_menu == 0){
                        setLight(0, 50);
                    }else{
                        setLight(0, 0);
                    }
                }
            });

        mTxtBrightness_home_one = (TextView)findViewById(R.id.id_txt_brightness_home_one);
        mSeekbarBrightness_home_one = (SeekBar)findViewById(R.id.id_seekbar_brightness_home_one);
        mSeekbarBrightness_home_one.setMax(127);
        mSeekbarBrightness_home_one.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_home_one);

        mBtnOnoff_home_one = (Button)findViewById(R.id.id_btn_onoff_home_one);
        mBtnOnoff_home_one.setOnClickListener(new Button.OnClickListener(){

                public void onClick(View v) {
                    // Same toggle for LED id 1, decided by its stored brightness rather than the
                    // bar.
                    if(mBrightness_home_one == 0){
                        setLight(1, 50);
                    }else{
                        setLight(1, 0);
                    }
                }
            });

        mTxtBrightness_home_two = (TextView)findViewById(R.id.id_txt_brightness_home_two);
        mSeekbarBrightness_home_two = (SeekBar)findViewById(R.id.id_seekbar_brightness_home_two);
        mSeekbarBrightness_home_two.setMax(127);
        mSeekbarBrightness_home_two.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_home_two);

        mBtnOnoff_home_two = (Button)findViewById(R.id.id_btn_onoff_home_two);
        mBtnOnoff_home_two.setOnClickListener(new Button.OnClickListener(){

                  public void onClick(View v) {
                      // Same toggle for LED id 2.
                      if(mBrightness_home_two == 0){
                          setLight(2, 50);
                      }else{
                          setLight(2, 0);
                      }
                  }
            });

        mTxtBrightness_back = (TextView)findViewById(R.id.id_txt_brightness_back);
        mSeekbarBrightness_back = (SeekBar)findViewById(R.id.id_seekbar_brightness_back);
        mSeekbarBrightness_back.setMax(127);
        mSeekbarBrightness_back.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_back);

        mBtnOnoff_back = (Button)findViewById(R.id.id_btn_onoff_back);
        mBtnOnoff_back.setOnClickListener(new Button.OnClickListener(){

                  public void onClick(View v) {
                      // Same toggle for LED id 3.
                      if(mBrightness_back == 0){
                          setLight(3, 50);
                      }else{
                          setLight(3, 0);
                      }
                  }
            });

        // Starts every LED at 0 so the hardware, bars and labels agree when the screen opens. This
        // must follow all the view lookups above, because setLight writes to those views.
        mBrightness_menu = 0;
        setLight(0, mBrightness_menu);
        mBrightness_home_one = 0;
        setLight(1, mBrightness_home_one);
        mBrightness_home_two = 0;
        setLight(2, mBrightness_home_two);
        mBrightness_back = 0;
        setLight(3, mBrightness_back);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Writes the level as decimal text to the sysfs brightness file for the given id, so 50
     * becomes the bytes of "50"; each call opens and closes a new stream. Ids map to files out of
     * order: 0 to gpled_0, 1 to gpled_2, 2 to gpled_3 and 3 to gpled_1. Any other id writes
     * nothing. Missing files and write errors are swallowed, so the screen still updates even when
     * the LED does not.
     */
    public static void setLight_extra(int id, int brightness) {
        FileOutputStream fileOutputStream_ws1;

        if (id == 0) {
            try {
                String strBrightness = String.valueOf(brightness);
                byte[] byteBrightness = strBrightness.getBytes();
                File file_ws1 = new File("/sys/class/leds/gpled_0/brightness");
                fileOutputStream_ws1 = new FileOutputStream(file_ws1);
                fileOutputStream_ws1.write(byteBrightness);
                fileOutputStream_ws1.close();
            } catch (FileNotFoundException exception_ws1) {
            } catch (IOException exception_ws2) {
            }
        }

        if (id == 1) {
            try {
                String strBrightness = String.valueOf(brightness);
                byte[] byteBrightness = strBrightness.getBytes();
                File file_ws1 = new File("/sys/class/leds/gpled_2/brightness");
                fileOutputStream_ws1 = new FileOutputStream(file_ws1);
                fileOutputStream_ws1.write(byteBrightness);
                fileOutputStream_ws1.close();
            } catch (FileNotFoundException exception_ws1) {
            } catch (IOException exception_ws2) {
            }
        }

        if (id == 2) {
            try {
                String strBrightness = String.valueOf(brightness);
                byte[] byteBrightness = strBrightness.getBytes();
                File file_ws1 = new File("/sys/class/leds/gpled_3/brightness");
                fileOutputStream_ws1 = new FileOutputStream(file_ws1);
                fileOutputStream_ws1.write(byteBrightness);
                fileOutputStream_ws1.close();
            } catch (FileNotFoundException exception_ws1) {
            } catch (IOException exception_ws2) {
            }
        }

        if (id == 3) {
            try {
                String strBrightness = String.valueOf(brightness);
                byte[] byteBrightness = strBrightness.getBytes();
                File file_ws1 = new File("/sys/class/leds/gpled_1/brightness");
                fileOutputStream_ws1 = new FileOutputStream(file_ws1);
                fileOutputStream_ws1.write(byteBrightness);
                fileOutputStream_ws1.close();
            } catch (FileNotFoundException exception_ws1) {
            } catch (IOException exception_ws2) {
            }
        }
    }

    /**
     * Central update path for LED ids 0 to 3. Each case stores the value, writes it to hardware,
     * refreshes the readout and bar, and sets the button label to offer the opposite state.
     */
    public static void setLight(int id, int brightness) {
        switch(id){
           case 0:
               mBrightness_menu = brightness;
               setLight_extra(0, mBrightness_menu);
               // The current is evaluated left to right as ((b % 128) * 20) / 127 in integer
               // maths: 127 gives 20 mA, 64 gives 1280/127 = 10 mA, and 50 gives 7 mA.
               mTxtBrightness_menu.setText("Brightness : " + mBrightness_menu +
                                         " (" + mBrightness_menu%128 * 20/127 + " mA)");
               // A changed position fires the bar's listener, which calls back into setLight with
               // the same value. That nested setProgress leaves the bar unchanged, so the chain
               // stops there.
               mSeekbarBrightness_menu.setProgress(mBrightness_menu);

               // The label names the action the button will take: ON while the LED is at 0, OFF
               // otherwise. This case's button reads [HOME 1].
               if(mBrightness_menu == 0){
                   mBtnOnoff_menu.setText("[HOME 1] LED ON");
               }else{
                   mBtnOnoff_menu.setText("[HOME 1] LED OFF");
               }
               break;
           case 1:
               mBrightness_home_one = brightness;
               setLight_extra(1, mBrightness_home_one);
               mTxtBrightness_home_one.setText("Brightness : " + mBrightness_home_one +
                                         " (" + mBrightness_home_one%128 * 20/127 + " mA)");
               mSeekbarBrightness_home_one.setProgress(mBrightness_home_one);

               // This case's button reads [MENU].
               if(mBrightness_home_one == 0){
                   mBtnOnoff_home_one.setText("[MENU] LED ON");
               }else{
                   mBtnOnoff_home_one.setText("[MENU] LED OFF");
               }

               break;
           case 2:
               mBrightness_home_two = brightness;
               setLight_extra(2, mBrightness_home_two);
               mTxtBrightness_home_two.setText("Brightness : " + mBrightness_home_two +
                                         " (" + mBrightness_home_two%128 * 20/127 + " mA)");
               mSeekbarBrightness_home_two.setProgress(mBrightness_home_two);
               // This case's button reads [BACK].
               if(mBrightness_home_two == 0){
                   mBtnOnoff_home_two.setText("[BACK] LED ON");
               }else{
                   mBtnOnoff_home_two.setText("[BACK] LED OFF");
               }

               break;
           case 3:
               mBrightness_back = brightness;
               setLight_extra(3, mBrightness_back);
               mTxtBrightness_back.setText("Brightness : " + mBrightness_back +
                                         " (" + mBrightness_back%128 * 20/127 + " mA)");
                mSeekbarBrightness_back.setProgress(mBrightness_back);
                // This case's button reads [HOME 2].
                if(mBrightness_back == 0){
                    mBtnOnoff_back.setText("[HOME 2] LED ON");
                }else{
                    mBtnOnoff_back.setText("[HOME 2] LED OFF");
                }
                break;
            // Ids outside 0 to 3 change nothing, neither the hardware nor the views.
            default:
                break;
            }
    }
}
