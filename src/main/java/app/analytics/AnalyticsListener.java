/*
 * Callback contract for screen views, user properties and named events with parameters.
 */
package app.analytics;

import android.os.Bundle;

public interface AnalyticsListener {
    void onScreen(String path);
    
    void onProperty(String key, String value);
    
    void onEvent(Bundle params, String event);
}
