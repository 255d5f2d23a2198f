/*
 * Full-screen video player activity that plays the stream URL from the "DHUrl" extra with an
 * ArcMediaPlayer drawn on a SurfaceView, jumping to the "looked" minute once prepared. startVideo
 * arms two clocks: a Handler message each second that refreshes the time label and seek bar, and a
 * Timer whose tasks post to messageHandler, which broadcasts progress under the action chosen from
 * "progress_action" and, in order mode, ends the session after the "order" minute allowance. When
 * the position reaches the check point read from SharedPreferences, playback pauses and control
 * passes to a photo-check activity with the session extras. The back key, the back view and
 * playback completion all go through tijiao, which either warns about the minimum duration or
 * opens the sign-out photo activity. currentState, written by pauseVideo, startVideo and
 * stopVideo, gates every play and pause decision, while gestures on two side strips change window
 * brightness and stream volume.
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
import com.galvevik.jp.camera.v2.V2PhotoTakePaiDActivity;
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
 * 播放器
 */
public class DHPlayPaiDActivity extends Activity implements SurfaceHolder.Callback,
        ArcMediaPlayer.OnBufferingUpdateListener,
        ArcMediaPlayer.OnCompletionListener,
        ArcMediaPlayer.OnPreparedListener,
        ArcMediaPlayer.OnVideoSizeChangedListener,
        ArcMediaPlayer.OnInfoListener,
        ArcMediaPlayer.OnErrorListener,
        ArcMediaPlayer.OnSeekCompleteListener,
        ArcMediaPlayer.onMessageListener {

    private static final String TAG = "DHPlay0Activity";
    /**
     * What code for the refresh loop in handler: startVideo posts it one second after starting,
     * and each run posts the next one a second later.
     */
    public static final int MSG_REFRESH_PROGRESS = 0x01;
    private SurfaceView surfaceView;
    private ArcMediaPlayer mMediaPlayer;
    /**
     * These three values are handed to mMediaPlayer.validate in initMediaPlayer; onError treats
     * what 8000 as a license failure and shows showLicenseErr instead of the generic toast.
     */
    private String accessKey = "YOUR_ACCESS_KEY";
    private String secretKey = "YOUR_SECRET_KEY";
    private String appKey = "YOUR_APP_KEY";
    /**
     * Filled from the "DHUrl" extra in onCreate and passed to playVideo from the posted runnable.
     */
    private String url = "";
    private AudioManager mAudioManager = null;
    /**
     * Starts as IDLE until the first startVideo or pauseVideo. pauseVideo, startVideo and
     * stopVideo are its only writers, and the first two do nothing once it is STOPPED, so a player
     * stopped by onError stays STOPPED for the life of the activity.
     */
    private AMMF_STATE currentState = AMMF_STATE.IDLE;

    private TextView tvCurrentTime;

    private int initTime = 70 * 1000;
    private RelativeLayout bottomView;
    private SeekBar seekBar;
    private ProgressDialog progressDialog = null;
    private LinearLayout loadingView;
    private View emptyView;
    private LinearLayout back;
    private TextView name;
    private ImageView pause;
    private ImageView centerPauseView;
    private LinearLayout topView;
    /**
     * True while topView and bottomView are shown; emptyView taps and the lock button keep it in
     * step with their visibility.
     */
    boolean open = true;
    /**
     * Raw Y where the current brightness step started; moved forward each time a step is applied,
     * so a long drag gives one step per 10 pixels.
     */
    float downY = 0;
    float downY2 = 0;
    /**
     * Brightness step from 0 to 10, turned into 0 to 255 by setWindowBrightness (step times 25.5,
     * truncated).
     */
    int lightLevel = 0;
    /**
     * Upper bound for volume swipes, read from AudioUtils at the end of initView.
     */
    int audioMaxLevel = 0;


    /**
     * 当前的广播名字
     */
    public String ACTION_REFRESH_DATE;

    /**
     * currentState is set from these constants; the play and pause logic compares it against IDLE,
     * STARTED, PAUSED and STOPPED.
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
     * Order matters here: extras pick the broadcast action, EventBus registration enables
     * closePlay, views and the player are built, and createSurface assigns surfaceView before the
     * post below dereferences it. playVideo is queued on the surface view, so it runs after
     * onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the video fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_base_player);
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        // Both indexes are echoed unchanged in every progress broadcast and passed on to the next
        // screen.
        p_position = getIntent().getIntExtra("p_position", 0);
        p_child = getIntent().getIntExtra("p_child", 0);
        // Maps progress_action to the broadcast action: "1" to ACTION_REFRESH_ONE, "4" to
        // ACTION_REFRESH_FOUR, "p1" to PAGE_ONE, "p2" to PAGE_TWO and "p4" to PAGE_THREE; any
        // other value leaves ACTION_REFRESH_DATE null.
        if (getIntent().getStringExtra("progress_action").equals("1")) {
            ACTION_REFRESH_DATE = ACTION_REFRESH_ONE;
        } else if (getIntent().getStringExtra("progress_action").equals("4")) {
            ACTION_REFRESH_DATE = ACTION_REFRESH_FOUR;
        } else if (getIntent().getStringExtra("progress_action").equals("p1")) {
            ACTION_REFRESH_DATE = ACTION_REFRESH_PAGE_ONE;
        } else if (getIntent().getStringExtra("progress_action").equals("p2")) {
            ACTION_REFRESH_DATE = ACTION_REFRESH_PAGE_TWO;
        } else if (getIntent().getStringExtra("progress_action").equals("p4")) {
            ACTION_REFRESH_DATE = ACTION_REFRESH_PAGE_THREE;
        }

        // Lets closePlay receive events posted with the "closePlay" tag; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initView();
        initMediaPlayer();
        // Must run before the post below, because surfaceView is only assigned inside
        // createSurface.
        createSurface();
        PushAgent.getInstance(this).onAppStart();
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("DHUrl");
            surfaceView.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("tag", "播放" + url);
                    playVideo(url);
                }
            });
        }
    }

    int p_child, p_position;

    /**
     * Looks up every control and wires the tap, lock and swipe handlers; the listeners read
     * currentState and mMediaPlayer, which initMediaPlayer creates right after this returns.
     */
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
        // Tapping the video area works in two stages. With the bars shown and the video playing,
        // the first tap pauses and leaves the bars up. With the bars shown and the video not
        // playing, a tap resumes a PAUSED video and hides the bars. With the bars hidden, a tap
        // only shows them again.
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
        // The on-screen back arrow leaves through the same sign-out check as the back key.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tijiao();
            }
        });
        // Selecting the lock shows lockView and hides both bars; tapping it again reverses that.
        // Setting open keeps the next emptyView tap in step with what is shown.
        TextView lock = (TextView) findViewById(R.id.lock);
        View lockView = findViewById(R.id.lockView);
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
        // Brightness strip: a move of more than 10 pixels in raw Y is one step, downward lowering
        // and upward raising lightLevel within 0 to 10. Example: at step 3 an upward drag of 12
        // pixels makes it 4, so brightness becomes (int) 102.0 = 102, that is 0.4 of full.
        // Returning true consumes ACTION_DOWN, which Android needs in order to deliver the
        // following move events.
        findViewById(R.id.lightTouchView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("tag", "lightTouchView onTouch");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveY = event.getRawY();
                        if (Math.abs(moveY - downY) > 10) {
                            if (moveY > downY) {
                                Log.e("tag", "向下" + lightLevel);
                                // A downward drag at step 0 still reapplies brightness 0.
                                if (lightLevel > 0) {
                                    lightLevel--;
                                }
                            } else {
                                Log.e("tag", "向上" + lightLevel);
                                if (lightLevel < 10) {
                                    lightLevel++;
                                }
                            }
                            setWindowBrightness((int) (lightLevel * 25.5));
                            downY = moveY;
                        }

                        break;

                }
                return true;
            }
        });
        // Volume strip: same 10 pixel step rule as brightness, but each step calls AudioUtils once
        // to lower or raise the volume by one unit, bounded below by 0 and above by audioMaxLevel.
        findViewById(R.id.volumTouchView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("tag", "volumeTouchView onTouch");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY2 = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveY = event.getRawY();
                        if (Math.abs(moveY - downY2) > 10) {
                            if (moveY > downY2) {
                                Log.e("tag", "向下" + lightLevel);
                                if (AudioUtils.getCurrentAudioVolume(DHPlayPaiDActivity.this) > 0) {
                                    AudioUtils.reduceVolume(DHPlayPaiDActivity.this);
                                }
                            } else {
                                Log.e("tag", "向上" + lightLevel);
                                if (AudioUtils.getCurrentAudioVolume(DHPlayPaiDActivity.this) < audioMaxLevel) {
                                    AudioUtils.increaseVolume(DHPlayPaiDActivity.this);
                                }
                            }
                            downY2 = moveY;
                        }

                        break;

                }
                return true;
            }
        });
        audioMaxLevel = AudioUtils.getMaxAudioVolume(this);
    }

    /**
     * Sets this window's brightness only, as a fraction of 255: 255 gives 1.0 and 102 gives 0.4.
     */
    private void setWindowBrightness(int value) {
        Window localWindow = this.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        localLayoutParams.screenBrightness = value / 255.0F;
        localWindow.setAttributes(localLayoutParams);
    }

    /**
     * Builds the single player used for the life of the activity, points it at a configuration
     * file in the app's private files directory, and validates the keys before any playback.
     */
    private void initMediaPlayer() {

        mMediaPlayer = new ArcMediaPlayer();
        //configFile为MediaPlayer的配置文件的全路径
        String configFile =
                getFilesDir().getAbsolutePath() + "/MV3Plugin.ini";
        mMediaPlayer.setConfigFile(this, configFile);
        mMediaPlayer.validate(this, accessKey, secretKey, appKey);

        mMediaPlayer.reset();

    }

    /**
     * Registers the activity as the holder callback, so surfaceCreated and surfaceDestroyed attach
     * and detach the player's display. Build.VERSION.SDK is a string and is parsed to an int for
     * the version check.
     */
    private void createSurface() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() < 14) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
            holder.setFormat(PixelFormat.UNKNOWN);
        } else {
            holder.setType(17);
            holder.setFormat(PixelFormat.RGB_888);
        }
    }

    /**
     * Each call resets the player and registers this activity for every player callback again
     * before setting the source. prepareAsync returns at once, and the seek and start happen later
     * in onPrepared.
     */
    private void playVideo(String url) {
        Map<String, String> head = new HashMap<String, String>();
        head.put("User-Agent", "Arcvideo Player/3.5");
        head.put("Referer", "Arcvideo Sample Player");

        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnMessageListener(this);
        }
        try {
            mMediaPlayer.setDataSource(this, Uri.parse(url));
        } catch (IOException e) {
            e.printStackTrace();
            // Goes through onError, which stops the player and shows the code; nothing is prepared.
            onError(mMediaPlayer, 1, 0);
            return;
        }

        SurfaceHolder holder = surfaceView.getHolder();
        // The display is set here as well as in surfaceCreated, so it is attached whichever of the
        // two runs last.
        mMediaPlayer.setDisplay(holder);

        mMediaPlayer.setHardwareMode(true);

        mMediaPlayer.setBenchmark(2);

        // 播放器缓冲相关配置
        mMediaPlayer.setConfig(83886316, 500);
        mMediaPlayer.setConfig(83886322, 300000);
        mMediaPlayer.setConfig(83886323, 300000);
        mMediaPlayer.setConfig(83886324, 5);
        mMediaPlayer.setConfig(83886344, 1);

        mMediaPlayer.prepareAsync();
        // Keeps the screen awake while the video window is shown, then requests audio focus.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getAudioFocus();
    }

    /**
     * Pausing also stops both refresh clocks, so no progress broadcast, no order limit and no
     * check point fire while paused.
     */
    private void pauseVideo() {
        // A player stopped by an error stays STOPPED, so nothing resumes it later.
        if (mMediaPlayer != null && currentState != AMMF_STATE.STOPPED) {
            currentState = AMMF_STATE.PAUSED;
            mMediaPlayer.pause();
            pause.setImageResource(R.drawable.letv_skin_v4_btn_play);
            // The null token removes every pending message and callback on handler, including the
            // queued progress refresh.
            handler.removeCallbacksAndMessages(null);
            cancelTimer();
        }
    }

    /**
     * Clears pending messages first so only one refresh chain runs after repeated starts;
     * startTimer likewise replaces any running Timer.
     */
    private void startVideo() {
        if (mMediaPlayer != null && currentState != AMMF_STATE.STOPPED) {
            currentState = AMMF_STATE.STARTED;
            mMediaPlayer.start();
            pause.setImageResource(R.drawable.letv_skin_v4_btn_pause);
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 1000);
            startTimer();
        }
    }

    /**
     * Replaced by each startTimer; cancelled by pauseVideo, onStop, onDestroy and by messages 2
     * and 3.
     */
    Timer timer;

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks, so a fresh Timer is built on each start.
     * Its tasks run on the Timer thread and only post messages, letting messageHandler do the UI
     * work on the main thread. Message 1 is posted at once and then every second.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                messageHandler.sendMessage(message);
            }
        };
        // Order mode: message 2 fires after order minutes plus 5 seconds, then every order
        // minutes. Example: order 30 gives a first delay of (1800 + 5) * 1000 = 1,805,000 ms and a
        // period of 1,800,000 ms. As the Timer is rebuilt on every start, this delay counts from
        // the latest resume.
        if (getIntent().getStringExtra("flag").equals("1")) {//订单
            TimerTask taskForOrder = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 2;
                    messageHandler.sendMessage(message);
                }
            };
            int total_order = (getIntent().getIntExtra("order", 0) + getIntent().getIntExtra("looked", 0)) * 60;
            Log.v("===flags", getIntent().getIntExtra("order", 0) + "==" + total_order);
            timer.schedule(taskForOrder, (getIntent().getIntExtra("order", 0) * 60 + 5) * 1000, getIntent().getIntExtra("order", 0) * 60 * 1000);
        }

        timer.schedule(task, 0, 1000);
    }

    /**
     * Reached from onError through stopPlayback; it leaves the Timer running and only clears the
     * handler's refresh loop.
     */
    private void stopVideo() {
        if (mMediaPlayer != null) {
            currentState = AMMF_STATE.STOPPED;
            mMediaPlayer.stop();
            pause.setImageResource(R.drawable.letv_skin_v4_btn_play);
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * An invalid surface is handled by hiding and re-showing the view so it gets a new surface; a
     * valid one is handed to the player, followed by the size callback, which does nothing here.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (surfaceView.getHolder().getSurface().isValid() == false) {
            Log.e("surfaceCheck", "surfaceCreated,Surface is invalid");
            surfaceView.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
        } else if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(surfaceView.getHolder());
            this.onVideoSizeChanged(mMediaPlayer, mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Detaches the display so the player stops drawing into the surface that is going away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    /**
     * Resets and releases the player and nulls the field, which makes the handler's refresh loop
     * return at its null check; then cancels the Timer, drops audio focus and unregisters from
     * EventBus.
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
     * Progress loop on the main thread. Each tick reads the position in milliseconds, broadcasts
     * it, shows it as "hh:mm:ss/" next to the total time and moves the seek bar, whose max is the
     * duration in milliseconds. An IllegalStateException from the player returns before reposting,
     * which ends the loop until the next startVideo.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == MSG_REFRESH_PROGRESS) {
                if (mMediaPlayer == null)
                    return;
                int currentPosition = 0;
                try {
                    currentPosition = mMediaPlayer.getCurrentPosition();
                } catch (IllegalStateException e) {
                    return;
                }

                // The Timer's message 1 also reaches sendProgressChanged through
                // onProgressChanged, so each second can produce two broadcasts.
                sendProgressChanged(currentPosition);
                tvCurrentTime.setText(stringForTime(currentPosition) + "/");
                seekBar.setProgress(currentPosition);
                handler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 1000);
            }
        }
    };
    private TextView tvTotalTime;

    /**
     * The AudioManager is fetched on first use. Focus is requested for the music stream as
     * transient gain, and no listener is passed, so focus changes are not reported back to this
     * activity.
     */
    private void getAudioFocus() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        }
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    private void abandonAudioFocus() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        }
        mAudioManager.abandonAudioFocus(null);
    }

    // 更新缓冲区百分比
    @Override
    public void onBufferingUpdate(ArcMediaPlayer player, int percent) {
        Log.e("tag", "onBufferingUpdate");
    }

    @Override
    public void onSeekComplete(ArcMediaPlayer player) {

    }

    //视频文件终点的处理
    @Override
    public void onCompletion(ArcMediaPlayer player) {
        // The end of the video opens the same sign-out dialogs as the back key, with playback
        // paused.
        Log.e("tag", "onCompletion");
        tijiao();
        Log.e("==播放完成", "====完成");
    }

    @Override
    public void onVideoSizeChanged(ArcMediaPlayer player, int width, int height) {

    }

    // 初始化播放器并且播放视频
    @Override
    public void onPrepared(ArcMediaPlayer player) {
        Log.e("tag", "onPrepared");
        // PAUSED here means the screen was left (or a dialog opened) while loading. The video then
        // waits there, and onResume or the dialog starts it.
        if (currentState != AMMF_STATE.PAUSED)
            player.start();
        // Duration in milliseconds becomes the seek bar max and the total time label, for example
        // 5,400,000 shown as 01:30:00.
        int duration = mMediaPlayer.getDuration();
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        seekBar.setMax(duration);
        tvTotalTime.setText(stringForTime(duration));
        // The "looked" extra is in minutes: looked 12 seeks to 720,000 ms.
        int seekPosition = getIntent().getIntExtra("looked", 0) * 60 * 1000;
        Log.e("tag", "跳转指定位置" + seekPosition);
        mMediaPlayer.seekTo(seekPosition);
        loadingView.setVisibility(View.GONE);
        if (currentState != AMMF_STATE.PAUSED)
            startVideo();
    }

    @Override
    public boolean onInfo(ArcMediaPlayer player, int what, int extra) {
        Log.e("tag", "onInfo");
        return false;
    }

    //错误处理
    @Override
    public boolean onError(ArcMediaPlayer mp, int what, int extra) {
        // Each known code only picks a log line; every path then stops playback. The generic toast
        // shows the raw code, while what 8000 shows the license text from showLicenseErr instead.
        switch (what) {
            case 1:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_UNKNOWN, value = " + what);
                break;
            case 8000:
                Log.e(TAG, "===license onError");
                showLicenseErr(extra);
                break;
            case 100001:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_UNSUPPORTED_SCHEME, value = " + what);
                break;
            case 100002:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_NETWORK_CONNECTFAIL, value = " + what);
                break;
            case 100003:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_STREAM_OPEN, value = " + what);
                break;
            case 100004:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_STREAM_SEEK, value = " + what);
                break;
            case 100005:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_DATARECEIVE_TIMEOUT, value = " + what);
                break;
            case 100006:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_FORMAT_UNSUPPORTED, value = " + what);
                break;
            case 100007:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_FORMAT_MALFORMED, value = " + what);
                break;
            case 100008:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_DNS_RESOLVE, value = " + what);
                Log.e(TAG, "GetLastFailedDns = " + mMediaPlayer.GetLastFailedDns());
                break;
            case 100009:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_DNS_RESOLVE_TIMEOUT, value = " + what);
                Log.e(TAG, "GetLastFailedDns = " + mMediaPlayer.GetLastFailedDns());
                break;
            case 100010:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_NETWORK_CONNECTIMEOUT, value = " + what);
                break;
            case 100011:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_DATARECEIVE_FAIL, value = " + what);
                break;
            case 100012:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_DATASEND_TIMEOUT, value = " + what);
                break;
            case 100013:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_DATASEND_FAIL, value = " + what);
                break;
            case 100014:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_DATAERROR_HTML, value = " + what);
                break;
            case 100015:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_BUFFER_TIMEOUT, value = " + what);
                break;
            case 100016:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_DATARECEIVE_NOBODY, value = " + what);
                break;
            case 100017:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_SOURCE_SEEK_BEYONDFILESIZE, value = " + what);
                break;
            case 200001:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_PLAYER_DISPLAY_INIT_FAILED, value = " + what);
                break;
            case 200002:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_PLAYER_NOAUDIO_VIDEOUNSUPPORT, value = " + what);
                Log.e(TAG, "onError: unsupproted video codec is " + mMediaPlayer.getMediaMetadata(3000, false));
                break;
            case 200003:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_PLAYER_NOVIDEO_AUDIOUNSUPPORT, value = " + what);
                Log.e(TAG, "onError: unsupproted audio codec is " + mMediaPlayer.getMediaMetadata(2000, false));
                break;
            case 200004:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_PLAYER_AVCODEC_UNSUPPORT, value = " + what);
                Log.e(TAG, "onError: unsupproted video codec is " + mMediaPlayer.getMediaMetadata(3000, false));
                Log.e(TAG, "onError: unsupproted audio codec is " + mMediaPlayer.getMediaMetadata(2000, false));
                break;
            case 200005:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_PLAYER_OPERATION_CANNOTEXECUTE, value = " + what);
                break;
            case 200006:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_PLAYER_AVCODEC_AUDIOUNSUPPORT, value = " + what);
                break;
            case 200007:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_PLAYER_AVCODEC_VIDEOUNSUPPORT, value = " + what);
                break;
            default:
                // Codes from 100400 to 100599 share one log line, for example 100404.
                if (what >= 100400 && what <= 100599) {
                    Log.e(TAG, "onError: error type is one of the http critical status code, value = " + what);
                } else {
                    Log.e(TAG, "onError: what the Fxxxx!! error is " + what + "? code is " + extra);
                }
                break;
        }
        //发生故障时，停止视频播放
        stopPlayback();
        if (what != 8000) {
            Toast.makeText(this, "Error code = " + what, Toast.LENGTH_SHORT).show();
        }
        // Returning true reports the error as handled to the player.
        return true;
    }

    private void stopPlayback() {
        stopVideo();
    }

    //授权错误提示
    private void showLicenseErr(int errorCode) {
        String currentTips = "";
        switch (errorCode) {
            case 1:
                currentTips = "appname不一致，禁止";
                break;
            case 2:
                currentTips = "验证不通过，禁止";
                break;
            case 3:
                currentTips = "账号无设置，禁止";
                break;
            case 4:
                currentTips = "多SDK账号信息不一致，禁止";
                break;
            case 5:
                currentTips = "目录错误，禁止";
                break;
            case 6:
                currentTips = "内存不足，禁止";
                break;
            case 7:
                currentTips = "平台不支持，禁止";
                break;
            case 8:
                currentTips = "sdk信息不存在，禁止";
                break;
            case 11:
                currentTips = "无更新，禁止";
                break;
            case 12:
                currentTips = "网络错误，禁止";
                break;
            case 13:
                currentTips = "license格式错误，禁止";
                break;
            default:
                currentTips = "未知错误!";
                break;
        }
        if (errorCode != 0) {
            Toast.makeText(this, currentTips, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the state is still IDLE, so nothing starts here; onPrepared does
        // that.
        MobclickAgent.onResume(this);
        // onPause always pauses, so this resumes playback whenever the activity returns to the
        // foreground, unless an error stopped it.
        if (mMediaPlayer != null && currentState == AMMF_STATE.PAUSED) {
            Log.e("tag", "继续播放");
            this.startVideo();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * pauseVideo in onPause has already cancelled the Timer; this also drops the reference, and
     * the next startVideo builds a new one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here sets the PAUSED state that onResume and onPrepared check.
        MobclickAgent.onPause(this);
        this.pauseVideo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed on key down and goes to tijiao, so the activity never finishes
        // without the sign-out dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            tijiao();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds: 3,725,000 ms is 3725 s,
     * giving 01:02:05. Hours are not wrapped, so 100 hours shows as 100:00:00.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    /**
     * Clamps the position to the duration (5000 against 4000 sends 4000) and drops negative
     * positions before broadcasting; messageHandler calls it once per Timer tick.
     */
    public void onProgressChanged() {
        long curduration = mMediaPlayer.getCurrentPosition();
        long totalduration = mMediaPlayer.getDuration();
        if (curduration >= totalduration) {
            curduration = totalduration;
        }
        if (curduration >= 0) {
            sendProgressChanged(curduration);
        }

    }

    /**
     * Broadcasts only while the player reports playing, so pauses and stops send nothing.
     */
    private void sendProgressChanged(long time) {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            Intent intent = new Intent(ACTION_REFRESH_DATE);
            // Progress is sent in whole seconds: 95,300 ms becomes 95.
            intent.putExtra("progress", (int) time / 1000);
            intent.putExtra("p_position", p_position);
            intent.putExtra("p_child", p_child);
            int value = (SPUtil.getInt(this, "looked_flag_more") * 60)+(checkMinutes() * 60);
            sendBroadcast(intent);
            // Exact match on whole seconds, so this fires only while the position is inside that
            // one second. For looked_flag_more = 2 and TimeLenFlag = 10, value is 720 s; at 720000
            // to 720999 ms it stores now_length = 12 and posts message 3. A negative checkMinutes()
            // means no check. Pausing first stops the other caller from posting it again.
            if (checkMinutes() >= 0 && time / 1000 == value) {
                pauseVideo();
                SPUtil.putInt(this, "now_length", (int) (time / 1000 / 60));
                Log.e("===判断", (int) (time / 1000 / 60) + "==pppp");
                Message message = new Message();
                message.what = 3;
                messageHandler.sendMessage(message);
            }
        } else {
            Log.e("tag", "发送广播");
        }
    }

    /**
     * Runs the Timer's requests on the main thread: 1 broadcasts progress, 2 ends an order session
     * with a daily-limit toast and the sign-out dialogs, and 3 leaves for the photo check.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                onProgressChanged();
                Log.v("==进度条", "信息");
            } else if (msg.what == 2) {
                timer.cancel();
                Toast.makeText(DHPlayPaiDActivity.this, "您今天视频学习已达到上限，请明天来学习", Toast.LENGTH_SHORT).show();
                tijiao();
            } else if (msg.what == 3) {
                // Cancelling first keeps the Timer from posting more messages while the next
                // screen starts.
                timer.cancel();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intents = new Intent(DHPlayPaiDActivity.this, checkScreen(V2PhotoTakePaiDActivity.class));

                } else {
                    intents = new Intent(DHPlayPaiDActivity.this, checkScreen(V2PhotoTakePaiDActivity.class));

                }
                intents.putExtra("vuid", getIntent().getStringExtra("vuid"));
                intents.putExtra("progress_action", getIntent().getStringExtra("progress_action"));
                intents.putExtra("p_position", getIntent().getIntExtra("p_position", 0));
                intents.putExtra("p_child", getIntent().getIntExtra("p_child", 0));
                // now_length, stored by sendProgressChanged at the check point, is passed on as
                // the looked minute, for example 12 for a check at 720 s.
                intents.putExtra("looked", SPUtil.getInt(DHPlayPaiDActivity.this, "now_length"));
                intents.putExtra("vid", getIntent().getStringExtra("vid"));
                intents.putExtra("flag", getIntent().getStringExtra("flag"));
                intents.putExtra("order", getIntent().getIntExtra("order", 0));
                intents.putExtra("DHUrl", getIntent().getStringExtra("DHUrl"));
                intents.putExtra("videoName", getIntent().getStringExtra("videoName"));
                startActivity(intents);
                Log.e("跳转", SPUtil.getInt(DHPlayPaiDActivity.this, "now_length") + "LLLL");
                // Finishing removes this player, so onDestroy releases it once the check screen is
                // started.
                finish();
            }
        }
    };
    SharedPreferences sp;
    Intent intents;

    /**
     * Minutes from looked_flag_more to the photo check: the fixed TimeLenFlag. A negative value
     * means no check.
     */
    protected int checkMinutes() {
        return SPUtil.getInt(this, "TimeLenFlag");
    }

    /**
     * The photo check screen started at the check, given the one for this API level.
     */
    protected Class<?> checkScreen(Class<?> screen) {
        return screen;
    }

    @Subscriber(tag = "closePlay")
    public void closePlay(String message) {
        finish();
    }
    /**
     * Pauses, then measures the session as now_length minus lookedstart in minutes. Within this
     * class, now_length is written only at the check point. Example: lookedstart 10 and now_length
     * 25 give 15. With MinTimeLen 20, the warning dialog offers to exit without sign-out or to
     * continue; with MinTimeLen 15 or less, the sign-out dialog opens the photo sign-out screen.
     * Either cancel button resumes through startVideo.
     */
    public void tijiao() {
        pauseVideo();
        int first = SPUtil.getInt(this, "lookedstart", 0);
        int now = SPUtil.getInt(this, "now_length");
        int value = now - first;
        Log.e("=提交学时", "最初" + first + "现在" + now + "提交" + value);
        int timeminLen = SPUtil.getInt(this, "MinTimeLen");
        if (value < timeminLen) {
            // Both dialogs use the Holo light dialog theme on a transparent window background.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
            builder.setTitle("温馨提示");
            builder.setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Leaving from here finishes the player without any sign-out screen.
                    finish();
                }
            });
            builder.setNegativeButton("继续培训", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startVideo();
                }
            });
            builder.setMessage("培训时长不能低于" + timeminLen + "分钟，你确定退出吗");
            AlertDialog d = builder.create();
            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            d.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
            builder.setTitle("签退说明");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intents = new Intent(DHPlayPaiDActivity.this, V2PhotoTakeBackActivity.class);
                    } else {
                        intents = new Intent(DHPlayPaiDActivity.this, V2PhotoTakeBackActivity.class);
                    }
                    intents.putExtra("vid", getIntent().getStringExtra("vid"));
                    // The minutes go on as a string, and the chosen broadcast action is passed
                    // along under "action".
                    intents.putExtra("period", String.valueOf(value));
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
            AlertDialog d = builder.create();
            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            d.show();
        }
    }

    // 科一进度条广播
    public static String ACTION_REFRESH_ONE = "科一进度条";
    // 科四进度条广播
    public static String ACTION_REFRESH_FOUR = "科四进度条";

    /**
     * Chosen by progress_action "p1". Like the other action names, it is the Intent action of
     * every progress broadcast, so receivers must register the same string.
     */
    public static String ACTION_REFRESH_PAGE_ONE = "从业培训第一部分进度条";

    /**
     * Chosen by progress_action "p2".
     */
    public static String ACTION_REFRESH_PAGE_TWO = "从业培训第二部分进度条";

    /**
     * Chosen by progress_action "p4".
     */
    public static String ACTION_REFRESH_PAGE_THREE = "从业培训第四部分进度条";

    @Override
    public boolean onMessage(ArcMediaPlayer player, int what, int extra) {
        return false;
    }

}
