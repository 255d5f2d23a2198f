/*
 * Plays one training video full-screen with an ArcMediaPlayer, reports how far the viewer has
 * watched, and asks for an image captcha at mid-play checkpoints and before study time is sent to
 * the server. onCreate picks the broadcast action from the "progress_action" extra, builds the
 * player and surface, then posts playVideo so it runs after the surface view is laid out.
 * onPrepared seeks to the "looked" minutes, and startVideo starts both a handler refresh loop and
 * a Timer; each of them, once a second, broadcasts the position under ACTION_REFRESH_DATE and
 * tests the checkpoint kept in shared preferences. The back arrow, the back key and the end of the
 * video all go through tijiao, which compares watched time with MinTimeLen and then either warns
 * or opens the captcha before update posts the period. currentState is changed only by pauseVideo,
 * startVideo and stopVideo, and it decides which later step may resume playback.
 */
package com.galvevik.jp.activity.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.AppPublicUtil;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.arcvideo.MediaPlayer.ArcMediaPlayer;
import com.galvevik.jp.R;
import com.galvevik.jp.activity.LoginActivity;
import com.galvevik.jp.util.AudioUtils;
import com.galvevik.jp.util.CodeUtil;
import com.galvevik.jp.util.MyApp;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The activity is itself every player listener; playVideo registers it for each callback after
 * every reset, so the player's events arrive here on the methods below.
 */
public class DHPlayMoreActivity extends Activity implements SurfaceHolder.Callback,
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
     * Broadcast action names; onCreate copies one of them into ACTION_REFRESH_DATE, and every
     * progress intent this screen sends uses that action.
     */
    public static String ACTION_REFRESH_ONE="科一进度条";
    public static String ACTION_REFRESH_FOUR="科四进度条";
    public static String ACTION_REFRESH_PAGE_ONE="从业培训第一部分进度条";
    public static String ACTION_REFRESH_PAGE_TWO="从业培训第二部分进度条";
    public static String ACTION_REFRESH_PAGE_THREE="从业培训第四部分进度条";
    /**
     * Chosen from the "progress_action" extra: "1", "4", "p1", "p2" and "p4" map to the five
     * constants above in that order, and any other value leaves it null.
     */
    public String ACTION_REFRESH_DATE;
    private SurfaceView surfaceView;
    private String accessKey = "YOUR_ACCESS_KEY";
    private String secretKey = "YOUR_SECRET_KEY";
    private String appKey = "YOUR_APP_KEY";
    private ArcMediaPlayer mMediaPlayer;

    private String url = "";

    /**
     * Only IDLE, STARTED, PAUSED and STOPPED are ever assigned in this class; the other values are
     * never set.
     */
    enum AMMF_STATE {IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYCOMPLETED}

    ;
    /**
     * Stays IDLE while the video loads, until the first startVideo or pauseVideo call; STOPPED is
     * set only by stopVideo, after an error.
     */
    private AMMF_STATE currentState = AMMF_STATE.IDLE;

    private int initTime = 70000;
    private ProgressDialog progressDialog = null;

    private ImageView centerPauseView;

    private LinearLayout back, loadingView;
    private RelativeLayout bottomView;
    private View emptyView;
    private TextView name;
    private TextView tvTotalTime, tvCurrentTime;
    private LinearLayout topView;
    private ImageView pause;
    private SeekBar seekBar;
    /**
     * True while the top and bottom bars are shown; the tap area and the lock button both toggle
     * it together with the bars' visibility.
     */
    boolean open = true;
    /**
     * Computed in onPause from the state before pausing and read in onResume to decide whether to
     * restart playback.
     */
    boolean playOnResume;
    /**
     * Last raw Y of the brightness gesture; downY2 plays the same role for the volume gesture, so
     * the two touch areas do not disturb each other.
     */
    float downY = 0;
    float downY2 = 0;
    /**
     * Brightness step from 0 to 10, multiplied by 25.5 to give the 0–255 value passed to
     * setWindowBrightness.
     */
    int lightLevel = 0;
    /**
     * Device maximum for the volume used by AudioUtils, read once at the end of initView and used
     * as the upper bound of the volume gesture.
     */
    int audioMaxLevel = 0;
    private AudioManager mAudioManager = null;
    LoadingDialog loadingDialog;
    /**
     * Taken from the launching intent and put into every progress broadcast, so the receiver can
     * tell which item the progress belongs to.
     */
    int p_position, p_child;
    private String codeStr;//用户输入的验证码
    private CodeUtil codeUtils;//生成图片的工具类
    /**
     * Holds the per-second progress task and the optional daily-limit task; startTimer replaces
     * it, and pauseVideo, onStop and onDestroy cancel it.
     */
    Timer timer;
    TextView tv;
    AlertDialog r_dialog;
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView, so the layout is built without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_base_player);
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        p_position = getIntent().getIntExtra("p_position",0);
        p_child=getIntent().getIntExtra("p_child",0);
        // The five branches compare the same extra with "1", "4", "p1", "p2" and "p4"; a missing
        // extra makes equals fail on null.
        if (getIntent().getStringExtra("progress_action").equals("1")){
            ACTION_REFRESH_DATE=ACTION_REFRESH_ONE;
        }else if (getIntent().getStringExtra("progress_action").equals("4")){
            ACTION_REFRESH_DATE=ACTION_REFRESH_FOUR;
        }else if (getIntent().getStringExtra("progress_action").equals("p1")){
            ACTION_REFRESH_DATE=ACTION_REFRESH_PAGE_ONE;
        }else if (getIntent().getStringExtra("progress_action").equals("p2")){
            ACTION_REFRESH_DATE=ACTION_REFRESH_PAGE_TWO;
        }else if (getIntent().getStringExtra("progress_action").equals("p4")){
            ACTION_REFRESH_DATE=ACTION_REFRESH_PAGE_THREE;
        }
        // Registers for the "closePlay" subscriber below; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Order matters: initView binds the bars and buttons that later steps change, and
        // createSurface assigns surfaceView, which the posted runnable below uses.
        initView();
        initMediaPlayer();
        createSurface();
        PushAgent.getInstance(this).onAppStart();
        Intent intent;

        intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("DHUrl");
            // Posting to the view defers playVideo until the view is attached and laid out, after
            // onCreate returns.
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
     * Binds the views, sets the title from the "videoName" extra and installs the tap, lock and
     * swipe handlers.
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
        // A tap on the video area depends on whether the bars are shown. With bars shown, a
        // playing video is paused and the bars stay; with bars shown and nothing playing, a PAUSED
        // video resumes and the bars hide; with bars hidden, the tap only shows them. Three taps
        // during play go pause, resume and hide, then show.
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
        // The back arrow takes the same exit path as the back key and the end of the video.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tijiao();
            }
        });

        final TextView lock = (TextView) findViewById(R.id.lock);
        final View lockView = findViewById(R.id.lockView);
        // The lock button's selected state mirrors whether lockView is shown; locking hides both
        // bars and clears open, and unlocking shows them again.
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

        // Brightness swipe: each move of more than 10 px steps lightLevel once, limited to 0–10.
        // downY is then reset to the current Y, so a long swipe steps again for every further 10
        // px instead of once.
        findViewById(R.id.lightTouchView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("tag", "lightTouchView onTouch");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float y = event.getRawY();
                        if (Math.abs(y - downY) > 10) {
                            if (y > downY) {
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
                            // The step scales to 0–255 and the cast truncates: step 10 gives 255,
                            // step 3 gives 76 (76.5 truncated), and step 0 gives 0.
                            setWindowBrightness((int) (lightLevel * 25.5));
                            downY = y;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return true;
            }
        });

        // Volume swipe with the same 10 px stepping; each step calls AudioUtils once and stays
        // within 0 and audioMaxLevel.
        findViewById(R.id.volumTouchView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("tag", "volumeTouchView onTouch");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY2 = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float y = event.getRawY();
                        if (Math.abs(y - downY2) > 10) {
                            if (y > downY2) {
                                Log.e("tag", "向下" + lightLevel);
                                if (AudioUtils.getCurrentAudioVolume(DHPlayMoreActivity.this) > 0) {
                                    AudioUtils.reduceVolume(DHPlayMoreActivity.this);
                                }
                            } else {
                                Log.e("tag", "向上" + lightLevel);
                                if (AudioUtils.getCurrentAudioVolume(DHPlayMoreActivity.this) < audioMaxLevel) {
                                    AudioUtils.increaseVolume(DHPlayMoreActivity.this);
                                }
                            }
                            downY2 = y;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return true;
            }
        });

        // Read after the listeners are set; the volume gesture compares against this value on
        // every step.
        audioMaxLevel = AudioUtils.getMaxAudioVolume(this);
    }

    /**
     * Converts the 0–255 value to the 0–1 fraction the window expects and changes only this
     * window's brightness; 102 gives 0.4.
     */
    private void setWindowBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness / 255.0f;
        window.setAttributes(lp);
    }

    /**
     * Creates the player, points it at a config file in the app's private files directory,
     * validates the SDK keys and resets it to idle. Playback itself begins in playVideo.
     */
    private void initMediaPlayer() {
        mMediaPlayer = new ArcMediaPlayer();

        String fileName = this.getFilesDir().getAbsolutePath() + "/MV3Plugin.ini";
        mMediaPlayer.setConfigFile(this, fileName);

        mMediaPlayer.validate(DHPlayMoreActivity.this, accessKey, secretKey, appKey);
        mMediaPlayer.reset();
    }

    private void createSurface() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        // Build.VERSION.SDK is the API level as a string and is parsed here; devices below level
        // 14 get a hardware surface type with an unknown format, and newer ones take the other
        // branch.
        if (Integer.valueOf(Build.VERSION.SDK) < 14) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
            holder.setFormat(PixelFormat.UNKNOWN);
        } else {
            holder.setType(17);
            holder.setFormat(PixelFormat.RGB_888);
        }
    }

    /**
     * Resets the player, registers listeners, sets the source and display, applies the player
     * configuration and starts asynchronous preparation; playback begins only when onPrepared
     * fires.
     */
    private void playVideo(String url) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "Arcvideo Player/3.5");
        headers.put("Referer", "Arcvideo Sample Player");

        // mMediaPlayer is set in initMediaPlayer and cleared only in onDestroy, so it is normally
        // non-null here.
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

        // The display is attached before prepareAsync, so the first frames have a surface to draw
        // on.
        SurfaceHolder holder = surfaceView.getHolder();
        mMediaPlayer.setDisplay(holder);
        mMediaPlayer.setHardwareMode(true);//设置硬解码
        mMediaPlayer.setBenchmark(2);
        //通用设置
        mMediaPlayer.setConfig(83886316, 500);
        mMediaPlayer.setConfig(83886322, 300 * 1000);
        mMediaPlayer.setConfig(83886323, 300 * 1000);
        mMediaPlayer.setConfig(83886324, 5);
        mMediaPlayer.setConfig(83886344, 1);
        // Returns at once; the rest of start-up, including the seek to the resume point, continues
        // in onPrepared.
        mMediaPlayer.prepareAsync();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Requests transient audio focus for music; onDestroy gives it up.
        getAudioFocus();
    }

    /**
     * Besides pausing the player, it stops the refresh loop and the Timer, so no progress is
     * broadcast and no checkpoint fires while paused.
     */
    private void pauseVideo() {
        // A player stopped by an error stays STOPPED, so nothing resumes it later.
        if (mMediaPlayer != null && currentState != AMMF_STATE.STOPPED) {
            // The state is set before the player call so that onPrepared, arriving later, sees
            // PAUSED and does not start the video.
            currentState = AMMF_STATE.PAUSED;
            mMediaPlayer.pause();
            pause.setImageResource(R.drawable.letv_skin_v4_btn_play);
            handler.removeCallbacksAndMessages(null);
            cancelTimer();
        }
    }

    /**
     * Sets STARTED, starts the player and restarts both progress sources. Removing pending
     * messages first keeps repeated calls from stacking several refresh loops.
     */
    private void startVideo() {
        if (mMediaPlayer != null && currentState != AMMF_STATE.STOPPED) {
            currentState = AMMF_STATE.STARTED;
            mMediaPlayer.start();
            pause.setImageResource(R.drawable.letv_skin_v4_btn_pause);
            handler.removeCallbacksAndMessages(null);
            // The first refresh comes one second later and each refresh schedules the next.
            handler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 1000);
            startTimer();
        }
    }

    /**
     * Cancels without clearing the reference; startTimer creates a new Timer anyway, because a
     * cancelled java.util.Timer cannot accept new tasks.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Builds a new Timer on every start or resume. The tasks run on the Timer thread and only post
     * messages, so the work itself runs on messageHandler's thread.
     */
    private void startTimer() {

        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        TimerTask task1 = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                messageHandler.sendMessage(message);
            }
        };

        // With flag "1", a daily-limit task is added. It first fires after order*60+5 seconds and
        // then every order minutes; for order 20 that is 1,205,000 ms, then every 1,200,000 ms.
        // The delay counts from this call, so each resume restarts it.
        if(getIntent().getStringExtra("flag").equals("1")){

            TimerTask timerTask1;
            timerTask1 = new TimerTask() {
                @Override
                public void run() {
                    Message message1 = new Message();
                    message1.what=2;
                    messageHandler.sendMessage(message1);
                }
            };

            int look=(getIntent().getIntExtra("order",0)+getIntent().getIntExtra("looked",0))*60;
            Log.v("===flags",getIntent().getIntExtra("order",0)+"=="+look);
            timer.schedule(timerTask1,(getIntent().getIntExtra("order",0)* 60+5) * 1000,(getIntent().getIntExtra("order",0))*60*1000);
        }
        // The progress task runs at once and then every 1000 ms, posting message 1.
        timer.schedule(task1, 0, 1000);
    }

    /**
     * Moves to STOPPED, after which startVideo and pauseVideo do nothing, and clears the handler's
     * refresh loop.
     */
    private void stopVideo() {
        if (mMediaPlayer != null) {
            currentState = AMMF_STATE.STOPPED;
            mMediaPlayer.stop();
            pause.setImageResource(R.drawable.letv_skin_v4_btn_play);
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /**
     * Reattaches the player whenever the surface is created again, for example after the screen
     * returns from the background.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // An invalid surface is skipped. Hiding and showing the SurfaceView makes it tear down and
        // create its surface again, which calls this method once more.
        if (!surfaceView.getHolder().getSurface().isValid()) {
            Log.e("surfaceCheck", "surfaceCreated,Surface is invalid");

            surfaceView.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
            return;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(surfaceView.getHolder());
            onVideoSizeChanged(mMediaPlayer, mMediaPlayer.getVideoWidth(),
                    mMediaPlayer.getVideoHeight());
        }
    }

    /**
     * Detaches the display so the player does not draw to a surface that no longer exists.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    /**
     * Resets and releases the player and clears the field, so later handler runs that check for
     * null skip their work. It then cancels the Timer, gives up audio focus and unregisters from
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
        //释放音频焦点
        abandonAudioFocus();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Creates the AudioManager lazily; the null listener means focus changes trigger no callback
     * here.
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

    @Override
    public void onBufferingUpdate(ArcMediaPlayer mp, int percent) {
        Log.e("tag", "onBufferingUpdate");
    }

    @Override
    public boolean onMessage(ArcMediaPlayer mp, int arg1, int arg2) {
        return false;
    }

    @Override
    public void onSeekComplete(ArcMediaPlayer mp) {

    }

    /**
     * Left empty; surfaceCreated still calls it after reattaching the display.
     */
    @Override
    public void onVideoSizeChanged(ArcMediaPlayer mp, int width, int height) {

    }

    /**
     * The end of the video is treated like leaving: tijiao decides whether the time may be
     * reported.
     */
    @Override
    public void onCompletion(ArcMediaPlayer mp) {
        Log.e("tag", "onCompletion");
        tijiao();
        Log.e("==播放完成", "====完成");
    }

    /**
     * Pauses playback and computes the period to report as now_length minus the "looked" extra, in
     * the units the dialog shows as minutes. For looked 30, now_length 55 and MinTimeLen 20,
     * submit is 25 and the sign-out dialog opens; for now_length 40, submit is 10, below 20, and
     * only the warning appears.
     */
    public void tijiao(){
        pauseVideo();
        int looked=getIntent().getIntExtra("looked",0);
        int nowLength=SPUtil.getInt(this,"now_length");
        int submit=nowLength-looked;
        Log.e("=提交学时","最初"+looked+"现在"+nowLength+"提交"+submit);
        final int min=SPUtil.getInt(this,"MinTimeLen");
        if (submit<min){
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
            builder.setTitle("温馨提示");
            builder.setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // This exit finishes the screen without a server call or a progress broadcast.
                    finish();
                }
            });
            builder.setNegativeButton("继续培训", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Resumes playback; after an error the state is STOPPED and startVideo does
                    // nothing.
                    startVideo();
                }
            });
            builder.setMessage("培训时长不能低于"+min+"分钟，你确定退出吗");
            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
            builder.setTitle("签退说明");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Type "1" tells the captcha dialog to call update with this period once the
                    // code matches.
                    getInfo(String.valueOf(submit),"1");
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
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
     * Sets the seek bar's range to the duration in milliseconds, seeks to the resume point and
     * hides the loading view. Both mp.start and startVideo start the player, and startVideo also
     * sets STARTED and starts the progress sources.
     */
    @Override
    public void onPrepared(ArcMediaPlayer mp) {
        Log.e("tag", "onPrepared");
        // PAUSED here means the screen was left (or a dialog opened) while loading. The video then
        // waits there, and onResume or the dialog starts it.
        if (currentState != AMMF_STATE.PAUSED)
            mp.start();

        int duration = mMediaPlayer.getDuration();
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        seekBar.setMax(duration);
        tvTotalTime.setText(stringForTime(duration));

        // The "looked" extra in minutes converted to milliseconds; 12 minutes gives 720,000 ms.
        int flag = getIntent().getIntExtra("looked",0) * 60 * 1000;
        Log.e("tag", "跳转指定位置" + flag);
        mMediaPlayer.seekTo(flag);
        loadingView.setVisibility(View.GONE);
        if (currentState != AMMF_STATE.PAUSED)
            startVideo();
    }

    @Override
    public boolean onInfo(ArcMediaPlayer mp, int what, int extra) {
        Log.e("tag", "onInfo");
        return false;
    }

    /**
     * Logs the error code, stops playback and shows the code in a toast. Code 8000 is handled as a
     * license error, which shows its own message instead of the toast.
     */
    @Override
    public boolean onError(ArcMediaPlayer mp, int arg1, int arg2) {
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
                // The DNS cases also log the last host name that failed to resolve.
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
			/* player error */
            case 200001:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_PLAYER_DISPLAY_INIT_FAILED, value = " + arg1);
                break;
            case 200002:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_PLAYER_NOAUDIO_VIDEOUNSUPPORT, value = " + arg1);
                Log.e(TAG, "onError: unsupproted video codec is " +
                        mMediaPlayer
                                .getMediaMetadata(3000, false));
                break;
            case 200003:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_PLAYER_NOVIDEO_AUDIOUNSUPPORT, value = " + arg1);
                Log.e(TAG, "onError: unsupproted audio codec is " +
                        mMediaPlayer
                                .getMediaMetadata(2000, false));
                break;
            case 200004:
                Log.e(TAG, "onError: error type is MEDIA_ERROR_PLAYER_AVCODEC_UNSUPPORT, value = " + arg1);
                Log.e(TAG, "onError: unsupproted video codec is " +
                        mMediaPlayer
                                .getMediaMetadata(3000, false));
                Log.e(TAG, "onError: unsupproted audio codec is " +
                        mMediaPlayer
                                .getMediaMetadata(2000, false));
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
                Log.e(TAG, "===license onError");
                showLicenseErr(arg2);
                break;
            default:
                // Codes from 100400 to 100599 are logged together as HTTP failure codes; anything
                // else is logged together with the second argument.
                if (arg1 >= 100400
                        && arg1 <= 100599) {
                    Log.e(TAG, "onError: error type is one of the http critical " +
                            "status code, value = " + arg1);
                } else {
                    Log.e(TAG, "onError: what the Fxxxx!! error is " + arg1 + "? code is " + arg2);
                }
        }

        // After this the state is STOPPED, so taps, dialogs and onResume can no longer restart
        // playback.
        stopPlayback();

        if (arg1 != 8000) {
            Toast.makeText(this, "Error code = " + arg1, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    private void stopPlayback() {
        stopVideo();
    }

    /**
     * Maps the license sub-code to a message. A sub-code of 0 shows nothing, and an unlisted
     * non-zero code shows the default "unknown error" text.
     */
    private void showLicenseErr(int other) {
        String msg = "未知错误!";
        switch (other) {
            case 1:
                msg = "appname不一致，禁止";
                break;
            case 2:
                msg = "验证不通过，禁止";
                break;
            case 3:
                msg = "账号无设置，禁止";
                break;
            case 4:
                msg = "多SDK账号信息不一致，禁止";
                break;
            case 5:
                msg = "目录错误，禁止";
                break;
            case 6:
                msg = "内存不足，禁止";
                break;
            case 7:
                msg = "平台不支持，禁止";
                break;
            case 8:
                msg = "sdk信息不存在，禁止";
                break;
            case 11:
                msg = "无更新，禁止";
                break;
            case 12:
                msg = "网络错误，禁止";
                break;
            case 13:
                msg = "license格式错误，禁止";
                break;
        }

        if (other != 0) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Resumes only what onPause paused while playing or loading, not a video paused for the
        // captcha or a dialog, nor one stopped by an error.
        if (mMediaPlayer != null && playOnResume) {
            Log.e("tag", "继续播放");
            startVideo();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Cancels and clears the Timer even when pauseVideo skipped it because the state was STOPPED.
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
     * playOnResume must be computed before pauseVideo, since pauseVideo sets PAUSED. IDLE counts
     * as playing, so a video still loading when the screen was left starts on return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        playOnResume = currentState == AMMF_STATE.STARTED || currentState == AMMF_STATE.IDLE;
        pauseVideo();
    }

    /**
     * Back on key-down is consumed and routed to tijiao. Otherwise the case has no break and falls
     * through to the default handling, like every other key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    tijiao();
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Message code for the refresh handler; messageHandler also uses 1 for its own progress
     * message, but the two handlers never share messages.
     */
    public static final int MSG_REFRESH_PROGRESS = 1;

    /**
     * Milliseconds to HH:MM:SS, truncating to whole seconds; hours are not wrapped. 3,725,000 ms
     * gives 3725 s, shown as 01:02:05.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);

    }

    /**
     * Refresh loop: each run reads the position, broadcasts it, updates the time label and seek
     * bar, and schedules the next run one second later.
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
                            pos =
                                    mMediaPlayer.getCurrentPosition();
                        } catch (IllegalStateException e) {
                            // If the player refuses the position query, the loop ends without
                            // rescheduling and restarts only with the next startVideo.
                            return;
                        }
                        sendProgressChanged(pos);
                        tvCurrentTime.setText(stringForTime(pos) + "/");
                        seekBar.setProgress(pos);
                        // pauseVideo and stopVideo break this chain with
                        // removeCallbacksAndMessages.
                        handler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * The Timer's path to the broadcast: the position is limited to the duration, and negative
     * values are dropped.
     */
    public void onProgressChanged() {

        long pos=mMediaPlayer.getCurrentPosition();

        long n=mMediaPlayer.getDuration();

        if(pos>=n){
            pos=n;
        }
        if (pos >= 0) {
            sendProgressChanged(pos);
        }
    }
    /**
     * Sends progress only while the player reports playing. The refresh loop and the Timer both
     * call this, so a receiver may get two broadcasts in the same second.
     */
    private void sendProgressChanged(long progress) {

        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            Intent intent = new Intent(ACTION_REFRESH_DATE);
            // Milliseconds are truncated to whole seconds: 754,321 gives 754.
            int pos =(int) progress / 1000;
            intent.putExtra("progress",pos);
            intent.putExtra("p_position",p_position);
            intent.putExtra("p_child",p_child);
            int looked=SPUtil.getInt(this,"looked_flag_more")*60;
            int random=checkMinutes()*60;
            int zong=looked+random;
            sendBroadcast(intent);
            // Checkpoint: playback pauses and a captcha is required once the position, in whole
            // seconds, exactly equals looked_flag_more plus checkMinutes(), both in minutes
            // converted to seconds. For example, 10 and 5 trigger at 900 s. A negative
            // checkMinutes() means no check.
            if (random>=0 && pos==zong){
                pauseVideo();
                getInfo("0","0");
            }
            Log.e("广播验证","looked"+looked+"radom"+random+"zong"+zong+"当前"+pos);
        }else {
            Log.e("tag","发送广播");
        }
    }

    /**
     * Shows the captcha dialog. Type "0" is a mid-play checkpoint: a correct code resumes playback
     * and arms the next check. Type "1" is sign-out: a correct code posts submit. A wrong or empty
     * code closes this dialog and opens getIn, which offers a retry with the same arguments.
     */
    public void getInfo(final String submit, final String type) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_code, null);
        final EditText et = (EditText) view.findViewById(R.id.et);
        tv = (TextView) view.findViewById(R.id.textView);
        final ImageView image = (ImageView) view.findViewById(R.id.image);
        codeUtils = CodeUtil.getInstance();
        // A new image is drawn on every call, and tapping the image redraws it; the code compared
        // at confirm time is read from codeUtils then, so the latest image is the one that counts.
        Bitmap bitmap = codeUtils.createBitmap();
        image.setImageBitmap(bitmap);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeUtils = CodeUtil.getInstance();
                Bitmap bitmap = codeUtils.createBitmap();
                image.setImageBitmap(bitmap);
            }
        });
        // Clicks on the field only store the text; the confirm button reads the field again
        // anyway.
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeStr = et.getText().toString().trim();
                Log.e("codeStr", codeStr);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
        builder.setTitle("学习验证");
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                codeStr = et.getText().toString().trim();
                String code = codeUtils.getCode();
                Log.e("code", code + "do" + codeStr);
                //验证码验证成功
                if (code.equalsIgnoreCase(codeStr)) {
                    dialog.dismiss();

                    if (type.equals("0")) {
                        startVideo();
                        rearmCheck();

                    } else if (type.equals("1")) {
                        update(submit);
                    }

                }
                //验证码验证失败
                else {
                    // Both branches close the dialog and open getIn; only the toast differs.
                    if (codeStr == null || TextUtils.isEmpty(codeStr)) {
                        Toast.makeText(DHPlayMoreActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        getIn(submit, type);
                    } else {
                        Toast.makeText(DHPlayMoreActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        getIn(submit, type);
                    }

                }
            }
        });

        builder.setView(view);
        // Back and taps outside do not close it, so the code must be given to go on.
        builder.setCancelable(false);
        // The dialog is kept in r_dialog after it is built.
        r_dialog = builder.create();
        r_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        r_dialog.show();

    }


    /**
     * Minutes from looked_flag_more to the next mid-play check: the random_flag_more drawn by the
     * caller or by rearmCheck. A negative value means no check.
     */
    protected int checkMinutes() {
        // A missing key gives 0, which places the checkpoint exactly at looked_flag_more.
        return SPUtil.getInt(this, "random_flag_more", 0);
    }

    /**
     * Arms the next check after a passed one: a new interval drawn from CheckTimeLen, counted from
     * now_length.
     */
    protected void rearmCheck() {
        //给radom赋值
        String randomTime = SPUtil.getString(DHPlayMoreActivity.this, "CheckTimeLen");
        // CheckTimeLen is read as "low-high" around the first dash; a value with no dash makes
        // substring throw. For "5-15", nextInt(11) returns 0–10, so value ranges from 5 to 15
        // inclusive.
        int front = Integer.valueOf(randomTime.substring(0, randomTime.indexOf("-")));
        int back = Integer.valueOf(randomTime.substring(randomTime.indexOf("-") + 1, randomTime.length()));

        //随机数
        int value = front + new Random().nextInt(back - front + 1);
        SPUtil.putInt(DHPlayMoreActivity.this, "random_flag_more", value);

        //给looked赋值
        SPUtil.putInt(DHPlayMoreActivity.this, "looked_flag_more", SPUtil.getInt(DHPlayMoreActivity.this, "now_length"));
        Log.e("==验证", "radom" + value + "looked" + SPUtil.getInt(DHPlayMoreActivity.this, "now_length"));
    }

    /**
     * Retry reopens the captcha with the same submit and type. Exit broadcasts the starting
     * position, "looked" minutes in seconds, instead of the watched position, and then finishes
     * without reporting any time.
     */
    public void getIn(final String submit, final String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
        builder.setTitle("验证结果");
        builder.setPositiveButton("重新验证", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getInfo(submit, type);

            }
        });
        builder.setNegativeButton("确认退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(ACTION_REFRESH_DATE);
                intent.putExtra("progress", getIntent().getIntExtra("looked", 0) * 60);
                intent.putExtra("p_position", p_position);
                intent.putExtra("p_child",p_child);
                sendBroadcast(intent);
                finish();
            }
        });
        builder.setMessage("确认退出后将不计算学时");
        // Not cancellable, so the viewer must choose retry or exit.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }


    //    vid	视频ID
    //    starttime	本次学习开始时间
    //    endtime	本次学习结束时间
    //    period	本次学习时长
    public void update(String period) {
        // Posts the session to UrlUtil.UPDATE with the stored token; endtime is the current time
        // in whole seconds. A result of 0 or more finishes the screen. Result -2 opens the login
        // screen, exits the app through MyApp and finishes. Any other result broadcasts the
        // starting position and finishes. A network error also finishes, while a JSON parse
        // failure only closes the loading dialog.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("vid", getIntent().getStringExtra("vid"));
        params.put("starttime", getIntent().getStringExtra("start_time"));
        params.put("endtime", System.currentTimeMillis() / 1000 + "");
        params.put("period", period);
        params.put("file", "");
        params.put("model", AppPublicUtil.modelname);
        params.put("os", AppPublicUtil.modelversion);
        Log.e("验证码签退", params.toString());
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.UPDATE, params, SPUtil.getString(this, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);

                // The loading dialog is created on first use and reused for later requests.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(DHPlayMoreActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("验证码签退失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(DHPlayMoreActivity.this);
                finish();
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("验证码签退成功>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.optInt("result");
                    if (result >= 0) {
                        LogUtils.showLog("验证码签退data>>" + jsonObject.optJSONObject("data"));
                        ToastUtils.showToast(DHPlayMoreActivity.this, jsonObject.optString("msg"));
                        finish();
                    } else if (result == -2) {
                        ToastUtils.showToast(DHPlayMoreActivity.this, jsonObject.optString("msg"));
                        Intent intent = new Intent(DHPlayMoreActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        MyApp.getInstance().exit();
                        finish();
                    } else {
                        ToastUtils.showToast(DHPlayMoreActivity.this, jsonObject.optString("msg"));
                        Intent intent = new Intent(ACTION_REFRESH_DATE);
                        intent.putExtra("progress", getIntent().getIntExtra("looked", 0) * 60);
                        intent.putExtra("p_position", p_position);
                        intent.putExtra("p_child",p_child);
                        sendBroadcast(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether or not the response parsed, so the loading dialog never stays
                    // on screen.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Any EventBus post of a String with tag "closePlay" closes the screen; the message text is
     * ignored.
     */
    @Subscriber(tag = "closePlay")
    public void closePlay(String msg) {
        finish();
    }

    /**
     * Receives the Timer's posts on the thread that created the handler. Message 1 refreshes
     * progress. Message 2 is the daily limit: it stops the Timer, shows the limit toast and goes
     * through tijiao.
     */
    private Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                onProgressChanged();
                Log.v("==进度条","信息");
            }else if(msg.what==2){
                timer.cancel();
                Toast.makeText(DHPlayMoreActivity.this,"您今天视频学习已达到上限，请明天来学习",Toast.LENGTH_SHORT).show();
                tijiao();
            }else if(msg.what==3){
                pauseVideo();
                getInfo("0","0");
            }
        }
    };
}
