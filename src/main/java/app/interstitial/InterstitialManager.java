/*
 * Holds the shared interstitial state: an enabled flag and the time of the last successful show.
 * `showAnyIfAccepts` gates on both under the instance lock, reads the configured events through
 * `getEvents`, and calls `showInterstitial` for matching events until one shows. `getEvents`
 * decodes the event list from a Base64 remote setting, then drops or adds user-comeback events
 * according to a stored mode. `showInterstitial` resolves format, intervals, skip rate and
 * placement from event fields, with per-field fallbacks to remote settings. It then drives a
 * freshly made `InterstitialController` and records the show time on success.
 */
package app.interstitial;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Iterator;

import ads.core.AdConfig;
import ads.ConfigNames;
import app.core.Preconditions;
import app.core.PrefsStore;
import app.core.UiUtils;
import db.ChoiceCodec;
import com.google.protobuf.InvalidProtocolBufferException;
import proto.GeneratedMessageBuilder;
import proto.EventList;
import proto.Placement;
import proto.InterstitialEvent;
import util.EnumNames;

/**
 * A singleton used to show interstitials from anywhere in code.
 */
public final class InterstitialManager
{
    /**
     * Called only for events whose type matches the requested one, before any attempt to show
     * them.
     */
    public interface EventFilter
    {
        boolean accept( InterstitialEvent request );
    }

    // Our own internal default, if nothing is configured.
    public static final int DEFAULT_MODE = 0;

    // Timestamp when an interstitial was last shown.
    public long lastShownTime = Long.MIN_VALUE;

    /**
     * Read under the instance lock in `showAnyIfAccepts`. When false, that method returns before
     * reading any events.
     */
    public boolean enabled = true;

    // A single instance for all calls in the entire application.
    public static final class InstanceHolder
    {
        public static final InterstitialManager INSTANCE = new InterstitialManager();
    }

    /**
     * The whole check-and-show runs under the instance lock, so concurrent callers cannot both
     * pass the time gate. Events are tried in list order, and the loop stops at the first that
     * both passes the filter and reports being shown.
     */
    public void showAnyIfAccepts( Activity activity, int eventType, EventFilter filter )
    {
        synchronized( this )
        {
            if( enabled == false )
            {
                return;
            }

            // Don't show another interstitial within two seconds of the last one.
            if( lastShownTime > SystemClock.elapsedRealtime() - 2000 )
            {
                return;
            }

            ArrayList< InterstitialEvent > events = getEvents();
            for( InterstitialEvent event : events )
            {
                if( event.getEventType() == eventType )
                {
                    // Because of short-circuit evaluation, `showInterstitial` is called only when
                    // the filter accepts.
                    if( filter.accept( event ) && showInterstitial( activity, event ) )
                    {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns a new list on every call. A missing or undecodable setting yields no configured
     * events, but the mode handling below still runs on the empty list.
     */
    public static ArrayList< InterstitialEvent > getEvents()
    {
        final ArrayList< InterstitialEvent > events = new ArrayList<>();
        String settingsVal = RemoteSettings.InstanceHolder.INSTANCE.getString( "actintevts", null );
        if( settingsVal != null )
        {
            try
            {
                // `IllegalArgumentException` covers bad Base64 input, and
                // `InvalidProtocolBufferException` covers bytes that do not parse.
                byte[] bytes = Base64.decode( settingsVal, Base64.URL_SAFE );
                events.addAll( GeneratedMessageBuilder.parseFrom( EventList.DEFAULT_INSTANCE, bytes ).events );
            }
            catch( InvalidProtocolBufferException | IllegalArgumentException e )
            {
                // Malformed settings are ignored.
            }
        }

        // Apply the configured handling of user-comeback events (event type 1).
        final PrefsStore prefsStore = RemoteSettings.InstanceHolder.INSTANCE.getPrefsStore();
        // The stored int indexes the array from `ChoiceCodec.toChoices( 3 )`, and the element
        // found there is the mode. Mode 1 leaves the list as decoded, 2 removes type-1 events, 3
        // adds a default type-1 event when none exists, and any other value only warns.
        final int mode = ChoiceCodec.toChoices( 3 )[ prefsStore.getInt( DEFAULT_MODE, "usrcmbtr_conf" ) ];
        if( mode != 1 )
        {
            if( mode == 2 )
            {
                // Drop all user-comeback events.
                final Iterator< InterstitialEvent > iterator = events.iterator();
                while( iterator.hasNext() )
                {
                    if( iterator.next().getEventType() == 1 )
                    {
                        iterator.remove();
                    }
                }
            }
            else if( mode == 3 )
            {
                boolean hasComebackEvent = false;
                for( InterstitialEvent event : events )
                {
                    if( event.getEventType() == 1 )
                    {
                        hasComebackEvent = true;
                        break;
                    }
                }

                // Add a default user-comeback event if none is configured.
                if( !hasComebackEvent )
                {
                    // Each field write calls `copyOnWrite` and then re-reads `instance`, so every
                    // write lands on the builder's current instance.
                    final GeneratedMessageBuilder.Builder<InterstitialEvent> eventBuilder = InterstitialEvent.newBuilder();
                    final GeneratedMessageBuilder.Builder<InterstitialEvent.Delay> delayBuilder = InterstitialEvent.Delay.newBuilder();
                    delayBuilder.copyOnWrite();
                    final InterstitialEvent.Delay delay = delayBuilder.instance;
                    // Setting bit 1 marks the delay as present. The delay is 300000 ms, that is
                    // five minutes.
                    delay.bitField0 |= 1;
                    delay.delayMillis = 300_000L;

                    eventBuilder.copyOnWrite();
                    InterstitialEvent event = eventBuilder.instance;
                    event.trigger = delayBuilder.build();
                    event.triggerCase = 2;

                    eventBuilder.copyOnWrite();
                    event = eventBuilder.instance;
                    event.bitField0 |= 1;
                    event.eventType = 1;

                    eventBuilder.copyOnWrite();
                    event = eventBuilder.instance;
                    event.bitField0 |= 0x10;
                    event.adId = "event_user_comeback";

                    eventBuilder.copyOnWrite();
                    event = eventBuilder.instance;
                    // Setting bit 8 makes `showInterstitial` use this skip rate of 1.0 instead of
                    // the "iskip" remote setting.
                    event.bitField0 |= 8;
                    event.skipRate = 1.0;

                    events.add( eventBuilder.build() );
                }
            }
            else
            {
                Preconditions.warn( "Unhandled config: " + ConfigNames.modeName( mode ) );
            }
        }
        return events;
    }

    /**
     * Each optional field is used only when its presence bit in `bitField0` is set, otherwise a
     * remote or default value is used. Returns the controller's result and records the time only
     * when it is true.
     */
    public boolean showInterstitial( Activity activity, InterstitialEvent interstitialEvent )
    {
        AdConfig adConfig = new AdConfig();
        adConfig.setMediationName( interstitialEvent.adId );

        // Only formats 1 and 2 are copied. Any other value leaves the format as `AdConfig` created
        // it.
        if( ( interstitialEvent.bitField0 & 0x80 ) == 0x80 )
        {
            final int format = interstitialEvent.format;
            if( format == 1 )
            {
                adConfig.format = 1;
            }
            else if( format == 2 )
            {
                adConfig.format = 2;
            }
        }

        InterstitialEvent.Frequency interstitialInterval;
        // A set bit with a null message falls back to the default `Frequency` instance rather than
        // to the remote settings.
        if( ( interstitialEvent.bitField0 & 2 ) == 2 )
        {
            interstitialInterval = interstitialEvent.interstitialInterval;
            if( interstitialInterval == null )
            {
                interstitialInterval = InterstitialEvent.Frequency.DEFAULT_INSTANCE;
            }
        }
        else
        {
            interstitialInterval = IntervalSettings.load( "intldint", 0, "intldsam" );
        }

        InterstitialEvent.Frequency offerwallInterval;
        if( ( interstitialEvent.bitField0 & 4 ) == 4 )
        {
            offerwallInterval = interstitialEvent.offerwallInterval;
            if( offerwallInterval == null )
            {
                offerwallInterval = InterstitialEvent.Frequency.DEFAULT_INSTANCE;
            }
        }
        else
        {
            // Unlike the interstitial interval, whose fallback uses 0, the offerwall fallback uses
            // 24 * 3600, that is 86400.
            offerwallInterval = IntervalSettings.load( "offerwall", 24 * 3600, "intshsam" );
        }

        final double skipRate = ( interstitialEvent.bitField0 & 8 ) == 8 ? interstitialEvent.skipRate : RemoteSettings.InstanceHolder.INSTANCE.getDouble( "iskip", 0.0d );

        final Placement eventSource;
        // The event type is mapped through `ChoiceCodec.ordinal`: ordinal 0 becomes the
        // user-comeback placement, 1 the activity-started placement. Any other ordinal reports a
        // failure and leaves the placement null.
        final int eventTypeOrdinal = ChoiceCodec.ordinal( interstitialEvent.getEventType() );
        if( eventTypeOrdinal == 0 )
        {
            eventSource = Placement.USER_COMEBACK_INTERSTITIAL_EVENT;
        }
        else if( eventTypeOrdinal == 1 )
        {
            eventSource = Placement.ACTIVITY_STARTED_INTERSTITIAL_EVENT;
        }
        else
        {
            Preconditions.fail( "Missing OfferWallSource for InterstitialEventType " + EnumNames.eventTypeName( interstitialEvent.getEventType() ) );
            eventSource = null;
        }

        final InterstitialOptions options = new InterstitialOptions( adConfig );
        final InterstitialController interstitialController = new InterstitialController( options, interstitialInterval, null, false );
        // Binds the unwrapped activity and schedules a preload while holding the controller's
        // lock. The check requires any activity already set on the controller to be this same one.
        synchronized( interstitialController )
        {
            final Activity unwrapped = UiUtils.findActivity( activity );
            final Activity current = interstitialController.activity;
            Preconditions.check( "InterstitialBuilder used with multiple activities", current == null || current == unwrapped );
            interstitialController.activity = unwrapped;
            interstitialController.schedulePreload();
        }
        // The show call runs outside the controller lock and receives the original, not the
        // unwrapped, activity.
        final boolean isShown = interstitialController.showInterstitial( activity, offerwallInterval, skipRate, eventSource );
        if( isShown )
        {
            lastShownTime = SystemClock.elapsedRealtime();
        }

        return isShown;
    }
}
