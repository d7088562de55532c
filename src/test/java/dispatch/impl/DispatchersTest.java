package dispatch.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import dispatch.facade.CoroutineBridge;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

public class DispatchersTest {

    /** Runs count blocks on the dispatcher and gives the most that ran at once. */
    static int mostAtOnce(CoroutineDispatcher dispatcher, int count) throws Exception {
        AtomicInteger now = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(count);
        for (int i = 0; i < count; i++) {
            dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
                most.accumulateAndGet(now.incrementAndGet(), Math::max);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
                now.decrementAndGet();
                done.countDown();
            });
        }
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return most.get();
    }

    @Test
    public void defaultDispatcherRunsBlocksOnItsWorkers() throws Exception {
        List<String> threads = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(4);
        for (int i = 0; i < 4; i++) {
            DefaultDispatcher.instance.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
                threads.add(Thread.currentThread().getName());
                done.countDown();
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (String thread : threads) {
            assertTrue(thread, thread.startsWith("DefaultDispatcher-worker-"));
        }
        assertTrue(mostAtOnce(DefaultDispatcher.instance, SchedulerSettings.CORE_POOL_SIZE * 3) <= SchedulerSettings.CORE_POOL_SIZE);
        assertEquals("Dispatchers.Default", DefaultDispatcher.instance.toString());
        try {
            DefaultDispatcher.instance.close();
            fail("closed the default dispatcher");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void limitedParallelismKeepsTheLimitOrNamesTheDispatcher() throws Exception {
        assertEquals(1, mostAtOnce(DefaultDispatcher.instance.limitedParallelism(1, null), 6));
        CoroutineDispatcher named = DefaultDispatcher.instance.limitedParallelism(SchedulerSettings.CORE_POOL_SIZE, "wide");
        assertEquals("wide", named.toString());
        assertSame(DefaultDispatcher.instance, DefaultDispatcher.instance.limitedParallelism(SchedulerSettings.CORE_POOL_SIZE, null));
        assertEquals("Dispatchers.IO", IoDispatcher.instance.limitedParallelism(SchedulerSettings.MAX_POOL_SIZE, null).toString());
        assertNotSame(IoDispatcher.instance, IoDispatcher.instance.limitedParallelism(SchedulerSettings.MAX_POOL_SIZE - 1, null));
        try {
            DefaultDispatcher.instance.limitedParallelism(0, null);
            fail("accepted parallelism 0");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void ioBlocksRunTogetherOnTheDefaultPool() throws Exception {
        int count = SchedulerSettings.CORE_POOL_SIZE + 2;
        CountDownLatch all = new CountDownLatch(count);
        CountDownLatch done = new CountDownLatch(count);
        List<String> threads = new CopyOnWriteArrayList<>();
        for (int i = 0; i < count; i++) {
            IoDispatcher.instance.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
                threads.add(Thread.currentThread().getName());
                all.countDown();
                try {
                    if (all.await(5, TimeUnit.SECONDS)) {
                        done.countDown();
                    }
                } catch (InterruptedException e) {
                }
            });
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(threads.get(0).startsWith("DefaultDispatcher-worker-"));
    }

    @Test
    public void taskTextShowsTypeAddressTimeAndKind() {
        Runnable block = () -> { };
        String text = new DispatchTask(block, 1234L, true).toString();
        assertTrue(text, text.matches("Task\\[DispatchersTest\\$\\$Lambda.*@" + Integer.toHexString(System.identityHashCode(block)) + ", 1234, Blocking\\]"));
        assertTrue(new DispatchTask(block, 5L, false).toString().endsWith(", 5, Non-blocking]"));
    }

    static class Completion implements Continuation<Object> {
        final List<Object> values = new CopyOnWriteArrayList<>();
        final CoroutineContext context;

        Completion(CoroutineDispatcher dispatcher) {
            context = dispatcher == null ? EmptyCoroutineContext.INSTANCE : dispatcher;
        }

        public CoroutineContext getContext() {
            return context;
        }

        public void resumeWith(Object result) {
            values.add(result + " on " + Thread.currentThread().getName());
        }
    }

    @Test
    public void bridgeStartsBlocksDirectlyOrThroughTheContext() throws Exception {
        Completion direct = new Completion(null);
        assertEquals("r1", CoroutineBridge.resumeWithValue((receiver, c) -> receiver + "1", "r", direct));
        assertEquals("r-p", CoroutineBridge.invokeWithTwoValues((receiver, param, c) -> receiver + "-" + param, "r", "p", direct));
        Continuation<?>[] later = new Continuation<?>[1];
        assertSame(CoroutineBridge.suspendMarker(), CoroutineBridge.resumeWithValue((receiver, c) -> {
            later[0] = c;
            return CoroutineBridge.suspendMarker();
        }, "r", direct));
        ((Continuation<Object>) later[0]).resumeWith("late");
        assertEquals("late on main", direct.values.get(0));

        Completion pooled = new Completion(DefaultDispatcher.instance);
        Continuation<Object> started = CoroutineBridge.interceptWithValue((receiver, c) -> receiver + "!", "go", pooled);
        assertTrue(pooled.values.isEmpty());
        started.resumeWith(null);
        for (int i = 0; i < 100 && pooled.values.isEmpty(); i++) Thread.sleep(20);
        assertTrue(pooled.values.toString(), ((String) pooled.values.get(0)).startsWith("go! on DefaultDispatcher-worker-"));

        assertSame(direct, CoroutineBridge.interceptContinuation(direct));
        Continuation<Object> intercepted = CoroutineBridge.interceptContinuation(pooled);
        intercepted.resumeWith("v");
        for (int i = 0; i < 100 && pooled.values.size() < 2; i++) Thread.sleep(20);
        assertTrue(((String) pooled.values.get(1)).startsWith("v on DefaultDispatcher-worker-"));
    }
}
