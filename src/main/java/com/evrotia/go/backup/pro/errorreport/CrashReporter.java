/*
 * Installs itself as the process-wide default handler for uncaught exceptions. init() must run
 * first: it fixes the log file and remembers the handler it replaces. On each uncaught exception
 * the trace is appended to the log and the exception is then passed to that earlier handler. The
 * earlier handler keeps its normal behaviour.
 */
package com.evrotia.go.backup.pro.errorreport;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Catches uncaught exceptions: appends the stack trace to crash.log in the app's files folder,
 * then hands the exception on to the handler that was installed before.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler previousHandler;
    private File logFile;

    public void init(Context context) {
        // Set here and read in uncaughtException; if init hasn't run, the writer can't be opened
        // and only the catch's printout remains.
        logFile = new File(context.getFilesDir(), "crash.log");
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        PrintWriter writer = null;
        try {
            // Append mode, so each crash adds a timestamped block after earlier ones.
            writer = new PrintWriter(new FileWriter(logFile, true));
            writer.println(new Date() + " " + thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            // A failure to log doesn't stop the exception from being handed on below.
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
