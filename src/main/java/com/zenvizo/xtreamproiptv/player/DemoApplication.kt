/*
 * Sets itself as the static instance when the application starts, which the preference helpers
 * rely on. It builds HTTP data source factories for ExoPlayer and holds one DownloadTracker for
 * its lifetime.
 */
package com.zenvizo.xtreamproiptv.player

import android.app.Application
import android.content.Context
import android.os.Build
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource

/**
 * The application: builds the players' data source factories and holds the download tracker. The helpers with
 * static calls use its context.
 */
class DemoApplication : Application() {
    private val downloadTracker = DownloadTracker()

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun buildDataSourceFactory(): DataSource.Factory = buildHttpDataSourceFactory()

    /**
     * Makes a new factory on every call; its user agent is the package name followed by "(Linux;
     * Android <release>)", e.g. "(Linux; Android 13)".
     */
    fun buildHttpDataSourceFactory(): HttpDataSource.Factory =
        DefaultHttpDataSourceFactory("$packageName (Linux; Android ${Build.VERSION.RELEASE})")

    fun getDownloadTracker(): DownloadTracker = downloadTracker

    companion object {
        /**
         * Set in onCreate; because it is lateinit, reading it earlier throws.
         */
        lateinit var instance: DemoApplication
            private set

        /**
         * Falls back to the stored instance when the context is null or its application context is
         * not this class.
         */
        fun getInstance(context: Context?): DemoApplication =
            context?.applicationContext as? DemoApplication ?: instance
    }
}
