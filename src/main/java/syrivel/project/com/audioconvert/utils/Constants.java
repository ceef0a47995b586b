/*
 * Holds shared compile-time constants: intent action names, extra and bundle keys, entity and list
 * keys, two selection-mode codes, an absolute output folder and the FLAC extension. Java inlines
 * each value into every class that reads it, so changing a value means recompiling those classes.
 * Intent actions and extra keys are matched as exact strings.
 */
package syrivel.project.com.audioconvert.utils;

public class Constants {

    public static final String ACTION_FINISH_ENCODE = "action_finish_encode";
    public static final String ACTION_START_CONVERT = "action_start_convert";
    public static final String ACTION_STOP_CONVERT = "action_stop_convert";
    public static final String ACTION_START_SERVICE = "start_servcie";
    public static final String ACTION_STOP_SERVICE = "stop_service";

    public static final String EXTRA_MP4_VIDEO = "extra_mp4_video";
    public static final String EXTRA_3GP_VIDEO = "extra_3gp_video";
    public static final String EXTRA_VP9_STREAM = "extra_vp9_stream";
    public static final String EXTRA_INFO = "extra_info";
    public static final String EXTRA_STOP_ACTIVITY = "extra_stop_activity";
    /**
     * A fixed absolute path rather than one taken from the Environment API. The trailing slash
     * lets a file name be appended directly.
     */
    public static final String OUTPUT_DIRECTORY = "/storage/emulated/0/AudioConvert/";

    public static final String AUDIO_TYPE = "audio";
    public static final String VIDEO_TYPE = "video";
    public static final String AUDIO_ENTITY_KEY = "audio_enity";
    public static final String VIDEO_ENTITY_KEY = "video_enity";
    public static final String AUDIO_LIST_KEY = "AUDIO_LIST";
    public static final String VIDEO_LIST_KEY = "VIDEO_LIST";

    public static final String ACTION_UPDATE_DATA = "update_data";

    /**
     * Mode codes are 2 for multi and 1 for single.
     */
    public static final int SELECTION_MODE_MULTI = 2;

    public static final int SELECTION_MODE_SINGLE = 1;

    public static final String ENTITY_KEY = "enity";

    public static final String EXTRA_NEW_FILE_PATH = "new_file_path";

    public static final String EXTRA_TITLE_AUDIO = "title_audio";

    public static final String EXTRA_CHECK = "CHECK";

    public static final String EXTRA_LOCAL_SAVE_FILE = "local_save_file";

    public static final String EXTRA_LOCAL_SAVE_SD_CARD = "local_save_sd_card";

    public static final String EXTRA_BUNDLE = "bundle";

    public static final String EXTRA_DIALOG_DECODE = "dialog_decode";

    public static final String EXTRA_COMMAND = "command";

    public static final String EXTRA_DATA = "DATA";

    /**
     * This is the same string as ENTITY_KEY, so both constants read and write the same extra.
     */
    public static final String ENTITY_EXTRA = "enity";

    public static final String STATUS_FAIL= "FAIL";

    /**
     * It includes the leading dot, so it can be appended to a base name or compared with a name's
     * ending as it is.
     */
    public static final String FLAC_EXTENSION = ".flac";
}
