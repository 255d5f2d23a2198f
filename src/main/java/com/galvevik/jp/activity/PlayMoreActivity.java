/*
 * Declares an Activity subclass whose body is empty and overrides nothing.
 */
package com.galvevik.jp.activity;

import android.app.Activity;

public class PlayMoreActivity extends Activity {

}
