/*
 * Contents.initNavigation writes a tab's title here just before switching screens.
 */
package com.jalvetra.stream.car.util;

/** The tab screen that is showing, set by the screens that open the home. */
public class PageHelper {
    public static String pageTitle = "";
}
