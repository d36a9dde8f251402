package com.appbrain;

/**
 * Marks a class whose members are called by name (from JavaScript), so they must keep their names.
 */
public interface KeepClass {
}
