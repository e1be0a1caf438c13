package com.garbetra.tenyearschallenge;

import android.net.Uri;

/**
 * State shared by the screens while the app runs.
 */
public class AppState {

    /** Set by the splash once its interstitial has failed to load or been closed. */
    public static boolean adShown = false;

    /** The photo the editors open with: the last one taken or picked. */
    public static Uri imageUri;

    /** The value Main2Activity keeps once storage permission is granted. */
    public static int storageGranted = 1;

    /** Photo slot that the next camera or gallery result fills: 0 the first, 1 the second. */
    public static int selectedSlot = 0;

    /** Background frame the editors open with, 0..17. */
    public static int frameIndex = 0;
}
