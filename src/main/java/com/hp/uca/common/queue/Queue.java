package com.hp.uca.common.queue;

import com.hp.uca.common.trace.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Queue class is a facade to use basic JAVA Queue (BlockingQueue<T>).
 *
 */
public class Queue<theObject> {
    /**
     * Current size then max size, for example "( 3 / 10 )".
     */
    private static final String DUMP_STAT_FORMAT = "( %s / %s )";

    /** The Logger for this class. */
    static final Logger log = LoggerFactory.getLogger(Queue.class);

    /** Maximum capacity of a bounded queue. */
    private int maxSize;
    /**
     * Protected so subclasses can read it directly and use its monitor to guard their own
     * counters.
     */
    protected BlockingQueue<theObject> queueOfMessages;

    /**
     * Constructor.
     *
     * @param maxCapacity specifies the maximum capacity of the queue.
     */
    public Queue(int maxCapacity) {

        if (log.isTraceEnabled()) {
            LogHelper.enter(log, "Queue()", String.valueOf(maxCapacity));
        }

        maxSize = maxCapacity;
        // Fair mode serves blocked producers and consumers in FIFO order. A capacity below 1
        // throws IllegalArgumentException.
        queueOfMessages = new ArrayBlockingQueue<theObject>(maxSize, true);

        if (log.isTraceEnabled()) {
            LogHelper.exit(log, "Queue()");
        }
    }

    /**
     * Constructor is unbounded
     */
    public Queue() {

        if (log.isTraceEnabled()) {
            LogHelper.enter(log, "Queue()");
        }

        // maxSize stays 0 and put never blocks.
        queueOfMessages = new LinkedBlockingQueue<theObject>();

        if (log.isTraceEnabled()) {
            LogHelper.exit(log, "Queue()");
        }
    }

    /**
     * Clean the queue of the current elements.
     */
    public void clean() {

        if (log.isTraceEnabled()) {
            LogHelper.enter(log, "clean()");
        }

        // Removes only elements. Subclass statistics are unaffected.
        queueOfMessages.clear();

        if (log.isTraceEnabled()) {
            LogHelper.exit(log, "clean()");
        }
    }

    /**
     * Subscribe or poll up to numberOfMessages messages from the queue.
     *
     * @throws InterruptedException An interruption occurred when reading the queue.
     *
     * @return the elements retrieved from the front of the queue.
     */
    public List<theObject> subscribe(int numberOfMessages, Boolean blocking) throws InterruptedException {
        if (log.isTraceEnabled()) {
            LogHelper.enter(log, "subscribe()");
        }

        ArrayList<theObject> returnedMessages = new ArrayList<theObject>();

        /*
         * If nothing in queue and blocking then we wait for (take) a single object, otherwise drain what is available.
         */
        if (queueOfMessages.isEmpty() && blocking) {
            // take returns one element even when numberOfMessages is larger.
            returnedMessages.add(queueOfMessages.take());
        } else {
            // Non-blocking. The drained count is not used; the list size gives it.
            queueOfMessages.drainTo(returnedMessages, numberOfMessages);
        }

        if (log.isTraceEnabled()) {
            LogHelper.exit(log, "subscribe()");
        }

        return returnedMessages;
    }

    /**
     * Puts the specified element at the tail of the queue.
     *
     * @param message the element you want to put at the tail of the queue
     */
    public void publish(theObject message) {

        if (log.isTraceEnabled()) {
            LogHelper.enter(log, "publish()");
        }

        // On a full bounded queue, put blocks while holding this monitor, and other publishers
        // wait. subscribe does not take the monitor, so it can still drain.
        synchronized (queueOfMessages) {

            try {
                /* Add a new element */
                queueOfMessages.put(message);

            } catch (InterruptedException e) {
                // Interrupted before insertion, so the message is not queued. The interrupt status
                // is set again, so the caller can see it.
                log.error("publish(): ", e);
                Thread.currentThread().interrupt();
            }
        }
        if (log.isTraceEnabled()) {
            LogHelper.exit(log, "publish()");
        }
    }

    /**
     * get the size of the queue.
     *
     * @return the size of the queue.
     */
    public int getCurrentSize() {

        if (log.isTraceEnabled()) {
            LogHelper.method(log, "getCurrentSize()", String.valueOf(queueOfMessages.size()));
        }

        return queueOfMessages.size();
    }

    /**
     * 0 for the unbounded constructor.
     */
    public int getMaxSize() {

        if (log.isTraceEnabled()) {
            LogHelper.method(log, "getMaxSize()", String.valueOf(maxSize));
        }

        return maxSize;
    }

    /**
     * Queue stats as "( current size / max size )".
     */
    public String DumpStats() {

        // An unbounded queue with 3 elements gives "( 3 / 0 )".
        String stats = String.format(DUMP_STAT_FORMAT, getCurrentSize(), getMaxSize());

        if (log.isTraceEnabled()) {
            LogHelper.method(log, "DumpStats()", stats);
        }

        return stats;
    }
}
