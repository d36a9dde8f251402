/*
 * Appends size and mode parameters, using ? or & depending on whether the url already has a query.
 */
package app.core;

/** Image urls of the ad server with the wanted size (pixels of the longer side) and mode. */
public final class ImageUrls {
  public static String resize(String url, int size, int mode) {
    return url + (url.indexOf('?') < 0 ? '?' : '&') + "size=" + size + "&mode=" + mode;
  }
}
