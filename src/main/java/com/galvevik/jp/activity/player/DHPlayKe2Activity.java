/*
 * Runs a full-screen study video on an ArcMediaPlayer drawn into a SurfaceView, and counts how
 * long it actually played. start() packs the video details into an Intent, onCreate builds the
 * views, player and surface, then posts playVideo, which prepares asynchronously; onPrepared sets
 * up the seek bar, seeks to the saved minute and starts playback. While playing, a Handler ticks
 * once a second to update the progress, broadcast the position and add one to studyTime; pausing
 * or stopping cancels the ticks. Back key, back button and completion all lead to tijiao, which
 * either simply exits (under 60 ticks) or passes studyTime to the photo-verification screen.
 */
package com.galvevik.jp.activity.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.arcvideo.MediaPlayer.ArcMediaPlayer;
import com.galvevik.jp.R;
import com.galvevik.jp.activity.v2.Ke2VideoListActivity;
import com.galvevik.jp.camera.v2.V2PhotoTakeKe2Activity;
import com.galvevik.jp.util.AudioUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * currentState is the only record of playback state the controls consult, so every start, pause or
 * stop must go through startVideo, pauseVideo or stopVideo to keep it and the handler ticks in
 * step.
 */
public class DHPlayKe2Activity extends Activity implements SurfaceHolder.Callback, ArcMediaPlayer.OnBufferingUpdateListener, ArcMediaPlayer.OnCompletionListener, ArcMediaPlayer.OnPreparedListener, ArcMediaPlayer.OnVideoSizeChangedListener, ArcMediaPlayer.OnInfoListener, ArcMediaPlayer.OnErrorListener, ArcMediaPlayer.OnSeekCompleteListener, ArcMediaPlayer.onMessageListener {
	private static final String TAG = "DHPlay0Activity";

	private SurfaceView surfaceView;

	private ArcMediaPlayer mMediaPlayer;

	private LinearLayout back;
	private TextView name;
	private LinearLayout topView;
	private RelativeLayout bottomView;
	private View emptyView;
	private SeekBar seekBar;
	private ImageView pause;
	private TextView tvCurrentTime;
	private TextView tvTotalTime;
	private ImageView centerPauseView;
	private LinearLayout loadingView;

	private AudioManager mAudioManager = null;//android输出管理类

	private String url = "";//要播放视频的URL
	private AMMF_STATE currentState = AMMF_STATE.IDLE;//当前播放状态
	private int initTime = 70000;
	private ProgressDialog progressDialog = null;
	/**
	 * True while the top and bottom control bars are shown; the tap area and the lock button flip
	 * it together with their visibility.
	 */
	boolean open = true;

	SharedPreferences sp;

	/**
	 * These three values are passed to the player's validate call in initMediaPlayer.
	 */
	private String	accessKey			= "YOUR_ACCESS_KEY";
	private String	secretKey			= "YOUR_SECRET_KEY";
	private String	appKey				= "YOUR_APP_KEY";

	/**
	 * The extra keys here must match the ones onCreate and initView read back; "looked", read in
	 * onPrepared, is not set here, so launches through this method seek to position 0.
	 */
	public static void start(Context context, String videoName, String videoUrl, String videoId, int mode, int kemu) {
		Intent intent = new Intent(context, DHPlayKe2Activity.class);
		intent.putExtra("kemu", kemu);
		intent.putExtra("mode", mode);
		intent.putExtra("videoName", videoName);
		intent.putExtra("videoUrl", videoUrl);
		intent.putExtra("videoId", videoId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_base_player2);

		sp = getSharedPreferences("userInfo", MODE_PRIVATE);

		// Missing int extras default to 0 and missing strings to null; videoId, videoUrl and
		// videoName are only used again when tijiao builds the item for the verification screen.
		kemu = getIntent().getIntExtra("kemu", 0);
		mode = getIntent().getIntExtra("mode", 0);

		videoName = getIntent().getStringExtra("videoName");
		videoUrl = getIntent().getStringExtra("videoUrl");
		videoId = getIntent().getStringExtra("videoId");

		// Registration lets closePlay finish this screen; onDestroy unregisters it, so the bus
		// does not keep the activity after it is gone.
		EventBus.getDefault().register(this);

		initView();

		initMediaPlayer();

		// The player must exist before this and before the posted playVideo, which sets the
		// display and registers listeners on it.
		createSurface();

		PushAgent.getInstance(this).onAppStart();

		Intent intent = getIntent();
		if (intent != null) {

			url = intent.getStringExtra("videoUrl");
			// Posting delays playVideo until the view is attached and onCreate has returned, so
			// the surface holder it hands to the player belongs to a view already in the window.
			surfaceView.post(new Runnable() {
				@Override
				public void run() {
					Log.e("tag", "播放" + url);
					playVideo(url);
				}
			});
		}
	}

	private void initView() {
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		pause = (ImageView) findViewById(R.id.pause);
		centerPauseView = (ImageView) findViewById(R.id.centerPauseView);
		back = (LinearLayout) findViewById(R.id.back);
		name = (TextView) findViewById(R.id.name);
		tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);
		tvCurrentTime = (TextView) findViewById(R.id.tvCurrentTime);
		topView = (LinearLayout) findViewById(R.id.topView);
		loadingView = (LinearLayout) findViewById(R.id.loadingView);
		bottomView = (RelativeLayout) findViewById(R.id.bottomView);
		emptyView = findViewById(R.id.emptyView);

		name.setText(getIntent().getStringExtra("videoName"));

		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a paused video resumes and only a playing one pauses. A video still loading
				// (IDLE) or stopped by an error is left as it is.
				if (currentState == AMMF_STATE.PAUSED) {
					startVideo();
					centerPauseView.setVisibility(View.GONE);
				} else if (currentState == AMMF_STATE.STARTED) {
					pauseVideo();
					centerPauseView.setVisibility(View.VISIBLE);
				}
			}
		});

		// With bars shown, a tap on a playing video only pauses it and leaves the bars up; a tap
		// on a video that is not playing resumes it if PAUSED and hides the bars. With bars
		// hidden, a tap just shows them again.
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (open) {
					if (mMediaPlayer.isPlaying()) {
						if (currentState == AMMF_STATE.STARTED) {
							pauseVideo();
							centerPauseView.setVisibility(View.VISIBLE);
						}
					} else {
						if (currentState == AMMF_STATE.PAUSED) {
							startVideo();
							centerPauseView.setVisibility(View.GONE);

						}
						topView.setVisibility(View.GONE);
						bottomView.setVisibility(View.GONE);
						open = false;
					}
				} else {
					topView.setVisibility(View.VISIBLE);
					bottomView.setVisibility(View.VISIBLE);
					open = true;
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tijiao();
			}
		});

		// Locking shows lockView over the screen and hides both bars; unlocking restores them. The
		// lock button keeps its state in its selected flag.
		final TextView lock = (TextView) findViewById(R.id.lock);
		final View lockView = findViewById(R.id.lockView);

		lock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!lock.isSelected()) {
					lockView.setVisibility(View.VISIBLE);
					lock.setSelected(true);
					topView.setVisibility(View.GONE);
					bottomView.setVisibility(View.GONE);
					open = false;
				} else {
					lockView.setVisibility(View.GONE);
					lock.setSelected(false);
					topView.setVisibility(View.VISIBLE);
					bottomView.setVisibility(View.VISIBLE);
					open = true;
				}
			}
		});
		// Each vertical drag step of more than 10 raw pixels moves lightLevel by one within 0 to
		// 10; downward dims, upward brightens.
		findViewById(R.id.lightTouchView).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e("tag", "lightTouchView onTouch");
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						float y = event.getRawY();
						if (Math.abs(y - downY) > 10) {
							if (y > downY) {
								Log.e("tag", "向下"+lightLevel);
								if (lightLevel > 0) {
									lightLevel--;
								}
							} else {
								Log.e("tag", "向上"+lightLevel);
								if (lightLevel < 10) {
									lightLevel++;
								}
							}
							// The level is scaled to 0 to 255, e.g. level 4 gives (int) 102.0 =
							// 102, and level 10 gives 255.
							setWindowBrightness((int) (lightLevel * 25.5));
							// Moving the reference point to the current position makes each
							// further 10-pixel step count once more instead of firing on every
							// move event.
							downY = y;
						}
						break;
					case MotionEvent.ACTION_DOWN:
						downY = event.getRawY();
						break;
				}
				return true;
			}
		});

		// Works like the brightness strip but with its own reference point downY2, stepping the
		// system volume one unit per 10-pixel drag and keeping it between 0 and audioMaxLevel.
		findViewById(R.id.volumTouchView).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e("tag", "volumeTouchView onTouch");

				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						float y = event.getRawY();
						if (Math.abs(y - downY2) > 10) {
							if (y > downY2) {
								Log.e("tag", "向下"+lightLevel);
								if (AudioUtils.getCurrentAudioVolume(DHPlayKe2Activity.this) > 0) {
									AudioUtils.reduceVolume(DHPlayKe2Activity.this);
								}
							} else {
								Log.e("tag", "向上"+lightLevel);
								if (AudioUtils.getCurrentAudioVolume(DHPlayKe2Activity.this) < audioMaxLevel) {
									AudioUtils.increaseVolume(DHPlayKe2Activity.this);
								}
							}
							downY2 = y;
						}
						break;
					case MotionEvent.ACTION_DOWN:
						downY2 = event.getRawY();
						break;
				}

				return true;
			}
		});
		// Read once here; the touch handler above can only fire after initView returns, so it
		// always sees this value.
		audioMaxLevel = AudioUtils.getMaxAudioVolume(this);
	}

	float downY = 0;
	float downY2 = 0;
	int lightLevel = 0;
	int audioMaxLevel = 0;
	/**
	 * 设置 Window亮度
	 *
	 * @param brightness
	 */
	private void setWindowBrightness(int brightness) {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Maps 0 to 255 onto the 0.0 to 1.0 window brightness, e.g. 102 gives 0.4; it changes only
		// this window, not the system setting.
		lp.screenBrightness = (float) brightness / 255;
		window.setAttributes(lp);
	}

	/**
	 * Creates the single player instance this screen uses; playVideo resets it again before
	 * setting the source, and onDestroy releases it.
	 */
	private void initMediaPlayer() {
        /*
         *Create ArcMediaPlayer instance
         */
		mMediaPlayer = new ArcMediaPlayer();

		// Points the player at MV3Plugin.ini in the app's private files directory.
		mMediaPlayer.setConfigFile(this, getFilesDir().getAbsolutePath() + "/MV3Plugin.ini");

		mMediaPlayer.validate(this, accessKey, secretKey, appKey);

        /*
         *reset current media player
         */
		mMediaPlayer.reset();
	}

	private void createSurface() {
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		SurfaceHolder holder = surfaceView.getHolder();
		// With this callback registered, surfaceCreated attaches the player to the surface and
		// surfaceDestroyed detaches it.
		holder.addCallback(this);
		// The surface type and pixel format are chosen by API level, split at 14;
		// Build.VERSION.SDK is a string, so it is parsed first.
		if (Integer.valueOf(Build.VERSION.SDK) < 14) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
			holder.setFormat(PixelFormat.UNKNOWN);
		} else {
			holder.setType(17);
			holder.setFormat(PixelFormat.RGB_888);
		}

	}

	/**
	 * Leads to onPrepared through prepareAsync; until then currentState stays as it was, normally
	 * IDLE, so the pause button and onResume leave the player alone while it loads.
	 */
	private void playVideo(String url) {

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", "Arcvideo Player/3.5");
		headers.put("Referer", "Arcvideo Sample Player");

		if (mMediaPlayer != null) {

            /*
             *  reset the current media player to initialize the current instance
             */
			mMediaPlayer.reset();

			// All callbacks go to this activity; they are set again after each reset.
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setOnMessageListener(this);
		}

		// A failed setDataSource goes through onError, which stops the player and shows the
		// code. Nothing is prepared then.
		try {
			mMediaPlayer.setDataSource(this, Uri.parse(url));
		} catch (IOException e) {
			e.printStackTrace();
			onError(mMediaPlayer, 1, 0);
			return;
		}
		SurfaceHolder holder = surfaceView.getHolder();
		mMediaPlayer.setDisplay(holder);

		/*
		 *  setting before prepareAsync()
		 */
		mMediaPlayer.setHardwareMode(true);
		mMediaPlayer.setBenchmark(2);
		mMediaPlayer.setConfig(83886316, 500);
		mMediaPlayer.setConfig(83886322, 300000);
		mMediaPlayer.setConfig(83886323, 300000);
		mMediaPlayer.setConfig(83886324, 5);
		mMediaPlayer.setConfig(83886344, 1);
		mMediaPlayer.prepareAsync();  // start prepare the data

		// Keeps the screen awake while this window is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Requests transient audio focus with no listener, so focus changes from other apps are
		// not reported back here.
		getAudioFocus();

	}

	private void pauseVideo() {
		// A player stopped by an error stays STOPPED, so nothing resumes it later.
		if (mMediaPlayer != null && currentState != AMMF_STATE.STOPPED) {
			currentState = AMMF_STATE.PAUSED;
			mMediaPlayer.pause(); //暂停mMediaPlayer的播放
			pause.setImageResource(R.drawable.letv_skin_v4_btn_play);
			// Dropping all handler messages stops the once-a-second tick, so studyTime does not
			// grow while paused.
			handler.removeCallbacksAndMessages(null);
		}
	}

	private void startVideo() {
		if (mMediaPlayer != null && currentState != AMMF_STATE.STOPPED) {
			currentState = AMMF_STATE.STARTED;
			mMediaPlayer.start();
			pause.setImageResource(R.drawable.letv_skin_v4_btn_pause);
			// Clearing pending messages before scheduling one new tick keeps a single tick chain;
			// without it, repeated starts would count studyTime more than once per second.
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 1000);
		}
	}

	/**
	 * Reached only from onError through stopPlayback; once STOPPED, startVideo and pauseVideo both
	 * do nothing, so playback cannot be restarted on this screen.
	 */
	private void stopVideo() {
		if (mMediaPlayer != null) {
			currentState = AMMF_STATE.STOPPED;
			mMediaPlayer.stop(); //停止mMediaPlayer的播放
			pause.setImageResource(R.drawable.letv_skin_v4_btn_play);
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * The class moves currentState from IDLE to STARTED and PAUSED through startVideo and
	 * pauseVideo, and to STOPPED through stopVideo.
	 */
	enum AMMF_STATE {
		IDLE,
		INITIALIZED,
		PREPARING,
		PREPARED,
		STARTED,
		PAUSED,
		STOPPED,
		PLAYCOMPLETED
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Hiding and showing the view makes it recreate its surface, so this callback runs again
		// with a new one; nothing is attached to the invalid surface.
		if (surfaceView.getHolder().getSurface().isValid() == false) {
			Log.e("surfaceCheck", "surfaceCreated,Surface is invalid");
			surfaceView.setVisibility(View.GONE);
			surfaceView.setVisibility(View.VISIBLE);
			return;
		}

		if (mMediaPlayer != null) {

			// Reattaches the player after the surface comes back, for example when the screen
			// returns from the background after surfaceDestroyed set the display to null.
			mMediaPlayer.setDisplay(surfaceView.getHolder());
			onVideoSizeChanged(mMediaPlayer, mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mMediaPlayer != null) {

			// Detaches the player so it does not render into a surface that no longer exists.
			mMediaPlayer.setDisplay(null);
		}
	}

	@Override
	protected void onDestroy() {
		// Reset before release, and the field is nulled so null checks elsewhere, such as in the
		// handler tick, skip the released player.
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();  //Release mMediaPlayer resource.
			mMediaPlayer = null;
		}
		surfaceView = null;
		abandonAudioFocus();
		EventBus.getDefault().unregister(this);

		super.onDestroy();
	}

	private void getAudioFocus() {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	private void abandonAudioFocus() {
		// The manager is fetched here too, because onDestroy can run without playVideo ever having
		// requested focus.
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		mAudioManager.abandonAudioFocus(null);
	}

	@Override
	public void onSeekComplete(ArcMediaPlayer arg0) {

	}

	@Override
	public void onBufferingUpdate(ArcMediaPlayer arg0, int arg1) {
		Log.e("tag", "onBufferingUpdate");

	}

	@Override
	public void onCompletion(ArcMediaPlayer arg0) {
		Log.e("tag", "onCompletion");
		// Finishing the video opens the same sign-out dialog as the back key, with studyTime as
		// counted so far.
		tijiao();
		Log.e("==播放完成","====完成");
	}

	@Override
	public void onPrepared(ArcMediaPlayer arg0) {
		Log.e("tag", "onPrepared");
		// PAUSED here means the screen was left (or the sign-out dialog opened) while loading. The
		// video then waits there, and onResume or the dialog starts it.
		if (currentState != AMMF_STATE.PAUSED)
			arg0.start();

		int totalTime = mMediaPlayer.getDuration();

		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
		// The bar's units are milliseconds, the same as getDuration and getCurrentPosition, so a
		// dragged progress value is passed to seekTo unchanged.
		seekBar.setMax(totalTime);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user seek; the handler's setProgress calls report fromUser
				// false, so they do not seek back into the player.
				if (fromUser) {
					mMediaPlayer.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		tvTotalTime.setText(stringForTime(totalTime));

		int looked = getIntent().getIntExtra("looked", 0);
		// "looked" is given in minutes; e.g. 3 becomes 3 * 60 * 1000 = 180000 ms.
		int time = looked * 60 * 1000;
		Log.e("tag", "跳转指定位置" + time);
		mMediaPlayer.seekTo(time);

		loadingView.setVisibility(View.GONE);
		// startVideo, unlike the plain start above, sets STARTED and begins the one-second tick
		// that drives the progress display and studyTime.
		if (currentState != AMMF_STATE.PAUSED)
			startVideo();
	}

	@Override
	public void onVideoSizeChanged(ArcMediaPlayer arg0, int arg1, int arg2) {

	}

	@Override
	public boolean onInfo(ArcMediaPlayer arg0, int arg1, int arg2) {
		Log.e("tag", "onInfo");
		return false;
	}

	@Override
	public boolean onError(ArcMediaPlayer arg0, int arg1, int arg2) {
		// Each code is only logged, except 8000, which shows a license message from arg2; playback
		// is stopped for every code afterwards.
		switch (arg1) {
			case 100001:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_UNSUPPORTED_SCHEME, value = " + arg1);
				break;
			case 100002:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_NETWORK_CONNECTFAIL, value = " + arg1);
				break;
			case 100003:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_STREAM_OPEN, value = " + arg1);
				break;
			case 100004:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_STREAM_SEEK, value = " + arg1);
				break;
			case 100005:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_DATARECEIVE_TIMEOUT, value = " + arg1);
				break;
			case 100006:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_FORMAT_UNSUPPORTED, value = " + arg1);
				break;
			case 100007:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_FORMAT_MALFORMED, value = " + arg1);
				break;
			case 100008:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_DNS_RESOLVE, value = " + arg1);
				Log.e(TAG, "GetLastFailedDns = " + mMediaPlayer.GetLastFailedDns());
				break;
			case 100009:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_DNS_RESOLVE_TIMEOUT, value = " + arg1);
				Log.e(TAG, "GetLastFailedDns = " + mMediaPlayer.GetLastFailedDns());
				break;
			case 100010:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_NETWORK_CONNECTIMEOUT, value = " + arg1);
				break;
			case 100011:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_DATARECEIVE_FAIL, value = " + arg1);
				break;
			case 100012:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_DATASEND_TIMEOUT, value = " + arg1);
				break;
			case 100013:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_DATASEND_FAIL, value = " + arg1);
				break;
			case 100014:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_DATAERROR_HTML, value = " + arg1);
				break;
			case 100015:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_BUFFER_TIMEOUT, value = " + arg1);
				break;
			case 100016:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_DATARECEIVE_NOBODY, value = " + arg1);
				break;
			case 100017:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_SEEK_BEYONDFILESIZE, value = " + arg1);
				break;

			case 200001:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_PLAYER_DISPLAY_INIT_FAILED, value = " + arg1);
				break;
			case 200002:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_PLAYER_NOAUDIO_VIDEOUNSUPPORT, value = " + arg1);
				Log.e(TAG, "onError: unsupproted video codec is " + mMediaPlayer.getMediaMetadata(3000, false));
				break;
			case 200003:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_PLAYER_NOVIDEO_AUDIOUNSUPPORT, value = " + arg1);
				Log.e(TAG, "onError: unsupproted audio codec is " + mMediaPlayer.getMediaMetadata(2000, false));
				break;
			case 200004:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_PLAYER_AVCODEC_UNSUPPORT, value = " + arg1);
				Log.e(TAG, "onError: unsupproted video codec is " + mMediaPlayer.getMediaMetadata(3000, false));
				Log.e(TAG, "onError: unsupproted audio codec is " + mMediaPlayer.getMediaMetadata(2000, false));
				break;
			case 200005:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_PLAYER_OPERATION_CANNOTEXECUTE, value = " + arg1);
				break;
			case 200006:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_PLAYER_AVCODEC_AUDIOUNSUPPORT, value = " + arg1);
				break;
			case 200007:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_PLAYER_AVCODEC_VIDEOUNSUPPORT, value = " + arg1);
				break;
			case 1:
				Log.e(TAG, "onError: error type is MEDIA_ERROR_UNKNOWN, value = " + arg1);
				break;
			case 8000:
				//license认证失败
				Log.e(TAG, "===license onError");
				showLicenseErr(arg2);
				break;
			default:
				// Unlisted codes from 100400 through 100599 are logged as one HTTP status group;
				// any other unlisted code is logged with both arguments.
				if (arg1 >= 100400 && arg1 <= 100599) {
					Log.e(TAG, "onError: error type is one of the http critical status code, value = " + arg1);
				} else {
					Log.e(TAG, "onError: what the Fxxxx!! error is " + arg1 + "? code is " + arg2);
				}
				break;
		}
		// Stopping leaves currentState at STOPPED, which disables the pause button, the tap area
		// and onResume for the rest of this screen's life.
		stopPlayback();
		// License failures skip this toast because showLicenseErr already shows its own message.
		if (arg1 != 8000)
			Toast.makeText(this, "Error code = " + arg1, Toast.LENGTH_SHORT).show();
		return true;
	}

	private void stopPlayback() {
		stopVideo();
	}

	/**
	 * Picks a message from the license sub-code; codes without a case get the generic
	 * unknown-error text, and 0 shows nothing at all.
	 */
	private void showLicenseErr(int arg2) {
		String message;

		switch (arg2) {
			case 1:
				message = "appname不一致，禁止";
				break;
			case 2:
				message = "验证不通过，禁止";
				break;
			case 3:
				message = "账号无设置，禁止";
				break;
			case 4:
				message = "多SDK账号信息不一致，禁止";
				break;
			case 5:
				message = "目录错误，禁止";
				break;
			case 6:
				message = "内存不足，禁止";
				break;
			case 7:
				message = "平台不支持，禁止";
				break;
			case 8:
				message = "sdk信息不存在，禁止";
				break;
			case 11:
				message = "无更新，禁止";
				break;
			case 12:
				message = "网络错误，禁止";
				break;
			case 13:
				message = "license格式错误，禁止";
				break;
			default:
				message = "未知错误!";
				break;

		}

		if (arg2 != 0)
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Only a PAUSED video resumes here; one still loading is started by onPrepared instead,
		// and a STOPPED one stays stopped.
		if (mMediaPlayer != null && this.currentState == AMMF_STATE.PAUSED) {
			Log.e("tag", "继续播放");
			startVideo();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The player is always paused when leaving the screen, which keeps background time out of
		// studyTime. One stopped by an error stays stopped.
		pauseVideo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sent to the sign-out dialog, so the screen never closes straight
		// from the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			//back
			tijiao();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMessage(ArcMediaPlayer arg0, int arg1, int arg2) {
		return false;
	}

	/**
	 * Drops the sub-second part and does not wrap hours, e.g. 3725000 ms gives 3725 s and
	 * "01:02:05".
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}


	/**
	 * Counts handler ticks made while the player reports playing, so it is roughly whole seconds
	 * of playback; it is never reset and tijiao compares it with 60.
	 */
	private int studyTime;

	/**
	 * Each MSG_REFRESH_PROGRESS tick updates progress and schedules the next one a second later;
	 * the chain ends when pause, stop or an exception removes or skips that scheduling.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case MSG_REFRESH_PROGRESS:
					if (mMediaPlayer != null) {
						int pos = 0;
						try {
							pos = mMediaPlayer.getCurrentPosition();
						} catch (IllegalStateException e) {
							// Returning here skips rescheduling, so ticks stop until the next
							// startVideo starts a new chain.
							return;
						}
						sendProgressChanged(pos);
						tvCurrentTime.setText(stringForTime(pos) + "/");
						seekBar.setProgress(pos);
						handler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 1000);
					}
					break;
				default:
					break;
			}
		}
	};
	public static final int MSG_REFRESH_PROGRESS = 1;

	/**
	 * 刷新进度
	 */
	public void onProgressChanged() {
		long currentPosition = mMediaPlayer.getCurrentPosition();
		long totalDuration = mMediaPlayer.getDuration();
		if (currentPosition >= totalDuration) {
			currentPosition = totalDuration;
		}
		if (currentPosition >= 0) {
			sendProgressChanged(currentPosition);
		}
	}


	public String ACTION_REFRESH_DATE;

	/**
	 * 计算进度并发送通知
	 *
	 * @param currentPosition 当前的进度
	 */
	private void sendProgressChanged(long currentPosition) {
		// Counts a second of study time only if the player is playing at this tick, so time spent
		// buffering or paused is not added.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			Intent intent = new Intent(ACTION_REFRESH_DATE);
			// 当前毫秒值转化为秒
			int time = (int) currentPosition / 1000;
			intent.putExtra("progress", time);
			sendBroadcast(intent);
			Log.e("tag", "发送广播" + time);
			studyTime++;
		} else {
			Log.e("tag", "发送广播");
		}
	}


	private String videoName;
	private String videoUrl;
	private String videoId;
	private int kemu;
	private int mode;

	/**
	 * Always pauses first, so the video stays still while the dialog is open; both dismiss buttons
	 * resume through startVideo, which does nothing if an error has stopped playback.
	 */
	public void tijiao() {
		pauseVideo();
		// Under 60 ticks, confirming only closes the screen and the time is not passed anywhere.
		if (studyTime<60){
			AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
			builder.setTitle("签退说明");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.setNegativeButton("继续观看", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					startVideo();
				}
			});
			String message = "时长小于1分钟的，将不计入时长，你确定要退出吗？";
			builder.setMessage(message);
			final AlertDialog dialog = builder.create();

			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.show();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
			builder.setTitle("签退说明");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Builds a list item for this video from the launch extras so the verification
					// screen gets the id, URL and name with the time field set to 0.
					Ke2VideoListActivity.Item item = new Ke2VideoListActivity.Item();
					item.setGroup(false);
					item.setId(videoId);
					item.setDhUrl(videoUrl);
					item.setName(videoName);
					item.setTime(0L);
					// This screen is not finished here; it stays paused underneath and closes when
					// a closePlay event arrives.
					V2PhotoTakeKe2Activity.startWithTime(DHPlayKe2Activity.this, kemu, mode, item, false, studyTime);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startVideo();
				}
			});
			builder.setMessage("签退需要验证，点击确认进行验证");

			final AlertDialog dialog = builder.create();

			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.show();
		}
	}

	/**
	 * Receives bus events tagged "closePlay", ignores the message text and finishes this screen.
	 */
	@Subscriber(tag = "closePlay")
	public void closePlay(String msg) {
		finish();
	}


}
