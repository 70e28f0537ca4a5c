/*
 * Plays a chime from the app's assets and then speaks the given text with TextToSpeech, gated by a
 * stored preference. A single MediaPlayer and a single TextToSpeech instance live in the
 * companion. playVoiceBroadcast prepares both lazily on every call and speaks from the chime's
 * completion listener, or right away when the chime could not be prepared.
 * initVoiceBroadcastOpenStatus loads the flag, which stays true until it is loaded.
 */
package app.common.util

import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.cache.CacheStore

/**
 * 语音播放工具类
 */
class SoundUtils {
    companion object {
        private val mediaPlayer = MediaPlayer()
        private var soundPrepared = false

        private var textToSpeech: TextToSpeech? = null
        /**
         * Despite its name, this flag is the once-only guard in prepareMediaPlayer and is set
         * before preparation. A failed preparation is therefore never retried, soundPrepared stays
         * false, and text is spoken without the chime.
         */
        private var speechReady = false
        fun initSounds() {
            prepareMediaPlayer()
            initTextToSpeech()
        }

        fun prepareMediaPlayer() {
            // 保证 prepare 流程只执行一次
            if (!soundPrepared && !speechReady) {
                speechReady = true
                val context = Utils.getApp()
                // runCatching swallows a missing asset or a failed prepare, leaving soundPrepared
                // false.
                runCatching {
                    context.assets.openFd("money.mp3").use {
                        mediaPlayer.setDataSource(it.fileDescriptor, it.startOffset, it.length)
                    }
                    mediaPlayer.prepare()
                    soundPrepared = true
                    mediaPlayer.setOnPreparedListener { soundPrepared = true }
                }
            }
        }

        fun initTextToSpeech() {
            if (textToSpeech == null)
                // Engine start-up is asynchronous, so pitch, half-speed rate and the app's applied
                // language are set only once SUCCESS is reported.
                textToSpeech = TextToSpeech(Utils.getApp()) { status ->
                    if (status == TextToSpeech.SUCCESS) {
                        textToSpeech!!.setPitch(1.0f)
                        textToSpeech!!.setSpeechRate(0.5f)
                        val locale = com.blankj.utilcode.util.LanguageUtils.getAppliedLanguage()
                        textToSpeech!!.setLanguage(locale)
                    }
                }
        }

        private var voiceBroadcastEnabled = true
        suspend fun initVoiceBroadcastOpenStatus() {
            voiceBroadcastEnabled = CacheStore.getBoolean(Utils.getApp(), "preference_key_voice_broadcast", true)
        }

        //播放提示音，播放完成后语音播报文本
        fun playVoiceBroadcast(text: String) {
            if (voiceBroadcastEnabled) {
                initSounds()
                // Nothing plays until preparation has been recorded. The text is spoken after
                // the chime completes, or directly when the chime is unavailable.
                if (soundPrepared) {
                    // The listeners are set on every call, so the newest text replaces any earlier
                    // completion action. Because the error handler returns true, a playback error
                    // does not trigger completion, and that text is not spoken.
                    mediaPlayer.start()
                    //音频播放异常时拦截错误
                    mediaPlayer.setOnErrorListener { mp, wate, extra ->
                        true
                    }
                    //音频播放完成，开始语音播报
                    mediaPlayer.setOnCompletionListener {
                        speakText(text)
                    }
                } else {
                    speakText(text)
                }
            }
        }

        fun speakText(text: String) {
            if (voiceBroadcastEnabled) {
                initTextToSpeech()
                // QUEUE_FLUSH drops any utterance still queued, so a new announcement cuts off the
                // previous one.
                textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "")
            }
        }
    }
}
