/*
 * Plays short voice prompts through one shared MediaPlayer on the music stream. A prompt is either
 * a bundled raw resource, chosen by prompt type and system language, or an audio file at a given
 * path. Every playLocal overload ends in the three-argument form, which releases any previous
 * player, builds a new one, requests transient audio focus and starts it. With the default
 * completion listener, stopSpeak runs when playback ends and releases the player, giving up audio
 * focus only if the isAbandon flag set by the starting overload allows it. Resource lookup indexes
 * the parallel fileNames and rawId tables by row for the prompt and by column for the language.
 */
package com.talletix.mifm.lib.common_util;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class VoiceUtil {
    public static final int VC_ERROR = 5;
    public static final int TYPE_OPEN_MUSIC_PLAYER = 1;
    public static final int TYPE_FATIGUE_DRIVING = 2;
    public static final int TYPE_TRAFFIC = 3;
    public static final int TYPE_SHAKE = 4;
    /**
     * Created lazily by getInstance and shared by every caller, so all callers use the same player
     * and focus listener.
     */
    private static VoiceUtil instance;
    /**
     * 从网络下载或SDCard资源
     */
    private static final int TYPE_PATH = 0;
    private final String pathTip = FileUtil.getBasePath() + "music/tip";
    private final String pathJoke = FileUtil.getBasePath() + "music/joke";
    /**
     * 本地资源文件名
     */
    private final String[][] fileNames = {{"opening_musicplayer.mp3", "opening_musicplayer_en.mp3"},
            {"fatigue_driving.mp3", "fatigue_driving_en.mp3"},
            {"traffic.mp3"}, {"tomorow.mp3"},
            {"shake_sound_male.mp3"}, {"vc_error.mp3"}};
    /**
     * 本地资源
     */
    private final int[][] rawId = {{R.raw.opening_musicplayer, R.raw.opening_musicplayer_en},
            {R.raw.fatigue_driving, R.raw.fatigue_driving_en},
            {R.raw.traffic}, {R.raw.tomorow},
            {R.raw.shake_sound_male}, {R.raw.vc_error}};
    /**
     * The player for the current prompt. It is replaced on each playLocal and set to null by
     * stopSpeak, so a released player is not touched again.
     */
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    /**
     * Read by completionListener only when playback ends, to decide whether stopSpeak gives up
     * audio focus. Overloads that pass their own listener leave it unchanged.
     */
    private boolean isAbandon = false;

    public static VoiceUtil getInstance() {
        if (instance == null) {
            instance = new VoiceUtil();
        }
        return instance;
    }

    /**
     * Fetched once from the application object and cached. isMusicActive and playLocal call this
     * first, while stopSpeak only uses the manager if one of them already has.
     */
    private void initAudioManager() {
        if (mAudioManager == null) {
            mAudioManager = ApplicationInstance.getInstance().getAudioManager();
        }
    }

    /**
     * 检查Music Player的状态[正在播放 还是处于其他状态]
     * @return true 正在播放 false 处于其他状态
     */
    public boolean isMusicActive() {
        initAudioManager();
        return mAudioManager.isMusicActive();
    }

    /**
     * only for local resource
     * @param type
     */
    public void playLocal(int type) {
        // This form always abandons focus once the prompt finishes.
        isAbandon = true;
        playLocal(type, completionListener);
    }

    /**
     * only for local resource
     * @param type
     * @param isAbandon 是否主动放弃AudioFocus
     */
    public void playLocal(int type, boolean isAbandon) {
        this.isAbandon = isAbandon;
        playLocal(type, completionListener);
    }

    /**
     * only for local resource
     * @param type
     * @param listener
     */
    public void playLocal(int type, MediaPlayer.OnCompletionListener listener) {
        // With a caller's listener, stopSpeak is not run at completion unless that listener calls
        // it, so the player stays allocated until the next playLocal or stopSpeak.
        playLocal(type, null, listener);
    }

    /**
     * @param type     当type为TYPE_PATH 则需要传入path 为其他则可以传null
     * @param listener
     */
    public void playLocal(int type, String path, MediaPlayer.OnCompletionListener listener) {
        // Types that make no sound return early but still invoke the listener with a null player,
        // so code chained on completion still runs. This happens for TYPE_PATH with an empty path
        // and for TYPE_OPEN_MUSIC_PLAYER in every case.
        switch (type) {
            case TYPE_PATH:
                if (StringUtil.isEmpty(path)) {
                    if (listener != null) {
                        listener.onCompletion(null);
                    }
                    return;
                }
                break;
            case TYPE_OPEN_MUSIC_PLAYER:
                if (listener != null) {
                    listener.onCompletion(null);
                }
                return;
            default:
                break;
        }
        try {
            initAudioManager();
            // Releasing the previous player first means a new prompt cuts off one that is still
            // playing.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            // An unknown type leaves mMediaPlayer null, so nothing plays and the listener is never
            // called.
            switch (type) {
                case TYPE_PATH:
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setDataSource(path);
                    break;
                case TYPE_OPEN_MUSIC_PLAYER:
                case TYPE_FATIGUE_DRIVING:
                case TYPE_TRAFFIC:
                case TYPE_SHAKE:
                case VC_ERROR:
                    mMediaPlayer = ApplicationInstance.getInstance().createMediaPlayer(getRawIdByType(type));
                    break;
                default:
                    break;
            }

            if (mMediaPlayer != null) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setOnCompletionListener(listener);

                // Only the path source is prepared here (type 0 is TYPE_PATH). Raw-resource
                // players from createMediaPlayer are started without a prepare call in this
                // method.
                if (type == 0) {
                    mMediaPlayer.prepare();
                }

                // Transient focus is requested on every play. The returned result is not checked,
                // so playback starts either way.
                mAudioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                mMediaPlayer.start();
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable path, is only logged, and the listener is not
            // called.
            e.printStackTrace();
        }
    }

    /**
     * Calling this with no player still abandons focus when isAbandon is true and the audio
     * manager has been created.
     */
    public void stopSpeak(boolean isAbandon) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            if (isAbandon && mAudioManager != null) {
                mAudioManager.abandonAudioFocus(audioFocusChangeListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default listener for the first two playLocal overloads; it tears down the player once the
     * prompt ends.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            stopSpeak(isAbandon);
        }
    };

    /**
     * Focus changes are only logged; playback is not paused or stopped when focus is lost.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            LogUtil.e("onAudioFocusChange", "focusChange=" + focusChange);
        }
    };


    /**
     * Maps a prompt type to a raw resource id. The row comes from the type, and for languages
     * other than Chinese, column 1 is used only for the two rows that have an English version.
     * Unknown types, including TYPE_PATH, fall to row 0. For example, TYPE_FATIGUE_DRIVING in
     * English selects rawId[1][1], while VC_ERROR in any language selects rawId[5][0].
     */
    private int getRawIdByType(int type) {
        int resourceIndex = 0;
        String lan = PhoneState.getLanguage(ApplicationInstance.getInstance().getResources());
        if ("zh".equalsIgnoreCase(lan)) {//只有中文和英文的语音
            switch (type) {
                case TYPE_OPEN_MUSIC_PLAYER:
                    resourceIndex = 0;
                    break;
                case TYPE_FATIGUE_DRIVING:
                    resourceIndex = 1;
                    break;
                case TYPE_TRAFFIC:
                    // The Chinese traffic prompt depends on the time of day: row 2 before 20:00, row 3
                    // otherwise.
                    if (TimeUtil.isBeforeEightPm()) {
                        resourceIndex = 2;
                    } else {
                        resourceIndex = 3;
                    }
                    break;
                case TYPE_SHAKE:
                    resourceIndex = 4;
                    break;
                case VC_ERROR:
                    resourceIndex = 5;
                    break;
                default:
                    break;
            }

            // Chinese always uses column 0, which every row has.
            return rawId[resourceIndex][0];
        } else {
            // only some resources have an English version
            int languageIndex = 0;
            switch (type) {
                case TYPE_OPEN_MUSIC_PLAYER:
                    resourceIndex = 0;
                    languageIndex = 1;
                    break;
                case TYPE_FATIGUE_DRIVING:
                    resourceIndex = 1;
                    languageIndex = 1;
                    break;
                case TYPE_TRAFFIC:
                    // No English traffic prompt: the Chinese one for the time of day plays.
                    resourceIndex = TimeUtil.isBeforeEightPm() ? 2 : 3;
                    break;
                case TYPE_SHAKE:
                    resourceIndex = 4;
                    break;
                case VC_ERROR:
                    resourceIndex = 5;
                    break;
                default:
                    break;
            }
            // languageIndex stays 0 for rows 2 to 5, which hold a single entry, so the index stays
            // in range.
            return rawId[resourceIndex][languageIndex];
        }
    }

    /**
     * Makes the same row and column choice as getRawIdByType, applied to fileNames. Names and raw
     * ids for a type stay aligned only while both tables keep the same shape.
     */
    private String getFileNameByType(int type) {
        int resourceIndex = 0;
        String lan = PhoneState.getLanguage(ApplicationInstance.getInstance().getResources());
        if ("zh".equalsIgnoreCase(lan)) {//只有中文和英文的语音
            switch (type) {
                case TYPE_OPEN_MUSIC_PLAYER:
                    resourceIndex = 0;
                    break;
                case TYPE_FATIGUE_DRIVING:
                    resourceIndex = 1;
                    break;
                case TYPE_TRAFFIC:
                    if (TimeUtil.isBeforeEightPm()) {
                        resourceIndex = 2;
                    } else {
                        resourceIndex = 3;
                    }
                    break;
                case TYPE_SHAKE:
                    resourceIndex = 4;
                    break;
                case VC_ERROR:
                    resourceIndex = 5;
                    break;
                default:
                    break;
            }

            return fileNames[resourceIndex][0];
        } else {
            // only some resources have an English version
            int languageIndex = 0;
            switch (type) {
                case TYPE_OPEN_MUSIC_PLAYER:
                    resourceIndex = 0;
                    languageIndex = 1;
                    break;
                case TYPE_FATIGUE_DRIVING:
                    resourceIndex = 1;
                    languageIndex = 1;
                    break;
                case TYPE_TRAFFIC:
                    resourceIndex = TimeUtil.isBeforeEightPm() ? 2 : 3;
                    break;
                case TYPE_SHAKE:
                    resourceIndex = 4;
                    break;
                case VC_ERROR:
                    resourceIndex = 5;
                    break;
                default:
                    break;
            }
            return fileNames[resourceIndex][languageIndex];
        }
    }
}
