package com.garvovex.senz;

/**
 * Settings of the running app, shared by all screens.
 */
public class Config
{
    // Screen density, set by ActMain for converting dp to pixels
    public static float DENSITY = 1;
    // Upper-case code of the app's language, an entry of pa_languages
    public static String LANGUAGE = "EN";
    // Whether clock times are shown in 24 hour format, set by ActMain from the system setting
    public static boolean IS24HOUR = true;
    // Whether temperatures are in degrees Celsius, sent when an account is created
    public static boolean CELCIUS = true;
    // Whether the app runs on the demo account from the assets instead of the server
    public static boolean DEMO_MODE = false;
}
