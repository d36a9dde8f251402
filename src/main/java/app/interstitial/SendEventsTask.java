/*
 * Uploads queued install events in order, holding the queue's lock. Events that get a parsed
 * response are removed from the queue. A request exception ends the run with false. onPostExecute
 * then reschedules the next run through AlarmJobScheduler and runs the callback.
 */
package app.interstitial;

import app.rpc.ServerClient;
import app.core.BackgroundTask;
import app.core.Preconditions;
import proto.GeneratedMessageBuilder;
import proto.ImpressionResponse;
import proto.InstallEvent;

/** Sends the queued install events; the result is false when a request fails. */
public final class SendEventsTask extends BackgroundTask<Void, Void, Boolean> {
	public final EventLogger eventQueue;
	public final long maxDelay;
	public final Runnable callback;
	
	public SendEventsTask(EventLogger eventQueue, long maxDelay, Runnable callback) {
		this.eventQueue = eventQueue;
		this.maxDelay = maxDelay;
		this.callback = callback;
	}
	
	@Override
	public Boolean doInBackground(Void... params) {
		synchronized (eventQueue) {
			// The loop runs over a snapshot array, so removing events from pendingEvents inside
			// the loop is safe.
			for (InstallEvent event : eventQueue.pendingEvents.toArray(new InstallEvent[0])) {
				ImpressionResponse response;
				try {
					ServerClient client = AdServerClient.getInstance();
					GeneratedMessageBuilder.Parser<ImpressionResponse> parser = ImpressionResponse.DEFAULT_INSTANCE.getParserForType();
					byte[] bytes = client.request(event, "ev");
					response = bytes == null ? null : parser.parseFrom(bytes);
				} catch (Exception e) {
					// One failed request ends the whole batch, and that event and the ones after
					// it stay queued.
					return false;
				}
				if (response == null) {
					// An empty response leaves the event queued and moves on to the next one.
					Preconditions.warn("Empty response saving SendAppEvent");
				} else {
					eventQueue.pendingEvents.remove(event);
				}
			}
		}
		return true;
	}
	
	@Override
	public void onPostExecute(Boolean success) {
		long delay = maxDelay;
		// After a failure, a negative or too large delay becomes 450000: -1 and 600000 both become
		// 450000, while 60000 is kept. After a success, maxDelay is used as given.
		if (!success && (delay < 0 || delay > 450000L)) { delay = 450000L; }
		AlarmJobScheduler.scheduleWithInterval(delay);
		callback.run();
	}
}
