/*
 * Server base addresses; callers append file names to them, as MainAdapter does to build thumbnail
 * addresses.
 */
package com.evleno.wallp.pro;

public class StaticVariables {
    static final String basePHPURL="http://www.wallpaper-server.example/walp/php/";
    static final String baseThumbURL = "http://www.wallpaper-server.example/walp/thmb/";
    static final String baseFullURL = "http://www.wallpaper-server.example/walp/ful/";
}
