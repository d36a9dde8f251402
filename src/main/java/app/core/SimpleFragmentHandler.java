/*
 * Holds the fragment manager together with the current index and the bundle of per-fragment
 * states, both restored from a saved instance state. Without a saved state it starts at index 0
 * with an empty bundle.
 */
package app.core;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.appspot.swisscodemonkeys.effectsfree.R;

/**
 * Shows one fragment at a time in R.id.fragmentContainer and keeps the saved states of the others.
 * The index and the states come back from the "SimpleFragmentHandler.*" keys of the saved state.
 */
public class SimpleFragmentHandler {
  public final FragmentManager fragmentManager;
  public final Bundle savedStates;
  public final int containerId = R.id.fragmentContainer;
  public int currentIndex;

  public SimpleFragmentHandler(FragmentManager fragmentManager, Bundle savedInstanceState) {
    this.fragmentManager = fragmentManager;
    Bundle states = null;
    if (savedInstanceState != null) {
      // A missing key yields 0.
      currentIndex = savedInstanceState.getInt("SimpleFragmentHandler.CurrentIndex");
      states = savedInstanceState.getBundle("SimpleFragmentHandler.SavedStates");
    }
    // Never null after construction, even when the outer bundle lacks the states key.
    savedStates = states == null ? new Bundle() : states;
  }
}
