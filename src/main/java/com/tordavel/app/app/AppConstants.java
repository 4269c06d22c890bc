/*
 * Holds the app id as a mutable static string shared app-wide.
 */
package com.tordavel.app.app;

/**
 * App常量
 */
public class AppConstants {

    public static String appId="YOUR_APP_ID";
}
