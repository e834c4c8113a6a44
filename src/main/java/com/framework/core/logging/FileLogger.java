/*
 * Writes log lines to a file in the background. Each call formats a timestamped line and pushes it
 * into a subject. Lines are collected into one-second batches on the computation scheduler, and
 * empty batches are dropped. Each remaining batch is appended on one dedicated thread. After a
 * batch is written, a file larger than 1 MiB is renamed to the old-log path, and any previous old
 * log is deleted first. Write failures are swallowed, so callers never see an I/O error.
 */
package com.framework.core.logging;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.subjects.PublishSubject;
import rx.schedulers.Schedulers;

public final class FileLogger implements Logger {
    /**
     * SerializedSubject makes onNext calls from different threads arrive as one ordered stream. A
     * plain PublishSubject does not allow concurrent onNext calls.
     */
    private final rx.subjects.Subject<String, String> queue = new rx.subjects.SerializedSubject<>(PublishSubject.<String>create());

    public FileLogger(final File logFile, final File oldLogFile) {
        // The single-thread executor means batches are written strictly one after another. Two
        // writes from this logger never touch the file at the same time.
        Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor());
        // Non-empty batches of queued lines are written to the file on a dedicated thread.
        this.queue.onBackpressureBuffer()
                .buffer(1L, TimeUnit.SECONDS, Schedulers.computation())
                .filter((rx.functions.Func1<List, Boolean>) list -> isNonEmpty(list))
                .observeOn(scheduler)
                .subscribe(list -> writeAndRotate(logFile, oldLogFile, (List) list));
    }

    /**
     * The timed buffer emits a list every second even when nothing was logged. This predicate
     * drops those empty lists so no file is opened for them.
     */
    private static Boolean isNonEmpty(List list) {
        return !list.isEmpty();
    }

    /**
     * The file is reopened in append mode for every batch. The size check runs after the batch is
     * written, so the rotated file can exceed 1 MiB by up to one batch.
     */
    private void writeAndRotate(File logFile, File oldLogFile, List<String> list) {
        PrintStream printStream = null;
        try {
            printStream = openStream(logFile);
            for (String line : list) {
                printStream.println(line);
            }
            // Rotate once the log grows beyond 1 MiB.
            if (logFile.length() > 1048576) {
                // The stream is closed before the rename so the handle on the file is released.
                // The finally block closes it again, which PrintStream tolerates.
                closeQuietly(printStream);
                if (oldLogFile.exists()) {
                    // The existing old log is removed first because the rename target must be
                    // free. After rotation, the next batch creates a fresh log file through
                    // openStream.
                    oldLogFile.delete();
                }
                logFile.renameTo(oldLogFile);
            }
        } catch (Exception e) {
            getClass().getSimpleName();
        } finally {
            closeQuietly(printStream);
        }
    }

    public final void error(String tag, String message) {
        enqueue("ERROR", tag, message);
    }

    public final void info(String tag, String message) {
        enqueue("INFO", tag, message);
    }

    public final void warning(String tag, String message) {
        enqueue("WARNING", tag, message);
    }

    public final void debug(String tag, String message) {
        enqueue("DEBUG", tag, message);
    }

    public final void error(String tag, String message, Throwable throwable) {
        // Only the throwable's toString is kept, not its stack trace. For example, message "save
        // failed" with an IOException becomes "save failed (java.io.IOException: ...)".
        enqueue("ERROR", tag, message + " (" + throwable + ")");
    }

    /**
     * Creates missing parent directories and the file itself, then opens it for appending with
     * auto-flush. An IOException is rethrown to writeAndRotate, which drops that batch.
     */
    private PrintStream openStream(File file) throws IOException {
        try {
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                file.createNewFile();
                if (!file.exists()) {
                    throw new IOException("File is not created");
                }
            }
            return new PrintStream(new FileOutputStream(file, true), true);
        } catch (IOException e) {
            getClass().getSimpleName();
            throw e;
        }
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                getClass().getSimpleName();
            }
        }
    }

    private void enqueue(String level, String tag, String message) {
        this.queue.onNext(formatLine(level, tag, message));
    }

    private static String formatLine(String level, String tag, String message) {
        // The result has the shape "[timestamp] :: WARNING : Sync : retrying", with the level, tag
        // and message separated as shown.
        return timestamp() + " :: " + level + " : " + tag + " : " + message;
    }

    private static String timestamp() {
        // java.sql.Timestamp's toString gives local time as yyyy-mm-dd hh:mm:ss with fractional
        // seconds.
        return "[" + new Timestamp(System.currentTimeMillis()) + "]";
    }
}
