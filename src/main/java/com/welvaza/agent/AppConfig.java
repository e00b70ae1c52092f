package com.welvaza.agent;

import java.io.File;

/**
 * App-wide paths. The class object also serves as a lock (OssClientClass).
 */
public class AppConfig {

    private static final String BASE_PATH = new File(
            MyApplication.sInstance.getExternalFilesDir(null) != null
                    ? MyApplication.sInstance.getExternalFilesDir(null)
                    : MyApplication.sInstance.getFilesDir(), "welvaza").getAbsolutePath();

    // Where saved videos go
    public static String VIDEO_PATH = BASE_PATH + File.separator + "video";
    // Where downloaded music goes; ends in a separator, callers append the file name
    public static String MUSIC_PATH = BASE_PATH + File.separator + "music" + File.separator;

    static {
        new File(VIDEO_PATH).mkdirs();
        new File(MUSIC_PATH).mkdirs();
    }
}
