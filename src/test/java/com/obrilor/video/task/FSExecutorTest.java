/*
 * Exercises the executor and timer singletons. A submitted task runs on another thread and sees
 * the object given to its constructor. Delayed submissions wait at least their delay. A timer
 * keeps running scheduled actions after one of them throws. setUp calls init on both singletons
 * before each test.
 */
package com.obrilor.video.task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FSExecutorTest {

    @Before
    public void setUp() {
        FSExecutor.getInstance().init();
        FSTimer.getInstance().init();
    }

    @Test
    public void aTaskRunsInTheBackgroundWithItsObject() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Object> seen = new AtomicReference<Object>();
        final AtomicReference<Thread> thread = new AtomicReference<Thread>();

        FSExecutor.getInstance().submit(new FSTask(new Object[]{"media", "42"}) {
            @Override
            public void proc() {
                // The task's obj field holds the array passed to the constructor, so index 1 is
                // "42".
                seen.set(((Object[]) obj)[1]);
                thread.set(Thread.currentThread());
                done.countDown();
            }
        });

        // The five-second bound makes a task that never runs fail the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("42", seen.get());
        // Shows proc ran on a thread other than the test thread.
        assertNotSame(Thread.currentThread(), thread.get());
    }

    @Test
    public void delayedWorkWaitsForItsDelay() throws Exception {
        final CountDownLatch done = new CountDownLatch(2);
        // Array slots let the anonymous classes record their run times. Each write comes before a
        // countDown, and await sees that countDown, so the values are visible to the test thread
        // afterwards.
        final long[] ran = new long[2];
        long start = System.currentTimeMillis();

        FSExecutor.getInstance().submitDelay(new Runnable() {
            @Override
            public void run() {
                ran[0] = System.currentTimeMillis();
                done.countDown();
            }
        }, 300);
        // The second argument of submit is checked below as at least 1000 ms, so 1 here means one
        // second, while submitDelay's 300 is in milliseconds.
        FSExecutor.getInstance().submit(new FSTask() {
            @Override
            public void proc() {
                ran[1] = System.currentTimeMillis();
                done.countDown();
            }
        }, 1);

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(ran[0] - start >= 300);
        assertTrue(ran[1] - start >= 1000);
    }

    @Test
    public void aFailingTimerActionDoesNotStopTheTimer() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);

        FSTimer.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("failing action");
            }
        }, 0);
        // Gives the failing action time to run and throw before the second is scheduled. The
        // second can then only run if the timer survived the exception.
        Thread.sleep(100);
        FSTimer.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        }, 0);

        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
