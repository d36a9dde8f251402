package com.briralix.ads;

import androidx.lifecycle.c_2;
import androidx.lifecycle.j_2;

/**
 * Implements c_2 with empty callbacks; only d(j_2) has a body.
 */
public final class AdmobOpenAds$lifecycleObserver$1 implements c_2 {
   @Override
   public final void a() {
   }

   @Override
   public final void c() {
   }

   @Override
   public final void d(j_2 owner) {
      throw null;
   }

   @Override
   public final void onDestroy() {
   }

   @Override
   public final void onPause() {
   }

   @Override
   public final void onResume() {
   }
}
