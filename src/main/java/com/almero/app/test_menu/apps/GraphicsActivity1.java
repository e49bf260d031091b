package com.almero.app.test_menu.apps;

import android.app.Activity;

/**
 * Activity base of the touch drawing screen TouchPointActTest; it draws its own view and needs only
 * what Activity gives.
 */
public class GraphicsActivity1 extends Activity {
}
