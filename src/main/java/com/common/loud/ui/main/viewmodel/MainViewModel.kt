package com.common.loud.ui.main.viewmodel

import androidx.lifecycle.MutableLiveData
import app.billing2.BillingManager
import com.common.loud.App
import com.common.loud.R
import com.common.loud.base.viewmodel.BaseViewModel
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer

class MainViewModel : BaseViewModel() {

    /**
     * Built on first use, so a view model whose screen plays nothing (the activity's) builds none.
     */
    val player: SimpleExoPlayer by lazy { SimpleExoPlayer.Builder(App.app).build() }

    /**
     * Index of the centred gallery item, which is also the playlist item.
     */
    val position = MutableLiveData(0)

    /**
     * Replaces whatever the player held before. repeatMode takes one of ExoPlayer's
     * Player.REPEAT_MODE_ values.
     */
    fun play(uri: String, repeatMode: Int) {
        player.setMediaItem(MediaItem.fromUri(uri))
        player.repeatMode = repeatMode
        player.prepare()
        player.play()
    }

    /**
     * Audio and music share one player, so starting either replaces what the other was playing.
     */
    fun playAudio(uri: String, repeatMode: Int) = play(uri, repeatMode)

    fun playMusic(uri: String, repeatMode: Int) = play(uri, repeatMode)

    /**
     * Four backgrounds, the same count as sources(), so a gallery index is also a playlist index.
     */
    fun items() = mutableListOf(R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4)

    fun sources() = listOf(
        "Music 1" to "asset:///Music 1.mp3",
        "Music 2" to "asset:///Music 2.mp3",
        "Music 3" to "asset:///Music 3.mp3",
        "Music 4" to "asset:///Music 4.mp3"
    )

    /**
     * Prepares without starting playback. The order of sources becomes the playlist order.
     */
    fun setPlaylist(sources: List<Pair<String, String>>) {
        player.setMediaItems(sources.map { MediaItem.fromUri(it.second) })
        player.prepare()
    }

    /**
     * Answers whether the user is premium once the owned purchases have been restored.
     */
    fun checkStatus(callback: (Boolean) -> Unit) {
        BillingManager.getInstance().restorePurchases().addFinallyListener {
            callback(BillingManager.getInstance().isPremium)
        }
    }
}
