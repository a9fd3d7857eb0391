/*
 * Checks that CrashReporter.init installs a default uncaught-exception handler. That handler
 * writes the crash to crash.log in the app's files directory and then passes the exception on to
 * the handler that was installed before it.
 */
package com.evrotia.go.backup.pro.errorreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    public void crashIsKeptAndHandedOnToThePreviousHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        // The recording handler goes in before init so that init picks it up as the previous
        // handler; finally puts the real one back so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            new CrashReporter().init(app);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            // join makes sure the dying thread's handler chain has finished before the file and
            // the handed-on exception are checked.
            crashing.join();

            assertEquals("boom", handedOn[0].getMessage());
            String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()), "UTF-8");
            assertTrue(log.contains("IllegalStateException: boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
