/*
 * Orders files by last-modified time, newest first; equal times compare as 0, so the stable sort
 * in the history list keeps their order.
 */
package com.zalnonex.photofx;

import java.io.File;
import java.util.Comparator;

public final class FileModifiedComparator implements Comparator<File> {
  @Override
  public final int compare(File file1, File file2) {
    long time1 = file1.lastModified();
    long time2 = file2.lastModified();

    if (time1 < time2) {
      return 1; // Sort in descending order
    }
    else if (time1 > time2) {
      return -1;
    }
    else {
      return 0;
    }
  }
}
