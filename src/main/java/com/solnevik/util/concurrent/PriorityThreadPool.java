/*
 * Thread pool whose waiting tasks run in priority order. Every execute call, including the default
 * NORMAL one, wraps the runnable in a PriorityTask carrying a sequence number from the counter for
 * its priority, and the PriorityBlockingQueue orders waiting tasks by that number, lowest first.
 * Ordering only applies to queued tasks; a task handed straight to a new core thread starts at
 * once.
 */
package com.solnevik.util.concurrent;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class PriorityThreadPool extends ThreadPoolExecutor {
    /**
     * Bands start 10,000,000 apart, so every HIGH number sorts before every NORMAL and every
     * NORMAL before every LOW, with FIFO order inside a band; a NORMAL task numbered 10000000
     * waits behind a later HIGH task numbered 0. This holds until a band has had 10,000,000
     * submissions.
     */
    private AtomicLong lowCounter = new AtomicLong(20000000);
    private AtomicLong highCounter = new AtomicLong(0);
    private AtomicLong normalCounter = new AtomicLong(10000000);

    public static PriorityThreadPool newFixedPool(int poolSize) {
        return new PriorityThreadPool(poolSize);
    }

    public static PriorityThreadPool newCachedPool() {
        // The unbounded queue never makes a thread past the core size, so the core size is the
        // maximum and idle core threads end after 60 s.
        PriorityThreadPool pool = new PriorityThreadPool(Integer.MAX_VALUE, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS);
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public PriorityThreadPool(int poolSize) {
        this(poolSize, poolSize, 0L, TimeUnit.SECONDS);
    }

    public PriorityThreadPool(int corePoolSize,
                              int maximumPoolSize,
                              long keepAliveTime,
                              TimeUnit unit) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                newPriorityQueue());
    }

    @Override
    public void execute(Runnable command) {
        executeWithPriority(command, Priority.NORMAL);
    }

    private long nextSequence(Priority priority) {
        switch (priority) {
            case HIGH:
                return highCounter.getAndIncrement();
            case LOW:
                return lowCounter.getAndIncrement();
        }
        return normalCounter.getAndIncrement();
    }

    /**
     * A null command is dropped silently instead of reaching ThreadPoolExecutor, and a null
     * priority means NORMAL.
     */
    public void executeWithPriority(final Runnable command, Priority priority) {
        if (command == null) {
            return;
        }
        if (priority == null) {
            priority = Priority.NORMAL;
        }
        // A PriorityTask passed in again gets a fresh number, so resubmitting moves it behind its
        // band's queued tasks.
        if (command instanceof PriorityTask) {
            ((PriorityTask) command).setSequence(nextSequence(priority));
            super.execute(command);
        } else {
            super.execute(new PriorityTask(nextSequence(priority), command));
        }
    }

    private static PriorityBlockingQueue<Runnable> newPriorityQueue() {
        //初始大小为20
        return new PriorityBlockingQueue<>(20, new PriorityComparator());
    }

    private static class PriorityComparator implements Comparator<Runnable> {
        @Override
        public int compare(Runnable r1, Runnable r2) {
            // Only PriorityTask entries reach the queue through execute; anything else would sort
            // as sequence 0, level with the first HIGH task.
            long sequence1 = (r1 instanceof PriorityTask) ? ((PriorityTask) r1).sequence : 0L;
            long sequence2 = (r2 instanceof PriorityTask) ? ((PriorityTask) r2).sequence : 0L;

            return Long.valueOf(sequence1).compareTo(sequence2);
        }
    }


    private class PriorityTask implements Runnable {
        public long sequence;
        private final Runnable task;

        public PriorityTask(long sequence, Runnable task) {
            this.sequence = sequence;
            this.task = task;
        }

        public void setSequence(long sequence) {
            this.sequence = sequence;
        }

        @Override
        public final void run() {
            task.run();
        }
    }
}
