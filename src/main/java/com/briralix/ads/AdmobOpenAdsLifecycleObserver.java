/*
 * Lifecycle observer whose callbacks are empty overrides apart from onStart, so attaching it
 * changes nothing on create, resume, pause, stop or destroy.
 */
package com.briralix.ads;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Empty lifecycle callbacks; only onStart has a body.
 */
public final class AdmobOpenAdsLifecycleObserver implements DefaultLifecycleObserver {
   @Override
   public final void onCreate(LifecycleOwner owner) {
   }

   @Override
   public final void onStop(LifecycleOwner owner) {
   }

   @Override
   public final void onStart(LifecycleOwner owner) {
      throw null;
   }

   @Override
   public final void onDestroy(LifecycleOwner owner) {
   }

   @Override
   public final void onPause(LifecycleOwner owner) {
   }

   @Override
   public final void onResume(LifecycleOwner owner) {
   }
}
