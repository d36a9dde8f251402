/*
 * Runs AppRun through JUnit from a plain main, passing the first argument on as the image property
 * (empty when there is none). It prints each failure's trace and exits 0 only when every test
 * passed.
 */
package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (README): runs the app in Robolectric, its host here.
 * Usage (README): mvn -q test-compile org.codehaus.mojo:exec-maven-plugin:3.1.0:java -Dexec.classpathScope=test
 * -Dexec.mainClass=start.AppStart -Dexec.args=photo.jpg
 */
public final class AppStart {
    public static void main(String[] args) {
        // Set before JUnit starts, because Robolectric reads it when it sets up the test's Android
        // environment.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("image", args.length > 0 ? args[0] : "");
        Result r = new JUnitCore().run(AppRun.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
