/*
 * Relays the three offer wall callbacks to one interstitial screen: showing the wall goes through
 * a static helper, closing closes the screen, and a click is sent as an ad-clicked event.
 */
package app.interstitial;

/**
 * Forwards offer wall callbacks to the owning interstitial screen.
 */
public final class AdEventForwarder implements OfferWallBridge.OfferWallListener {

    public final InterstitialScreen owner;

    public AdEventForwarder(InterstitialScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onShowOfferWall() {
        InterstitialScreen.showOfferWall(owner);
    }

    @Override
    public void onClose() {
        owner.close();
    }

    @Override
    public void onClick() {
        EventListeners.sendEvent(owner.getEventSource(), EventListeners.ScreenEvent.AD_CLICKED);
    }
}
