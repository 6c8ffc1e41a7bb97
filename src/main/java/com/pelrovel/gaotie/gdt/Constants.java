/*
 * Default identifiers for the app and its splash ad position.
 */
package com.pelrovel.gaotie.gdt;

public class Constants {
    public final static String APPID = "YOUR_GDT_APP_ID";
    public final static String SplashPosID = "YOUR_GDT_SPLASH_POS_ID";
}
