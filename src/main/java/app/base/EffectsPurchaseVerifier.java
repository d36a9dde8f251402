package app.base;

/** Passed to the billing session along with the licence key resource. */
public final class EffectsPurchaseVerifier {
}
