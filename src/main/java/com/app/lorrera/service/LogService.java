/*
 * Runs one worker thread that appends queued log strings to the file at AppPaths.logFilePath. For
 * each string, the whole file is read, the string is joined on after a newline, and the file is
 * written back in full.
 */
package com.app.lorrera.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.PendingStringQueue;
import com.basic.file.FileUtils;

/**
 * Blocking queue-to-file log writer; the worker thread runs until the service is destroyed.
 */
public class LogService extends Service {
    private Thread thread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        thread = new Thread() {
            @Override
            public void run() {
                super.run();
                while(true){
                    try {
                        // Blocks until a string is queued; an interrupt from onDestroy surfaces
                        // here and ends the thread.
                        String logMessage = PendingStringQueue.queue.take();
                        String filePath = AppPaths.logFilePath;
                        String content = FileUtils.readText(filePath);
                        // When the file content is empty, the message is written alone, so the
                        // file does not start with a blank line.
                        if (!TextUtils.isEmpty(content)) {
                            content = content + "\n" + logMessage;
                            FileUtils.writeText(filePath, content);
                        } else {
                            FileUtils.writeText(filePath, logMessage);
                        }
                    } catch (InterruptedException ex) {
                        return;
                    } catch (Exception ex) {
                        // Any other failure loses only that one message, and the loop keeps going.
                        ex.getLocalizedMessage();
                    }
                }
            }
        };

        thread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        thread.interrupt();
    }
}
