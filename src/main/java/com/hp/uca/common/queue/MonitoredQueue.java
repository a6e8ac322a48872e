package com.hp.uca.common.queue;

import com.hp.uca.common.misc.Constants;
import com.hp.uca.common.misc.DateTimeUtil;
import com.hp.uca.common.misc.TimeStampedString;
import com.hp.uca.common.statistics.PerformanceStatistics;
import com.hp.uca.common.trace.LogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Queue that monitors its usage (high water mark, bursts, last dates) and feeds a performance probe.
 */
public class MonitoredQueue<theObject> extends Queue<theObject> implements MonitoredQueueMXBean {

    /** The Logger for this class. */
    private static final Logger LOG = LoggerFactory.getLogger(MonitoredQueue.class);

    /**
     * Pattern used by every getDate* method; it keeps milliseconds and the zone offset so close
     * events can still be ordered.
     */
    public static final String DISPLAY_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS Z";

    /** total objects treated by the queue */
    private long totalObjects = 0L;

    /**
     * Number of objects published since the last high water mark was recorded in the history.
     */
    private long totalObjectsSinceLastHighWaterMark = 0L;
    /**
     * "number of Zeroed Since Last HighWater Mark"
     */
    private long numberZeroedSinceLastHighWaterMark = 0L;

    /** "HighWater Mark" */
    private int highWaterMark = 0;

    /** "Date Last HighWater Mark" */
    private Calendar lastHighWaterMarkCalendar = GregorianCalendar.getInstance();

    /** "Date Last Zeroed" keep date for calculate the period of time */
    private long lastZeroedMillis = System.currentTimeMillis();

    /** last time we read = Date Last Read */
    private long lastSubscribeMillis = System.currentTimeMillis();

    /** last time we wrote = Date Last Write */
    private long lastPublishMillis = System.currentTimeMillis();

    /** time stamp of the last time the queue became empty (nanoseconds) */
    private double lastZeroedNano = System.nanoTime();

    /** time stamp of the first publish into the empty queue, start of the current burst (nanoseconds) */
    private double firstPublishSinceLastZeroedNano = System.nanoTime();

    /** the statistics */
    private PerformanceStatistics performanceStatistics = null;

    /** total Objects of current burst (Number of Read since last Empty) */
    private long totalObjectsOfCurrentBurst = 0L;

    /**
     * internalTestingSleepCongestion forces an internal Sleep at each read (0 is nothing) It is mainly reserved for
     * testing = forcing congestion
     */
    private long internalTestingSleepCongestion = 0L;

    /**
     * True while each publish sets a new peak. The first publish that does not exceed the peak
     * flips it to false and writes one history line. It starts true so the first peak is recorded.
     */
    private boolean highWaterMarkStillIncreasing = true;

    /**
     * One line per recorded peak. Only resetQueueHistory clears it. Copy-on-write, so a
     * management client reads it while a publish adds to it.
     */
    private List<String> sizeHistory = new CopyOnWriteArrayList<>();

    /**
     * Constructor.
     *
     * @param statistics the probe that will collect the statistics.
     */
    public MonitoredQueue(int maxCapacity, PerformanceStatistics statistics) {

        // Bounded, fair ArrayBlockingQueue. A full queue makes publish block.
        super(maxCapacity);

        if (LOG.isTraceEnabled()) {
            LogHelper.enter(LOG, "MonitoredQueue(int)");
        }

        // subscribe calls newBurst on this probe every time a drain empties the queue, so it must
        // be non-null by then.
        performanceStatistics = statistics;

        if (LOG.isTraceEnabled()) {
            LogHelper.exit(LOG, "MonitoredQueue(int)");
        }
    }

    /**
     * Constructor.
     *
     * @param statistics the probe that will collect the statistics.
     */
    public MonitoredQueue(PerformanceStatistics statistics) {

        // Unbounded queue. maxSize stays 0, so getMaxSize and toString report 0.
        super();

        if (LOG.isTraceEnabled()) {
            LogHelper.enter(LOG, "MonitoredQueue()");
        }

        performanceStatistics = statistics;

        if (LOG.isTraceEnabled()) {
            LogHelper.exit(LOG, "MonitoredQueue()");
        }
    }

    /*
     * Subscribe or poll up to numberOfMessages messages from the queue.
     *
     * @throws InterruptedException An interruption occurred when reading the queue.
     *
     * @return the elements retrieved from the front of the queue.
     */
    @Override
    public List<theObject> subscribe(int numberOfMessages, Boolean blocking) throws InterruptedException {

        if (LOG.isTraceEnabled()) {
            LogHelper.enter(LOG, "subscribe()");
        }

        int nbDrainedMessages = 0;

        // A negative numberOfMessages throws IllegalArgumentException here, before anything is
        // read.
        ArrayList<theObject> returnedMessages = new ArrayList<theObject>(numberOfMessages);

        // Delays every read to simulate a slow consumer, so the queue fills up and the high water
        // mark rises.
        if (getInternalTestingSleepCongestion() > 0) {
            Thread.sleep(getInternalTestingSleepCongestion());
        }

        /**
         * If nothing in queue and blocking then we wait for (take) a single object, otherwise drain what is available.
         */
        if (queueOfMessages.isEmpty() && blocking) {
            // blocking is unboxed only when the queue is empty, so a null there throws
            // NullPointerException. take returns exactly one element even if more were asked for.
            returnedMessages.add(queueOfMessages.take());
            nbDrainedMessages = 1;
        } else {
            // Never waits. Returns 0 on an empty queue, or when numberOfMessages is 0 or less.
            nbDrainedMessages = queueOfMessages.drainTo(returnedMessages, numberOfMessages);
        }

        /**
         * if objects are pulled ...
         */
        if (nbDrainedMessages > 0) {

            // The read itself stays outside this monitor. publish holds the monitor while put
            // blocks on a full bounded queue, so draining inside it would deadlock both sides.
            // This block only settles burst state, so it cannot interleave with a publish that
            // opens a new burst.
            synchronized (queueOfMessages) {

                totalObjectsOfCurrentBurst += nbDrainedMessages;

                if (queueOfMessages.isEmpty()) {

                    // The queue just became empty, which ends the current burst.
                    resetLastZeroedToNow();

                    /* take into account this Empty Queue */
                    numberZeroedSinceLastHighWaterMark++;

                    // Burst duration in nanoseconds is the empty time minus the time of the first
                    // publish into the empty queue. For example, a publish at 1,000,000 and empty
                    // at 4,000,000 gives 3,000,000 ns (3 ms) for the burst's object count.
                    double nbNano = getLastZeroedNano() - getFirstPublishSinceLastZeroedNano();

                    /* add stats in probe */
                    getPerformanceProbe().newBurst(nbNano, getTotalObjectsOfCurrentBurst());

                    // The next burst counts from zero.
                    setTotalObjectsOfCurrentBurst(0L);

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Last:" + getPerformanceProbe().getLastRate().toString() + "  Conso:"
                                + getPerformanceProbe().getConsolidatedRate().toString());
                    }

                }

                // Moves only when at least one object was pulled. Empty non-blocking polls leave
                // it unchanged.
                resetLastSubscribeToNow();
            }
        }

        if (LOG.isTraceEnabled()) {
            LogHelper.exit(LOG, "subscribe()");
        }

        return returnedMessages;
    }

    /**
     * Puts the specified element at the tail of the queue.
     *
     * @param message the element you want to put at the tail of the queue
     */
    @Override
    public void publish(theObject message) {

        if (LOG.isTraceEnabled()) {
            LogHelper.enter(LOG, "publish()");
        }

        try {
            synchronized (queueOfMessages) {

                /*
                 * publishing into an empty queue starts a new burst
                 */
                if (queueOfMessages.isEmpty()) {
                    // Only a publish into an empty queue sets the burst start. Later publishes in
                    // the same burst keep the earlier start.
                    resetFirstPublishSinceLastZeroedToNow();
                }

                /* Add a new element */
                queueOfMessages.put(message);

                /* increase Total object number */
                totalObjects++;

                /* increase Last High Water mark value */
                totalObjectsSinceLastHighWaterMark++;

                /* set last write date to now */
                resetLastPublishToNow();

                /* new higher count ? */
                int currentSize = queueOfMessages.size();
                // Size is read after put. An equal size is not a new peak.
                if (currentSize > highWaterMark) {

                    /* theQueue is fill with more event */
                    setHighWaterMarkStillIncreasing(true);

                    // The peak time is kept here because the history line is written later, on the
                    // first non-rising publish.
                    resetLastHighWaterMarkToNow();
                    highWaterMark = currentSize;

                } else {

                    /* are we going from NEW_HIGHER -> HIGHER_REACHED ? */
                    if (isHighWaterMarkStillIncreasing()) {

                        // History is written once per peak. For example, sizes 1, 2, 3 then 3 (or
                        // 2) give a single "[High: 3]" line.
                        setHighWaterMarkStillIncreasing(false);

                        String desc = " [High: " + highWaterMark + "]" + "[Total: " + totalObjects + "]"
                                + "[Total_LHWM: " + totalObjectsSinceLastHighWaterMark + "]" + "[Nb0_LHWM: "
                                + numberZeroedSinceLastHighWaterMark + "]";

                        TimeStampedString des = new TimeStampedString(desc);
                        // Stamps the line with the peak's time, not the time it is written.
                        des.setCalendar(getLastHighWaterMarkCalendar());
                        sizeHistory.add(des.toString());

                        /* reset totObj total lastHighWaterMark */
                        numberZeroedSinceLastHighWaterMark = 0L;
                        // The counters restart, so each history line covers only the activity
                        // since the previous recorded peak.
                        totalObjectsSinceLastHighWaterMark = 0L;
                    }
                }
            }
        } catch (InterruptedException e) {
            // put threw before adding. The message is not queued and no counter moves; the
            // interrupt status is set again, so the caller can see it.
            LOG.error("publish(): ", e);
            Thread.currentThread().interrupt();
        }
        if (LOG.isTraceEnabled()) {
            LogHelper.exit(LOG, "publish()");
        }
    }

    @Override
    public String toString() {

        if (LOG.isTraceEnabled()) {
            LogHelper.enter(LOG, "toString()");
        }

        StringBuilder buf = new StringBuilder();

        synchronized (queueOfMessages) {
            buf.append(Constants.GROUP_ALT2_SEPARATOR.val());
            buf.append(Constants.GROUP_ALT2_NAME_PREPEND.val() + " Queue Information");
            buf.append(Constants.GROUP_ALT2_SEPARATOR.val());
            buf.append(Constants.GROUP_ALT1_SEPARATOR.val());
            buf.append(Constants.GROUP_ALT1_NAME_PREPEND.val() + " Size Information");
            buf.append("\n" + "currentSize                        =  [ " + getCurrentSize() + " ]");
            buf.append("\n" + "queueSize                          =  [ " + getMaxSize() + " ]");
            buf.append("\n" + "totalObjects                       =  [ " + getTotalObjects() + " ]");

            buf.append(Constants.GROUP_ALT1_SEPARATOR.val());
            buf.append(Constants.GROUP_ALT1_NAME_PREPEND.val() + " High Water Mark");
            buf.append("\n" + "highWaterMark                      =  [ " + getHighWaterMark() + " ]");
            buf.append("\n" + "dateLastHighWaterMark              =  [ " + getDateLastHighWaterMark() + " ]");
            buf.append("\n" + "highWaterMarkStillIncreasing       =  [ " + isHighWaterMarkStillIncreasing() + " ]");
            buf.append("\n" + "totalObjectsSinceLastHighWaterMark =  [ " + getTotalObjectsSinceLastHighWaterMark()
                    + " ]");

            buf.append(Constants.GROUP_ALT1_SEPARATOR.val());
            buf.append(Constants.GROUP_ALT1_NAME_PREPEND.val() + " Empty Queue");
            buf.append("\n" + "dateLastZeroed                     =  [ " + getDateLastZeroed() + " ]");
            buf.append("\n" + "numberZeroedSinceLastHighWaterMark =  [ " + getNumberZeroedSinceLastHighWaterMark()
                    + " ]");

            buf.append(Constants.GROUP_ALT1_SEPARATOR.val());
            buf.append(Constants.GROUP_ALT1_NAME_PREPEND.val() + " Last dates");
            buf.append("\n" + "dateLastSubscribe                  =  [ " + getDateLastSubscribe() + " ]");
            buf.append("\n" + "dateLastPublish                    =  [ " + getDateLastPublish() + " ]");

            buf.append(Constants.GROUP_ALT1_SEPARATOR.val());
            buf.append(Constants.GROUP_ALT1_NAME_PREPEND.val() + " History");

            // The live list; its iterator reads a snapshot, so an add cannot break it.
            List<String> history = getSizeHistory();
            for (String historyLine : history) {
                buf.append("\n" + "[ " + historyLine + " ]");
            }

            buf.append(Constants.GROUP_ALT1_SEPARATOR.val());

            buf.append("\n");
        }
        if (LOG.isTraceEnabled()) {
            LogHelper.exit(LOG, "toString()");
        }
        return buf.toString();
    }

    /**
     * All High Water Mark Stats are temporal stats. Used for detecting and analysing Queue Congestion. they are meant
     * to be reset regularly and thus checked by the user.
     *
     * The queue characteristics are untouched and keep the real initial state.
     *
     */
    @Override
    public void resetQueueHistory() {

        if (LOG.isTraceEnabled()) {
            LogHelper.enter(LOG, "resetQueueHistory()");
        }

        // Same monitor as publish and subscribe. Only statistics are reset; queued elements stay.
        synchronized (queueOfMessages) {
            highWaterMark = 0;
            totalObjects = 0L;
            sizeHistory.clear();
            totalObjectsSinceLastHighWaterMark = 0L;
            numberZeroedSinceLastHighWaterMark = 0L;

            resetLastZeroedToNow();
            resetLastHighWaterMarkToNow();
            resetLastSubscribeToNow();
            resetLastPublishToNow();

            // A burst in progress is restarted at reset time with a zero count.
            resetFirstPublishSinceLastZeroedToNow();

            setTotalObjectsOfCurrentBurst(0L);
            // Lets the next non-rising publish record the current level as a new history line.
            setHighWaterMarkStillIncreasing(true);
        }

        if (LOG.isTraceEnabled()) {
            LogHelper.exit(LOG, "resetQueueHistory()");
        }
    }

    @Override
    public long getTotalObjectsSinceLastHighWaterMark() {
        return totalObjectsSinceLastHighWaterMark;
    }

    @Override
    public int getHighWaterMark() {
        return highWaterMark;
    }

    public void setHighWaterMark(int highWaterMark) {
        this.highWaterMark = highWaterMark;
    }

    @Override
    public synchronized List<String> getSizeHistory() {
        return sizeHistory;
    }

    @Override
    public long getTotalObjects() {
        return totalObjects;
    }

    public void setTotalObjects(long totObjects) {
        this.totalObjects = totObjects;
    }

    @Override
    public long getNumberZeroedSinceLastHighWaterMark() {
        return numberZeroedSinceLastHighWaterMark;
    }

    public void setNumberZeroedSinceLastHighWaterMark(long nbZero) {
        this.numberZeroedSinceLastHighWaterMark = nbZero;
    }

    public void setTotalObjectsSinceLastHighWaterMark(long totalObjects) {
        this.totalObjectsSinceLastHighWaterMark = totalObjects;
    }

    private boolean isHighWaterMarkStillIncreasing() {
        return highWaterMarkStillIncreasing;
    }

    /**
     * Same value as isHighWaterMarkStillIncreasing, exposed through the MXBean interface.
     */
    @Override
    public boolean getHighWaterMarkStillIncreasing() {
        return highWaterMarkStillIncreasing;
    }

    private void setHighWaterMarkStillIncreasing(boolean highWaterMarkStillIncreasing) {
        this.highWaterMarkStillIncreasing = highWaterMarkStillIncreasing;
    }

    public long getTotalObjectsOfCurrentBurst() {
        return totalObjectsOfCurrentBurst;
    }

    public void setTotalObjectsOfCurrentBurst(long totalObjectsOfCurrentBurst) {
        this.totalObjectsOfCurrentBurst = totalObjectsOfCurrentBurst;
    }

    private PerformanceStatistics getPerformanceProbe() {
        return performanceStatistics;
    }

    public long getInternalTestingSleepCongestion() {
        return internalTestingSleepCongestion;
    }

    public void setInternalTestingSleepCongestion(long internalTestingSleepCongestionTime) {
        this.internalTestingSleepCongestion = internalTestingSleepCongestionTime;
    }

    private final double getLastZeroedNano() {
        return lastZeroedNano;
    }

    private final Calendar getLastHighWaterMarkCalendar() {
        return lastHighWaterMarkCalendar;
    }

    private final long getLastZeroedMillis() {
        return lastZeroedMillis;
    }

    private final long getLastSubscribeMillis() {
        return lastSubscribeMillis;
    }

    private final long getLastPublishMillis() {
        return lastPublishMillis;
    }

    private final double getFirstPublishSinceLastZeroedNano() {
        return firstPublishSinceLastZeroedNano;
    }

    private final void resetLastSubscribeToNow() {
        lastSubscribeMillis = System.currentTimeMillis();
    }

    private final void resetFirstPublishSinceLastZeroedToNow() {
        firstPublishSinceLastZeroedNano = System.nanoTime();
    }

    private final void resetLastPublishToNow() {
        lastPublishMillis = System.currentTimeMillis();
    }

    /**
     * Millis feed the displayed date; nanos feed the burst duration in subscribe. Both must move
     * together.
     */
    private final void resetLastZeroedToNow() {
        lastZeroedMillis = System.currentTimeMillis();
        lastZeroedNano = System.nanoTime();
    }

    private final void resetLastHighWaterMarkToNow() {
        // A fresh instance each time, so a Calendar already handed out is not changed by later
        // peaks.
        lastHighWaterMarkCalendar = GregorianCalendar.getInstance();
    }

    @Override
    public String getDateLastHighWaterMark() {
        return DateTimeUtil.toString(getDateLastHighWaterMarkAsTimeStamp(), DISPLAY_DATE_FORMAT);
    }

    @Override
    public String getDateLastSubscribe() {
        return DateTimeUtil.toString(getDateLastSubscribeAsTimeStamp(), DISPLAY_DATE_FORMAT);
    }

    @Override
    public String getDateLastPublish() {
        return DateTimeUtil.toString(getDateLastPublishAsTimeStamp(), DISPLAY_DATE_FORMAT);
    }

    @Override
    public String getDateLastZeroed() {
        return DateTimeUtil.toString(getDateLastZeroedAsTimeStamp(), DISPLAY_DATE_FORMAT);
    }

    public long getDateLastPublishAsTimeStamp() {
        return getLastPublishMillis();
    }

    public long getDateLastZeroedAsTimeStamp() {
        return getLastZeroedMillis();
    }

    /**
     * Epoch milliseconds, the same unit as the other *AsTimeStamp getters.
     */
    public long getDateLastHighWaterMarkAsTimeStamp() {
        return getLastHighWaterMarkCalendar().getTimeInMillis();
    }

    public long getDateLastSubscribeAsTimeStamp() {
        return getLastSubscribeMillis();
    }

}
