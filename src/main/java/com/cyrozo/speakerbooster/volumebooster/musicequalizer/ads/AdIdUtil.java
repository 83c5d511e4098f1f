package com.cyrozo.speakerbooster.volumebooster.musicequalizer.ads;

public final class AdIdUtil {
    // The ids stay blank in this build: the first argument is handed back as it is.
    public static String getId(String id, String key) {
        return id;
    }
}
