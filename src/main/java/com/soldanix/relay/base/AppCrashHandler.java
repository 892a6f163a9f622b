/*
 * Installs itself as the process-wide default uncaught exception handler. On a crash it writes the
 * stack trace to a timestamped log file in Constant.DOCUMENT_ERROR and then kills the process.
 * getInstance lazily creates one shared instance, and init must be called before the handler takes
 * effect.
 */
package com.soldanix.relay.base;

import android.content.Context;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    private static AppCrashHandler instance;

    public static AppCrashHandler getInstance() {
        if (instance == null) {
            instance = new AppCrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // Replaces the handler used by every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void uncaughtException(Thread t, Throwable e) {
        ByteArrayOutputStream os = null;
        PrintStream ps = null;
        String exception = null;
        try {
            // printStackTrace writes into an in-memory buffer, which turns the whole trace, causes
            // included, into one String.
            os = new ByteArrayOutputStream();
            ps = new PrintStream(os);
            e.printStackTrace(ps);
            exception = new String(os.toByteArray());
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception er) {
                er.printStackTrace();
            }
        }
        String path = Constant.DOCUMENT_ERROR;
        isExist(path);
        // The name is errorlog_ plus a 14-digit yyyyMMddHHmmss local time, so crashes in the same
        // second share a file. The stream is opened in append mode.
        String pathCache = path + "/" + "errorlog_" + getCurrentDateString() + ".log";

        File file = new File(pathCache);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, true);
            fos.write(exception.getBytes());
            fos.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // Ends the process after the log is written, so the exception is not passed on any
        // further.
        Process.killProcess(Process.myPid());
    }

    private void isExist(String path) {
        File f = new File(path);
        if (!f.exists()) {
            // mkdir creates only the last directory, so the parent of Constant.DOCUMENT_ERROR must
            // already exist.
            f.mkdir();
        }
    }

    private static String getCurrentDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return sdf.format(new Date());
    }
}
