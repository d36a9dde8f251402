package app.core;

/** The base level of PlatformCompat (API 21..25); newer levels extend it. */
public class LollipopCompat extends PlatformCompat {
}
