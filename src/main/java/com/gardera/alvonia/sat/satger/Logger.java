/*
 * Appends one line per record, prefixed with the local date and time to the millisecond, to
 * satger.log. Synchronized calls on one Logger keep lines whole, and a failed write only produces
 * a logcat warning.
 */
package com.gardera.alvonia.sat.satger;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Appends timestamped records to satger.log in the app's storage. */
public class Logger {
    private final File arquivo;

    public Logger(Context context) {
        arquivo = new File(context.getFilesDir(), "satger.log");
    }

    public synchronized void addRecordToLog(String record) {
        String data = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Append mode creates the file on first use and never truncates it.
        try (Writer out = new FileWriter(arquivo, true)) {
            out.write(data + " " + record + "\n");
        } catch (IOException e) {
            android.util.Log.w("Logger", "Log nao gravado: " + e);
        }
    }
}
