/*
 * Hosts a playable ad: a scene player's view, an optional local HTML page, per-scene image
 * overlays and touch areas, and close, mute and countdown controls. setUpViews builds the views.
 * The first pre-draw then measures the layer, starts the player and shows the scene with id 1.
 * After that, scenes change through player callbacks, through gesture actions on touch areas, or
 * when SceneTimer finishes and switches to the scene with id -5. Each switch goes through
 * showScene, which rebuilds overlays, audio and timer state from the shared currentScene and
 * adModel. release must be called to stop audio, the timer and the player.
 */
package com.sw.playablead.scene.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sw.playablead.business.AdEventTracker;
import com.sw.playablead.business.trace.TouchTraceRecorder;
import com.sw.playablead.business.trace.TraceLogger;
import com.sw.playablead.business.trace.TraceUploader;
import com.sw.playablead.exoplayer2.f_2;
import com.sw.playablead.net.track.TrackingUrlSender;
import com.sw.playablead.scene.models.BannerModel;
import com.sw.playablead.scene.models.DrawnModel;
import com.sw.playablead.scene.models.GestureModel;
import com.sw.playablead.scene.models.PlayableAdModel;
import com.sw.playablead.scene.models.SceneModel;
import com.sw.playablead.scene.models.TouchableAreaModel;
import com.sw.playablead.scene.player.ScenePlayer;
import com.sw.playablead.scene.player.ScenePlayerListener;
import com.up.ads.tool.Helper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放器View层
 */
final class PlayableSceneLayer extends RelativeLayout implements ViewTreeObserver.OnPreDrawListener, ScenePlayerListener {

    /**
     * Set to null by release, so several paths check it before use.
     */
    private volatile ScenePlayer<f_2> player;
    private Handler handler;

    /**
     * Created when scene 1 starts and fed by touch areas. reportTouchTrace uploads it and sets it
     * back to null, so each recorder is uploaded at most once.
     */
    private TouchTraceRecorder traceRecorder;

    private PlayableAdModel adModel;

    /**
     * Once true, later calls to openClickUrl only open the click URL and skip tracking and
     * reporting.
     */
    private boolean clickReported;

    /**
     * Guards exit so the handler gets at most one close message.
     */
    private boolean exitCalled;
    /**
     * Set when scene -5 first shows and the finish event is reported. It also lets
     * onCloseRequested skip the exit confirmation.
     */
    private boolean adEventSent;

    /**
     * bgmPlayer is created lazily and kept across scenes. sfxPlayer is released and recreated on
     * every scene switch.
     */
    private MediaPlayer bgmPlayer;
    private MediaPlayer sfxPlayer;

    /**
     * WebView built by addHtmlViews from an html drawn of scene -5. createDrawnView reuses it
     * instead of creating an image.
     */
    private WebView htmlView;
    /**
     * Both overlays are inflated on first use and afterwards only shown or hidden.
     */
    private View exitLayout;
    private View infoLayout;
    /**
     * Built once, lazily, and attached to this layer rather than rootLayout, so clearDrawnViews
     * leaves them in place. Only their visibility changes per scene.
     */
    private List<View> bannerViews;

    /**
     * pause cancels the timer but leaves this field non-null. A non-null value makes
     * handleSceneStart reveal the close controls at once instead of starting a new timer.
     */
    private SceneTimer closeTimer;

    private ImageView muteButton;

    private ImageView closeIcon;

    /**
     * The tap target for closing. closeIcon only shows the image. Both stay hidden until the
     * countdown reaches zero or scene 1 is entered again.
     */
    private TextView closeArea;

    private TextView countdownText;

    /**
     * Becomes true once scene -5 shows, and is sent as the payload of the exit message.
     */
    private boolean touchedFlag;

    /**
     * Holds the current scene's drawns and touch areas. Every scene switch empties it.
     */
    private RelativeLayout rootLayout;

    /**
     * Weak references keep this list from holding bitmaps in memory on its own.
     */
    private ArrayList<WeakReference<Bitmap>> bitmapRefs = new ArrayList<>();

    /**
     * The scene showScene last switched to. It is null until the first showScene.
     */
    private SceneModel currentScene;

    /**
     * elapsedRealtime taken at the first pre-draw. onCloseRequested measures whole seconds from
     * this value.
     */
    private long startTime;

    /**
     * Measured size of the layer. Fractional positions in drawns and touch areas are multiplied by
     * it. Zero means onPreDraw has not done its setup yet.
     */
    private int viewWidth;

    private int viewHeight;

    /**
     * The volume level toggleMute restores. updateMuteIcon sets it to 5 when it is still 0 and the
     * stream is muted.
     */
    private int defaultVolume;

    /**
     * The last music-stream volume read by updateMuteIcon.
     */
    private int currentVolume;

    /**
     * True while showExitLayer has stopped a playing player, so Cancel knows to restart it.
     */
    private boolean pausedByExit;

    public PlayableSceneLayer(Context context,
                              ScenePlayer<f_2> player,
                              Handler handler,
                              PlayableAdModel adModel) {
        super(context);
        this.adModel = adModel;
        // The id must exist before setUpViews: when adType is not 1, controls are placed in the
        // parent with ALIGN_* and ABOVE rules that refer to it.
        this.setId(Helper.getResId(context, "id", "playable_scene_layer"));
        this.handler = handler;
        this.player = player;
        // Created here but attached in setUpViews, above the player view.
        this.rootLayout = new RelativeLayout(context);
    }

    /**
     * The order of adding sets the drawing order: HTML page at the bottom, then player, overlays,
     * close, mute and countdown. When adType is not 1, the layer must already sit in a
     * RelativeLayout parent, because controls are added to getParent().
     */
    public void setUpViews() {
        addHtmlViews(getContext());
        addPlayerView();
        addView(rootLayout);
        addCloseButton(getContext());
        addMuteButton(getContext());
        addCountdownText(getContext());
        // The player is started in onPreDraw, once the layer has a measured size.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    /**
     * The remaining seconds survive in adModel.closeDelay, because onTick decrements it.
     * MediaPlayer errors in the wrong state are swallowed.
     */
    public void pause() {
        if (closeTimer != null) {
            closeTimer.release();
        }
        try {
            if (bgmPlayer != null) {
                bgmPlayer.pause();
            }
            if (sfxPlayer != null) {
                sfxPlayer.pause();
            }
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Starts a new timer for the seconds still left. For example, closeDelay 3 gives 3000 ms with
     * 1000 ms ticks. Background music restarts only if the current scene enables it.
     */
    public void resume() {
        if (adModel.closeDelay > 0) {
            closeTimer = new SceneTimer(this, adModel.closeDelay * 1000, 1000L);
            closeTimer.start();
        }
        if (player == null) {
            return;
        }
        try {
            if (bgmPlayer != null && currentScene.bgmEnabled) {
                bgmPlayer.start();
            }
            if (sfxPlayer != null) {
                sfxPlayer.start();
            }
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * The pre-draw listener is removed first so onPreDraw cannot restart the player. Then the
     * timer, overlays, bitmaps and audio are freed, and the player is stopped and dropped.
     */
    public void release() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        if (closeTimer != null) {
            closeTimer.release();
        }
        clearDrawnViews();
        recycleBitmaps();
        releaseMediaPlayers();
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    private void addPlayerView() {
        // A view that still has a parent cannot be added again, so it is detached from any
        // previous parent first.
        if (player.getPlayerView() != null && player.getPlayerView().getParent() != null) {
            ((ViewGroup) player.getPlayerView().getParent()).removeView(player.getPlayerView());
        }
        addView(player.getPlayerView());
        // addView has already given the view RelativeLayout params, which are then set to center
        // it.
        RelativeLayout.LayoutParams params = (LayoutParams) player.getPlayerView().getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        player.getPlayerView().setLayoutParams(params);
    }

    /**
     * 添加音量控制按钮
     */
    private void addMuteButton(final Context context) {
        muteButton = new ImageView(context);
        muteButton.setImageResource(Helper.getResId(context, "drawable", "playable_ad_mute"));
        muteButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams params;
        // For adType 1 the button goes inside this layer at bottom-left. Otherwise it becomes a
        // sibling in the parent, aligned with this layer's left edge and placed just above it with
        // a 10dp gap.
        if (adModel.adType == 1) {
            addView(muteButton);
            params = (RelativeLayout.LayoutParams) muteButton.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int defaultPadding = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_12dp"));
            params.setMargins(0, defaultPadding, defaultPadding, 0);
        } else {
            ((ViewGroup) getParent()).addView(muteButton);
            params = (LayoutParams) muteButton.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_LEFT, getId());
            params.addRule(RelativeLayout.ABOVE, getId());
            int marginSize10 = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_10dp"));
            params.setMargins(0, 0, 0, marginSize10);
        }
        params.width = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_scene_close_btn_width"));
        params.height = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_scene_close_btn_height"));
        muteButton.setLayoutParams(params);
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute(context);
            }
        });
        // Sets the first icon from the current music-stream volume.
        updateMuteIcon(context);
    }

    private void addCloseButton(final Context context) {
        // Creates two views: an icon and a separately sized tap area. Only the area has a click
        // listener.
        closeIcon = new ImageView(context);
        closeArea = new TextView(context);
        RelativeLayout.LayoutParams iconParams = null;
        RelativeLayout.LayoutParams actionParams = null;
        if (adModel.adType == 1) {
            addView(closeIcon);
            addView(closeArea);
            actionParams = (RelativeLayout.LayoutParams) closeArea.getLayoutParams();
            iconParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            ((RelativeLayout) getParent()).addView(closeIcon);
            ((RelativeLayout) getParent()).addView(closeArea);
            iconParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
            actionParams = (RelativeLayout.LayoutParams) closeArea.getLayoutParams();
            actionParams.addRule(RelativeLayout.ALIGN_RIGHT, getId());
            actionParams.addRule(RelativeLayout.ABOVE, getId());
            iconParams.addRule(RelativeLayout.ALIGN_RIGHT, getId());
            iconParams.addRule(RelativeLayout.ABOVE, getId());
            int marginSize10 = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_10dp"));
            iconParams.setMargins(0, 0, 0, marginSize10);
        }
        iconParams.width = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_scene_close_btn_width"));
        iconParams.height = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_scene_close_btn_height"));
        actionParams.width = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_scene_close_area_width"));
        actionParams.height = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_scene_close_area_height"));


        closeIcon.setImageResource(Helper.getResId(context, "drawable", "playable_ad_close"));
        closeIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeIcon.setLayoutParams(iconParams);
        closeArea.setLayoutParams(actionParams);
        closeArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseRequested();
            }
        });
        // Both stay hidden until SceneTimer.onTick or handleSceneStart reveals them.
        closeArea.setVisibility(View.GONE);
        closeIcon.setVisibility(View.GONE);
    }

    private void addCountdownText(Context context) {
        countdownText = new TextView(context);
        RelativeLayout.LayoutParams countdownParams = null;
        if (adModel.adType == 1) {
            countdownText.setBackgroundResource(Helper.getResId(context, "drawable", "playable_ad_only_circle"));
            addView(countdownText);
            // Uses the same LayoutParams object as closeIcon, so the countdown takes the close
            // icon's place and size. Rules and margins set here also apply to closeIcon, so
            // addCloseButton must run first.
            countdownParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
            countdownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            ((RelativeLayout) getParent()).addView(countdownText);
            countdownParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
            countdownParams.addRule(RelativeLayout.ALIGN_RIGHT, getId());
            countdownParams.addRule(RelativeLayout.ABOVE, getId());
            int marginSize10 = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ad_10dp"));
            countdownParams.setMargins(0, 0, 0, marginSize10);
        }
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        countdownText.setTextColor(ContextCompat.getColor(context, Helper.getResId(context, "color", "playable_ad_white")));
        countdownText.setGravity(Gravity.CENTER);
        countdownText.setLayoutParams(countdownParams);
    }

    /**
     * Switches between silence and defaultVolume. Example: stream at 8, first tap sets it to 0,
     * updateMuteIcon then sets defaultVolume to 5, and a second tap sets the stream to 5.
     */
    private void toggleMute(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (currentVolume == 0) {
            currentVolume = defaultVolume;
        } else {
            currentVolume = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        updateMuteIcon(context);
    }

    private void updateMuteIcon(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Gives unmuting a level to restore when the ad starts muted and no default is known yet.
        if (defaultVolume == 0 && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            defaultVolume = 5;
        }
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume == 0) {
            muteButton.setImageResource(Helper.getResId(context, "drawable", "playable_ad_mute"));
        } else {
            muteButton.setImageResource(Helper.getResId(context, "drawable", "playable_ad_soundon"));
        }
    }

    private void showInfoLayer(final Context context) {
        // Requires context to be an Activity, for its layout inflater. The layout is inflated only
        // on the first call.
        if (infoLayout == null) {
            infoLayout = ((Activity) context).getLayoutInflater()
                    .inflate(Helper.getResId(context, "layout", "playable_ad_info_layout"), null);
            infoLayout.findViewById(Helper.getResId(context, "id", "confirm"))
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            infoLayout.setVisibility(GONE);
                        }
                    });
            TextView contentTextView = (TextView) infoLayout
                    .findViewById(Helper.getResId(context, "id", "content"));
            String infoText = contentTextView.getText().toString();
            // The position of the phrase splits the text into three spans: black before it, blue
            // on the phrase, black after it.
            int index = infoText.indexOf("Privacy Policy");
            SpannableString sp = new SpannableString(contentTextView.getText());
            sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                    Helper.getResId(context, "color", "playable_ad_black"))),
                    0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(0xFF0000FF), index, index + "Privacy Policy".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, Helper.getResId(context, "color", "playable_ad_black"))),
                    index + "Privacy Policy".length(), infoText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentTextView.setText(sp);
            contentTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("http://www.adsdk.example/policy");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // The intent is started only when some activity resolves it, so no
                    // ActivityNotFoundException is thrown.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                }
            });
            infoLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            addView(infoLayout);

        } else {
            infoLayout.setVisibility(VISIBLE);
        }
    }

    private void showExitLayer(Context context) {
        // Stops a playing player and remembers that it did, so Cancel can restart it. pause then
        // stops the timer and audio.
        if (player.isPlaying()) {
            pausedByExit = true;
            player.stop();
        }
        pause();
        if (exitLayout == null) {
            exitLayout = ((Activity) context).getLayoutInflater()
                    .inflate(Helper.getResId(context, "layout", "playable_ad_exit_layout"), null);
            exitLayout.findViewById(Helper.getResId(context, "id", "cancel"))
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel undoes showExitLayer: it restarts the player if it was
                            // stopped here and restarts the timer and audio.
                            if (pausedByExit) {
                                player.start();
                                pausedByExit = false;
                            }
                            resume();
                            exitLayout.setVisibility(GONE);
                        }
                    });
            exitLayout.findViewById(Helper.getResId(context, "id", "close"))
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming leaves the ad through exit, which sends its message at
                            // most once.
                            exit(adModel.adType);
                        }
                    });
            exitLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            addView(exitLayout);

        } else {
            exitLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Adds banner views to this layer itself. Drawns are added before touch areas, so touch areas
     * lie on top.
     */
    private void createBannerViews() {
        bannerViews = new ArrayList<>();
        BannerModel bannerModel = adModel.banner;
        if (bannerModel != null) {
            if (bannerModel.drawns != null) {
                for (int i = 0; i < bannerModel.drawns.size(); i++) {
                    View view = createDrawnView(this, bannerModel.drawns.get(i));
                    view.setVisibility(VISIBLE);
                    bannerViews.add(view);
                }
            }
            if (bannerModel.touchAreas != null) {
                for (int i = 0; i < bannerModel.touchAreas.size(); i++) {
                    View view = createTouchArea(this, bannerModel.touchAreas.get(i));
                    view.setVisibility(VISIBLE);
                    bannerViews.add(view);
                }
            }
        }
    }

    /**
     * Recycles every bitmap in bitmapRefs that is still reachable and not yet recycled, then
     * empties the list.
     */
    private void recycleBitmaps() {
        for (int i = 0; i < bitmapRefs.size(); i++) {
            WeakReference<Bitmap> bitmapRef = bitmapRefs.get(i);
            if (bitmapRef != null && bitmapRef.get() != null) {
                Bitmap bitmap = bitmapRef.get();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        bitmapRefs.clear();
    }

    private void handleSceneCommand(SceneModel scene) {
        // Reads the action of currentScene before showScene replaces it, so the command comes from
        // the scene being left: -2 requests close and -1 opens the click URL.
        switch (currentScene.action) {
            case -2:
                onCloseRequested();
                break;
            case -1:
                openClickUrl(getContext());
                break;
        }
        showScene(scene);
    }

    /**
     * Linear search by id. Returns null when no scene matches.
     */
    private SceneModel findSceneById(int sceneId) {
        for (int i = 0; i < adModel.scenes.size(); i++) {
            SceneModel scene = adModel.scenes.get(i);
            if (scene.id == sceneId) {
                return scene;
            }
        }
        return null;
    }

    private void showScene(SceneModel scene) {
        // A null scene does nothing.
        if (scene == null) {
            return;
        }
        try {
            // Showing the same id again does nothing, so repeated callbacks do not rebuild the
            // overlays.
            if (currentScene == null || currentScene.id != scene.id) {
                currentScene = scene;
                showPlayer();
                handleSceneStart();
                recycleBitmaps();
                clearDrawnViews();
                playSceneSound();
                updateBgm();
                addUpperDrawns(rootLayout);
                addTouchAreas(rootLayout);
                updateDrawnVisibility();
                // Controls are raised above banner views, which share this layer.
                muteButton.bringToFront();
                closeIcon.bringToFront();
                countdownText.bringToFront();
            }
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Shows the player view again; createDrawnView hides it for an html drawn.
     */
    private void showPlayer() {
        player.getPlayerView().setVisibility(VISIBLE);
    }

    private void handleSceneStart() {
        // Entering scene 1: the first time starts a playDuration-second timer (for example 30
        // gives 30000 ms). Later entries show the close controls at once. Each entry starts a new
        // touch trace.
        if (isPlayScene(currentScene)) {
            if (closeTimer == null) {
                closeTimer = new SceneTimer(PlayableSceneLayer.this,
                        adModel.playDuration * 1000, 1000L);
                closeTimer.start();
            } else {
                closeIcon.setVisibility(VISIBLE);
                closeArea.setVisibility(VISIBLE);
            }
            traceRecorder = new TouchTraceRecorder(adModel.traceConfig);
        }
        // Entering scene -5 reports finish once, stops the timer, countdown and player, and
        // uploads the trace.
        if (isStartScene(currentScene)) {
            touchedFlag = true;
            if (!adEventSent) {
                adEventSent = true;
                AdEventTracker.getInstance().reportFinish(getContext(), adModel);
            }
            if (closeTimer != null) {
                // Zeroing both counters keeps resume from starting a new timer.
                adModel.playDuration = 0;
                adModel.closeDelay = 0;
                closeTimer.release();
            }
            if (adModel.adType == 1) {
                closeIcon.setVisibility(GONE);
                closeArea.setVisibility(GONE);
            }
            countdownText.setVisibility(GONE);
            if (player != null) {
                player.stop();
            }
            reportTouchTrace();
        }
    }

    private void updateBgm() {
        // createMediaPlayer starts new background music itself. Existing music is resumed when the
        // scene enables it and paused when it does not.
        boolean shouldPlay = currentScene.bgmEnabled;
        try {
            if (shouldPlay) {
                if (bgmPlayer == null) {
                    bgmPlayer = createMediaPlayer(adModel.bgm.fileName, adModel.bgm.loopMode == 1);
                } else if (!bgmPlayer.isPlaying()) {
                    bgmPlayer.start();
                }
            } else {
                if (bgmPlayer != null && bgmPlayer.isPlaying()) {
                    bgmPlayer.pause();
                }
            }
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Releases both players. Only the release of sfxPlayer is guarded against exceptions.
     */
    private void releaseMediaPlayers() {
        if (bgmPlayer != null) {
            bgmPlayer.release();
        }
        try {
            if (sfxPlayer != null) {
                sfxPlayer.release();
            }
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Stops and releases the previous scene sound, then loads this scene's sound. The result is
     * null when the scene has no usable sound file.
     */
    private void playSceneSound() {
        if (sfxPlayer != null) {
            try {
                if (sfxPlayer.isPlaying()) {
                    sfxPlayer.stop();
                }
                sfxPlayer.release();
            } catch (Throwable t) {
                // do nothing
            }
        }
        sfxPlayer = createMediaPlayer(currentScene.soundFile, currentScene.soundLooping);
    }

    /**
     * Returns null when the name is empty or the file under resourceDir is missing or empty. On a
     * setup error it prints the error and still returns the unstarted player.
     */
    private MediaPlayer createMediaPlayer(String soundFileName, boolean isLooping) {
        if (!TextUtils.isEmpty(soundFileName)) {
            String fileName = adModel.resourceDir + File.separator + soundFileName;
            File file = new File(fileName);
            if (file.exists() && file.length() > 0) {
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(fileName);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // prepare runs synchronously, so the file is loaded before start.
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(isLooping);
                    mediaPlayer.start();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return mediaPlayer;
            }
        }
        return null;
    }

    private void clearDrawnViews() {
        if (rootLayout != null) {
            // Walks backwards so removing a child does not shift the indices still to visit. Image
            // bitmaps and touch listeners are cleared first.
            for (int i = rootLayout.getChildCount() - 1; i >= 0; i--) {
                View childView = rootLayout.getChildAt(i);
                if (childView instanceof ImageView) {
                    ((ImageView) childView).setImageBitmap(null);
                }
                childView.setOnTouchListener(null);
                ((ViewGroup) childView.getParent()).removeView(childView);
            }
            rootLayout.removeAllViews();
        }
    }

    /**
     * Builds banner views on first use, then shows or hides each of them according to
     * currentScene.showBanner.
     */
    private void updateDrawnVisibility() {
        if (bannerViews == null) {
            createBannerViews();
        }
        for (int i = 0; i < bannerViews.size(); i++) {
            View view = bannerViews.get(i);
            if (currentScene.showBanner) {
                view.setVisibility(VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void addUpperDrawns(ViewGroup parent) {
        if (currentScene.drawns != null) {
            for (int i = 0; i < currentScene.drawns.size(); i++) {
                // The returned view is not needed, because createDrawnView already adds it to the
                // parent.
                createDrawnView(parent, currentScene.drawns.get(i));
            }
        }
    }

    private void addTouchAreas(ViewGroup parent) {
        if (currentScene.touchAreas != null) {
            for (int i = 0; i < currentScene.touchAreas.size(); i++) {
                createTouchArea(parent, currentScene.touchAreas.get(i));
            }
        }
    }

    /**
     * Coordinates are fractions of the measured layer size. Example: x 0.1 and w 0.5 with
     * viewWidth 1080 give a left margin of 108 and a width of 540.
     */
    private View createDrawnView(ViewGroup parent, DrawnModel drawn) {
        double x = drawn.x;
        double y = drawn.y;
        double xScale = drawn.w;
        double yScale = drawn.h;
        int width = (int) (xScale * viewWidth);
        int height = (int) (yScale * viewHeight);
        int marginLeft = (int) (x * viewWidth);
        int marginTop = (int) (y * viewHeight);

        View drawnView = null;
        if (TextUtils.equals(drawn.type, "html")) {
            // An html drawn reuses the single WebView and hides the player view instead of adding
            // an image.
            player.getPlayerView().setVisibility(View.GONE);
            drawnView = htmlView;
        } else {
            ImageView v = loadDrawnImage(getContext(), drawn);
            if (parent != null) {
                parent.addView(v);
            }
            drawnView = v;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) drawnView.getLayoutParams();
        params.width = width;
        params.height = height;
        params.setMargins(marginLeft, marginTop, 0, 0);
        drawnView.setLayoutParams(params);
        return drawnView;
    }

    /**
     * Returns an empty ImageView when the name is empty, the file is missing or decoding fails.
     */
    private ImageView loadDrawnImage(Context context, DrawnModel drawn) {
        ImageView imageView = new ImageView(context);
        if (!TextUtils.isEmpty(drawn.name)) {
            String fileName = adModel.resourceDir + File.separator + drawn.name;
            if (!TextUtils.isEmpty(fileName)) {
                try {
                    File imageFile = new File(fileName);
                    if (imageFile.exists() && !imageFile.isDirectory()) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = false;
                        // RGB_565 uses 2 bytes per pixel instead of 4 and keeps no alpha.
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        opts.inDither = true;
                        Bitmap bitmap = BitmapFactory.decodeFile(fileName, opts);
                        if (bitmap != null) {
                            // Scale type 2 keeps the aspect ratio inside the bounds. Any other
                            // value stretches the image to fill them.
                            if (drawn.scaleType == 2) {
                                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            } else {
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                } catch (Throwable t) {
                    // do nothing
                }
            }
        }
        return imageView;
    }

    private void addHtmlViews(final Context context) {
        // Only html drawns of scene -5 get a WebView. If there are several, the field keeps the
        // last one.
        SceneModel startScene = findStartScene();
        if (startScene != null && startScene.drawns != null) {
            List<DrawnModel> upperDrawns = startScene.drawns;
            for (int i = 0; i < upperDrawns.size(); i++) {
                DrawnModel drawn = upperDrawns.get(i);
                if (TextUtils.equals("html", drawn.type)) {
                    htmlView = new WebView(context);
                    htmlView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Returning true keeps the WebView from loading any URL itself. Only
                            // the fixed click URL has an effect: it opens the ad's click URL.
                            if (TextUtils.equals(url, "sw://playablead/click")) {
                                openClickUrl(context);
                            }
                            return true;
                        }
                    });
                    String fileName = adModel.resourceDir + File.separator + drawn.name;
                    File file = new File(fileName);
                    if (file.exists() && !file.isDirectory()) {
                        // The page is loaded from the resource directory and added full size,
                        // beneath the player view.
                        htmlView.loadUrl("file:///" + fileName);
                        htmlView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        addView(htmlView);
                    }
                }
            }
        }
    }

    /**
     * Creates a transparent view with the same fractional sizing as createDrawnView, and routes
     * its gestures to handleGesture.
     */
    private View createTouchArea(ViewGroup parent, TouchableAreaModel area) {
        double x = area.x;
        double y = area.y;
        double xScale = area.w;
        double yScale = area.h;
        int width = (int) (xScale * viewWidth);
        int height = (int) (yScale * viewHeight);
        int marginLeft = (int) (x * viewWidth);
        int marginTop = (int) (y * viewHeight);
        View areaView = new ImageView(getContext());
        if (parent != null) {
            parent.addView(areaView);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) areaView.getLayoutParams();
        params.width = width;
        params.height = height;
        params.setMargins(marginLeft, marginTop, 0, 0);
        areaView.setLayoutParams(params);
        List<GestureModel> gestures = area.gestures;
        // Asks the parent not to intercept, so touch sequences reach the area's listener.
        areaView.getParent().requestDisallowInterceptTouchEvent(true);
        areaView.setOnTouchListener(new GestureTouchListener(getContext(), new GestureCallback() {
            @Override
            public boolean matchGesture(int gestureType) {
                // The first gesture whose type matches decides the result. No match returns false.
                if (gestures != null && gestures.size() > 0) {
                    for (int i = 0; i < gestures.size(); i++) {
                        GestureModel gesture = gestures.get(i);
                        if (gestureType == gesture.type) {
                            return handleGesture(gesture);
                        }
                    }
                }
                return false;
            }

            @Override
            public void onTouchTrace(float x0, float y0, float x1, float y1, int gestureType, int timeInterval, boolean allowClick) {
                // Traces are recorded only while a recorder exists, that is between entering scene
                // 1 and the trace upload.
                if (traceRecorder != null) {
                    traceRecorder.record(currentScene.id, x0, y0, x1, y1, gestureType, timeInterval,
                            allowClick ? 1 : 0);
                }
            }
        }));
        return areaView;
    }

    /**
     * 请求关闭广告时调用
     */
    private void onCloseRequested() {
        if (adModel.adType != 1 || currentScene == null) {
            exit(adModel.adType);
        } else {
            // Whole seconds since the first pre-draw. Example: 4500 ms elapsed gives 4, so with
            // exitConfirmDelay 5 the confirmation shows, unless finish has already been reported.
            boolean allowClose = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000) >= adModel.exitConfirmDelay;
            if (!adEventSent && !allowClose) {
                showExitLayer(getContext());
            } else {
                exit(adModel.adType);
            }
        }
    }

    /**
     * 执行手势对应的动作
     */
    private boolean handleGesture(GestureModel gesture) {
        // Actions: -4 shows the info layer, -3 only consumes the gesture, -2 requests close, -1
        // opens the click URL. Any other value is the id of the scene to go to. The method returns
        // true for -3, -2 and scene ids, and false for -4 and -1.
        switch (gesture.action) {
            case -4:
                showInfoLayer(getContext());
                break;
            case -3:
                return true;
            case -2:
                onCloseRequested();
                return true;
            case -1:
                openClickUrl(getContext());
                break;
            default:
                try {
                    player.leaveScene(currentScene.id);
                    SceneModel scene = findSceneById(gesture.action);
                    if (scene != null) {
                        // Going back to the first scene in the list restarts a stopped player and
                        // reports a replay.
                        if (scene.id == adModel.scenes.get(0).id) {
                            if (player != null && !player.isPlaying()) {
                                player.start();
                            }
                            AdEventTracker.getInstance().reportReplay(getContext(), adModel);
                        }
                        // The player is given the target's list index. When the current scene's
                        // action is -3 and its sound does not loop, the player only resumes
                        // instead.
                        int gotoIndex = indexOfSceneId(gesture.action);
                        if (gotoIndex == 0) {
                            player.seekTo(gotoIndex);
                        } else if (gotoIndex > 0) {
                            if (currentScene.action == -3 && !currentScene.soundLooping) {
                                player.start();
                            } else {
                                player.seekTo(gotoIndex);
                            }
                        }
                    }
                } catch (Throwable t) {
                    // do nothing
                }
                return true;
        }
        return false;
    }

    /**
     * Does nothing when clickUrl is empty. Exceptions are swallowed.
     */
    private void openClickUrl(Context context) {
        try {
            if (!TextUtils.isEmpty(adModel.clickUrl)) {
                // The first call sends each click-tracking URL, reports a finish-click from scene
                // -5 or a plain click otherwise, and posts message 4 to the handler.
                if (!clickReported) {
                    clickReported = true;
                    for (int i = 0; i < (adModel.clickTrackingUrls != null ? adModel.clickTrackingUrls.size() : 0); i++) {
                        String url = adModel.clickTrackingUrls.get(i);
                        TrackingUrlSender.getInstance().send(url);
                    }
                    if (isStartScene(currentScene)) {
                        AdEventTracker.getInstance().reportFinishClick(context, adModel);
                    } else {
                        AdEventTracker.getInstance().reportClick(context, adModel);
                    }
                    handler.obtainMessage(4).sendToTarget();
                }

                Uri uri = Uri.parse(adModel.clickUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                // The VIEW intent is started only when an activity resolves it.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Called by SceneTimer.onFinish to move to scene -5.
     */
    private void refreshScene() {
        showScene(findStartScene());
    }

    /**
     * Returns the first scene with id -5, or null.
     */
    private SceneModel findStartScene() {
        for (int i = 0; i < adModel.scenes.size(); i++) {
            SceneModel scene = adModel.scenes.get(i);
            if (isStartScene(scene)) {
                return scene;
            }
        }
        return null;
    }

    /**
     * Returns the first scene with id 1, or null.
     */
    private SceneModel findPlayScene() {
        for (int i = 0; i < adModel.scenes.size(); i++) {
            SceneModel scene = adModel.scenes.get(i);
            if (isPlayScene(scene)) {
                return scene;
            }
        }
        return null;
    }

    /**
     * Returns the list position of the id, or -1 when absent.
     */
    private int indexOfSceneId(int sceneId) {
        for (int i = 0; i < adModel.scenes.size(); i++) {
            SceneModel model = adModel.scenes.get(i);
            if (model.id == sceneId) {
                return i;
            }
        }
        return -1;
    }

    boolean isPlayScene(SceneModel scene) {
        return scene != null && scene.id == 1;
    }

    boolean isStartScene(SceneModel scene) {
        return scene != null && scene.id == -5;
    }

    boolean isEndSceneShowing() {
        return currentScene != null && currentScene.id == -5;
    }

    /**
     * Posts message 1 for adType 1 and 2 otherwise, with touchedFlag as payload, then uploads any
     * pending trace. exitCalled limits this to one call.
     */
    private void exit(int adType) {
        if (!exitCalled) {
            exitCalled = true;
            if (adType == 1) {
                handler.obtainMessage(1, touchedFlag).sendToTarget();
            } else {
                handler.obtainMessage(2, touchedFlag).sendToTarget();
            }
            reportTouchTrace();
        }
    }

    /**
     * Logs, uploads the recorder's text with the trace URL and tag, and drops the recorder so it
     * is not uploaded twice.
     */
    private void reportTouchTrace() {
        if (traceRecorder != null) {
            TraceLogger.log("call traceTouchActions().... ", true);
            TraceUploader.upload(getContext(), adModel.traceUrl, traceRecorder.toString(), adModel.traceTag);
            traceRecorder = null;
        }
    }

    /**
     * Player callback. It runs the leaving scene's command, then shows the new scene.
     */
    @Override
    public void onSceneChange(SceneModel scene) {
        handleSceneCommand(scene);
    }

    @Override
    public void onSceneRefresh() {
        showScene(findStartScene());
    }

    @Override
    public boolean onPreDraw() {
        // The setup repeats on each pre-draw until both measured sizes are nonzero. Returning true
        // lets drawing go on.
        if (viewWidth == 0 || viewHeight == 0) {
            startTime = SystemClock.elapsedRealtime();
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            player.setListener(this);
            player.start();
            SceneModel scene = findPlayScene();
            showScene(scene);
            // Each impression URL is sent as part of this setup.
            if (adModel.impressionUrls != null && adModel.impressionUrls.size() > 0) {
                for (int i = 0; i < adModel.impressionUrls.size(); i++) {
                    String url = adModel.impressionUrls.get(i);
                    TrackingUrlSender.getInstance().send(url);
                }
            }
        }
        return true;
    }

    /**
     * CountDownTimer holding the layer only weakly, so a pending timer does not keep the layer
     * reachable.
     */
    private static final class SceneTimer extends CountDownTimer {

        WeakReference<PlayableSceneLayer> sceneRef;

        SceneTimer(PlayableSceneLayer scene, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.sceneRef = new WeakReference<>(scene);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (sceneRef != null) {
                PlayableSceneLayer scene = sceneRef.get();
                if (scene != null) {
                    scene.adModel.closeDelay--;
                    scene.adModel.playDuration--;
                    scene.countdownText.setText(String.valueOf(sceneRef.get().adModel.closeDelay));
                    if (scene.adModel.closeDelay == 0) {
                        scene.countdownText.setVisibility(GONE);
                        scene.closeIcon.setVisibility(VISIBLE);
                        scene.closeArea.setVisibility(VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            if (sceneRef != null) {
                PlayableSceneLayer scene = sceneRef.get();
                if (scene != null) {
                    scene.refreshScene();
                }
            }
        }

        /**
         * Cancels and drops the reference, so later callbacks do nothing.
         */
        public void release() {
            cancel();
            if (sceneRef != null) {
                sceneRef.clear();
                sceneRef = null;
            }
        }
    }
}
