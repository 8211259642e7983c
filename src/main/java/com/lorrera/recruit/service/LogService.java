/*
 * Runs a background thread that appends queued log entries to the file at FilePaths.logFile, one
 * entry per line. Producers put strings into PendingStringQueue.queue, and the thread takes them
 * one at a time. For each entry it reads the whole file and rewrites it with the entry added, so
 * content "a" plus entry "b" becomes "a\nb". The service cannot be bound, and destroying it
 * interrupts the thread.
 */
package com.lorrera.recruit.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.basic.file.FileUtils;
import com.app.lorrera.utils.PendingStringQueue;
import com.lorrera.recruit.utils.FilePaths;

public class LogService extends Service {


    private Thread logThread;

    @Override
    public void onCreate() {
        logThread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (true) {
                    try {

                        String entry = PendingStringQueue.queue.take();
                        String logFile = FilePaths.logFile;
                        String oldContent = FileUtils.readText(logFile);
                        // An empty or missing file gets the entry alone, so no leading newline is
                        // written.
                        if (TextUtils.isEmpty(oldContent)) {
                            FileUtils.writeText(logFile, entry);
                        } else {
                            FileUtils.writeText(logFile, oldContent + "\n" + entry);
                        }

                    } catch (InterruptedException e) {
                        // Interruption from onDestroy ends the loop and with it the thread.
                        return;
                    } catch (Exception e) {
                        // Any other failure, such as a file error, drops that entry and the loop
                        // moves on to the next one.
                        e.getLocalizedMessage();
                    }
                }
            }
        };
        logThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (logThread != null) {
            logThread.interrupt();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
