/*
 * Records events in two places: logcat, and one timestamped, tab-separated line per event appended
 * to a file in the app's files directory. The file is resolved once, at construction.
 */
package analytics;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The app's own event log. Each event is one line "millis<TAB>id<TAB>name" appended to
 * events.log in the app's files dir, and also written to logcat.
 */
public final class EventLogger {
    public static final String FILE_NAME = "events.log";

    private final File file;

    public EventLogger(Context context) {
        this.file = new File(context.getApplicationContext().getFilesDir(), FILE_NAME);
    }

    public void logEvent(String id, String name) {
        Log.i("EventLogger", id + " " + name);
        // The lock is on the class, so separate instances writing the same file take turns and
        // lines stay whole. A failed write is only logged, so that event is lost and the caller is
        // never told.
        synchronized (EventLogger.class) {
            try (Writer out = new FileWriter(file, true)) {
                out.write(System.currentTimeMillis() + "\t" + id + "\t" + name + "\n");
            } catch (IOException e) {
                Log.e("EventLogger", "Could not write " + file, e);
            }
        }
    }
}
