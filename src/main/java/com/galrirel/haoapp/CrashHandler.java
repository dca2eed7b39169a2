/*
 * Installs one shared handler as the JVM-wide default for uncaught exceptions. init stores the
 * context that locates the log file and remembers the handler that was the default before. Each
 * crash is then written to the file, and afterwards passed on to that earlier handler.
 */
package com.galrirel.haoapp;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Appends each uncaught exception's stack trace to crash.log in the app's files dir, then hands
 * the exception on to the handler that was the default before init.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Without this check a second init would record this handler as its own previous one, and
        // uncaughtException would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        PrintWriter pw = null;
        try {
            // The append flag true keeps earlier crashes in the file, and an IOException only
            // skips the logging, so the exception still reaches the previous handler.
            pw = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true));
            pw.println(new Date() + " " + thread.getName());
            ex.printStackTrace(pw);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
        // When there was no default handler before init, nothing runs after the logging.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
