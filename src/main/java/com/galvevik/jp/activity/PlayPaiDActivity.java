/*
 * An activity with no body; it relies only on the inherited Activity behavior.
 */
package com.galvevik.jp.activity;

import android.app.Activity;

public class PlayPaiDActivity extends Activity {

}
