/*
 * A full-screen display test steps through solid colours, generated test patterns, a scrolling
 * marquee and several brightness levels. onCreate picks one step sequence from the starter string
 * in the launching intent, prepares rotated drawables and shows the first step. Later steps come
 * from touches, which are enabled 500 ms after start, or, for the "heatrun" starter, from a
 * handler loop that fires once per second. mImageIdxCnt is the shared cursor into the selected
 * sequence. Brightness changes are temporary overrides, and the brightness read at start is
 * applied again on destroy.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IPowerManager;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.framework.AlmeroIPowerManager;
import com.almero.test.Sky_access_nand;

public class LcdTest extends Activity{

	/**
	 * LCD Color and Contrast Test
	 */

	private final int mImageIdx4648[] = {0, 1, 2, 3, 8, 7, 9, 17, 12, 14, 15, 16, 0};
	/**
	 * Each array is a sequence of doDraw codes. The leading 0 is never drawn, because
	 * selectImageToDisplay increments the cursor before drawing, so the first call moves from 0 to
	 * 1 and draws code 1 (red). Reaching the trailing 0 ends the test.
	 */
	private final int mImageIdx4649[] = {0, 1, 2, 3, 8, 7, 9, 17, 12, 14, 15, 16, 0};
	private final int mImageIdx1199[] = {0, 1, 2, 3, 8, 7, 9, 17, 12, 14, 15, 16, 0};
	private final int mImageIdx8378522[] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0};
	private final int mImageIdxHeatrun[] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 0};
	private int mImageIdxSeleted[];
	/**
	 * Position in mImageIdxSeleted of the step on screen. It is restored from the "idx" key of the
	 * saved state.
	 */
	private int mImageIdxCnt = 0;
	/**
	 * Brightness read from system settings at create time, 127 if unset. It is applied again by
	 * code 16 and in onDestroy.
	 */
	private int mSavedBrightness;

	LayoutInflater mInflater;
	LinearLayout mLCDView;
	LinearLayout mLCDMarqueeView;

	Bitmap lcd_testing_bitmap;
	Bitmap h_gradation_bitmap;
	Bitmap v_gradation_bitmap;
	Bitmap flicker_bitmap;
	Bitmap lcd_marquee_bitmap;

	Drawable lcd_testing_drawable;
	Drawable h_gradation_drawable;
	Drawable v_gradation_drawable;
	Drawable flicker_drawable;
	Drawable lcd_marquee_drawable;

	private Intent mIntent;
	private String mWhoStartedThisActivity;
	public String mModelName;

    /**
     * Stays false until handler message 1 arrives, 500 ms after create, so an early touch cannot
     * skip the first step.
     */
    private boolean mCanTouch;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate so it applies when the window is built.
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			// onSaveInstanceState stores the cursor minus one, so the selectImageToDisplay call
			// below increments it back and redraws the same step. For example, a cursor of 4 is
			// saved as 3 and step 4 is drawn again.
			mImageIdxCnt = savedInstanceState.getInt("idx");
		}

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLCDView = (LinearLayout)mInflater.inflate(R.layout.lcdtest, null);
		mLCDMarqueeView = (LinearLayout)mInflater.inflate(R.layout.lcd_marquee_test, null);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(mLCDView);
		getWindow().getDecorView().setSystemUiVisibility(67174400);

		// initialize lcdtest
		mLCDView = (LinearLayout)findViewById(R.id.lcdtest);

		// Decodes the resource images at half width and height to use less memory.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2 ;
		lcd_testing_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lcd_testimg, options);
		lcd_marquee_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lcd_marquee, options);
		// Mode 0 makes rows that darken to light from top to bottom; mode 1 makes columns.
		h_gradation_bitmap = drawGradation(0);
		v_gradation_bitmap = drawGradation(1);

		String modelName = SystemProperties.get("ro.build.product");

		if (modelName == null)
		{
			modelName = "unknown";
		}
		Log.d("modelName : ", modelName);
		// All source bitmaps must exist before the rotateBitmap calls below, which may replace and
		// recycle them.
		flicker_bitmap = drawFlicker();

		// for image rotating
		lcd_testing_drawable = rotateBitmap(lcd_testing_bitmap);
		lcd_marquee_drawable = rotateBitmap(lcd_marquee_bitmap);
		h_gradation_drawable = rotateBitmap(h_gradation_bitmap);
		v_gradation_drawable = rotateBitmap(v_gradation_bitmap);
		flicker_drawable = rotateBitmap(flicker_bitmap);

		// check who started this activity
		mIntent = getIntent();
		mWhoStartedThisActivity = mIntent.getStringExtra("WhoStartedThisAtivity");
		Log.d("LCD_TESTCODE", "mWhoStartedThisActivity : " + mWhoStartedThisActivity );

		mSavedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 127);

		// select one image sequence by starter
		if (mWhoStartedThisActivity.equals("#4648#"))
		{
			mImageIdxSeleted = mImageIdx4648;

			// store a value in NAND
			Sky_access_nand mSky_accessnand = new Sky_access_nand();
			mSky_accessnand.Access_nand_int_value(268464129, 20, 1);
		}
		else if (mWhoStartedThisActivity.equals("#4649#"))
		{
			mImageIdxSeleted = mImageIdx4649;

			// store a value in NAND
			Sky_access_nand mSky_accessnand = new Sky_access_nand();
			mSky_accessnand.Access_nand_int_value(268464129, 20, 1);
		}
		else if (mWhoStartedThisActivity.equals("##1199"))
		{
			mImageIdxSeleted = mImageIdx1199;
		}
		else if (mWhoStartedThisActivity.equals("#8378522#"))
		{ 
			mImageIdxSeleted = mImageIdx8378522;
		}
		else if (mWhoStartedThisActivity.equals("heatrun"))
		{
			mImageIdxSeleted = mImageIdxHeatrun;
			// Starts the once-per-second auto-advance loop; onTouchEvent ignores touches for this
			// starter.
			mHandler.sendEmptyMessageDelayed(0, 1000);
		}
		else
		{
			Log.e("LCD_TESTCODE", "mWhoStartedThisActivity is strange.");
		}

		selectImageToDisplay(); // run this sequence to display the first image

		// Message 1 enables touch handling after 500 ms.
		mHandler.sendEmptyMessageDelayed(1, 500);

		mModelName = SystemProperties.get("ro.almero.model.name");
		if (mModelName == null)	{
			mModelName = "UNKNOWN";
		} 
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		setBritghtness(mSavedBrightness);
		if (lcd_testing_bitmap != null)
		{
			lcd_testing_bitmap.recycle();
		}
		if (h_gradation_bitmap != null)
		{
			h_gradation_bitmap.recycle();
		}
		if (v_gradation_bitmap != null)
		{
			v_gradation_bitmap.recycle();
		}
		if (flicker_bitmap != null)
		{
			flicker_bitmap.recycle();
		}
		System.gc();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retValue = false;

		// Only ACTION_DOWN advances, so one tap moves exactly one step. Heatrun is excluded
		// because the handler drives it.
		if ( event.getAction() == MotionEvent.ACTION_DOWN && !mWhoStartedThisActivity.equals("heatrun") && mCanTouch)
		{
			selectImageToDisplay(); // run this sequence to display the next image

			// If the advance landed on the trailing 0, the activity ends. For the #8378522#
			// sequence (length 14), a tap at cursor 12 moves to 13, draws nothing and finishes.
			if (mImageIdxSeleted[mImageIdxCnt]==0)
			{
				finish();
			}

			retValue = true;
		}
		else
		{
			retValue = super.onTouchEvent(event);
		}

		return retValue;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			Uri LcdColorResultdata = Uri.parse("content://LCDColorTest Cancel!!");
			Intent resultIntent = new Intent(null, LcdColorResultdata);
			setResult(Activity.RESULT_CANCELED, resultIntent);
			finish();
			break;
		}

		// Every key is consumed; only Back acts, returning RESULT_CANCELED with a marker URI.
		return true;
	}

	public void selectImageToDisplay() {
		// The cursor advances only while it is below the last index, so it never passes the
		// trailing 0 and array access stays in bounds.
		if ( (mImageIdxSeleted.length-1) > mImageIdxCnt )
		{
			// Leaving the marquee step (code 17) undoes what doDraw did for it: fullscreen, sensor
			// orientation and the main view come back.
			if (mImageIdxSeleted[mImageIdxCnt]==17)
			{
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); 

				setContentView(mLCDView);
			}

			mImageIdxCnt++;

			Log.d("LCD_TESTCODE", "selectImageToDisplay() image index:" + mImageIdxCnt + " image num:" + mImageIdxSeleted[mImageIdxCnt]);

			doDraw(mImageIdxSeleted[mImageIdxCnt]);
		}
	}

	/**
	 * Codes 1 to 8 are solid red, green, blue, yellow, magenta, cyan, black and white. Codes 9 to
	 * 12 set drawable backgrounds, and 12 also sets brightness to 255. Codes 13 to 15 only change
	 * brightness and keep the previous background. Code 16 restores brightness and finishes. Code
	 * 17 shows the marquee. Code 0 and unknown codes do nothing.
	 */
	private void doDraw(int mCnt)
	{
		switch (mCnt)
		{
		case 0:
			break;
		case 1:
			mLCDView.setBackgroundColor(Color.argb(255, 255, 0, 0));
			break;
		case 2:
			mLCDView.setBackgroundColor(Color.argb(255, 0, 255, 0));
			break;
		case 3:
			mLCDView.setBackgroundColor(Color.argb(255, 0, 0, 255));
			break;
		case 4:
			mLCDView.setBackgroundColor(Color.argb(255, 255, 255, 0));
			break;
		case 5:
			mLCDView.setBackgroundColor(Color.argb(255, 255, 0, 255));
			break;
		case 6:
			mLCDView.setBackgroundColor(Color.argb(255, 0, 255, 255));
			break;
		case 7:
			mLCDView.setBackgroundColor(Color.argb(255, 0, 0, 0));
			break;
		case 8:
			mLCDView.setBackgroundColor(Color.argb(255, 255, 255, 255));
			break;
		case 9:
			mLCDView.setBackgroundDrawable(lcd_testing_drawable);
			break;
		case 10:
			mLCDView.setBackgroundDrawable(v_gradation_drawable);
			break;
		case 11:
			mLCDView.setBackgroundDrawable(h_gradation_drawable);
			break;
		case 12:
			mLCDView.setBackgroundDrawable(flicker_drawable);
			setBritghtness(255);
			break;
		case 13:
			setBritghtness(127);
			break;
		case 14:
			setBritghtness(10);
			break;
		case 15:
			setBritghtness(127);
			break;
		case 16:
			setBritghtness(mSavedBrightness);
			finish();
			break;
		case 17: 
			setContentView(mLCDMarqueeView);

			final HorizontalScrollView marqueeScrollView = (HorizontalScrollView) findViewById(R.id.marqueeScrollView);
			// Posted so the scroll happens after the view is laid out.
			marqueeScrollView.post(new Runnable() {
				public void run() {
					marqueeScrollView.scrollTo(10, 0);
				}
			});
			
			marqueeScrollView.setFadingEdgeLength(10);
			marqueeScrollView.setHorizontalFadingEdgeEnabled(true);
			marqueeScrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Disable touch on this scroll view
					return true;
				}
			});

			TextView marqueeTextView = (TextView) findViewById(R.id.marqueeTextView);
			// 200 is the margin in pixels that scrollingText subtracts from the display width.
			marqueeTextView.setAnimation(scrollingText(marqueeTextView, 200));

			mLCDMarqueeView.setBackground(lcd_marquee_drawable); // for image rotating

			// While the marquee shows, the status bar is allowed and the orientation is fixed to
			// portrait.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
			break;
		default:
			break;
		}
	}

	private Bitmap drawFlicker()
	{
		// Half of each display dimension is used. w becomes the larger half and h the smaller, so
		// the bitmap (h wide, w tall) is always portrait-shaped. On a 1080x1920 display this gives
		// w 960 and h 540, and the loop draws 480 pairs of one-pixel black and mid-grey rows.
		int resol_w = (getWindowManager().getDefaultDisplay().getHeight())/2; 
		int resol_h = (getWindowManager().getDefaultDisplay().getWidth())/2;

		int w=resol_h;
		int h=resol_w;

		// swapping for protrait mode
		if (resol_w > resol_h)
		{
			w=resol_w;
			h=resol_h;
		}

		Bitmap bg = Bitmap.createBitmap(h,w,Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bg);

		Paint p = new Paint();
		for(int i=0; i<w; i+=2)
		{
			p.setColor(Color.BLACK);
			c.drawLine(0, i, h, i, p);
			p.setColor(0xff7f7f7f);
			c.drawLine(0, i+1, h, i+1, p);
		}

		return bg;
	}

	private Bitmap drawGradation(int mode)
	{
		int cnt = 0;
		int resol_w = (getWindowManager().getDefaultDisplay().getWidth())/2; 
		int resol_h = (getWindowManager().getDefaultDisplay().getHeight())/2;
		Bitmap bg = Bitmap.createBitmap(resol_w,resol_h,Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bg);
		Paint p = new Paint();
		int loopCnt = 0;
		int colorValue = 0;
		int colorDepthSize;

		if (mode == 0)
		{
			// Rows per grey level, rounded up so that the levels across this dimension stay within
			// 256. At 960 rows this is (960+255)/256 = 4.
			colorDepthSize = (resol_h+256-1)/256;
		}
		else
		{
			colorDepthSize = (resol_w+256-1)/256;
		}

		// The loop runs over the larger half-dimension, whichever mode is chosen.
		if (resol_h > resol_w)
		{
			loopCnt = resol_h;
		}
		else
		{
			loopCnt = resol_w;
		}
		
		for (int i=0; i<loopCnt; i++)
		{
			cnt++;
			if (cnt == colorDepthSize)
			{
				cnt = 0;
				colorValue++;
			}
			p.setARGB(255, colorValue, colorValue, colorValue);

			if (mode == 0)
			{
				c.drawLine(0, i, resol_w, i, p);
			}
			else
			{
				c.drawLine(i, 0, i, resol_h, p);
			}
		}
		return bg;
	}

	private Drawable rotateBitmap(Bitmap src)
	{
		Bitmap b2;
		
		int width = src.getWidth();
		int height = src.getHeight();
		
		Matrix m = new Matrix();
		// The rotation index is 0 to 3; ROTATION_90 is 1, which gives -90 degrees about the
		// centre. At ROTATION_0 the bitmap is wrapped unchanged.
		int mode = getWindowManager().getDefaultDisplay().getRotation();
		Log.d("gusrmr",""+mode);
		if (mode != Surface.ROTATION_0)
		{
			m.setRotate(-90 * mode, width/2.0f, height/2.0f );
			b2 = Bitmap.createBitmap(src, 0, 0, width, height, m, true);
			// createBitmap can return the same object when no change is needed, so the source is
			// recycled only when a new bitmap was made.
			if (src != b2)
			{
				src.recycle();
				src = b2;
			}
		}
		
		BitmapDrawable bd = new BitmapDrawable(src);
		return bd;
	}

	private void setBritghtness(int target)
	{
		Log.d("LCD_TESTCODE", "setBrightness : " + target);
		try {
			// If the power service is not found or the remote call fails, brightness stays as it
			// was and no error is reported.
			IPowerManager ipm = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));
			if (ipm != null) {
				AlmeroIPowerManager.setTemporaryScreenBrightnessSettingOverride(ipm, target);
			}
		} catch (RemoteException e) {
			// do nothing
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("idx", mImageIdxCnt-1);
	}

	public static Animation scrollingText(View v, float distance)
	{
		Animation mAnimation;
		float leftMargin = (float)distance;	 

		Context context = v.getContext();
		float side = 0;
		float gap;
		
		v.measure(0, 0);
		gap = (float)v.getMeasuredWidth();
		// The view is measured with no size limits to get the full text width. side is the visible
		// width left after the margin. If the text fits, the translation is 0; otherwise the text
		// moves left by the overflow. On a 1080 px display with a 200 margin and 1500 px text, it
		// moves by -620 over 12 s and repeats forever.
		side = (float)((Activity)context).getWindowManager().getDefaultDisplay().getWidth() - leftMargin;
		if (gap-side < 0)
		{
			side = 0;
		}
		else
		{
			side = 0-(gap-side);
		}	

		//  float coordinate is used for view's position.
		mAnimation = new TranslateAnimation(0.f, side, 0.f, 0.f);
		mAnimation.setDuration(12000); // in milliseconds
		mAnimation.setRepeatMode(Animation.RESTART);
		mAnimation.setRepeatCount(Animation.INFINITE); 

		return mAnimation;
	}

    /**
     * Runs on the thread that created the activity. Message 0 advances one step and reschedules
     * itself every second until the trailing 0 is reached, then reports RESULT_OK and finishes.
     * Message 1 only enables touch.
     */
    Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        { 
            if (msg.what == 0)
            {
                Log.d("LCD_TESTCODE", "Handler for changing image per 1sec");
                selectImageToDisplay();

                if (mImageIdxSeleted[mImageIdxCnt]==0)
                {
                    Uri LcdColorResultdata2 = Uri.parse("content://LCD Test!!");
                    Intent resultIntent = new Intent(null, LcdColorResultdata2);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
                else
                {
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
            else if (msg.what == 1)
            {
                mCanTouch = true;
            }
        }
    };
}
