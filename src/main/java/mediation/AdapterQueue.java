/*
 * Holds a loader's adapters in request order, the first loaded one, and a shown flag.
 */
package mediation;

import java.util.ArrayList;

/** Queue of adapters. */
public final class AdapterQueue {
  public MediatedInterstitial current;
  public boolean shown;
  public final ArrayList<MediatedInterstitial> adapters = new ArrayList<>();
}
