/*
 * Plays local audio or video files from an in-memory list with ExoPlayer, and moves through that
 * list with previous and next buttons that wrap at both ends. The launching intent's model picks
 * the list and the starting item. playCurrentItem then sets the title and either the screen
 * orientation or the artwork, may ask whether to resume, and hands off to preparePlayer, which
 * builds the player and media source. Positions pass through playbackPosition and seekPending:
 * releasePlayer stores the position and raises the flag, and the next ready state seeks to the
 * stored value once. For video, positions are saved in ResumeDatabase on release and removed when
 * a file plays to its end, while forward and rewind presses are gathered by a delayed handler task
 * into one seek.
 */
package com.zenvizo.xtreamproiptv.ndplayer.player

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.core.common.helpers.listeners.CategoryClickListener
import app.core.common.helpers.storage.PlayerPreferences
import app.core.common.helpers.storage.ResumeDatabase
import app.core.common.helpers.utils.DialogUtils
import app.core.common.helpers.utils.lists.AudioFilesHolder
import app.core.common.helpers.utils.lists.VideoFilesHolder

import brtec.netflix.playcine.R

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackPreparer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.offline.FilteringManifestParser
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.PlayerSelectedSinglton
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel
import com.zenvizo.xtreamproiptv.player.DemoApplication
import com.zenvizo.xtreamproiptv.player.TrackSelectionDialog
import com.zenvizo.xtreamproiptv.utils.ToastHelper

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID

import kotlin.math.max
import kotlin.math.min

/**
 * Serves as the click listener for its own buttons, as the PlaybackPreparer that lets the player
 * view's retry call preparePlayer, and as the controller visibility listener that shows or hides
 * the system bars.
 */
class FilePlayerActivity : AppCompatActivity(), View.OnClickListener, PlaybackPreparer,
    PlayerControlView.VisibilityListener {
    /**
     * Created in preparePlayer and set to null in releasePlayer. Its parameters are copied into
     * trackSelectorParameters before release, so track choices carry over to the next player and
     * into saved state.
     */
    private var trackSelector: DefaultTrackSelector? = null
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * Holds the group set that was last checked. onTracksChanged compares by reference, and
     * preparePlayer resets this to null, so each new player has its track support checked once.
     */
    private var lastTrackGroups: TrackGroupArray? = null
    /**
     * Copied from playWhenReady in onPause and captureResumeState. onResume restarts playback only
     * when it is true.
     */
    private var autoPlay = false
    /**
     * C.INDEX_UNSET means there is no resume point. Any other value makes preparePlayer seek to
     * this window and resumePosition and prepare without resetting the position.
     */
    private var resumeWindow = 0
    private var resumePosition: Long = 0

    private var playerView: PlayerView? = null
    /**
     * Always this activity once onCreate has run. It is passed to the DemoApplication lookups.
     */
    private var context: Context? = null

    var prevButton: ImageButton? = null
    var rewindButton: ImageButton? = null
    private var playButton: ImageButton? = null
    private var pauseButton: ImageButton? = null
    var fastForwardButton: ImageButton? = null
    var nextButton: ImageButton? = null

    var trackerButton: ImageButton? = null
    var titleView: TextView? = null

    private var progressBar: ProgressBar? = null
    private var seekOverlayText: TextView? = null
    private var seekOverlayLayout: LinearLayout? = null

    private var dataSourceFactory: DataSource.Factory? = null
    private var player: SimpleExoPlayer? = null
    private var drmSessionManager: FrameworkMediaDrm? = null
    /**
     * The shared list from the audio or video holder. When it is null or empty, startFromMediaId
     * leaves the screen.
     */
    private var playlist: List<FileModel>? = null
    /**
     * Index into playlist. advanceIndex and rewindIndex keep it in range by wrapping.
     */
    private var currentIndex = 0
    private var currentModel: FileModel? = null
    var fileUri: Uri? = null
    /**
     * Either "type_video" or the model's type. Only "type_video" gets orientation probing, the
     * resume dialog, saved positions and pausing when the screen goes to the background.
     */
    private var mediaType = "type_video"
    /**
     * Id of the item now playing, and the key under which ResumeDatabase stores its position.
     */
    private var mediaId: String? = "0"
    private var storage: ResumeDatabase? = null

    /**
     * Target in milliseconds for the one seek made at the first READY after a prepare.
     */
    private var playbackPosition: Long = 0L
    private var mediaSource: MediaSource? = null
    /**
     * Stays true until the first READY after a prepare uses it. Because it starts true, the first
     * item played without the resume dialog still gets one seek, to playbackPosition.
     */
    private var seekPending = true

    /**
     * Index into resizeModes. It is kept in PlayerPreferences so the next session starts with the
     * same mode.
     */
    private var aspectRatioIndex = 0
    private var resizeMode = resizeModes[aspectRatioIndex]

    /**
     * uiHandler only hides the aspect-ratio label, and seekHandler only runs batched seeks. Each
     * clears all of its own callbacks, so sharing one handler would let one feature cancel the
     * other.
     */
    private var uiHandler: Handler? = null
    private var seekHandler: Handler? = null

    /**
     * Sum of the pending forward and rewind presses in milliseconds, set back to 0 when
     * SeekOffsetTask runs.
     */
    private var seekOffset: Int = 0

    /**
     * Set when a video ends and its saved position has been removed, so the releasePlayer run by
     * the following next click does not save it again. playCurrentItem clears it.
     */
    private var endReached = false

    /**
     * Needs a non-null playlist. Example: with 5 items, index 4 goes to 0, and any other index
     * goes up by one.
     */
    private fun advanceIndex() {
        currentIndex = if (currentIndex == playlist!!.size - 1) 0 else currentIndex + 1
    }

    /**
     * Example: with 5 items, index 0 goes to 4, and any other index goes down by one.
     */
    private fun rewindIndex() {
        currentIndex = if (currentIndex == 0) playlist!!.size - 1 else currentIndex - 1
    }

    /**
     * Sets the window to fullscreen before the layout is inflated. It then creates the views, the
     * storage and the data source factory, and calls loadIntentModel last, because that may start
     * playback, which needs the buttons and handlers already in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo_player)

        context = this
        playerView = findViewById(R.id.playerView)
        progressBar = findViewById(R.id.progressBar)
        seekOverlayText = findViewById(R.id.tv_seek_overlay)
        seekOverlayLayout = findViewById(R.id.ll_seek_overlay)
        storage = ResumeDatabase(this)

        dataSourceFactory = createDataSourceFactory()

        // Compares by identity, so the process-wide default is replaced only when it is not
        // already this shared manager.
        if (CookieHandler.getDefault() !== cookieManager) {
            CookieHandler.setDefault(cookieManager)
        }
        // The stored index must lie within resizeModes, or the lookup throws.
        aspectRatioIndex = PlayerPreferences.getAspectRatioIndex()
        resizeMode = resizeModes[aspectRatioIndex]
        playerView?.setResizeMode(resizeMode)
        playerView?.setControllerVisibilityListener(this)
        playerView?.requestFocus()

        // Restores the track parameters, the autoplay flag and the resume point written by
        // onSaveInstanceState, using the same keys.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable("track_selector_parameters")
            autoPlay = savedInstanceState.getBoolean("auto_play")
            resumeWindow = savedInstanceState.getInt("window")
            resumePosition = savedInstanceState.getLong("position")
            // The first ready state seeks to playbackPosition, so it is the restored one.
            playbackPosition = resumePosition
        } else {
            trackSelectorParameters = DefaultTrackSelector.ParametersBuilder().build()
            // A fresh start sets autoPlay to true and leaves no resume window, so preparePlayer
            // prepares with a position reset.
            resetResumeState()
        }

        pauseButton = findViewById(R.id.exo_pause)
        playButton = findViewById(R.id.exo_play)
        prevButton = findViewById(R.id.exo_prevv)
        rewindButton = findViewById(R.id.exo_reww)
        fastForwardButton = findViewById(R.id.exo_ffwdd)
        nextButton = findViewById(R.id.exo_nextt)

        titleView = findViewById(R.id.exo_title)

        val aspectRatioLayout = findViewById<View>(R.id.btn_aspect_ratio)
        aspectRatioLayout.setOnClickListener(this)

        trackerButton = findViewById(R.id.btn_player_tracker)
        trackerButton?.setOnClickListener(this)

        prevButton?.setOnClickListener(this)
        rewindButton?.setOnClickListener(this)
        fastForwardButton?.setOnClickListener(this)
        nextButton?.setOnClickListener(this)

        // The no-argument Handler uses the current thread's looper, here the main thread, so the
        // posted tasks can touch views.
        seekHandler = Handler()
        uiHandler = Handler()

        loadIntentModel()
    }

    /**
     * Reads the "model" extra, and leaves through onBackPressed when it is missing. A "type_audio"
     * model takes the audio holder's list, and any other type, null included, takes the video
     * holder's. A null type is recorded as "type_video", and the media type is also passed to
     * PlayerSelectedSinglton.
     */
    private fun loadIntentModel() {
        val model = intent.getParcelableExtra<FileModel>("model")
        currentModel = model
        if (model != null) {
            mediaId = model.id
            mediaType = if (model.type != null) model.type.toString() else "type_video"
            PlayerSelectedSinglton.getInstance().setMediaType(mediaType)

            if (model.type == "type_audio") {
                playlist = AudioFilesHolder.getInstance()?.getList()
            } else {
                playlist = VideoFilesHolder.getInstance()?.getList()
            }

            startFromMediaId(mediaId)
        } else {
            onBackPressed()
        }
    }

    /**
     * An empty or absent list leaves the screen before any index is looked up, so later code can
     * assume at least one item.
     */
    private fun startFromMediaId(mediaId: String?) {
        if (playlist == null || playlist!!.isEmpty()) {
            onBackPressed()
            return
        }
        currentIndex = indexOfMediaId(mediaId)
        playCurrentItem()
    }

    /**
     * Matches ids without regard to case, and the first match wins. When nothing matches it
     * returns 0, so playback starts at the first item. Example: ids ["a", "B"] with "b" give 1.
     */
    private fun indexOfMediaId(mediaId: String?): Int {
        for (i in playlist!!.indices) {
            if (playlist!![i].id.equals(mediaId, ignoreCase = true)) {
                return i
            }
        }
        return 0
    }

    /**
     * Loads the item at currentIndex into the title, the orientation or artwork, and fileUri, then
     * either prepares the player or waits for the resume dialog. An exception anywhere, such as
     * the size probe failing on an unreadable path, is printed, and no player is prepared for that
     * item.
     */
    private fun playCurrentItem() {
        endReached = false
        try {
            if (playlist == null || playlist!!.isEmpty()) {
                return
            }
            currentModel = playlist!![currentIndex]
            mediaId = playlist!![currentIndex].id
            val title = playlist!![currentIndex].title
            // A missing path becomes an empty string. For audio, loadEmbeddedArtwork returns early
            // on it.
            val filePath = playlist!![currentIndex].path ?: ""
            showTitle(title)
            if (mediaType == "type_video") {
                val mp = MediaPlayer()
                try {
                    mp.setDataSource(filePath)
                    mp.prepare()
                    val videoWidth = mp.videoWidth
                    val videoHeight = mp.videoHeight
                    // Example: 1920x1080 gives sensor landscape, and 1080x1920 gives portrait. A
                    // square or zero-sized result also gives landscape, because the test is height
                    // <= width.
                    requestedOrientation =
                        if (videoHeight <= videoWidth) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } finally {
                    // The probe has done its work once it told the size.
                    mp.release()
                }
            } else {
                loadEmbeddedArtwork(filePath)
            }
            // The player plays this URI, built from the model's file rather than from filePath.
            fileUri = Uri.fromFile(currentModel?.file)
            // Only a video with a saved position shows the dialog. The player is then prepared
            // only from the dialog's callback, so nothing plays until a choice is made.
            if (mediaType == "type_video" && storage!!.hasPosition(mediaId!!)) {
                playerView?.hideController()
                DialogUtils.showResumeDialog(this, title, object : CategoryClickListener {
                    // 1: play from the start, 2: resume from the saved position, 3: leave
                    override fun onCategoryClick(type: Int) {
                        when (type) {
                            1 -> {
                                playbackPosition = 0L
                                seekPending = true
                                preparePlayer()
                            }
                            2 -> {
                                if (storage == null) {
                                    storage = ResumeDatabase(this@FilePlayerActivity)
                                }
                                seekPending = true
                                // Takes the saved milliseconds, which the first READY seeks to
                                // because seekPending is set just above.
                                playbackPosition = storage!!.getPosition(mediaId.toString())
                                preparePlayer()
                            }
                            3 -> {
                                onBackPressed()
                            }
                        }
                    }
                })
            } else {
                // Start playback.
                preparePlayer()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Does nothing while a player exists, so switching items needs releasePlayer first. Otherwise
     * it checks access, sets up optional DRM and the ABR choice, builds the player and source, and
     * prepares it. Each early return leaves player null.
     */
    private fun preparePlayer() {
        if (player == null) {
            // The vararg Util checks take an array, and its single slot is overwritten with
            // fileUri.
            val uri: Array<Uri?> = arrayOf(intent.data)
            uri[0] = fileUri

            // The last media id and folder are recorded before the permission checks, so they are
            // stored even when preparation stops there.
            PlayerPreferences.setLastMediaId(mediaId)
            PlayerPreferences.setLastFolderName(currentModel?.folderName)
            if (!Util.checkCleartextTrafficPermitted(*uri)) {
                ToastHelper.show(getString(R.string.error_cleartext_not_permitted))
                return
            }
            // When the read permission has to be requested, it returns without building a player.
            if (Util.maybeRequestReadExternalStoragePermission(this, *uri)) {
                return
            }

            var drmSessionManager: DefaultDrmSessionManager<FrameworkMediaCrypto>? = null
            // DRM is set up only when the intent carries one of the scheme extras; otherwise the
            // player gets a null session manager.
            if (intent.hasExtra("drm_scheme") || intent.hasExtra("drm_scheme_uuid")) {
                val drmLicenseUrl = intent.getStringExtra("drm_license_url")
                val keyRequestPropertiesArray =
                    intent.getStringArrayExtra("drm_key_request_properties")
                val multiSession = intent.getBooleanExtra("drm_multi_session", false)

                // The message is chosen before it is known whether setup works. It is shown only
                // when drmSessionManager stays null. Below API 18 DRM is always reported as not
                // supported.
                val errorStringId = if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    R.string.error_drm_not_supported
                } else {
                    try {
                        val drmSchemeExtra =
                            if (intent.hasExtra("drm_scheme")) "drm_scheme" else "drm_scheme_uuid"
                        val drmSchemeUuid =
                            Util.getDrmUuid(intent.getStringExtra(drmSchemeExtra))
                        if (drmSchemeUuid == null) {
                            R.string.error_drm_unsupported_scheme
                        } else {
                            drmSessionManager = createDrmSessionManager(
                                drmSchemeUuid,
                                drmLicenseUrl ?: "",
                                keyRequestPropertiesArray,
                                multiSession
                            )
                            R.string.error_drm_unknown
                        }
                    } catch (e: UnsupportedDrmException) {
                        // An unsupported scheme gets its own message, and every other reason gets
                        // the generic DRM error.
                        if (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) R.string.error_drm_unsupported_scheme else R.string.error_drm_unknown
                    }
                }
                // A failed DRM setup shows the message and closes the activity.
                if (drmSessionManager == null) {
                    ToastHelper.show(getString(errorStringId))
                    finish()
                    return
                }
            }

            val factory: TrackSelection.Factory
            val abrAlgorithm = intent.getStringExtra("abr_algorithm")
            // A null or "default" value picks adaptive selection, and "random" picks random
            // selection. Any other value shows an error and closes the activity.
            if (abrAlgorithm == null || "default" == abrAlgorithm) {
                factory = AdaptiveTrackSelection.Factory()
            } else if ("random" == abrAlgorithm) {
                factory = RandomTrackSelection.Factory()
            } else {
                ToastHelper.show(getString(R.string.error_unrecognized_abr_algorithm))
                finish()
                return
            }

            // Extension renderers are preferred over the platform ones when both can decode a
            // format.
            val renderersFactory = DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

            trackSelector = DefaultTrackSelector(factory)
            // Carries the parameters captured from the previous player or from saved state.
            trackSelector?.setParameters(trackSelectorParameters)
            // Cleared so that onTracksChanged checks track support for this new player.
            lastTrackGroups = null
            player = ExoPlayerFactory.newSimpleInstance(
                this,
                renderersFactory,
                trackSelector,
                drmSessionManager
            )
            player?.addListener(PlayerEventListener())
            // Playback starts as soon as the player is ready, whatever autoPlay holds.
            player?.setPlayWhenReady(true)

            player?.addAnalyticsListener(EventLogger(trackSelector))

            playerView?.setPlayer(player)
            playerView?.setPlaybackPreparer(this)
            mediaSource = buildMediaSource(uri[0], "")
            // With a resume window the player seeks there and is prepared without resetting its
            // position. Without one, prepare resets the position to the start.
            val haveResumePosition = resumeWindow != C.INDEX_UNSET
            if (haveResumePosition) {
                player?.seekTo(resumeWindow, resumePosition)
            }
            player?.prepare(mediaSource, !haveResumePosition, false)
        }
    }

    /**
     * Asks the app's download tracker which stream keys it has offline for this URI, used to
     * filter adaptive manifests.
     */
    private fun getOfflineStreamKeys(uri: Uri?): List<StreamKey> {
        return DemoApplication.getInstance(context).getDownloadTracker().getOfflineStreamKeys(uri)
    }

    /**
     * The content type is inferred from the URI's extension, because an empty override gives no
     * hint. .mpd means DASH, .m3u8 means HLS, Smooth Streaming manifests mean SS, and plain files
     * such as .mp4 go to the extractor source. Any other type value throws IllegalStateException.
     */
    private fun buildMediaSource(uri: Uri?, overrideExtension: String): MediaSource {
        val type = Util.inferContentType(uri, overrideExtension)
        return when (type) {
            C.TYPE_DASH -> DashMediaSource.Factory(
                dataSourceFactory
            ).setManifestParser(FilteringManifestParser(
                DashManifestParser(), getOfflineStreamKeys(uri)
            )).createMediaSource(
                uri
            )
            C.TYPE_SS -> SsMediaSource.Factory(
                dataSourceFactory
            ).setManifestParser(FilteringManifestParser(
                SsManifestParser(), getOfflineStreamKeys(uri)
            )).createMediaSource(
                uri
            )
            C.TYPE_HLS -> HlsMediaSource.Factory(
                dataSourceFactory
            ).setPlaylistParserFactory(DefaultHlsPlaylistParserFactory(getOfflineStreamKeys(uri))).createMediaSource(uri)
            C.TYPE_OTHER -> ExtractorMediaSource.Factory(
                dataSourceFactory
            ).createMediaSource(uri)
            else -> {
                throw IllegalStateException("Unsupported type: $type")
            }
        }
    }

    /**
     * Hides the backdrop first, so the previous track's art does not stay when this file has none.
     * It shows the backdrop only when the embedded bytes decode to a bitmap. The retriever is
     * released even when setDataSource throws, and that exception still reaches playCurrentItem's
     * catch.
     */
    private fun loadEmbeddedArtwork(filePath: String?) {
        if (filePath.isNullOrEmpty()) {
            return
        }
        val artworkLayout = findViewById<RelativeLayout>(R.id.rl_backdrop)
        artworkLayout?.visibility = View.GONE

        val mediaMetadataRetriever = MediaMetadataRetriever()
        val embeddedImage = try {
            mediaMetadataRetriever.setDataSource(filePath)
            mediaMetadataRetriever.embeddedPicture
        } finally {
            mediaMetadataRetriever.release()
        }
        if (embeddedImage != null) {
            val audioImage: Bitmap? =
                BitmapFactory.decodeByteArray(embeddedImage, 0, embeddedImage.size)
            if (audioImage != null) {
                artworkLayout?.visibility = View.VISIBLE
                val playerViewLogo = findViewById<ImageView>(R.id.iv_backdrop)
                playerViewLogo?.setImageBitmap(audioImage)
            }
        }
    }

    /**
     * Each press adds ±10 s to seekOffset, shown in the overlay. Three forward presses show "+30s"
     * and two back presses show "-20s". Removing pending callbacks means only the task from the
     * last press within 1 s runs, and it seeks by the whole offset.
     */
    private fun seekByOffset(isForward: Boolean) {
        try {
            // Without a player the press is ignored and seekOffset stays as it was.
            player ?: return

            seekHandler!!.removeCallbacksAndMessages(null)
            seekOffset += if (isForward) +10000 else -10000
            if (seekOffset > 0)
                // Integer division gives whole seconds. A negative offset brings its own minus
                // sign, for example -20000 shows "-20s", and presses that cancel out, such as +10
                // then -10, show "0s".
                seekOverlayText?.text = "+" + seekOffset / 1000 + "s"
            else
                seekOverlayText?.text = (seekOffset / 1000).toString() + "s"
            seekOverlayLayout?.visibility = View.VISIBLE

            // The task keeps the player from the time of the press and reads seekOffset only when
            // it runs.
            seekHandler!!.postDelayed(
                SeekOffsetTask(player, this, isForward), 1000
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on seekHandler one second after the last forward or rewind press and applies the whole
     * gathered offset in one seek.
     */
    private inner class SeekOffsetTask(
        private val player: SimpleExoPlayer?,
        private val context: Context?,
        private val isForward: Boolean
    ) : Runnable {
        override fun run() {
            try {
                if (player != null) {

                    // seekOffset is the sum of all presses in this burst, kept within 0 and the duration.
                    val currentPosition = max(0L, min(player.currentPosition + seekOffset, player.duration))
                    // Example: at 50 s with +30 s in a 60 s file the target is 60 s, and at 5 s
                    // with -20 s it is 0. The overlay is then hidden and the offset cleared, so
                    // the next press starts a new burst.
                    player.seekTo(currentPosition)
                    seekOverlayLayout?.visibility = View.GONE
                    seekOffset = 0
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * When the controller is showing, it is hidden and playWhenReady is cleared. Otherwise the
     * controller is shown, and the pause button gets focus and a simulated click.
     */
    private fun pausePlayback() {
        try {
            player ?: return

            if (playerView != null && playerView!!.isControllerVisible) {
                playerView?.hideController()
                player?.setPlayWhenReady(false)
                return
            }
            playerView?.showController()

            findViewById<View>(R.id.exo_pause).requestFocus()
            findViewById<View>(R.id.exo_pause).performClick()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Drives the progress bar, the one-shot seek, the saving of positions at the end of a file and
     * the move to the next item.
     */
    private inner class PlayerEventListener : Player.EventListener {

        override fun onPositionDiscontinuity(reason: Int) {
            if (player == null) {
                return
            }
            // The resume point is captured only while the player reports a playback error.
            if (player?.playbackError != null) {
                captureResumeState()
            }
        }

        /**
         * Skipped while the activity is finishing or destroyed. Otherwise releasePlayer saves the
         * video position and frees the player, and PlayerView's retry can rebuild it through
         * preparePlayback.
         */
        override fun onPlayerError(e: ExoPlaybackException) {
            if (!isFinishing && !isDestroyed) {
                onPlaybackError(true)
                releasePlayer()
            }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_IDLE -> Unit
                Player.STATE_BUFFERING -> {
                    progressBar?.visibility = View.VISIBLE
                }
                // READY fires again after each buffering stall. seekPending limits the seek to the
                // first READY after a prepare, so later stalls do not jump back.
                Player.STATE_READY -> {
                    onPlaybackReady(0)
                    progressBar?.visibility = View.GONE
                    try {
                        if (player != null) {
                            if (seekPending) {
                                seekPending = false
                                player?.seekTo(playbackPosition)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                Player.STATE_ENDED -> {
                    // A finished video drops its saved position, so reopening it offers no resume,
                    // and endReached stops the following release from saving it again. The
                    // simulated next click then advances, wrapping from the last item to the
                    // first, for audio too.
                    if (mediaType == "type_video" && storage!!.hasPosition(mediaId)) {
                        storage!!.removePosition(mediaId)
                        endReached = true
                    }
                    nextButton?.performClick()
                }
            }
        }

        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray
        ) {
            // Compared by reference, so a given group set is checked only once.
            if (trackGroups !== lastTrackGroups) {
                val mappedTrackInfo = trackSelector?.currentMappedTrackInfo
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS
                    ) {
                        ToastHelper.show(getString(R.string.error_unsupported_video))
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS
                    ) {
                        ToastHelper.show(getString(R.string.error_unsupported_audio))
                    }
                }
                lastTrackGroups = trackGroups
            }
        }
    }

    /**
     * Stores the current position in playbackPosition and raises seekPending for the next prepare.
     * For video it updates the saved row or adds the model with its position, unless the file just
     * ended. It then captures the resume state and track parameters and frees the player. The DRM
     * release runs even when no player exists.
     */
    private fun releasePlayer() {
        if (player != null) {
            playbackPosition = player!!.currentPosition
            seekPending = true

            // Example: stopping 42 s into a video writes 42000 for its mediaId.
            if (!endReached && mediaType == "type_video") {
                if (storage!!.hasPosition(mediaId)) {
                    storage?.updatePosition(mediaId, player!!.currentPosition)
                } else {
                    currentModel?.position = player!!.currentPosition
                    storage?.addFile(currentModel)
                }
            }

            player!!.seekTo(0)
            captureTrackSelectorParameters()
            captureResumeState()
            player!!.release()
            player = null
            mediaSource = null
            trackSelector = null
        }
        releaseDrmSession()
    }

    /**
     * Frees the FrameworkMediaDrm made by createDrmSessionManager. It is safe to call repeatedly,
     * because the field is set to null.
     */
    private fun releaseDrmSession() {
        if (drmSessionManager != null) {
            drmSessionManager!!.release()
            drmSessionManager = null
        }
    }

    private fun showTitle(title: String?) {
        titleView?.text = title
    }

    /**
     * Previous and next release first, since preparePlayer does nothing while a player exists. The
     * release also raises seekPending, so the new item seeks to 0 at its first READY unless the
     * resume dialog chooses another position.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.exo_prevv -> {
                releasePlayer()
                rewindIndex()
                playbackPosition = 0L
                playCurrentItem()
            }
            R.id.exo_nextt -> {
                releasePlayer()
                advanceIndex()
                playbackPosition = 0L
                playCurrentItem()
            }
            R.id.exo_ffwdd -> {
                seekByOffset(true)
            }
            R.id.exo_reww -> {
                seekByOffset(false)
            }
            R.id.btn_aspect_ratio -> {
                cycleAspectRatio()
            }
            R.id.btn_player_tracker -> {
                // trackSelector and player are null after a release, for example after a playback
                // error.
                TrackSelectionDialog.show(this, trackSelector, player)
            }
        }
    }

    /**
     * Example: index 4 becomes 5 % 5 = 0, back to FIT. The label is picked by comparing the index
     * with the resize-mode constants. Repeated presses clear the pending hide, so the label stays
     * until 3 s after the last press. onClick ignores the returned mode.
     */
    private fun cycleAspectRatio(): Int {
        aspectRatioIndex++
        aspectRatioIndex %= resizeModes.size
        resizeMode = resizeModes[aspectRatioIndex]
        if (playerView != null) {
            val hideLayout = findViewById<LinearLayout>(R.id.ll_aspect_ratio)
            val aspectRatioOutLineView = findViewById<TextView>(R.id.app_aspect_ratio_text)
            playerView!!.setResizeMode(resizeMode)
            when (aspectRatioIndex) {
                AspectRatioFrameLayout.RESIZE_MODE_FIT -> aspectRatioOutLineView.text =
                    getString(R.string.exo_fit)
                AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH -> aspectRatioOutLineView.text =
                    getString(R.string.exo_fixed_width)
                AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT -> aspectRatioOutLineView.text =
                    getString(R.string.exo_fixed_height)
                AspectRatioFrameLayout.RESIZE_MODE_FILL -> aspectRatioOutLineView.text =
                    getString(R.string.exo_fill)
                AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> aspectRatioOutLineView.text =
                    getString(R.string.exo_zoom)
            }

            PlayerPreferences.setAspectRatioIndex(aspectRatioIndex)
            hideLayout.visibility = View.VISIBLE
            val handler = uiHandler!!
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(
                HideLayoutTask(hideLayout), 3000
            )
        }
        return resizeMode
    }

    /**
     * Posted on uiHandler to hide the aspect-ratio label 3 s after the last change.
     */
    private inner class HideLayoutTask(private val layout: View) : Runnable {
        override fun run() {
            try {
                layout.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun onPlaybackReady(state: Int) {

    }

    fun onPlaybackError(error: Boolean) {

    }

    /**
     * The MENU key is sent straight to onKeyDown or onKeyUp, so pressing it hides the controller
     * and releasing it shows the controller again. Other keys take the default path. A null event
     * throws.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val keyCode = event!!.keyCode
        val isDown = event.action == KeyEvent.ACTION_DOWN
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return if (isDown) {
                onKeyDown(keyCode, event)
            } else {
                onKeyUp(keyCode, event)
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * PlayerView calls this on retry. It rebuilds the player for the current fileUri when none
     * exists.
     */
    override fun preparePlayback() {
        preparePlayer()
    }

    /**
     * Even with playbackPosition cleared, releasePlayer still saves a video's position, because it
     * reads the position from the player itself.
     */
    override fun onDestroy() {
        super.onDestroy()
        playbackPosition = 0L
        releasePlayer()
        // A pending seek would otherwise run on the released player.
        seekHandler?.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        playerView?.hideController()
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        playerView?.showController()
        return super.onKeyUp(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Only video is paused when the screen leaves the foreground, and plays again when it
        // comes back. Audio is not paused here and keeps playing.
        autoPlay = player?.playWhenReady == true
        // Only video goes through pausePlayback.
        if (mediaType == "type_video") {
            pausePlayback()
        }
    }

    /**
     * Gives focus to whichever of pause or play is visible, so remote or D-pad input lands on it.
     * Playback restarts only if it was playing when the activity paused.
     */
    override fun onResume() {
        super.onResume()
        if (pauseButton != null && pauseButton!!.visibility == View.VISIBLE) {
            pauseButton?.isFocusable = true
            pauseButton?.requestFocus()
            pauseButton?.requestFocusFromTouch()
        } else {
            playButton?.isFocusable = true
            playButton?.requestFocus()
            playButton?.requestFocusFromTouch()
        }

        playerView?.showController()
        if (autoPlay) player?.setPlayWhenReady(true)
    }

    /**
     * Reads the values fresh from the live player, if any, before writing them under the keys that
     * onCreate reads.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        captureTrackSelectorParameters()
        captureResumeState()
        outState.putParcelable("track_selector_parameters", trackSelectorParameters)
        outState.putBoolean("auto_play", autoPlay)
        outState.putInt("window", resumeWindow)
        outState.putLong("position", resumePosition)
    }

    // PlayerControlView.VisibilityListener implementation
    override fun onVisibilityChange(visibility: Int) {
        // A visible controller brings the system bars back and moves focus to pause or play, the
        // same way onResume does. A hidden controller hides the bars.
        if (visibility == View.VISIBLE) {
            showSystemUi()
            if (pauseButton != null && pauseButton!!.visibility == View.VISIBLE) {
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

    private fun showSystemUi() {

        try {
            playerView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun hideSystemUi() {

        try {
            // With immersive sticky mode, a swipe shows the bars only for a short time, and they
            // hide again without calling onVisibilityChange.
            playerView?.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Internal methods
    private fun captureResumeState() {
        // Without a player nothing changes, so earlier values remain.
        if (player != null) {
            autoPlay = player!!.playWhenReady
            resumeWindow = player!!.currentWindowIndex
            // The max guards against a negative content position.
            resumePosition = max(
                0L,
                player!!.contentPosition
            ) // resumePosition cannot be negative.
        }
    }

    /**
     * Keeps the last selector's parameters, so a new selector in preparePlayer or the saved state
     * can reuse them.
     */
    private fun captureTrackSelectorParameters() {
        val trackSelector = this.trackSelector
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.parameters

        }

    }

    /**
     * INDEX_UNSET is what preparePlayer tests to skip the resume seek and prepare with a position
     * reset.
     */
    private fun resetResumeState() {
        autoPlay = true
        resumeWindow = C.INDEX_UNSET
        resumePosition = C.TIME_UNSET
    }

    /**
     * Builds a license callback over HTTP and a new platform DRM instance. The previous instance
     * is released first, and the new one is stored in the field so releaseDrmSession can free it.
     * It throws UnsupportedDrmException when the scheme cannot be created.
     */
    @Throws(UnsupportedDrmException::class)
    private fun createDrmSessionManager(
        uuid: UUID,
        drmLicenseUrl: String,
        keyRequestPropertiesArray: Array<String>?,
        multiSession: Boolean
    ): DefaultDrmSessionManager<FrameworkMediaCrypto> {
        val httpDataSourceFactory = DemoApplication.getInstance(context).buildHttpDataSourceFactory()
        val drmCallback = HttpMediaDrmCallback(drmLicenseUrl, httpDataSourceFactory)

        if (keyRequestPropertiesArray != null) {
            var i = 0
            // The properties form a flat array of name and value pairs. Example: ["A","1","B","2"]
            // sets A=1 and B=2. With 5 elements, i takes 0 and 2, and the unpaired last element is
            // ignored.
            while (i < keyRequestPropertiesArray.size - 1) {
                drmCallback.setKeyRequestProperty(
                    keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]
                )
                i += 2
            }
        }
        releaseDrmSession()
        val mediaDrm = FrameworkMediaDrm.newInstance(uuid)
        drmSessionManager = mediaDrm
        return DefaultDrmSessionManager(uuid, mediaDrm, drmCallback, null, multiSession)
    }

    /**
     * Uses the app-wide factory from DemoApplication, which all media sources built here read
     * through.
     */
    private fun createDataSourceFactory(): DataSource.Factory {
        return DemoApplication.getInstance(this).buildDataSourceFactory()
    }

    companion object {

        /**
         * The order of this array is the order in which cycleAspectRatio steps through the modes,
         * and the stored preference is an index into it.
         */
        private val resizeModes =
            intArrayOf(
                AspectRatioFrameLayout.RESIZE_MODE_FIT,
                AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
                AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
                AspectRatioFrameLayout.RESIZE_MODE_FILL,
                AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            )

        /**
         * Shared by all instances of this activity. onCreate installs it as the process-wide
         * cookie handler.
         */
        private var cookieManager = CookieManager()

        init {
            // Stores cookies only when they come from the server that the request was sent to.
            cookieManager?.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }
    }
}
