/*
 * Tests PriorityThreadPool in two ways. A one-thread pool, blocked by a gate task, must drain its
 * queue by priority and then by submission order. A cached pool must run two tasks at the same
 * time.
 */
package com.solnevik.util.concurrent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PriorityThreadPoolTest {

    @Test
    public void queuedTasksRunByPriorityThenBySubmission() throws Exception {
        PriorityThreadPool pool = PriorityThreadPool.newFixedPool(1);
        CountDownLatch gate = new CountDownLatch(1);
        List<String> ran = new CopyOnWriteArrayList<>();
        // This task holds the only thread until the gate opens, so every later task waits in the
        // queue and only the queue decides their order.
        pool.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        pool.executeWithPriority(() -> ran.add("low1"), Priority.LOW);
        pool.execute(() -> ran.add("normal1"));
        pool.executeWithPriority(() -> ran.add("high1"), Priority.HIGH);
        pool.executeWithPriority(() -> ran.add("low2"), Priority.LOW);
        // A null priority ranks as NORMAL, as the expected order shows.
        pool.executeWithPriority(() -> ran.add("normal2"), null);
        pool.executeWithPriority(() -> ran.add("high2"), Priority.HIGH);
        // execute(null) must not throw, and adds nothing to ran.
        pool.execute(null);
        gate.countDown();
        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
        assertEquals(List.of("high1", "high2", "normal1", "normal2", "low1", "low2"), ran);
    }

    @Test
    public void cachedPoolRunsTasksSideBySide() throws Exception {
        PriorityThreadPool pool = PriorityThreadPool.newCachedPool();
        CountDownLatch both = new CountDownLatch(2);
        List<Boolean> met = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each task counts down, then waits for the other. Both record true only if the pool
            // ran them on separate threads at once. Otherwise the first waits out its 5 s and
            // records false.
            pool.execute(() -> {
                both.countDown();
                try {
                    met.add(both.await(5, TimeUnit.SECONDS));
                } catch (InterruptedException ignored) {
                }
            });
        }
        pool.shutdown();
        assertTrue(pool.awaitTermination(15, TimeUnit.SECONDS));
        assertEquals(List.of(true, true), met);
    }
}
