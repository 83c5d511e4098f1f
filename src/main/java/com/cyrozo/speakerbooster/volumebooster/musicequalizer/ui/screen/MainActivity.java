/*
 * Drives the main player screen. After a storage and audio-recording permission gate, it scans the
 * device's music library, binds to MusicService for playback, and hosts a five-page tab pager with
 * arrow buttons, a sliding side menu and rating dialogs. Playback state comes back from the
 * service through the bound-service reference and through broadcast intents that swap the
 * play/pause icon and the song title. A background thread pings volumeHandler every 500 ms to
 * refresh the seek bar and clock, while processAudioData turns captured samples into left/right
 * meter levels and the shared static volumeLevel. Setup is concentrated in setupActivity, so
 * onPause, onResume and onDestroy check playbackController for null to tell whether setup has
 * happened.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.screen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSettings;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.R;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.ads.AdIdUtil;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.ads.AdsLoader;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.ads.PermissionConfig;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.application.MyApplication;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.dialog.AdManager;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.dialog.LoadingDialog;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.dialog.PlaylistDialog;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.visualizer.Visualizer;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.model.Song;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.helper.SongSelectListener;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.helper.StartupHelper;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.styleables.AudioAnalyzer;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.styleables.CaptureThread;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.styleables.MediaStopper;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.styleables.PlaybackController;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.styleables.PrefsUtil;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.styleables.SettingsStore;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.styleables.TypefaceUtil;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.config.AdConfig;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.service.MusicService;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.adapter.TabPagerAdapter;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.views.CustomViewPager;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.views.DrawingSeekBar;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.views.SlidingMenu;
import com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.views.ViewCallback;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, SongSelectListener {
    /**
     * Shared static instance; onPause releases it, but only while audioAnalyzer exists and has not
     * been released.
     */
    public static Visualizer visualizer;
    /**
     * Static output of processAudioData: the mean of both smoothed channel levels, divided by 15,
     * rescaled by max over current stream volume, and floored at 0.05.
     */
    public static float volumeLevel;
    static final String logTag = MainActivity.class.getName();
    public MyApplication app;
    public MusicService musicService;
    public AudioManager audioManager;
    /**
     * Filled on the main thread by ScanMusicTask.onPostExecute; the same list object is then
     * assigned to app.songs, so changes through either reference show in both.
     */
    public ArrayList<Song> songList = new ArrayList<>();
    public Intent serviceIntent;
    public AdManager adManager;
    public String songPath;
    public ImageButton playPauseButton;
    public float leftLevel, rightLevel, leftPeak, rightPeak;
    /**
     * Loop flag for VisualizerThread; set true when the service connects and false in onDestroy,
     * which ends the 500 ms refresh loop.
     */
    public boolean isRunning = false;
    /**
     * Prevents a second VisualizerThread from starting when onServiceConnected runs again after a
     * reconnect.
     */
    public boolean threadStarted = false;
    public VisualizerThread visualizerThread;
    public CustomViewPager viewPager;
    public TextView songNameView;
    public boolean isStarted;
    DrawingSeekBar leftVolumeBar;
    DrawingSeekBar rightVolumeBar;
    TextView currentTimeView;
    public SeekBar progressBar;
    public TextView totalTimeView;
    LoadingDialog progressDialog;
    /**
     * Created in setupActivity on the main thread, so messages posted from VisualizerThread are
     * handled by VolumeUpdateCallback on the main looper, where views may be touched.
     */
    Handler volumeHandler;
    PlaylistDialog playlistDialog;
    long lastTapTime;
    long lastUpdateTime;
    long lastClickTime;
    int position;
    int playMode;
    private ImageButton slidingMenuButton;
    private ImageButton leftTabButton;
    private TextView tabNameView;
    private ImageButton rightTabButton;
    private ImageButton mainMenuButton;
    private ImageButton listButton;
    private ImageButton playModeButton;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private SlidingMenu slidingMenu;
    private View darkBgView;

    private BroadcastReceiver playbackReceiver;
    private ServiceConnection connection;

    /**
     * -1 means not yet read from AudioManager; this and maxVolume are filled lazily the first time
     * audioManager is obtained, either in processAudioData or in onKeyDown.
     */
    private int currentVolume = -1;

    private CaptureThread captureThread;


    private PlaybackController playbackController;
    boolean isAdShown = false;

    /**
     * First assigned a plain Handler in setupActivity, then replaced by a SlidingMenuHandler in
     * setupSlidingMenu, which runs last; processAudioData posts what=0 to it to redraw the meters.
     */
    private Handler uiHandler;
    /**
     * Shows the feedback variant of the rate dialog, after storing "rate"="sendfeedback" in prefs.
     * The owner activity must be set because RateYesListener casts getOwnerActivity back to
     * MainActivity to call sendFeedback. The yes button leads to the feedback email and the no
     * button only dismisses.
     */
    public static void showRateDialog(final MainActivity activity) {
        PrefsUtil.putString(activity, "rate", "sendfeedback");
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setOwnerActivity(activity);
        @SuppressLint("InflateParams") LinearLayout dialog_layout = (LinearLayout) (
                (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.music_rate_app, null);
        ((TextView) dialog_layout.findViewById(R.id.rate_title1))
                .setText(R.string.rate_feedback_title1);
        ((TextView) dialog_layout.findViewById(R.id.rate_title1))
                .setTypeface(TypefaceUtil.getDialogTypeface(activity));
        ((TextView) dialog_layout.findViewById(R.id.rate_title2))
                .setText(R.string.rate_feedback_title2);
        ((TextView) dialog_layout.findViewById(R.id.rate_title2))
                .setTypeface(TypefaceUtil.getDialogTypeface(activity));
        ((TextView) dialog_layout.findViewById(R.id.rate_yes_tv))
                .setText(R.string.rate_feedback_ok);
        ((TextView) dialog_layout.findViewById(R.id.rate_yes_tv))
                .setTypeface(TypefaceUtil.getDialogTypeface(activity));
        dialog_layout.findViewById(R.id.rate_yes).setOnClickListener(new RateYesListener(dialog));

        ((TextView) dialog_layout.findViewById(R.id.rate_cancel_tv))
                .setTypeface(TypefaceUtil.getDialogTypeface(activity));
        ((TextView) dialog_layout.findViewById(R.id.rate_cancel_tv))
                .setText(R.string.rate_feedback_no);
        dialog_layout.findViewById(R.id.rete_no).setOnClickListener(new RateNoListener(dialog));

        dialog.setContentView(dialog_layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Performs all one-time setup. It is reached from onCreate when permissions are already in
     * place, or from onActivityResult after PermissionActivity returns RESULT_OK. Views are bound
     * before any listener uses them. The service binding and the receiver registration made here
     * are what onDestroy later undoes.
     */
    private void setupActivity() {

        try {
            // An IndexOutOfBoundsException from startup init is only logged, so the rest of setup
            // still runs.
            StartupHelper.init(this);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }

        getWindow().setBackgroundDrawable(null);
        // Creating the controller is what later lets onPause, onResume and onDestroy do their
        // work, since each checks it for null; both ids start at "-1".
        playbackController = new PlaybackController(this);
        playbackController.currentId = "-1";
        playbackController.previousId = "-1";
        PrefsUtil.onLaunch(this);
        // Runs the media scan off the main thread. Its onPostExecute reads activity.app, which is
        // assigned further down in this method. This works because onPostExecute is posted to the
        // main thread and cannot run before this method returns.
        new ScanMusicTask(this).execute();
        new SettingsStore(this);

        bindViews();

        initProgressDialog();

        initAds();

        // The arrow buttons move the pager by one page; TabPageChangeListener then refreshes the
        // arrows and the title.
        leftTabButton.setOnClickListener(new LeftTabClickListener(this));

        rightTabButton.setOnClickListener(new RightTabClickListener(this));
        viewPager.setScanScroll(true);

        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Opens on page 2, the boost page per updateTabTitle. The change listener is attached
        // after this call, so the explicit updateNavButtons and updateTabTitle calls below stand
        // in for onPageSelected on the first page.
        viewPager.setCurrentItem(2);
        viewPager.addOnPageChangeListener(new TabPageChangeListener(this));

        updateNavButtons();

        playModeButton.setOnClickListener(new PlayModeClickListener(this));
        // Restores the saved play mode, defaulting to 1 (repeat-all icon) when nothing was stored.
        playMode = SettingsStore.prefs.getInt("KEY_PLAY_MODE", 1);
        updatePlayModeIcon();

        // Needed by ScanMusicTask.onPostExecute and by advanceSong, which read and write app.songs
        // and app.songIndex.
        app = (MyApplication) getApplication();


        listButton.setOnClickListener(new ListClickListener(this));

        findViewById(R.id.song_name_screen).setOnClickListener(new SongNameClickListener(this));
        playPauseButton.setOnClickListener(new PlayPauseClickListener(this));

        nextButton.setOnClickListener(new NextClickListener(this));

        prevButton.setOnClickListener(new PrevClickListener(this));

        progressBar.setOnSeekBarChangeListener(new ProgressChangeListener(this));

        totalTimeView.setTypeface(TypefaceUtil.getDefaultTypeface(this));

        darkBgView.setVisibility(View.INVISIBLE);

        updateTabTitle();

        try {
            volumeHandler = new Handler(new VolumeUpdateCallback(this));
        }catch (Exception e){
            e.printStackTrace();
        }

        serviceIntent = new Intent(this, MusicService.class);
        serviceIntent.putExtra("SONG_PATH", songPath);
        connection = new PlaybackServiceConnection(this);
        // BIND_AUTO_CREATE creates the service if needed. musicService stays null until
        // PlaybackServiceConnection.onServiceConnected fires, which is why every button that uses
        // it checks for null first.
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

        // The activity is passed both as owner and as SongSelectListener, so a play broadcast
        // updates the title through onSongSelected.
        playbackReceiver = new PlaybackReceiver(this, this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mainapp.service.play");
        intentFilter.addAction("EXIT_NOTIFY");
        intentFilter.addAction("mainapp.service.pause");

        // Listens for the service's play, pause and exit actions; unregistered in onDestroy.
        registerReceiver(playbackReceiver, intentFilter);
        uiHandler = new Handler();

        // Both buttons go to this activity's onClick, which switches on the view id.
        this.slidingMenuButton.setOnClickListener(this);
        this.mainMenuButton.setOnClickListener(this);
        this.setupSlidingMenu();
    }

    /**
     * Registers the default placement settings first, then starts the ad loader with AdListener as
     * its completion callback.
     */
    private void initAds() {
        setupAdConfig();
        AdSettings.addTestDevice("");
        AdsLoader.init(this, 122, AdIdUtil.getId("", ""), AdIdUtil.getId("", ""), AdIdUtil.getId("", ""), true, true, new AdListener(this));
    }

    private void initProgressDialog() {
        try {
            progressDialog = new LoadingDialog(this);
            progressDialog.setMessage("");
            progressDialog.setCancelable(true);
            progressDialog.setShowSpinner(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records default ad settings for the launch placement and four in-app placements, all sharing
     * the same full-screen id.
     */
    private void setupAdConfig() {
        String fbDefault = AdIdUtil.getId("", "");
        Log.e(logTag, "idFullScreenFBDefault_OPPPPPPPPPPPPPP: " + fbDefault);
        AdConfig.setDefaultAds(this, "run_app", "", fbDefault, 1, 1, 0, 0, 0, 0);

        AdConfig.setDefaultAds(this, "PARAM_FULLSCREEN_VISUALIZER_TO_EFFECT", "", fbDefault, 3, 3, 0, 0, 0, 0);
        AdConfig.setDefaultAds(this, "PARAM_BOOSTER", "", fbDefault, 3, 3, 0, 0, 0, 0);
        AdConfig.setDefaultAds(this, "PARAM_CLICK_MUSIC", "", fbDefault, 3, 3, 0, 0, 0, 0);
        AdConfig.setDefaultAds(this, "PARAM_CLICK_TAB_VIEWPAGER", "", fbDefault, 3, 3, 0, 0, 0, 0);
    }

    /**
     * Clears the four in-app placements registered by setupAdConfig and leaves the "run_app"
     * defaults in place.
     */
    final void clearAdConfig() {
        AdsLoader.clear(this, "PARAM_BOOSTER");
        AdsLoader.clear(this, "PARAM_CLICK_MUSIC");
        AdsLoader.clear(this, "PARAM_CLICK_TAB_VIEWPAGER");
        AdsLoader.clear(this, "PARAM_FULLSCREEN_VISUALIZER_TO_EFFECT");
    }

    /**
     * Pages run from 0 to 4. Page 0 disables and greys the left arrow, and page 4 does the same to
     * the right arrow. Pages 1 to 3 enable both arrows and restore their normal icons. Called from
     * setupActivity and on every page switch.
     */
    final void updateNavButtons() {
        if (viewPager.getCurrentItem() <= 0) {
            leftTabButton.setEnabled(false);
            leftTabButton.setImageResource(R.drawable.main_btn_left_disable);
        } else if (viewPager.getCurrentItem() >= 4) {
            rightTabButton.setEnabled(false);
            rightTabButton.setImageResource(R.drawable.main_btn_right_disable);
        } else {
            leftTabButton.setEnabled(true);
            rightTabButton.setEnabled(true);
            leftTabButton.setImageResource(R.drawable.main_btn_left);
            rightTabButton.setImageResource(R.drawable.main_btn_right);
        }
    }

    /**
     * Maps play mode 1, 2 and 3 to the repeat-all, shuffle and repeat-one icons; any other value
     * leaves the icon as it was.
     */
    final void updatePlayModeIcon() {
        if (playMode == 1) {
            playModeButton.setImageResource(R.drawable.main_btn_repeat_all);
        } else if (playMode == 2) {
            playModeButton.setImageResource(R.drawable.main_btn_shuffle);
        } else if (playMode == 3) {
            playModeButton.setImageResource(R.drawable.main_btn_repeat_one);
        }
    }

    /**
     * Sets the header text from the page index: 0 visualizer, 1 mode, 2 boost, 3 equalizer, 4
     * effect.
     */
    final void updateTabTitle() {
        int idx = viewPager.getCurrentItem();
        if (idx == 3) {
            this.tabNameView.setText(R.string.main_equalizer);
        } else if (idx == 4) {
            this.tabNameView.setText(R.string.main_effect);
        } else if (idx == 1) {
            this.tabNameView.setText(R.string.main_mode);
        } else if (idx == 0) {
            this.tabNameView.setText(R.string.main_visualizer);
        } else if (idx == 2) {
            this.tabNameView.setText(R.string.main_boost);
        }
    }

    /**
     * Called from onResume once setup has run. It builds a fresh 512-sample analyzer, whose two
     * 256-sample halves processAudioData reads as left and right. It reads one frame at once to
     * prime the meters, then starts a new CaptureThread with its running flag set. onPause clears
     * that flag and joins the thread.
     */
    final void startVisualizer() {

        audioAnalyzer = new AudioAnalyzer(256*2);
        audioAnalyzer.init();
        processAudioData();
        captureThread = new CaptureThread(this);
        captureThread.running = true;
        captureThread.start();
    }

    /**
     * Caches every main-screen view and applies the default typeface. It must run before the
     * listener setup in setupActivity, which dereferences these fields. The L and R labels are
     * only styled, not kept.
     */
    private void bindViews() {
        this.slidingMenuButton = this.findViewById(R.id.btnSlidingMenu);
        this.leftTabButton = this.findViewById(R.id.btnLeft);
        this.tabNameView = this.findViewById(R.id.tvTabName);
        this.tabNameView.setTypeface(TypefaceUtil.getDefaultTypeface(this));
        this.rightTabButton = this.findViewById(R.id.btnRight);
        this.mainMenuButton = this.findViewById(R.id.btnMainMenu);
        this.listButton = this.findViewById(R.id.btnList);
        this.viewPager = this.findViewById(R.id.vPager);
        this.songNameView = this.findViewById(R.id.tvSongName);
        this.songNameView.setTypeface(TypefaceUtil.getDefaultTypeface(this));
        TextView leftLabel = findViewById(R.id.tvL);
        TextView rightLabel = findViewById(R.id.tvR);
        this.leftVolumeBar = this.findViewById(R.id.dsbL);
        this.rightVolumeBar = this.findViewById(R.id.dsbR);
        this.playModeButton = this.findViewById(R.id.btnPlayMode);
        this.playPauseButton = this.findViewById(R.id.btnPlayPause);
        this.nextButton = this.findViewById(R.id.btnNext);
        this.prevButton = this.findViewById(R.id.btnPre);
        this.currentTimeView = this.findViewById(R.id.tvSongCurrentTime);
        this.progressBar = this.findViewById(R.id.sbProgress);
        this.totalTimeView = this.findViewById(R.id.tvSongTotalTime);
        this.darkBgView = this.findViewById(R.id.viewDarkBg);

        this.currentTimeView.setTypeface(TypefaceUtil.getDefaultTypeface(this));
        leftLabel.setTypeface(TypefaceUtil.getDefaultTypeface(this));
        rightLabel.setTypeface(TypefaceUtil.getDefaultTypeface(this));
    }

    /**
     * Moves app.songIndex one step for the previous button and shows that song's title. In modes 1
     * and 3 it steps back by one and wraps from 0 to the last song, so index 0 of 4 songs becomes
     * 3. In mode 2 it picks a random index below app.songs.size(), or 0 when that list is empty.
     */
    final void advanceSong() {
        int newPosition = app.songIndex;

        if (playMode == 0) {
            newPosition = songList.size();
        } else if (playMode == 1) {
            if (--newPosition < 0) {
                newPosition = songList.size() - 1;
            }
        } else if (playMode == 2) {
            int queueSize = app.songs.size();
            newPosition = (queueSize == 0)
                    ? 0
                    : (new Random()).nextInt(queueSize);
        } else if (playMode == 3 && --newPosition < 0) {
            newPosition = songList.size() - 1;
        }



        // The new index is stored before the title lookup so PrevClickListener can pass
        // app.songIndex straight to MusicService.play.
        app.songIndex = newPosition;

        this.songNameView.setText(songList.get(newPosition).getTitle());
    }

    /**
     * Builds the side menu behind the content, gives its entries the default typeface and routes
     * their rows to onClick. It also installs SlidingMenuHandler as uiHandler, replacing the plain
     * Handler created earlier in setupActivity.
     */
    private void setupSlidingMenu() {
        this.slidingMenu = new SlidingMenu(this);
        slidingMenu.setTouchModeAbove(2);
        slidingMenu.setBehindScrollScale(0.75f);
        slidingMenu.setShadowDrawable(R.drawable.sliding_shadow);
        // The shadow width is a quarter of the screen width; a 1080 px wide screen gives 270 px.
        slidingMenu.setShadowWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.25f));
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_offset);
        slidingMenu.attachToActivity(this, 1);
        slidingMenu.setMode(0);
        slidingMenu.setMenu(R.layout.sliding_view);
        uiHandler = new SlidingMenuHandler(this);
        TextView titleView = slidingMenu.findViewById(R.id.tvTitle);
        TextView moreView = slidingMenu.findViewById(R.id.tvMore);
        TextView rateView = slidingMenu.findViewById(R.id.tvRate);
        TextView shareView = slidingMenu.findViewById(R.id.tvShare);
        TextView feedbackView = slidingMenu.findViewById(R.id.tvFeedback);
        TextView policyView = slidingMenu.findViewById(R.id.tvPolicy);
        TextView scanView = slidingMenu.findViewById(R.id.tvScan);
        LinearLayout moreLayout = slidingMenu.findViewById(R.id.layoutMore);
        LinearLayout rateLayout = slidingMenu.findViewById(R.id.layoutRate);
        LinearLayout shareLayout = slidingMenu.findViewById(R.id.layoutShare);
        LinearLayout feedbackLayout = slidingMenu.findViewById(R.id.layoutFeedback);
        LinearLayout policyLayout = slidingMenu.findViewById(R.id.layoutPolicy);
        LinearLayout scanLayout = slidingMenu.findViewById(R.id.layoutScan);
        policyView.setTypeface(TypefaceUtil.getDefaultTypeface(this));
        scanView.setTypeface(TypefaceUtil.getDefaultTypeface(this));
        feedbackView.setTypeface(TypefaceUtil.getDefaultTypeface(this));
        shareView.setTypeface(TypefaceUtil.getDefaultTypeface(this));
        rateView.setTypeface(TypefaceUtil.getDefaultTypeface(this));
        moreView.setTypeface(TypefaceUtil.getDefaultTypeface(this));
        titleView.setTypeface(TypefaceUtil.getDefaultTypeface(this));

        moreLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        policyLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
    }

    /**
     * Opens a chooser for an ACTION_SEND intent of type text/email with the subject "Feed Back".
     * Reached from the feedback menu row and from the yes button of the feedback rate dialog.
     */
    private void sendFeedback() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/email");
        emailIntent
                .putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
                        ""});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "Feed Back");
        startActivity(Intent.createChooser(emailIntent, "Send Feedback:"));
    }

    private void openWebsite() {
        Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(""));
            startActivity(i);
    }

    /**
     * Tries the market: scheme first. If no app handles it, it falls back to the web store page,
     * and if that also fails it shows a short toast.
     */
    private void openMarket() {
        Uri uri = Uri.parse("market://details?id=com.cyrozo.speakerbooster.volumebooster.musicequalizer");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // The inner catch is broad, so any failure of the web fallback ends in the toast
            // rather than a crash.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.cyrozo.speakerbooster.volumebooster.musicequalizer")));
            } catch (Exception ex) {
                Toast.makeText(this, "Unable to find market app", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Shares a plain-text store link through the system share sheet; onClick wraps the call in a
     * try, so a failure is only logged.
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String linkShare = "https://play.google.com/store/apps/details?id="
                + "com.cyrozo.speakerbooster.volumebooster.musicequalizer";
        sendIntent
                .putExtra(
                        android.content.Intent.EXTRA_TEXT,
                        linkShare);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Starts the 500 ms refresh loop. threadStarted is set only after start() returns, so a
     * failure leaves it false and a later service connection can try again.
     */
    public void startUpdateThread() {
        try {
            this.visualizerThread = new VisualizerThread(this);
            visualizerThread.start();
            this.threadStarted = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the title at the given index of songList; position must be a valid index into that
     * list. Called by PlaybackReceiver on play broadcasts and by ScanMusicTask after a scan.
     */
    @Override
    public void onSongSelected(int position) {
        this.songNameView.setText(this.songList.get(position).getTitle());
    }

    /**
     * Star-rating dialog shown after the user agrees to rate from the back-key prompt. Any rating
     * change closes it and opens either the store or the feedback dialog; the no button only
     * dismisses.
     */
    public void showRateStarDialog(final MainActivity activity) {
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        @SuppressLint("InflateParams") LinearLayout dialog_layout = (LinearLayout) (
                (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.music_rate_star, null);
        ((TextView) dialog_layout.findViewById(R.id.rate_title2))
                .setTypeface(TypefaceUtil.getDialogTypeface(activity));
        ((RatingBar) dialog_layout.findViewById(R.id.rate_starbar))
                .setOnRatingBarChangeListener(new RatingChangeListener(this, dialog));
        TextView rateNoView = dialog_layout.findViewById(R.id.rate_star_no);
        rateNoView.setTypeface(TypefaceUtil.getButtonTypeface(activity));
        rateNoView.setOnClickListener(new RateStarNoListener(this, dialog));

        dialog.setContentView(dialog_layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Uses VISIBLE to show the dimming overlay and GONE to hide it; the playlist openers call it
     * with true, while setupActivity starts it as INVISIBLE.
     */
    public void setDarkBgVisible(boolean value) {
        this.darkBgView.setVisibility((value)
                ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Exit flag for the read loop in processAudioData; reset to false at the end of each call so
     * the next call reads again.
     */
    private boolean dataReady = false;
    /**
     * Uses the same -1 "not yet read" sentinel as currentVolume.
     */
    private int maxVolume = -1;

    private AudioAnalyzer audioAnalyzer;

    // Reads one frame of samples, updates both level meters and derives the shared volume level.
    public void processAudioData() {
        // With no analyzer, the call only resets dataReady.
        if (audioAnalyzer != null) {
            int scaledPeak, peakValue;
            int[] audioData;
            // Retries until getData returns. A NullPointerException thrown before dataReady is set
            // makes the loop read again. One thrown later in the same pass still ends the loop,
            // because the flag is already true.
            while (!this.dataReady) {
                try {
                    audioData = audioAnalyzer.getData();
                    this.dataReady = true;

                    // Samples 0 to 255 are treated as channel 0 (left) and 256 to 511 as channel 1
                    // (right), matching the 512-sample analyzer built in startVisualizer; each
                    // channel's peak is its largest absolute sample.
                    for (int channelIndex = 0; channelIndex < 2; ++channelIndex) {
                        peakValue = 0;
                        int start = channelIndex * 256;
                        int end = start + 256;
                        for (int dataIndex = start; dataIndex < end; ++dataIndex)
                            if (Math.abs(audioData[dataIndex]) > peakValue)
                                peakValue = Math.abs(audioData[dataIndex]);

                        // Worked example: a peak of 465 gives 465 × 12 = 5580, and 5580 / 93 = 60.
                        scaledPeak = (peakValue * 12);
                        if (channelIndex == 0) {
                            this.leftLevel = scaledPeak / 93f;
                            // Smooths the level by averaging the new value with the previous one
                            // and storing the result as both level and peak; a previous 40 and a
                            // new 60 give 50.
                            this.leftPeak = this.leftLevel = (this.leftPeak + this.leftLevel) / 2;
                        } else {
                            this.rightLevel = scaledPeak / 93f;
                            this.rightPeak = this.rightLevel = (this.rightPeak + this.rightLevel) / 2;
                        }
                    }

                    this.leftVolumeBar.setValue(this.leftLevel);
                    this.rightVolumeBar.setValue(this.rightLevel);
                    this.uiHandler.sendEmptyMessage(0);
                    // rightPeak equals rightLevel after the assignment above, so this is the mean
                    // of the two smoothed channels; dividing by 15 turns a mean of 50 into about
                    // 3.33.
                    MainActivity.volumeLevel = (this.leftLevel + this.rightPeak) / 2;
                    MainActivity.volumeLevel /= 15.0f;
                    // AudioManager and the stream volumes are fetched lazily on first use, which
                    // also fills the -1 sentinels shared with onKeyDown.
                    if (this.audioManager == null) {
                        this.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                        if ((this.currentVolume == -1 || this.maxVolume == -1) && this.audioManager != null) {
                            this.currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        }
                    }
                    // Rescales by max over current stream volume. For example, 3.33 at volume 5 of
                    // 15 gives 3.33 / 5 × 15 = 10. At volume 0, 0.05 replaces the zero divisor.
                    if (this.currentVolume == 0)
                        volumeLevel = volumeLevel / 0.05F * this.maxVolume;
                    else
                        volumeLevel = volumeLevel / this.currentVolume * this.maxVolume;
                    // The floor keeps the shared level at 0.05 or above.
                    if (MainActivity.volumeLevel < 0.05F)
                        MainActivity.volumeLevel = 0.05F;
                } catch (NullPointerException nullPtrEx) {
                    nullPtrEx.printStackTrace();
                }
            }
        }
        this.dataReady = false;
    }

    /**
     * Request code 9999 matches the PermissionActivity launch in onCreate. RESULT_OK runs the
     * deferred setup and any other result closes the screen; other request codes go to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 9999) {
            if(resultCode == RESULT_OK) {
                setupActivity();
            } else {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles the sliding-menu button, the playlist button and the side-menu rows by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSlidingMenu: {
                slidingMenu.toggle();
                break;
            }
            case R.id.btnMainMenu: {
                playlistDialog = new PlaylistDialog(this, viewPager.getCurrentItem());
                playlistDialog.show();
                setDarkBgVisible(true);
                break;
            }
            case R.id.layoutPolicy: {
                openWebsite();
                break;
            }
            case R.id.layoutShare: {
                try {
                    shareApp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.layoutRate: {
                openMarket();
                break;
            }
            case R.id.layoutFeedback: {
                sendFeedback();
                break;
            }
        }

    }

    /**
     * On API 23 and later, setup is handed off to PermissionActivity unless the stored
     * ENABLE_PERMISSION value is 1111 and both READ_EXTERNAL_STORAGE and RECORD_AUDIO are granted.
     * The early return leaves playbackController null, which the lifecycle methods rely on to skip
     * their work. Below API 23 it goes straight to setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final Window window = getWindow();
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen bounds, under the system
        // bars.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (PermissionConfig.getInt("ENABLE_PERMISSION", this) != 1111
                    || (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED)) {
                Intent intent = new Intent(this, PermissionActivity.class);
                startActivityForResult(intent, 9999);
                return;
            }
        }
        overridePendingTransition(-1, -1);
        this.setupActivity();
    }

    /**
     * Cleanup runs only when setupActivity has created the controller, because only then do the
     * receiver and service binding exist. It removes pending handler messages with what 0 through
     * 10 and sets the controller's pref flag to true if unset. Clearing isRunning stops
     * VisualizerThread.
     */
    @Override
    public void onDestroy() {
        if (this.playbackController != null) {
            for (int index = 0; index < 11; index++) {
                playbackController.handler.removeMessages(index);
            }
            if (!PrefsUtil.getBoolean(playbackController.context, playbackController.prefKey))
                PrefsUtil.putBoolean(playbackController.context, playbackController.prefKey, true);

            this.isRunning = false;
            this.unregisterReceiver(this.playbackReceiver);
            this.unbindService(this.connection);
        }
        super.onDestroy();
    }

    /**
     * Volume keys are consumed here and move the music stream by one step directly. Flags 0 means
     * no system volume panel appears, and a "mode.bc.action" broadcast follows each change. Back
     * shows the rate prompt or sends the user to the home screen without finishing this activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (this.audioManager == null) {
                    this.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                    if ((this.currentVolume == -1 || this.maxVolume == -1) && this.audioManager != null) {
                        this.currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    }
                }
                // Re-read on every press so the step starts from the live stream volume, not the
                // cached value.
                this.currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                // Clamped at 0, so a press at volume 0 leaves it at 0.
                currentVolume--;
                if (currentVolume < 0) {
                    this.currentVolume = 0;
                }
                this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.currentVolume, 0);
                Intent intent = new Intent("mode.bc.action");
                this.sendBroadcast(intent);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (this.audioManager == null) {
                    this.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                    if ((this.currentVolume == -1 || this.maxVolume == -1) && this.audioManager != null) {
                        this.currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    }
                }

                // Max is re-read too; at 15 of 15 the increment to 16 is clamped back to 15.
                this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                this.currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                currentVolume++;
                if (currentVolume > maxVolume) {
                    this.currentVolume = this.maxVolume;
                }
                this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.currentVolume, 0);
                Intent i = new Intent("mode.bc.action");
                this.sendBroadcast(i);
                return true;
            case KeyEvent.KEYCODE_BACK:
                // The prompt appears only if the user has not rated and the pref check allows it;
                // "donotshowrate" is stored as true before the dialog opens.
                if(!PrefsUtil.hasRated(this) && PrefsUtil.shouldShowRate(this)){
                    PrefsUtil.putBoolean(this, "donotshowrate", true);
                    final Dialog dialog = new Dialog(this, R.style.dialog);
                    @SuppressLint("InflateParams")  LinearLayout dialog_layout = (LinearLayout) (
                            (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                    ).inflate(R.layout.music_rate_app, null);
                    ((TextView) dialog_layout.findViewById(R.id.rate_title1)).setText(R.string.rate_title1);
                    ((TextView) dialog_layout.findViewById(R.id.rate_title1)).setTypeface(TypefaceUtil.getDefaultTypeface(this));
                    ((TextView) dialog_layout.findViewById(R.id.rate_title2)).setText(R.string.rate_title2);
                    ((TextView) dialog_layout.findViewById(R.id.rate_title2)).setTypeface(TypefaceUtil.getDefaultTypeface(this));
                    ((TextView) dialog_layout.findViewById(R.id.rate_yes_tv)).setText(R.string.rate_ok);
                    ((TextView) dialog_layout.findViewById(R.id.rate_yes_tv)).setTypeface(TypefaceUtil.getDefaultTypeface(this));
                    // Yes leads to the star dialog; no, wired below, dismisses and goes to the
                    // home screen.
                    dialog_layout.findViewById(R.id.rate_yes).setOnClickListener(new RateAppYesListener(this, dialog));
                    ((TextView) dialog_layout.findViewById(R.id.rate_cancel_tv)).setTypeface(TypefaceUtil.getDefaultTypeface(this));
                    ((TextView) dialog_layout.findViewById(R.id.rate_cancel_tv)).setText(R.string.rete_no);
                    dialog_layout.findViewById(R.id.rete_no).setOnClickListener(new RateAppNoListener(this, dialog));
                    dialog.setContentView(dialog_layout);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(false);
                    dialog.show();
                }else{
                    // Launching the home intent moves the user to the launcher instead of calling
                    // finish(), so this activity goes to the background rather than being
                    // destroyed.
                    Intent intent_back = new Intent(Intent.ACTION_MAIN);
                    intent_back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent_back.addCategory(Intent.CATEGORY_HOME);
                    this.startActivity(intent_back);
                }
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs only after setup. It stops media through MediaStopper, pauses all controllers and
     * releases the static visualizer if the analyzer is still live. It then stops CaptureThread by
     * clearing its flag.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.playbackController != null) {
            try {
                MediaStopper.stop(this);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            PlaybackController.pauseAll();

            if (this.audioAnalyzer != null && !this.audioAnalyzer.released) {
                if(visualizer != null) {
                    try {
                        visualizer.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // join() blocks the main thread until the capture thread leaves its loop; an interrupt
            // while waiting is only logged.
            try {
                captureThread.running = false;
                captureThread.join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * After setup, clears the controller's paused flag and starts a new analyzer and capture
     * thread, restoring what onPause stopped. Before setup, such as while permissions are pending,
     * it does nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.playbackController != null) {
            try {
                MediaStopper.stop(this);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            this.playbackController.paused = false;

            this.startVisualizer();
        }
    }

    /**
     * Steps the pager back one page; updateNavButtons disables this button on page 0.
     */
    static class LeftTabClickListener implements View.OnClickListener {
        private final MainActivity activity;

        LeftTabClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * Steps the pager forward one page; updateNavButtons disables this button on page 4.
     */
    static class RightTabClickListener implements View.OnClickListener {
        private final MainActivity activity;

        RightTabClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Keeps the arrow buttons and title in step with the pager, whether the page was changed by a
     * swipe or by an arrow.
     */
    static class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final MainActivity activity;

        TabPageChangeListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            activity.updateNavButtons();
            activity.updateTabTitle();
        }
    }

    static class PlayModeClickListener implements View.OnClickListener {
        private final MainActivity activity;

        PlayModeClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Cycles 1 → 2 → 3 → 1, and a stored 0 becomes 1; the new mode is saved before the
            // icon is updated.
            activity.playMode = activity.playMode % 3 + 1;
            SettingsStore.prefs.edit().putInt("KEY_PLAY_MODE", activity.playMode).apply();
            activity.updatePlayModeIcon();
        }
    }

    /**
     * Opens a PlaylistDialog for the current page and dims the background behind it.
     */
    static class ListClickListener implements View.OnClickListener {
        private final MainActivity activity;

        ListClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.playlistDialog = new PlaylistDialog(activity, activity.viewPager.getCurrentItem());
            activity.playlistDialog.show();
            activity.setDarkBgVisible(true);
        }
    }

    /**
     * Tapping the song-name area behaves exactly like the list button.
     */
    static class SongNameClickListener extends ListClickListener {
        SongNameClickListener(MainActivity activity) {
            super(activity);
        }
    }

    /**
     * Like Next and Prev, it skips the service call until the binding has connected and the scan
     * has found at least one song.
     */
    static class PlayPauseClickListener implements View.OnClickListener {
        private final MainActivity activity;

        PlayPauseClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.musicService != null && !activity.songList.isEmpty()) {
                activity.musicService.playPause();
            }
        }
    }

    static class NextClickListener implements View.OnClickListener {
        private final MainActivity activity;

        NextClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.musicService != null && !activity.songList.isEmpty()) {
                activity.musicService.next();
            }
        }
    }

    /**
     * Unlike next, the previous song is chosen here with advanceSong, and the resulting index is
     * passed to MusicService.play.
     */
    static class PrevClickListener implements View.OnClickListener {
        private final MainActivity activity;

        PrevClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.musicService != null && !activity.songList.isEmpty()) {
                activity.advanceSong();
                activity.musicService.play(activity.app.songIndex);
            }
        }
    }

    /**
     * The seek bar's max is the track duration in milliseconds, set by VolumeUpdateCallback, so
     * progress is a position in ms.
     */
    static class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener {
        private final MainActivity activity;

        ProgressChangeListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek, so the periodic programmatic progress updates never feed back
            // into seekTo.
            if (fromUser && activity.musicService != null) {
                activity.musicService.player.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Queries MediaStore for external audio rows flagged as music, sorted by title, and reads only
     * the title and file path into Song objects. It runs in the background and hands the list to
     * the activity on the main thread; a null cursor yields an empty list.
     */
    static class ScanMusicTask extends AsyncTask<Void, Void, ArrayList<Song>> {
        private final MainActivity activity;

        ScanMusicTask(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        protected ArrayList<Song> doInBackground(Void... params) {
            ArrayList<Song> songs = new ArrayList<>();
            Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA},
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
            if (cursor != null) {
                // getColumnIndexOrThrow throws if a projected column is missing instead of
                // returning -1.
                int title = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                int data = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                while (cursor.moveToNext()) {
                    songs.add(new Song(cursor.getString(title), cursor.getString(data)));
                }
                cursor.close();
            }
            return songs;
        }

        @Override
        protected void onPostExecute(ArrayList<Song> songs) {
            activity.songList.addAll(songs);
            activity.app.songs = activity.songList;
            // Shows the saved song's title only when its index fits the new list; index 5 with 3
            // songs is skipped.
            if (activity.app.songIndex < songs.size()) {
                activity.onSongSelected(activity.app.songIndex);
            }
        }
    }

    /**
     * Runs on the main thread each time VisualizerThread posts. While the service's player is
     * playing, it copies the duration and position (in ms) into the seek bar and both time labels;
     * otherwise it leaves them as they are.
     */
    static class VolumeUpdateCallback implements Handler.Callback {
        private final MainActivity activity;

        VolumeUpdateCallback(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * Formats milliseconds as mm:ss. For example, 125000 gives 125000 / 60000 = 2 minutes and
         * 125000 / 1000 % 60 = 5 seconds, so "02:05"; minutes are not wrapped at 60.
         */
        private static String format(int millis) {
            return String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
        }

        @Override
        public boolean handleMessage(Message msg) {
            MusicService service = activity.musicService;
            if (service != null && service.player.isPlaying()) {
                int position = service.player.getCurrentPosition();
                int duration = service.player.getDuration();
                activity.progressBar.setMax(duration);
                activity.progressBar.setProgress(position);
                activity.currentTimeView.setText(format(position));
                activity.totalTimeView.setText(format(duration));
            }
            return true;
        }
    }

    /**
     * Posts an empty message to volumeHandler every 500 ms while isRunning holds; an interrupt
     * ends the thread at once.
     */
    static class VisualizerThread extends Thread {
        private final MainActivity activity;

        VisualizerThread(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            while (activity.isRunning) {
                activity.volumeHandler.sendEmptyMessage(0);
                try {
                    sleep(500);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }
    }

    /**
     * Bridges the bound service. On connect it stores the MusicService from the binder, marks the
     * screen as running and starts the refresh thread once. On disconnect it drops the reference
     * so the button handlers skip service calls, while isRunning stays true.
     */
    static class PlaybackServiceConnection implements ServiceConnection {
        private final MainActivity activity;

        PlaybackServiceConnection(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            activity.musicService = ((MusicService.MusicBinder) service).getService();
            activity.isStarted = true;
            activity.isRunning = true;
            if (!activity.threadStarted) {
                activity.startUpdateThread();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            activity.musicService = null;
            activity.isStarted = false;
        }
    }

    /**
     * Reacts to the service's broadcasts. Play shows the pause icon and the title at the
     * "position" extra (0 if absent), pause shows the play icon, and EXIT_NOTIFY finishes the
     * activity.
     */
    static class PlaybackReceiver extends BroadcastReceiver {
        private final MainActivity activity;
        private final SongSelectListener listener;

        PlaybackReceiver(MainActivity activity, SongSelectListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("mainapp.service.play".equals(action)) {
                activity.playPauseButton.setImageResource(R.drawable.main_btn_pause);
                listener.onSongSelected(intent.getIntExtra("position", 0));
            } else if ("mainapp.service.pause".equals(action)) {
                activity.playPauseButton.setImageResource(R.drawable.main_btn_play);
            } else if ("EXIT_NOTIFY".equals(action)) {
                activity.finish();
            }
        }
    }

    /**
     * Bound to the main looper, so the meter invalidation requested by processAudioData runs on
     * the UI thread; only what == 0 is handled.
     */
    static class SlidingMenuHandler extends Handler {
        private final MainActivity activity;

        SlidingMenuHandler(MainActivity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                activity.leftVolumeBar.invalidate();
                activity.rightVolumeBar.invalidate();
            }
        }
    }

    /**
     * Ad loader callback whose only effect is resetting isAdShown.
     */
    static class AdListener implements ViewCallback {
        private final MainActivity activity;

        AdListener(MainActivity activity) {
            this.activity = activity;
        }

        // Called once the loader is done without showing an ad.
        @Override
        public void onAction() {
            activity.isAdShown = false;
        }
    }

    /**
     * Yes button of the feedback dialog; it relies on the dialog's owner being a MainActivity,
     * which showRateDialog sets.
     */
    static class RateYesListener implements View.OnClickListener {
        private final Dialog dialog;

        RateYesListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            ((MainActivity) dialog.getOwnerActivity()).sendFeedback();
        }
    }

    /**
     * No button of the feedback dialog only closes it.
     */
    static class RateNoListener implements View.OnClickListener {
        private final Dialog dialog;

        RateNoListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Yes in the back-key prompt replaces it with the star-rating dialog.
     */
    static class RateAppYesListener implements View.OnClickListener {
        private final MainActivity activity;
        private final Dialog dialog;

        RateAppYesListener(MainActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            activity.showRateStarDialog(activity);
        }
    }

    /**
     * No in the back-key prompt closes it and leaves to the home screen, the same exit the back
     * key takes when no prompt is due.
     */
    static class RateAppNoListener implements View.OnClickListener {
        private final MainActivity activity;
        private final Dialog dialog;

        RateAppNoListener(MainActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            activity.startActivity(home);
        }
    }

    /**
     * Any rating change closes the dialog. A rating of 4 stars or more opens the store page;
     * anything lower, such as 3.5, opens the feedback dialog instead.
     */
    static class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
        private final MainActivity activity;
        private final Dialog dialog;

        RatingChangeListener(MainActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            dialog.dismiss();
            if (rating >= 4) {
                activity.openMarket();
            } else {
                showRateDialog(activity);
            }
        }
    }

    /**
     * Closes the star dialog without rating.
     */
    static class RateStarNoListener implements View.OnClickListener {
        private final MainActivity activity;
        private final Dialog dialog;

        RateStarNoListener(MainActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }
}
