/*
 * Shares one bounded, thread-safe string queue holding at most 10000 entries.
 */
package com.app.lorrera.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PendingStringQueue {

    public static final BlockingQueue<String> queue = new LinkedBlockingQueue<>(10000);

}
