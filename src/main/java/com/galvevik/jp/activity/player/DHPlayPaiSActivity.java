/*
 * Plays one video URL taken from the launching Intent, full screen, with ArcMediaPlayer, and keeps
 * a watched-time record for a training course. onCreate reads the extras, builds the views and the
 * player, then posts playVideo; onPrepared seeks to the "looked" minutes and starts playback.
 * startVideo and pauseVideo switch currentState, the once-a-second handler refresh and the Timer
 * together, and every callback reads that shared state. While the video plays, the position in
 * whole seconds is broadcast under ACTION_REFRESH_DATE. Reaching the target time stored in SPUtil
 * hands off to V2PhotoTakePaiSActivity; the back button, the back key, completion or the
 * daily-limit task go through tijiao, which compares watched minutes to MinTimeLen.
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
import com.galvevik.jp.camera.v2.V2PhotoTakeBackActivity;
import com.galvevik.jp.camera.v2.V2PhotoTakePaiSActivity;
import com.galvevik.jp.util.AudioUtils;
import com.galvevik.jp.util.SPUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Registers itself as every ArcMediaPlayer listener in playVideo, so player events arrive through
 * the callback methods below.
 */
public class DHPlayPaiSActivity extends Activity implements SurfaceHolder.Callback,
		ArcMediaPlayer.OnBufferingUpdateListener, ArcMediaPlayer.OnCompletionListener,
		ArcMediaPlayer.OnPreparedListener, ArcMediaPlayer.OnVideoSizeChangedListener,
		ArcMediaPlayer.OnInfoListener, ArcMediaPlayer.OnErrorListener,
		ArcMediaPlayer.OnSeekCompleteListener,
		ArcMediaPlayer.onMessageListener {
	private static final String TAG = "DHPlay0Activity";
	/**
	 * Only IDLE (the start value), STARTED, PAUSED and STOPPED are assigned in this class. STOPPED
	 * is final, because startVideo and pauseVideo both refuse to act on it and nothing assigns
	 * another state afterwards.
	 */
	enum AMMF_STATE {
		IDLE,
		INITIALIZED,
		PREPARING,
		PREPARED,
		STARTED,
		PAUSED,
		STOPPED,
		PLAYCOMPLETED,
	}
	/**
	 * The three keys are passed to ArcMediaPlayer.validate in initMediaPlayer. onError treats code
	 * 8000 as a license failure and reports it through showLicenseErr.
	 */
	private String accessKey = "YOUR_ACCESS_KEY";
	private String secretKey = "YOUR_SECRET_KEY";
	private String appKey = "YOUR_APP_KEY";
	private AudioManager mAudioManager = null;



	private SurfaceView surfaceView;

	private ArcMediaPlayer mMediaPlayer = null;
	private String url = "";
	private AMMF_STATE currentState = AMMF_STATE.IDLE;
	private int initTime = 60 * 1000 + 10000;

	private ProgressDialog progressDialog = null;
	private ImageView pause, centerPauseView;
	private TextView tvCurrentTime, tvTotalTime;
	private SeekBar seekBar;
	private LinearLayout back;
	Timer timer;
	SharedPreferences sp;
	private LinearLayout topView;
	private RelativeLayout bottomView;
	private View emptyView;
	private TextView name;
	/**
	 * True while the top and bottom bars are shown. Taps on emptyView and the lock button flip it
	 * together with the bars' visibility.
	 */
	boolean open = true;
	private LinearLayout loadingView;
	/**
	 * Last raw Y of the brightness drag and of the volume drag. Each is reset to the current
	 * finger position after every step, so each further move of more than 10 px gives one more
	 * step.
	 */
	float downY = 0, downY2 = 0;
	/**
	 * Brightness step from 0 to 10, turned into 0–255 by setWindowBrightness. The window keeps its
	 * own brightness until the first drag changes it.
	 */
	int lightLevel = 0;
	int audioMaxLevel = 0;
	/**
	 * Reused for both hand-offs, the auto-submit to V2PhotoTakePaiSActivity and the sign-out to
	 * V2PhotoTakeBackActivity.
	 */
	Intent intents;
	/**
	 * Copied from the launching Intent and added to every progress broadcast, so the receiver can
	 * tell which item the seconds belong to.
	 */
	int p_position, p_child;
	/**
	 * Broadcast action names. onCreate picks one from the progress_action extra: "1", "4", "p1",
	 * "p2" or "p4".
	 */
	public static String ACTION_REFRESH_ONE = "科一进度条";
	public static String ACTION_REFRESH_FOUR = "科四进度条";
	public static String ACTION_REFRESH_PAGE_ONE = "从业培训第一部分进度条";
	public static String ACTION_REFRESH_PAGE_TWO = "从业培训第二部分进度条";
	public static String ACTION_REFRESH_PAGE_THREE = "从业培训第四部分进度条";
	/**
	 * Action of every progress broadcast, and also forwarded to V2PhotoTakeBackActivity. It stays
	 * null if progress_action matches none of the five values.
	 */
	public String ACTION_REFRESH_DATE;//发送广播

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_base_player);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// These extras are read once here. Later code reads the same extras straight from
		// getIntent again.
		p_position = getIntent().getIntExtra("p_position", 0);
		p_child = getIntent().getIntExtra("p_child", 0);
		if(getIntent().getStringExtra("progress_action").equals("1")){
			ACTION_REFRESH_DATE = ACTION_REFRESH_ONE;
		}else if(getIntent().getStringExtra("progress_action").equals("4")){
			ACTION_REFRESH_DATE = ACTION_REFRESH_FOUR;
		}else if(getIntent().getStringExtra("progress_action").equals("p1")){
			ACTION_REFRESH_DATE = ACTION_REFRESH_PAGE_ONE;
		}else if(getIntent().getStringExtra("progress_action").equals("p2")){
			ACTION_REFRESH_DATE = ACTION_REFRESH_PAGE_TWO;
		}else if(getIntent().getStringExtra("progress_action").equals("p4")){
			ACTION_REFRESH_DATE = ACTION_REFRESH_PAGE_THREE;
		}
		// Registers for the "closePlay" event handled by closePlay; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		initView();
		/*---- 初始化播放器 ----*/
		initMediaPlayer();
		// The surface is created after the player, so surfaceCreated finds mMediaPlayer already
		// set and can attach the display at once.
		createSurface();
		PushAgent.getInstance(this).onAppStart();
		Intent intent = getIntent();
		if (null != intent) {
			url = intent.getStringExtra("DHUrl");
			// Posted to the view's queue, so playVideo runs after onCreate returns and the layout
			// is attached.
			surfaceView.post(new Runnable() {
				@Override
				public void run() {
					Log.e("tag", "播放" + url);
					playVideo(url);
				}
			});

		}


	}

	/**
	 * Binds the controls and their listeners. It runs before the player exists, so nothing in it
	 * touches the player until a user event arrives.
	 */
	private void initView() {
		loadingView=(LinearLayout)findViewById(R.id.loadingView);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		pause = (ImageView) findViewById(R.id.pause);
		centerPauseView = (ImageView) findViewById(R.id.centerPauseView);
		back = (LinearLayout) findViewById(R.id.back);
		tvCurrentTime = (TextView) findViewById(R.id.tvCurrentTime);
		tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);
		name = (TextView) findViewById(R.id.name);
		topView = (LinearLayout) findViewById(R.id.topView);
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

		// With the bars shown, a tap on a paused video resumes it and hides the bars, while a tap
		// on a playing video pauses it and leaves the bars up. With the bars hidden, a tap only
		// shows them again.
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (open) {
					if (!mMediaPlayer.isPlaying()) {
						if (currentState == AMMF_STATE.PAUSED) {
							startVideo();
							centerPauseView.setVisibility(View.GONE);
						}
						topView.setVisibility(View.GONE);
						bottomView.setVisibility(View.GONE);
						open = false;
					} else {
						if (currentState == AMMF_STATE.STARTED) {
							pauseVideo();
							centerPauseView.setVisibility(View.VISIBLE);
						}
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
		final TextView lock = (TextView) findViewById(R.id.lock);
		final View lockView = findViewById(R.id.lockView);
		// Locking shows lockView over the controls and hides the bars; unlocking reverses both.
		// lock's selected state is the lock flag.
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

		View lightTouchView = findViewById(R.id.lightTouchView);
		lightTouchView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e("tag", "lightTouchView onTouch");
				// Vertical drag on the brightness area. A drag of 15 px upward raises lightLevel
				// by one; at level 6, (int)(255f / 10 * 6) gives 153, which setWindowBrightness
				// turns into 0.6.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downY = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						float moveY = event.getRawY();
						float distanceY = moveY - downY;
						// Moves of 10 px or less are ignored and downY is not updated, so slow
						// drags add up until they pass the threshold.
						if (Math.abs(distanceY) > 10) {
							if (moveY > downY) {
								Log.e("tag", "向下" + lightLevel);
								if (lightLevel > 0) {
									lightLevel--;
								}
							} else {
								Log.e("tag", "向上" + lightLevel);
								if (lightLevel < 10) {
									lightLevel++;
								}
							}
							// Level 0 gives brightness 0 and level 10 gives 255, and lightLevel is
							// held between the two.
							setWindowBrightness((int) (255f / 10 * lightLevel));
							downY = moveY;
						}
						break;
				}
				return true;
			}
		});

		View volumTouchView = findViewById(R.id.volumTouchView);
		volumTouchView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e("tag", "volumeTouchView onTouch");
				// Same gesture on the volume area. Each step calls AudioUtils once, bounded by 0
				// and audioMaxLevel.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downY2 = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						float moveY = event.getRawY();
						float distanceY = moveY - downY2;
						if (Math.abs(distanceY) > 10) {
							if (moveY > downY2) {
								Log.e("tag", "向下" + lightLevel);
								if (AudioUtils.getCurrentAudioVolume(DHPlayPaiSActivity.this) > 0) {
									AudioUtils.reduceVolume(DHPlayPaiSActivity.this);
								}
							} else {
								Log.e("tag", "向上" + lightLevel);
								if (AudioUtils.getCurrentAudioVolume(DHPlayPaiSActivity.this) < audioMaxLevel) {
									AudioUtils.increaseVolume(DHPlayPaiSActivity.this);
								}
							}
							downY2 = moveY;
						}
						break;

				}
				return true;
			}
		});
		// Read once when the views are set up. The volume drag compares the current volume against
		// it before raising it.
		audioMaxLevel = AudioUtils.getMaxAudioVolume(this);
	}

	/**
	 * 设置屏幕亮度，brightness 取值 0-255
	 */
	private void setWindowBrightness(int brightness) {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.screenBrightness = brightness / 255f;
		window.setAttributes(layoutParams);
	}

	/**
	 * Creates the single player instance used until onDestroy. It loads the plugin config from the
	 * app's files directory and calls validate before the first reset.
	 */
	private void initMediaPlayer() {
		mMediaPlayer = new ArcMediaPlayer();
		mMediaPlayer.setConfigFile(this, getFilesDir().getAbsolutePath()+"/MV3Plugin.ini");
		mMediaPlayer.validate(this, accessKey, secretKey, appKey);
		mMediaPlayer.reset();
	}

	private void createSurface() {
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);

		// Parses the SDK level string and picks the surface type and pixel format by it.
		if (Integer.valueOf(android.os.Build.VERSION.SDK) < 14) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
			holder.setFormat(PixelFormat.UNKNOWN);
		} else {
			holder.setType(17);
			holder.setFormat(PixelFormat.RGB_888);
		}
	}


	/**
	 * Resets the player, attaches the listeners, sets the source and the display, applies the
	 * settings and calls prepareAsync. The rest continues in onPrepared or onError.
	 */
	private void playVideo(String url) {

		String hmsUserAgent = "Arcvideo Player/3.5";
		String hmsRefer = "Arcvideo Sample Player";
		Map<String, String> headers = new HashMap<String, String> ();
		headers.put("User-Agent", hmsUserAgent);
		headers.put("Referer", hmsRefer);



		if (mMediaPlayer != null) {

			mMediaPlayer.reset ();
			/* 设置播放器的一些相关的listener */

			mMediaPlayer.setOnBufferingUpdateListener (this);
			mMediaPlayer.setOnCompletionListener (this);
			mMediaPlayer.setOnPreparedListener (this);
			mMediaPlayer.setOnVideoSizeChangedListener (this);
			mMediaPlayer.setOnInfoListener (this);
			mMediaPlayer.setOnErrorListener (this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setOnMessageListener(this);
		}


		// If setDataSource throws, the method returns early, so no display, config or prepare step
		// runs for that URL.
		try {
			/* 设置具体的播放源，此处uri一般为url */
			mMediaPlayer.setDataSource (this, Uri.parse(url));

		} catch (IOException e) {
			e.printStackTrace ();
			// Goes through onError, which stops the player and shows the code; nothing is prepared.
			onError(mMediaPlayer, 1, 0);
			return;
		}

		SurfaceHolder holder = surfaceView.getHolder ();

		/* 将画面输出到某个surface上 */
		mMediaPlayer.setDisplay (holder);

		// Player tuning applied before prepareAsync, so it takes effect for this source.
		mMediaPlayer.setHardwareMode (true);
		mMediaPlayer.setBenchmark (2);
		mMediaPlayer.setConfig (83886316, 500);
		mMediaPlayer.setConfig(83886322, 300*1000);
		mMediaPlayer.setConfig(83886323, 300*1000);
		mMediaPlayer.setConfig(83886324, 5);
		mMediaPlayer.setConfig(83886344, 1);
		// Returns at once; the player reports back through onPrepared or onError.
		mMediaPlayer.prepareAsync ();

		// Keeps the screen on for the rest of the activity. It is never cleared here.
		getWindow ().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		/* 防止声音播放的时候，被其他软件抢占而中断 */
		getAudioFocus ();
	}


	/**
	 * Sets PAUSED before pausing the player, so an IDLE (still loading) video also becomes PAUSED.
	 * It stops both the handler refresh loop and the Timer, so no progress is sent while paused.
	 */
	private void pauseVideo() {

		// A player stopped by an error stays STOPPED, so nothing resumes it later.
		if (mMediaPlayer != null && currentState != AMMF_STATE.STOPPED) {
			currentState = AMMF_STATE.PAUSED;
			mMediaPlayer.pause();
			pause.setImageResource(R.drawable.letv_skin_v4_btn_play);
			//关闭定时器
			handler.removeCallbacksAndMessages(null);
			// The Timer is cancelled but kept; startTimer replaces it with a new one.
			cancelTimer();

		}

	}

	/**
	 * Starts playback and restarts both progress sources: the handler refresh, first due 1 s from
	 * now, and the Timer.
	 */
	private void startVideo() {

		if (mMediaPlayer != null && currentState != AMMF_STATE.STOPPED) {

			currentState = AMMF_STATE.STARTED;
			mMediaPlayer.start();
			pause.setImageResource(R.drawable.letv_skin_v4_btn_pause);
			//开启定时器
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 1000);
			startTimer();


		}

	}

	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	//=================================定时器============================
	private void startTimer() {
		// A cancelled java.util.Timer cannot take new tasks, so each start builds a fresh one.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();

		//通知定时器启动，执行对应的操作
		TimerTask progressTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				messageHandler.sendMessage(message);
			}
		};

		// With flag "1", a limit task first runs after (order * 60 + 5) seconds and then every
		// order minutes. For order 30, it first fires at 1805 s and then every 1800 s. The time
		// and total_minute values are only logged.
		if (getIntent().getStringExtra("flag").equals("1")) {//学时上限通知
			TimerTask limitTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 2;
					messageHandler.sendMessage(message);
				}
			};
			int order = getIntent().getIntExtra("order", 0);
			int looked = getIntent().getIntExtra("looked",0);
			int time = order + looked;
			int minute= 60;
			int total_minute=minute*time;
			Log.v("===flags",getIntent().getIntExtra("order", 0)+"=="+total_minute);

			timer.schedule(limitTask, (getIntent().getIntExtra("order", 0) * 60 + 5) * 1000,
					getIntent().getIntExtra("order", 0) * 60 * 1000);
		}

		//启动定时器
		timer.schedule(progressTask, 0, 1000);
	}

	//=================================定时器============================

	private void stopVideo() {
		if (mMediaPlayer != null) {
			currentState = AMMF_STATE.STOPPED;
			mMediaPlayer.stop();
			pause.setImageResource(R.drawable.letv_skin_v4_btn_play);
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * An invalid surface is hidden and shown again so the view makes a new one. A valid surface is
	 * attached to the player, and the current video size is passed to onVideoSizeChanged, which
	 * does nothing.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		/* 判断Surface是否合法 */
		if (!surfaceView.getHolder().getSurface().isValid ()) {
			Log.e ("surfaceCheck", "surfaceCreated,Surface is invalid");
			surfaceView.setVisibility (View.GONE);
			surfaceView.setVisibility (View.VISIBLE);
			return;
		}

		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay (surfaceView.getHolder ());
			onVideoSizeChanged (mMediaPlayer, mMediaPlayer.getVideoWidth (), mMediaPlayer.getVideoHeight ());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Detaches the player from the surface that is going away; surfaceCreated attaches the next
	 * one.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay (null);
		}
	}

	/**
	 * Resets and releases the player, nulls it so the handlers skip it, cancels the Timer and
	 * gives up audio focus. The EventBus unregister comes before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		surfaceView = null;
		abandonAudioFocus();

		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Asks for transient focus on the music stream with a null listener, so no later focus change
	 * is reported back to this activity.
	 */
	private void getAudioFocus() {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		}
		mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	private void abandonAudioFocus() {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		}
		mAudioManager.abandonAudioFocus(null);
	}

	@Override
	public void onBufferingUpdate(ArcMediaPlayer arcMediaPlayer, int i) {
		/* 可以根据i这个百分比，显示到时一些界面上 */
		Log.e("tag", "onBufferingUpdate");
	}

	/**
	 * The end of the video counts as leaving: tijiao pauses and shows the sign-out or minimum-time
	 * dialog.
	 */
	@Override
	public void onCompletion(ArcMediaPlayer arcMediaPlayer) {
		/* 点播播放结束之后会进入这个回调方法 */
		Log.e("tag", "onCompletion");
		tijiao();
		Log.e("==播放完成","====完成");
	}

	@Override
	public void onPrepared(ArcMediaPlayer arcMediaPlayer) {
		Log.e("tag", "onPrepared");
		// 第一次打开时配置滑动条的进度为0
		// PAUSED here means the screen was left (or a dialog opened) while loading. The video then
		// waits there, and onResume or the dialog starts it.
		if (currentState != AMMF_STATE.PAUSED)
			arcMediaPlayer.start ();
		// The duration is in milliseconds and becomes the seekBar max, so the refresh loop can set
		// the progress straight from getCurrentPosition.
		int duration =mMediaPlayer.getDuration();
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
		seekBar.setMax(duration);
		tvTotalTime.setText(stringForTime(duration));

		// Resume point from the "looked" extra in minutes: looked 12 gives 720000 ms.
		int pr = getIntent().getIntExtra("looked", 0)*60*1000;//进度条
		Log.e("tag","跳转指定位置"+pr);
		mMediaPlayer.seekTo(pr);//跳转指定位置
		loadingView.setVisibility(View.GONE);
		// startVideo sets STARTED, starts the 1 s refresh loop and starts the Timer. The raw
		// start() above does none of these.
		if (currentState != AMMF_STATE.PAUSED)
			startVideo();


	}

	@Override
	public void onVideoSizeChanged(ArcMediaPlayer arcMediaPlayer, int i, int i1) {
	}

	@Override
	public boolean onInfo(ArcMediaPlayer arcMediaPlayer, int i, int i1) {
		Log.e ("tag", "onInfo");

		return false;
	}

	/**
	 * Every error code ends the same way: it is logged by type, playback is stopped (state
	 * STOPPED) and true is returned. Code 8000 shows the license message instead of the numeric
	 * toast.
	 */
	@Override
	public boolean onError(ArcMediaPlayer arcMediaPlayer, int framework_err, int impl_err) {
		switch (framework_err) {
			case 1:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_UNKNOWN, value = " + framework_err);

				break;

			case 100001:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_SOURCE_UNSUPPORTED_SCHEME, value = " + framework_err);

				break;

			case 100002:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_SOURCE_NETWORK_CONNECTFAIL, value = " + framework_err);

				break;

			case 100003:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_SOURCE_STREAM_OPEN, value = " + framework_err);

				break;

			case 100004:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_SOURCE_STREAM_SEEK, value = " + framework_err);

				break;

			case 100005:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_SOURCE_DATARECEIVE_TIMEOUT, value = " + framework_err);

				break;

			case 100006:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_SOURCE_FORMAT_UNSUPPORTED, value = " + framework_err);

				break;

			case 100007:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_SOURCE_FORMAT_MALFORMED, value = " + framework_err);

				break;

			case 100008:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_SOURCE_DNS_RESOLVE, value = " + framework_err);

				Log.e (TAG, "GetLastFailedDns = " + mMediaPlayer.GetLastFailedDns());

				break;

			case 100009:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_SOURCE_DNS_RESOLVE_TIMEOUT, value = " + framework_err);

				Log.e (TAG, "GetLastFailedDns = " + mMediaPlayer.GetLastFailedDns());

				break;

			case 100010:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_SOURCE_NETWORK_CONNECTIMEOUT, value = " + framework_err);

				break;

			case 100011:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_SOURCE_DATARECEIVE_FAIL, value = " + framework_err);

				break;

			case 100012:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_SOURCE_DATASEND_TIMEOUT, value = " + framework_err);

				break;

			case 100013:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_SOURCE_DATASEND_FAIL, value = " + framework_err);

				break;

			case 100014:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_SOURCE_DATAERROR_HTML, value = " + framework_err);

				break;

			case 100015:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_SOURCE_BUFFER_TIMEOUT, value = " + framework_err);

				break;

			case 100016:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_SOURCE_DATARECEIVE_NOBODY, value = " + framework_err);

				break;

			case 100017:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_SOURCE_SEEK_BEYONDFILESIZE, value = " + framework_err);

				break;

			case 200001:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_PLAYER_DISPLAY_INIT_FAILED, value = " + framework_err);

				break;

			case 200002:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_PLAYER_NOAUDIO_VIDEOUNSUPPORT, value = " + framework_err);

				Log.e (TAG, "onError: unsupproted video codec is " +mMediaPlayer.getMediaMetadata(3000, false));

				break;

			case 200003:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_PLAYER_NOVIDEO_AUDIOUNSUPPORT, value = " + framework_err);

				Log.e (TAG, "onError: unsupproted audio codec is " + mMediaPlayer.getMediaMetadata(2000, false));

				break;

			case 200004:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_PLAYER_AVCODEC_UNSUPPORT, value = " + framework_err);

				Log.e (TAG, "onError: unsupproted video codec is " +mMediaPlayer.getMediaMetadata(3000, false));

				Log.e (TAG, "onError: unsupproted audio codec is " + mMediaPlayer.getMediaMetadata(2000, false));

				break;

			case 200005:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_PLAYER_OPERATION_CANNOTEXECUTE, value = " + framework_err);

				break;

			case 200006:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_PLAYER_AVCODEC_AUDIOUNSUPPORT, value = " + framework_err);

				break;

			case 200007:

				Log.e (TAG, "onError: error type is MEDIA_ERROR_PLAYER_AVCODEC_VIDEOUNSUPPORT, value = " + framework_err);

				break;

			case 8000:
				Log.e(TAG,"===license onError");
				showLicenseErr(impl_err);

				break;

			default:

				// Codes 100400 to 100599 are logged as HTTP status errors; any other unknown code
				// is logged with impl_err.
				if (framework_err >= 100400 && framework_err <= 100599) {
					Log.e (TAG, "onError: error type is one of the http critical status code, value = " + framework_err);
					break;
				}

				Log.e (TAG, "onError: what the Fxxxx!! error is " + framework_err + "? code is " + impl_err);

				break;

		}
		stopPlayback ();
		if (framework_err != 8000) {
			Toast.makeText (this, "Error code = " + framework_err, Toast.LENGTH_SHORT).show();
		}

		return true;
	}

	private void stopPlayback() {
		this.stopVideo ();
	}

	/**
	 * Maps the license sub-code to a message. Codes not listed get the generic text, and 0 shows
	 * no toast at all.
	 */
	private void showLicenseErr(int implErr) {
		String strLicenseError = "";
		switch (implErr) {
			case 1:
				strLicenseError = "appname不一致，禁止";
				break;
			case 2:
				strLicenseError = "验证不通过，禁止";
				break;
			case 3:
				strLicenseError = "账号无设置，禁止";
				break;
			case 4:
				strLicenseError = "多SDK账号信息不一致，禁止";
				break;
			case 5:
				strLicenseError = "目录错误，禁止";
				break;
			case 6:
				strLicenseError = "内存不足，禁止";
				break;
			case 7:
				strLicenseError = "平台不支持，禁止";
				break;
			case 8:
				strLicenseError = "sdk信息不存在，禁止";
				break;
			case 11:
				strLicenseError = "无更新，禁止";
				break;
			case 12:
				strLicenseError = "网络错误，禁止";
				break;
			case 13:
				strLicenseError = "license格式错误，禁止";
				break;
			default:
				strLicenseError = "未知错误!";
				break;
		}
		if (implErr != 0) {
			Toast.makeText (this, strLicenseError, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Resumes only a PAUSED video. A video still IDLE waits for onPrepared, and a STOPPED one
	 * stays stopped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mMediaPlayer != null) {
			/* 从暂停状态切换到运行状态 */
			if (currentState == AMMF_STATE.PAUSED) {
				Log.e ("tag","继续播放");
				startVideo ();
			}

		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Drops the Timer; the next startVideo, from onResume, builds a new one.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Pausing here also marks a still-loading video PAUSED, which keeps onPrepared from starting
	 * it while the screen is away.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		pauseVideo();

	}

	/**
	 * Only the back key's ACTION_DOWN is taken and routed to tijiao. Other keys, and other
	 * back-key actions, go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					tijiao();
					return true;
				}

				break;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}


	/**
	 * Formats milliseconds as hh:mm:ss. 3725000 ms becomes 3725 s, that is 01:02:05. Hours are not
	 * wrapped, so long times show more than 24.
	 */
	private String stringForTime(int timeMs) {
		StringBuilder formatBuilder;
		Formatter formatter;
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());
		timeMs = timeMs / 1000;
		int seconds = timeMs % 60;
		int minutes = (timeMs / 60) % 60;
		int hours = timeMs / 3600;
		formatBuilder.setLength(0);
		return formatter.format("%02d:%02d:%02d", hours, minutes, seconds)
				.toString();
	}

	//播放进度消息
	public static final int MSG_REFRESH_PROGRESS = 1;

	/**
	 * Refresh loop on the main thread. Each MSG_REFRESH_PROGRESS reads the position, sends
	 * progress, updates the time and the seekBar, and posts the next tick 1 s later. An
	 * IllegalStateException from the player ends the loop until startVideo starts it again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == MSG_REFRESH_PROGRESS) {
				if (mMediaPlayer != null) {
					int current = 0;
					try {
						current = mMediaPlayer.getCurrentPosition();
					} catch (IllegalStateException e) {
						return;
					}
					sendProgressChanged(current);
					// The trailing "/" separates this from tvTotalTime, set in onPrepared.
					tvCurrentTime.setText(stringForTime(current) + "/");
					seekBar.setProgress(current);
					handler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 1000);
				}
			}
		}
	};

	/*处理定时器消息，做实时保存进度和学时限制的处理*/
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {//保存进度
				onProgressChanged();
			} else if (msg.what == 2) {//提交时限
				// Stops further limit and progress ticks before the dialog from tijiao appears.
				timer.cancel();
				Toast.makeText(DHPlayPaiSActivity.this, "您今天视频学习已达到上限，请明天来学习", Toast.LENGTH_SHORT).show();
				tijiao();

			} else if (msg.what == 3) {//完成自动提交
				// sendProgressChanged paused the video before posting this, so neither the timer
				// nor the refresh loop posts a second submit. The timer is cancelled once more.
				timer.cancel();
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
					intents = new Intent(DHPlayPaiSActivity.this, V2PhotoTakePaiSActivity.class);
				}else {
					intents = new Intent(DHPlayPaiSActivity.this, V2PhotoTakePaiSActivity.class);
				}
				// Forwards the launch extras, with "looked" replaced by the now_length minutes
				// that sendProgressChanged stored, so the next screen can resume there.
				intents.putExtra("vuid", getIntent().getStringExtra("vuid"));
				intents.putExtra("progress_action", getIntent().getStringExtra("progress_action"));
				intents.putExtra("p_position", getIntent().getIntExtra("p_position", 0));
				intents.putExtra("p_child", getIntent().getIntExtra("p_child", 0));
				intents.putExtra("looked", SPUtil.getInt(DHPlayPaiSActivity.this, "now_length"));
				intents.putExtra("vid", getIntent().getStringExtra("vid"));
				intents.putExtra("flag", getIntent().getStringExtra("flag"));
				intents.putExtra("order", getIntent().getIntExtra("order",0));
				intents.putExtra("DHUrl", getIntent().getStringExtra("DHUrl"));
				intents.putExtra("videoName", getIntent().getStringExtra("videoName"));
				startActivity(intents);
				finish();

			}
		}
	};

	/*
	 * 播放视频时发送进度广播，记录视频播放进度
	 */
	public void onProgressChanged() {
		long pos = mMediaPlayer.getCurrentPosition();
		long duration = mMediaPlayer.getDuration();

		if (pos >= duration) {
			pos = duration;
		}
		if (pos >= 0) {
			sendProgressChanged(pos);
		}
	}

	/**
	 * Called both by the 1 s handler loop and by the Timer, so the same second can be broadcast
	 * twice. It does nothing unless the player exists and is playing.
	 */
	private void sendProgressChanged(long position) {
		if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
			Log.e("tag","发送广播");
			return;
		}
		Intent intent = new Intent(ACTION_REFRESH_DATE);
		// The cast applies before the division, so the position is truncated to whole seconds:
		// 1799999 ms becomes 1799.
		int pos = (int) position / 1000;
		intent.putExtra("progress", pos);
		intent.putExtra("p_position", p_position);
		intent.putExtra("p_child", p_child);

		// Both targets are minute counts from preferences. The second one defaults to 0 when
		// absent.
		int look_flag_times = SPUtil.getInt(this,"looked_flag_more");
		int random_flag_times = SPUtil.getInt(this,"random_flag_more",0);
		int total_time = (look_flag_times + random_flag_times) * 60;
		sendBroadcast(intent);//用于记录本地时间的变化
		// Auto-submit happens only when the whole-second position equals the target exactly. The
		// target is (looked_flag_more + random_flag_more) minutes, so 20 + 10 gives 1800 s.
		// now_length is stored in whole minutes, 1800 / 60 = 30, before the message is posted.
		// Pausing first stops the other caller from posting it again.
		if (pos == total_time) {//正好到达学时，自动提交
			pauseVideo();
			SPUtil.putInt(this, "now_length", pos / 60);
			Message message = new Message();
			message.what = 3;
			messageHandler.sendMessage(message);
		}


	}


	/**
	 * Pauses, then measures this session as now_length minus lookedstart, in minutes. With
	 * lookedstart 10 and now_length 25, time_last is 15; with MinTimeLen 20, the warning dialog is
	 * shown, otherwise the sign-out dialog.
	 */
	public void tijiao() {
		pauseVideo();
		int start_length_flag = SPUtil.getInt(this, "lookedstart", 0);
		int now_length_flag = SPUtil.getInt(this, "now_length");
		int time_last = now_length_flag - start_length_flag;
		int minTimeLen = SPUtil.getInt(this, "MinTimeLen");
		Log.e("=提交学时","最初" + start_length_flag + "现在" + now_length_flag + "提交" + time_last);

		// Short session: "confirm exit" finishes the activity without going to sign-out, and
		// "continue training" resumes the video.
		if (time_last < minTimeLen) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
			builder.setTitle("温馨提示");
			builder.setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.setNegativeButton("继续培训", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// startVideo does nothing if an error has already stopped the player.
					startVideo();

				}
			});
			builder.setMessage("培训时长不能低于" + minTimeLen + "分钟，你确定退出吗");
			AlertDialog dialog = builder.create();
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			dialog.show();

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
			builder.setTitle("签退说明");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
						intents = new Intent(DHPlayPaiSActivity.this, V2PhotoTakeBackActivity.class);
					}else {
						intents = new Intent(DHPlayPaiSActivity.this, V2PhotoTakeBackActivity.class);
					}
					intents.putExtra("vid", getIntent().getStringExtra("vid"));
					// The minutes for this session, passed as a string, together with the
					// broadcast action, so the sign-out screen can report them.
					intents.putExtra("period", String.valueOf(time_last));
					intents.putExtra("action", ACTION_REFRESH_DATE);
					intents.putExtra("DHUrl", getIntent().getStringExtra("DHUrl"));
					intents.putExtra("videoName", getIntent().getStringExtra("videoName"));
					intents.putExtra("p_position", getIntent().getIntExtra("p_position", 0));
					intents.putExtra("p_child", getIntent().getIntExtra("p_child", 0));
					startActivity(intents);
					finish();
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
			AlertDialog dialog = builder.create();
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			dialog.show();
		}
	}


	/**
	 * EventBus subscriber for the "closePlay" tag. Any message closes the player.
	 */
	@Subscriber(tag = "closePlay")
	public void closePlay(String message) {
		finish();
	}

	/**
	 * Returning false leaves player messages unhandled here.
	 */
	@Override
	public boolean onMessage(ArcMediaPlayer player, int what, int arg0) {
		return false;
	}

	@Override
	public void onSeekComplete(ArcMediaPlayer player) {
	}

}
