/*
 * Plays one media URI, taken from the intent that opened it, in a full-screen ExoPlayer view, with
 * remote-control keys, 10-second seek steps, an aspect-ratio cycle and delayed automatic retries.
 * onCreate passes the intent to handleIntent, which sets contentUri and calls initializePlayer;
 * that method builds the track selector, an optional DRM session manager, the player and the media
 * source, then resumes at any saved window and position. PlayerEventListener watches the player
 * and drives recovery: each error path ends in releasePlayer followed by initializePlayer, either
 * at once or through retryPlayback. The fields startAutoPlay, startWindow, startPosition and
 * trackSelectorParameters carry state across player rebuilds and saved instance state.
 * savePlaybackState and saveTrackParameters read the live player and selector, so they have to run
 * before releasePlayer nulls them.
 */
package com.zenvizo.xtreamproiptv.player

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import brtec.netflix.playcine.R

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.PlaybackPreparer
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.CommonUtils
import com.zenvizo.xtreamproiptv.utils.ToastHelper
import app.core.common.helpers.storage.PlayerPreferences

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID

import kotlin.math.max
import kotlin.math.min

/**
 * Serves as the click listener for the seek, track and aspect buttons. The PlayerView calls it
 * back through preparePlayback, and as controller visibility listener it switches the system bars.
 */
class ExternalVideoPlayerActivity : AppCompatActivity(), View.OnClickListener, PlaybackPreparer, PlayerControlView.VisibilityListener {
    /**
     * Runs one second after the last seek press and applies the offset gathered in the activity's
     * seekOffset. It reads that offset when it runs, not when it is built, so several presses
     * within the second merge into one seek.
     */
    private class SeekRunnable(
        private val player: SimpleExoPlayer?,
        private val context: ExternalVideoPlayerActivity,
        private val forward: Boolean
    ) : Runnable {
        override fun run() {
            player?.let {
                val currentPosition = it.getCurrentPosition()
                val seekDuration = context.seekOffset
                // Example: at 5,000 ms with two rewind presses, seekOffset is -20,000 and the
                // target is -15,000, which the backward branch clamps to 0.
                var targetPosition = currentPosition + seekDuration

                // The bound follows the sign of the merged offset: zero for a net backward seek,
                // the duration for a net forward one.
                if (seekDuration < 0) {
                    // Mode backward seeking
                    // Pastikan tidak bisa seek sebelum posisi 0
                    targetPosition = max(0L, targetPosition)
                } else {
                    // Mode forward seeking
                    // Pastikan tidak bisa seek melebihi durasi maksimum
                    targetPosition = min(it.duration, targetPosition)
                }

                it.seekTo(targetPosition)
                // Resetting the shared offset makes the next press start a fresh count, and the
                // overlay is hidden at the same moment the seek is issued.
                context.seekOffset = 0
                context.findViewById<LinearLayout?>(R.id.ll_seek_overlay)?.visibility = View.GONE
            }
        }
    }

    /**
     * Hides the aspect-ratio label. cycleAspectRatio posts it three seconds after each change and
     * cancels the earlier one first, so only the latest change's timer fires.
     */
    private class AspectRatioResetRunnable(
        private val layout: LinearLayout?
    ) :
        Runnable {
        override fun run() {
            layout?.visibility = View.GONE
        }
    }

    /**
     * An inner class, so its callbacks can read and change the activity's player, retry and
     * position fields directly.
     */
    private inner class PlayerEventListener internal constructor() : com.google.android.exoplayer2.Player.EventListener {
        /**
         * There are three recovery paths, all skipped while released is true. A behind-live-window
         * source error rebuilds at once with the start position cleared. An FFmpeg decoder failure
         * rebuilds at once without clearing it. Any other error records the playback state and
         * goes through retryPlayback's limited, delayed retries.
         */
        override fun onPlayerError(e: ExoPlaybackException) {
            if (!released) {
                if (isSourceError(e)) {
                    // Clearing the start position means the new player starts at the default
                    // position instead of seeking back to the stale one that fell behind the live
                    // window.
                    releasePlayer()
                    clearStartPosition()
                    initializePlayer()
                } else if (e.toString()
                        .contains("com.google.android.exoplayer2.ext.ffmpeg.FfmpegDecoderException")
                ) {
                    // The check searches the exception's string form for the class name, so the
                    // FFmpeg extension class is never referenced directly.
                    ToastHelper.show("Audio track issue found. Please change the audio track to none.")
                    releasePlayer()
                    initializePlayer()
                } else {
                    savePlaybackState()
                    retryPlayback()
                }
            }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // Buffering shows the spinner. Ready hides it, resets the retry budget and applies a
            // position recorded by releasePlayer. Ended either restarts a live stream or moves on
            // to the next item.
            when (playbackState) {
                // buffering
                Player.STATE_BUFFERING -> {
                    val progressBar = findViewById<ProgressBar?>(R.id.progressBar)
                    progressBar?.visibility = View.VISIBLE
                }

                // ready
                Player.STATE_READY -> {
                    // Reaching ready counts as a successful recovery, so the next failure again
                    // gets all maxRetries attempts.
                    retryCount = 0
                    val progressBar2 = findViewById<ProgressBar?>(R.id.progressBar)
                    progressBar2?.visibility = View.GONE

                    try {
                        if (player != null) {
                            // releasePlayer sets pendingSeek when it records resumePosition.
                            // Clearing it here limits the seek to once per rebuild, after the new
                            // source is ready. clearStartPosition also clears it.
                            if (pendingSeek) {
                                pendingSeek = false
                                // resumePosition holds milliseconds as an Int and is widened back
                                // to Long for seekTo.
                                player?.seekTo(resumePosition.toLong())
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // ended
                Player.STATE_ENDED -> {
                    // A stream whose model type is "live" is restarted through retryPlayback
                    // instead of being advanced.
                    if (streamModel?.streamType == "live") {
                        savePlaybackState()
                        retryPlayback()
                    } else {
                        // autoAdvanced and the saved state are set before the click, so both are
                        // in place by the time the click's handler runs.
                        autoAdvanced = true
                        savePlaybackState()
                        nextButton?.performClick()
                    }
                }
                else -> {}
            }
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            // The identity check runs the support test once for each new set of track groups, so
            // the toasts do not repeat on every selection change.
            if ((trackGroups !== lastTrackGroups)) {
                val mappedTrackInfo = trackSelector?.currentMappedTrackInfo
                if (mappedTrackInfo != null) {
                    // This support value means tracks of the type exist but no renderer can play
                    // them. The toast reports this without stopping playback.
                    if ((mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS)) {
                        ToastHelper.show(getString(R.string.error_unsupported_video))
                    }
                    if ((mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS)) {
                        ToastHelper.show(getString(R.string.error_unsupported_audio))
                    }
                }
                lastTrackGroups = trackGroups
            }
        }

        override fun onPositionDiscontinuity(reason: Int) {
            // A discontinuity records the window and position only while the player carries a
            // playback error.
            if ((player != null) && (player?.playbackError != null)) {
                savePlaybackState()
            }
        }
    }

    /**
     * Control buttons looked up from the layout in onCreate. Each stays null if the layout has no
     * view with its id.
     */
    private var pauseButton: ImageButton? = null
    private var playButton: ImageButton? = null
    private var previousButton: ImageButton? = null
    private var nextButton: ImageButton? = null
    private var rewindButton: ImageButton? = null
    private var fastForwardButton: ImageButton? = null
    private var trackerButton: ImageButton? = null

    private var titleView: TextView? = null
    /**
     * Null before the first initializePlayer, after releasePlayer, and while a delayed retry
     * waits. initializePlayer builds a player only while this is null.
     */
    private var player: SimpleExoPlayer? = null

    /**
     * Holds the framework MediaDrm created in createDrmSession so that releaseDrmSession can
     * release it. The DefaultDrmSessionManager that wraps it goes to the player and is not stored
     * here.
     */
    private var drmSessionManager: FrameworkMediaDrm? = null

    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Track choices survive rebuilds and recreation: saveTrackParameters copies them from the
     * selector, and initializePlayer applies them to each new selector.
     */
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * initializePlayer sets this back to null, so the first onTracksChanged from a new player
     * always runs the support check.
     */
    private var lastTrackGroups: TrackGroupArray? = null

    /**
     * Where a rebuilt player resumes. startWindow holds the window index or the unset marker,
     * startPosition the content position in ms, and startAutoPlay whether playback resumes in
     * onResume.
     */
    private var startAutoPlay = false
    private var startWindow = 0
    private var startPosition: Long = 0

    private var mediaSource: MediaSource? = null
    private var contentUri: Uri? = null
    /**
     * mainHandler posts only the aspect-label timer and seekOverlayHandler only the pending
     * SeekRunnable, so clearing all messages on either leaves the other's work alone.
     */
    private var mainHandler: Handler? = null
    private var seekOverlayHandler: Handler? = null

    private var retryHandler: Handler? = null
    /**
     * Counts delayed retries since the last ready state or the last new URL. When it reaches
     * maxRetries, retryPlayback shows the error panel instead of retrying.
     */
    var retryCount = 0
    private val maxRetries = 5

    private var streamModel: StreamDataModel? = null

    /**
     * resumePosition (ms, narrowed to Int) pairs with pendingSeek. releasePlayer and onPause write
     * the position, and the ready state seeks there only while pendingSeek is true.
     */
    private var resumePosition: Int = 0
    private var pendingSeek: Boolean = false

    private var dataSourceFactory: DataSource.Factory? = null

    /**
     * Net pending seek in ms, positive for forward. seekBy adds to it, and SeekRunnable applies it
     * and sets it back to 0.
     */
    private var seekOffset = 0

    // 0: FIT, 1: FIXED WIDTH, 2: FIXED HEIGHT, 3: FILL, 4: ZOOM
    private var resizeModeIndex = 0

    /**
     * The layout's resize mode, read from RESIZE_MODES at resizeModeIndex. onCreate overwrites
     * both from PlayerPreferences.
     */
    private var resizeMode = RESIZE_MODES[resizeModeIndex]

    private var autoAdvanced = false
    /**
     * Readable from outside but set only inside the class. The error listener and retryPlayback,
     * both before and inside its delayed block, check it before rebuilding.
     */
    var released = false
        private set

    /**
     * Order matters here. The fullscreen flag is set before super.onCreate, and the data source
     * factory, cookie handler and Handlers all exist before handleIntent, which can start playback
     * and post retries straight away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo_player)
        dataSourceFactory = createDataSourceFactory()
        // The process-wide default cookie handler is replaced only if it is not already the
        // companion's shared manager, so a recreated activity reuses it.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager)
        }

        // Restores the last mode picked in cycleAspectRatio. The stored index must lie in 0..4, or
        // the array lookup throws.
        resizeModeIndex = PlayerPreferences.getAspectRatioIndex()
        resizeMode = RESIZE_MODES[resizeModeIndex]
        findViewById<PlayerView?>(R.id.playerView)?.setResizeMode(resizeMode)

        findViewById<PlayerView?>(R.id.playerView)?.setControllerVisibilityListener(this)
        findViewById<PlayerView?>(R.id.playerView)?.requestFocus()
        // After recreation, the saved track choices and resume point are reused. A fresh launch
        // uses default parameters and no start position.
        if ((savedInstanceState != null)) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS)
            startAutoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY)
            startWindow = savedInstanceState.getInt(KEY_WINDOW)
            startPosition = savedInstanceState.getLong(KEY_POSITION)
        } else {
            trackSelectorParameters = DefaultTrackSelector.ParametersBuilder().build()
            clearStartPosition()
        }

        pauseButton = findViewById(R.id.exo_pause)
        this.playButton = findViewById(R.id.exo_play)
        this.previousButton = findViewById(R.id.exo_prevv)
        this.rewindButton = findViewById(R.id.exo_reww)
        this.fastForwardButton = findViewById(R.id.exo_ffwdd)
        nextButton = findViewById(R.id.exo_nextt)
        titleView = findViewById(R.id.exo_title)

        this.trackerButton = findViewById(R.id.btn_player_tracker)
        trackerButton?.setOnClickListener(this)

        // This lookup is not null-checked, so a layout without btn_aspect_ratio makes onCreate
        // fail.
        findViewById<View>(R.id.btn_aspect_ratio).setOnClickListener(this)
        previousButton?.setOnClickListener(this)
        rewindButton?.setOnClickListener(this)
        fastForwardButton?.setOnClickListener(this)
        nextButton?.setOnClickListener(this)
        // Previous and next start hidden. At the end of non-live content, next is still triggered
        // through performClick.
        nextButton?.visibility = View.GONE
        previousButton?.visibility = View.GONE
        rewindButton?.visibility = View.VISIBLE
        fastForwardButton?.visibility = View.VISIBLE

        // Handler() binds to the looper of the thread running onCreate, the main thread, so all
        // three post their work back onto it.
        seekOverlayHandler = Handler()
        mainHandler = Handler()
        retryHandler = Handler()

        handleIntent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both save calls refresh the fields from the live player first, so the bundle carries the
        // current track choice and position.
        saveTrackParameters()
        savePlaybackState()
        outState.putParcelable(
            KEY_TRACK_SELECTOR_PARAMETERS,
            trackSelectorParameters
        )
        outState.putBoolean(KEY_AUTO_PLAY, startAutoPlay)
        outState.putInt(KEY_WINDOW, startWindow)
        outState.putLong(KEY_POSITION, startPosition)
    }

    override fun onResume() {
        super.onResume()
        // Showing the controller calls onVisibilityChange, which brings back the system bars and
        // moves focus to play or pause.
        if (findViewById<PlayerView?>(R.id.playerView) != null) {
            findViewById<PlayerView?>(R.id.playerView)?.showController()
        }
        // What played when the screen left plays again.
        if (startAutoPlay) player?.setPlayWhenReady(true)
    }

    override fun onPause() {
        super.onPause()
        // startAutoPlay is captured before the pause below changes playWhenReady, so onResume
        // restarts only what was playing.
        startAutoPlay = player?.playWhenReady == true
        togglePauseKey()
        player?.let {
            // longToInt narrows the millisecond position to fit the Int field that the ready state
            // later seeks to.
            resumePosition = CommonUtils.longToInt(it.getCurrentPosition())
            it.setPlayWhenReady(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        resumePosition = 0
        releasePlayer()
        // Pending retries and seeks are removed so none runs after the activity is gone.
        retryHandler?.removeCallbacksAndMessages(null)
        seekOverlayHandler?.removeCallbacksAndMessages(null)
    }

    private fun showStatus(message: String) {
        val statusLayout = findViewById<LinearLayout?>(R.id.app_video_status)
        statusLayout?.visibility = View.VISIBLE
        val statusTextView = findViewById<TextView?>(R.id.app_video_status_text)
        statusTextView?.text = message
    }

    /**
     * Each call schedules one rebuild three seconds later, and the counter rises only when that
     * delayed block runs. Example: after the fifth retry retryCount is 5, so the next error takes
     * the else branch, shows the status panel and releases the player without scheduling another
     * attempt.
     */
    private fun retryPlayback() {
        if (retryCount < maxRetries) {
            if (released) return

            retryHandler?.postDelayed({
                // released is checked again because it can change during the three-second delay.
                if (released)
                    return@postDelayed
                retryCount = retryCount + 1
                // Example: on the second retry the toast ends with "(2/5 )".
                ToastHelper.show(getString(R.string.play_back_error) + " (" + retryCount.toString() + "/" + maxRetries.toString() + " )")
                releasePlayer()
                initializePlayer()
            }, 3000)
        } else {
            // Retries exhausted: show the error and stop playback
            showStatus(getString(R.string.playback_error_message))
            releasePlayer()
            val progressBar = findViewById<ProgressBar?>(R.id.progressBar)
            progressBar?.visibility = View.GONE
        }
    }

    /**
     * Entry point for a new address. It resets the retry budget and builds the player, which reads
     * contentUri. initializePlayer does nothing while a player exists, so a caller switching URLs
     * has to release the current one first.
     */
    fun playUrl(url: String) {
        contentUri = Uri.parse(url)
        retryCount = 0
        initializePlayer()
    }

    fun getNextButton(): ImageButton? {
        return nextButton
    }

    private fun hideSystemUi() {
        try {
            if (findViewById<PlayerView?>(R.id.playerView) != null) {
                findViewById<PlayerView?>(R.id.playerView)?.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showSystemUi() {
        try {
            findViewById<PlayerView?>(R.id.playerView)?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showTitle(title: String) {
        titleView?.text = title
    }

    private fun showUnsupportedFile() {
        ToastHelper.show("file not supported")
        // Back handling closes the activity when nothing else consumes it, ending a launch that
        // carried no usable media.
        onBackPressed()
    }

    /**
     * Turns the launching intent into contentUri. A missing type or action rejects the launch.
     * ACTION_SEND needs an EXTRA_STREAM Uri, the "timeshift" action needs a non-empty url extra
     * and may carry a title, ACTION_VIEW plays the data string, and ACTION_SEND_MULTIPLE does
     * nothing.
     */
    private fun handleIntent() {
        val action = this.intent.action
        val type = this.intent.type
        if ((type == null) || (action == null)) {
            showUnsupportedFile()
        } else {
            when (action) {
                Intent.ACTION_SEND -> {
                    val uri = if ((type == "audio/*") || (type == "video/*")) {
                        this.intent.getParcelableExtra<Uri?>(Intent.EXTRA_STREAM)
                    } else {
                        null
                    }
                    if (uri != null) {
                        this.contentUri = uri
                        this.retryCount = 0
                        initializePlayer()
                    } else {
                        showUnsupportedFile()
                    }
                }

                "timeshift" -> {
                    val extras = this.intent?.extras
                    val url = extras?.getString("url")
                    this.intent.extras?.getString("title")?.let { showTitle(it) }
                    if ((url == null) || url.isEmpty()) {
                        showUnsupportedFile()
                    } else {
                        playUrl(url)
                    }
                }

                Intent.ACTION_SEND_MULTIPLE -> {
                }

                Intent.ACTION_VIEW -> {
                    val dataString = this.intent.dataString
                    if ((dataString == null) || dataString.isEmpty()) {
                        showUnsupportedFile()
                    } else {
                        // Example: for a/b/ch1.ts the title is ch1.ts. With no slash, lastIndexOf
                        // gives -1 and the whole string becomes the title.
                        val titleStart =
                            dataString.lastIndexOf("/") + 1
                        val title =
                            dataString.substring(titleStart)
                        showTitle(title)
                        playUrl(dataString)
                    }
                }

                else -> showUnsupportedFile()
            }
        }
    }

    /**
     * Builds a player only when none exists. In order, it checks cleartext and storage access for
     * contentUri, builds an optional DRM session manager from intent extras, picks the track
     * selection factory, creates the selector and player, attaches listeners and the view, builds
     * the source, seeks to any saved start and prepares. Every failure return comes before the
     * player is created, so player stays null.
     */
    private fun initializePlayer() {
        if ((player == null)) {
            val intent = getIntent()
            val uris = arrayOf<Uri?>(intent.data)
            // The array starts from the intent data but is overwritten with contentUri, so only
            // contentUri is checked and played.
            uris[0] = this.contentUri
            // Returns false for a cleartext http Uri when the app's network security policy
            // forbids cleartext traffic.
            if (!Util.checkCleartextTrafficPermitted(*uris.copyOf(1))) {
                ToastHelper.show(getString(R.string.error_cleartext_not_permitted))
                return
            } else if (Util.maybeRequestReadExternalStoragePermission(
                    this,
                    *uris.copyOf(1)
                )
            ) {
                // A local file Uri without read permission triggers a permission request.
                // onRequestPermissionsResult calls this method again once it is granted.
                return
            } else {
                var drmSessionManager: DefaultDrmSessionManager<FrameworkMediaCrypto>? = null
                // DRM is used only when the intent carries a scheme name or a scheme UUID extra.
                // The name extra wins when both are present.
                var drmSchemeExtra =
                    if ((intent.hasExtra(DRM_SCHEME_EXTRA))) DRM_SCHEME_EXTRA else (if ((intent.hasExtra(
                            DRM_SCHEME_UUID_EXTRA
                        ))
                    ) DRM_SCHEME_UUID_EXTRA else null)
                if ((drmSchemeExtra != null)) {
                    val drmLicenseUrl = intent.getStringExtra(DRM_LICENSE_URL)
                    val drmKeyRequestProperties =
                        intent.getStringArrayExtra(DRM_KEY_REQUEST_PROPERTIES)
                    val multiSession = intent.getBooleanExtra(DRM_MULTI_SESSION, false)
                    // Starts as the generic error, and each failure path narrows it. It is shown
                    // only when no session manager results, and in that case the activity also
                    // finishes.
                    var errorStringId = R.string.error_drm_unknown
                    // Framework DRM needs API 18 or later.
                    if ((Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                        errorStringId =
                            R.string.error_drm_not_supported
                    } else {
                        try {
                            drmSchemeExtra = intent.getStringExtra(
                                if (intent.hasExtra(DRM_SCHEME_EXTRA)) DRM_SCHEME_EXTRA else DRM_SCHEME_UUID_EXTRA
                            )

                            // getDrmUuid accepts a known scheme name such as widevine, or a UUID
                            // string, and returns null when it recognises neither.
                            val drmSchemeUuid = Util.getDrmUuid(drmSchemeExtra)
                            if (drmSchemeUuid == null) {
                                errorStringId =
                                    R.string.error_drm_unsupported_scheme
                            } else {
                                drmSessionManager = createDrmSession(
                                    drmSchemeUuid, drmLicenseUrl ?: "",
                                    drmKeyRequestProperties,
                                    multiSession
                                )
                            }
                        } catch (e: UnsupportedDrmException) {
                            errorStringId =
                                if ((e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME)) R.string.error_drm_unsupported_scheme else R.string.error_drm_unknown
                        }

                    }
                    if ((drmSessionManager == null)) {
                        ToastHelper.show(getString(errorStringId))
                        finish()
                        return
                    }
                }
                // A missing extra or "default" selects adaptive selection, and "random" selects
                // random selection. Any other value finishes the activity.
                val abrAlgorithm = intent.getStringExtra(ABR_ALGORITHM_EXTRA)
                val trackSelectionFactory: com.google.android.exoplayer2.trackselection.TrackSelection.Factory
                if (abrAlgorithm == null || abrAlgorithm == ABR_ALGORITHM_DEFAULT) {
                    trackSelectionFactory =
                        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory()
                } else {
                    if (abrAlgorithm != ABR_ALGORITHM_RANDOM) {
                        ToastHelper.show(
                            getString(R.string.error_unrecognized_abr_algorithm)
                        )
                        finish()
                        return
                    }
                    trackSelectionFactory = RandomTrackSelection.Factory()
                }
                // EXTENSION_RENDERER_MODE_PREFER places any available extension decoders ahead of
                // the platform ones.
                val renderersFactory = DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                trackSelector = DefaultTrackSelector(trackSelectionFactory)
                trackSelector?.setParameters(
                    trackSelectorParameters
                )
                lastTrackGroups = null
                // drmSessionManager here is the local from the DRM block, which is null when no
                // DRM extras were given.
                player = ExoPlayerFactory.newSimpleInstance(this, renderersFactory, trackSelector, drmSessionManager)
                player?.addListener(PlayerEventListener())
                // playWhenReady is set to true on every build, so a rebuilt player starts playing
                // whatever startAutoPlay holds.
                player?.setPlayWhenReady(true)
                player?.addAnalyticsListener(EventLogger(trackSelector))
                findViewById<PlayerView?>(R.id.playerView)?.setPlayer(player)
                findViewById<PlayerView?>(R.id.playerView)?.setPlaybackPreparer(this)
                val mediaSources = arrayOfNulls<MediaSource>(1)
                for (i in 0..0) {
                    // An empty extension means the content type is inferred from the Uri alone.
                    mediaSources[i] = buildMediaSource(uris[i]!!, "")
                }
                mediaSource = mediaSources[0]
                // A saved window other than the unset marker means resume: seek there, then
                // prepare without resetting position. Otherwise prepare resets the position to the
                // default.
                val haveStartPosition = (startWindow != C.INDEX_UNSET)
                if (haveStartPosition) {
                    player?.seekTo(startWindow, startPosition)
                }
                player?.prepare(mediaSource, !haveStartPosition, false)
                return
            }
        }
        return
    }

    /**
     * Records resumePosition and sets pendingSeek so the next ready state returns there. It then
     * copies track parameters and playback state into the fields, and releases and nulls the
     * player, source and selector. The DRM session is released even when no player exists.
     */
    private fun releasePlayer() {
        if ((player != null)) {
            resumePosition = player!!.getCurrentPosition().toInt()
            pendingSeek = true
            player!!.seekTo(0)
            saveTrackParameters()
            savePlaybackState()
            player!!.release()
            player = null
            mediaSource = null
            trackSelector = null
        }
        releaseDrmSession()
    }

    /**
     * A second call finds the field null and does nothing.
     */
    private fun releaseDrmSession() {
        if ((drmSessionManager != null)) {
            drmSessionManager!!.release()
            drmSessionManager = null
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // initializePlayer asked for the storage permission and returned; granted, it plays now.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer()
        }
    }

    /**
     * Called by the PlayerView when the user asks to retry from its controls. It builds a player
     * only if none exists.
     */
    override fun preparePlayback() {
        initializePlayer()
    }

    override fun onClick(v: View) {
        // The seek buttons feed seekBy. The tracker button opens the track dialog on the current
        // selector and player, and the aspect button cycles the resize mode.
        when (v.id) {
            R.id.exo_ffwdd -> seekBy(true)
            R.id.exo_reww -> seekBy(false)
            R.id.btn_player_tracker -> TrackSelectionDialog.show(this, trackSelector, player)
            R.id.btn_aspect_ratio -> cycleAspectRatio()
        }
    }


    /**
     * When the controller appears, the system bars return and focus moves to whichever of pause or
     * play is showing, so a remote's center key acts on it. When the controller hides, the bars go
     * immersive again.
     */
    override fun onVisibilityChange(visibility: Int) {
        if(visibility == View.VISIBLE) {
            showSystemUi()
            if (pauseButton != null && pauseButton?.visibility == View.VISIBLE) {
                pauseButton?.isFocusable = true
                pauseButton?.requestFocus()
                pauseButton?.requestFocusFromTouch()
            } else {
                playButton?.isFocusable = true
                playButton?.requestFocus()
                playButton?.requestFocusFromTouch()
            }
        } else {
            hideSystemUi()
        }
    }

    /**
     * Built once in onCreate and shared by every media source that buildMediaSource creates.
     */
    private fun createDataSourceFactory(): DataSource.Factory {
        return DemoApplication.getInstance(this).buildDataSourceFactory()
    }

    /**
     * drmKeyRequestProperties is a flat array of alternating names and values, and the size - 1
     * bound drops an odd trailing entry. Example: five entries set the pairs (0,1) and (2,3) and
     * skip index 4. Any earlier MediaDrm is released before a new one is stored in the field.
     */
    private fun createDrmSession(
        drmSchemeUuid: UUID,
        drmLicenseUrl: String,
        drmKeyRequestProperties: Array<String>?,
        multiSession: Boolean
    ): DefaultDrmSessionManager<FrameworkMediaCrypto> {
        val drmCallback =
            HttpMediaDrmCallback(
                drmLicenseUrl,
                DemoApplication.getInstance(this).buildHttpDataSourceFactory()
            )
        if (drmKeyRequestProperties != null) {
            var i = 0
            while (i < (drmKeyRequestProperties.size - 1)) {
                drmCallback.setKeyRequestProperty(drmKeyRequestProperties[i], drmKeyRequestProperties[i + 1])
                i += 2
            }
        }
        releaseDrmSession()
        drmSessionManager = FrameworkMediaDrm.newInstance(drmSchemeUuid)
        return DefaultDrmSessionManager(
            drmSchemeUuid, drmSessionManager!!, drmCallback,
            null, multiSession
        )
    }

    /**
     * The inferred type picks the factory. DASH, SmoothStreaming and HLS use the shared data
     * source factory with parsers filtered to the download tracker's stream keys for this Uri.
     * TYPE_OTHER uses the extractor source. Any other type throws, and the exception propagates
     * out of initializePlayer.
     */
    private fun buildMediaSource(uri: Uri, fileExtension: String): MediaSource {
        val type = Util.inferContentType(uri, fileExtension)
        return when (type) {
            C.TYPE_DASH ->
                DashMediaSource.Factory(
                    dataSourceFactory
                )
                    .setManifestParser(
                        com.google.android.exoplayer2.offline.FilteringManifestParser(
                            com.google.android.exoplayer2.source.dash.manifest.DashManifestParser(), getOfflineStreamKeys(
                                uri
                            )
                        )
                    )
                    .createMediaSource(uri)

            C.TYPE_SS ->
                com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource.Factory(
                    dataSourceFactory
                )
                    .setManifestParser(
                        com.google.android.exoplayer2.offline.FilteringManifestParser(
                            com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser(), getOfflineStreamKeys(
                                uri
                            )
                        )
                    )
                    .createMediaSource(uri)

            C.TYPE_HLS ->
                com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(dataSourceFactory)
                    .setPlaylistParserFactory(
                        com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory(
                            getOfflineStreamKeys(
                                uri
                            )
                        )
                    )
                    .createMediaSource(uri)

            C.TYPE_OTHER ->
                com.google.android.exoplayer2.source.ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)

            else -> throw IllegalStateException("Unsupported type: $type")
        }
    }

    private fun clearStartPosition() {
        // This marks the position as unset: initializePlayer skips the seek while startWindow is
        // -1, the ready state seeks nowhere, and playback starts automatically.
        pendingSeek = false
        startAutoPlay = true
        startWindow = C.INDEX_UNSET
        startPosition = C.TIME_UNSET
    }

    /**
     * Stream keys the download tracker holds for this Uri. buildMediaSource passes them to the
     * manifest and playlist parsers.
     */
    private fun getOfflineStreamKeys(uri: Uri): List<com.google.android.exoplayer2.offline.StreamKey> {
        return DemoApplication.getInstance(this).getDownloadTracker().getOfflineStreamKeys(uri)
    }

    /**
     * Each press adds 10,000 ms or -10,000 ms to seekOffset, updates the overlay label and
     * restarts the one-second timer. Example: three forward presses show +10s, +20s and +30s,
     * followed by one 30-second seek. A forward press then a rewind shows 0s and seeks to the
     * current position.
     */
    private fun seekBy(forward: Boolean) {
        try {
            val currentPlayer = player ?: return

            // Cancelling the pending runnable first is what merges rapid presses into a single
            // seek.
            seekOverlayHandler!!.removeCallbacksAndMessages(null)

            if (forward) {
                seekOffset += 10 * 1000
            } else {
                seekOffset += -10 * 1000
            }

            if (seekOffset > 0) {
                findViewById<TextView?>(R.id.tv_seek_overlay)?.text = "+${seekOffset / 1000}s"
            } else {
                findViewById<TextView?>(R.id.tv_seek_overlay)?.text = "${seekOffset / 1000}s"
            }

            findViewById<LinearLayout?>(R.id.ll_seek_overlay)?.visibility = View.VISIBLE
            seekOverlayHandler!!.postDelayed(
                SeekRunnable(currentPlayer, this, forward),
                1000
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * If the controller is shown, it is hidden. If hidden, it is shown and pause is clicked while
     * playing or play while paused, so one key both reveals the controls and flips playback.
     */
    private fun handleCenterKey() {
        try {
            val currentPlayer = player ?: return

            if (findViewById<PlayerView>(R.id.playerView).isControllerVisible) {
                findViewById<PlayerView?>(R.id.playerView)?.hideController()
            } else {
                // Show controller
                findViewById<PlayerView>(R.id.playerView).showController()

                // Focus and click the button matching the current play state
                val buttonToFocus = if (currentPlayer.playWhenReady) {
                    findViewById<ImageButton>(R.id.exo_pause).requestFocus()
                    findViewById<ImageButton>(R.id.exo_pause)
                } else {
                    findViewById<ImageButton>(R.id.exo_play).requestFocus()
                    findViewById<ImageButton>(R.id.exo_play)
                }

                buttonToFocus.performClick()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With the controller hidden, shows it and clicks play. With it shown, only hides it and
     * leaves playback unchanged.
     */
    private fun togglePlayKey() {
        try {
            if (player != null) {
                if (findViewById<PlayerView>(R.id.playerView).isControllerVisible) {
                    findViewById<PlayerView?>(R.id.playerView)?.hideController()
                } else {
                    // Show controller and ensure play is triggered
                    findViewById<PlayerView?>(R.id.playerView)?.showController()
                    findViewById<ImageButton>(R.id.exo_play).requestFocus()
                    findViewById<ImageButton>(R.id.exo_play).performClick()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Mirror of togglePlayKey for the pause button. onPause also calls it.
     */
    private fun togglePauseKey() {
        try {
            if (player != null) {
                if (findViewById<PlayerView?>(R.id.playerView)?.isControllerVisible == true) {
                    findViewById<PlayerView?>(R.id.playerView)?.hideController()
                } else {
                    // Show controller and ensure pause is triggered
                    findViewById<PlayerView?>(R.id.playerView)?.showController()
                    findViewById<ImageButton>(R.id.exo_pause).requestFocus()
                    findViewById<ImageButton>(R.id.exo_pause).performClick()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * dispatchKeyEvent returns true on both press and release for SPACE, HEADSETHOOK and
     * MEDIA_PLAY_PAUSE, so those keys do not reach this method through normal dispatch.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_SPACE,
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                handleCenterKey()
                return true
            }

            KeyEvent.KEYCODE_MEDIA_STOP,
            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                togglePauseKey()
                return true
            }

            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                togglePlayKey()
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }


    /**
     * Sees every key before the views do. Play/pause keys are consumed here. Stop, pause and play
     * keys run their toggle and then continue to normal dispatch. With a player present, center
     * and fast-forward or rewind keys are handled below. event!! assumes the framework never
     * passes null.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val keyCode = event!!.keyCode
        val action = event.action

        // True on key press, false on release
        val isKeyDown = action == KeyEvent.ACTION_DOWN

        when (keyCode) {
            // A toggle acts once a press, on key down; the release is consumed too, so neither
            // the player view nor onKeyUp toggles again.
            KeyEvent.KEYCODE_SPACE,
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                if (isKeyDown) handleCenterKey()
                return true
            }

            KeyEvent.KEYCODE_MEDIA_STOP,
            KeyEvent.KEYCODE_MEDIA_PAUSE -> togglePauseKey()

            KeyEvent.KEYCODE_MEDIA_PLAY -> togglePlayKey()
        }

        // Center key shows the controller; seek keys trigger the seek buttons
        try {
            if (player != null) {
                val playerView = findViewById<PlayerView>(R.id.playerView)
                // Acts on release only. A center press falls through to normal dispatch, and the
                // release then just shows the hidden controller.
                if (!playerView.isControllerVisible && !isKeyDown && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (player != null && !findViewById<PlayerView>(R.id.playerView).isControllerVisible) {
                        findViewById<PlayerView>(R.id.playerView).showController()
                        findViewById<ImageButton>(R.id.exo_pause).requestFocus()
                        findViewById<ImageButton>(R.id.exo_play).requestFocus()
                    }
                    return true
                }

                if (isKeyDown) {
                    // Only presses count, so a held key that repeats key-down events adds 10 s on
                    // each repeat through seekBy.
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_STEP_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                        fastForwardButton?.performClick()
                        return true
                    }
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                        rewindButton?.performClick()
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return super.dispatchKeyEvent(event)
    }

    companion object {
        /**
         * This order defines the indices stored in PlayerPreferences and matched by
         * cycleAspectRatio's label switch.
         */
        private val RESIZE_MODES = intArrayOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
            AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        )
        /**
         * Intent extra names that initializePlayer reads for DRM and track selection setup.
         */
        private const val DRM_SCHEME_EXTRA: String = "drm_scheme"
        private const val DRM_SCHEME_UUID_EXTRA: String = "drm_scheme_uuid"
        private const val DRM_LICENSE_URL: String = "drm_license_url"
        private const val DRM_KEY_REQUEST_PROPERTIES: String = "drm_key_request_properties"
        private const val DRM_MULTI_SESSION: String = "drm_multi_session"
        private const val ABR_ALGORITHM_EXTRA: String = "abr_algorithm"
        private const val ABR_ALGORITHM_DEFAULT = "default"
        private const val ABR_ALGORITHM_RANDOM = "random"

        /**
         * Bundle keys written in onSaveInstanceState and read back in onCreate.
         */
        private const val KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters"
        private const val KEY_WINDOW = "window"
        private const val KEY_POSITION = "position"
        private const val KEY_AUTO_PLAY = "auto_play"

        /**
         * One CookieManager is shared by every instance of the activity. The init block sets
         * ACCEPT_ORIGINAL_SERVER on it, so only cookies from the server that sent them are kept.
         */
        private val cookieManager: CookieManager = CookieManager()

        // A source error whose cause chain contains a BehindLiveWindowException
        private fun isSourceError(e: ExoPlaybackException): Boolean {
            // Only source errors are inspected. The walk covers the whole cause chain, so a
            // wrapped source exception still counts.
            if ((e.type != ExoPlaybackException.TYPE_SOURCE)) {
                return false
            }
            var cause: Throwable? = e.sourceException
            while (cause != null) {
                if ((cause is com.google.android.exoplayer2.source.BehindLiveWindowException)) {
                    return true
                }
                cause = cause.cause
            }
            return false
        }

        init {
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }
    }

    /**
     * Advances the index modulo the five modes. Example: from index 4 the increment gives 5, and 5
     * % 5 = 0 picks FIT and stores index 0. The new index is saved to PlayerPreferences and the
     * label shows for three seconds. onClick ignores the returned mode.
     */
    private fun cycleAspectRatio(): Int {
        resizeModeIndex++
        resizeMode = RESIZE_MODES[resizeModeIndex % RESIZE_MODES.size]
        resizeModeIndex = resizeModeIndex % RESIZE_MODES.size
        if (findViewById<PlayerView?>(R.id.playerView) != null) {
            val ll_aspect = findViewById<LinearLayout>(R.id.ll_aspect_ratio)
            val tvAspectText = findViewById<TextView>(R.id.app_aspect_ratio_text)
            findViewById<PlayerView?>(R.id.playerView)?.setResizeMode(resizeMode)
            when (resizeModeIndex) {
                0 -> tvAspectText.setText(getString(R.string.exo_fit))
                1 -> tvAspectText.setText(getString(R.string.exo_fixed_width))
                2 -> tvAspectText.setText(getString(R.string.exo_fixed_height))
                3 -> tvAspectText.setText(getString(R.string.exo_fill))
                4 -> tvAspectText.setText(getString(R.string.exo_zoom))
            }
            PlayerPreferences.setAspectRatioIndex(resizeModeIndex)
            ll_aspect.visibility = View.VISIBLE

            val aspectResetHandler = mainHandler!!
            // Clearing all mainHandler messages restarts the three-second hide timer on each
            // press.
            aspectResetHandler.removeCallbacksAndMessages(null)
            aspectResetHandler.postDelayed(AspectRatioResetRunnable(ll_aspect), 3000)
        }
        return resizeMode
    }

    private fun savePlaybackState() {
        player?.let {
            // startAutoPlay is overwritten too, so saving while paused records a paused state. max
            // clamps any negative content position to 0.
            startAutoPlay = it.playWhenReady
            startWindow = it.currentWindowIndex
            startPosition = max(0L, it.contentPosition)
        }
    }

    private fun saveTrackParameters() {
        // Does nothing when no selector exists, which keeps the last saved parameters.
        trackSelector?.let {
            trackSelectorParameters = it.parameters
        }
    }
}
