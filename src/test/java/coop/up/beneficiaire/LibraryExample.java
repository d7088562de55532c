package coop.up.beneficiaire;

import java.nio.file.Paths;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.random.RandomIntSource;
import brilavio.customer.secure.CustomerSecure;
import brilavio.smartpin.service.SmartPinService;
import brilavio.utility.logginglayer.DebugManager;
import brilavio.utility.logginglayer.ExceptionManager;
import brilavio.utility.logginglayer.MemoryManager;
import brilavio.utility.logginglayer.MonitoringManager;
import brilavio.utility.logginglayer.abstracted.ILogs;
import dispatch.facade.CoroutineBridge;
import dispatch.impl.DefaultDispatcher;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineDispatcher;
import pindelivery.PinDeliveryServer;

/**
 * The README's example of the library parts that the app does not call: the default dispatcher
 * and a limitedParallelism view of it, the continuation bridge, a RandomIntSource, and the first
 * Smart PIN service against the PIN delivery server stand-in, started here on 127.0.0.1. It runs
 * under Robolectric, which gives the service its Context.
 */
public class LibraryExample {

    public static void main(String[] args) {
        BridgeConsole.runAndExit(Run.class);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void run() throws Exception {
            // dispatch/: two blocks on the shared pool, two on a view that runs one at a time.
            CoroutineDispatcher pool = DefaultDispatcher.instance;
            CoroutineDispatcher single = pool.limitedParallelism(1, "single");
            CountDownLatch ran = new CountDownLatch(4);
            for (CoroutineDispatcher dispatcher : new CoroutineDispatcher[] {pool, pool, single, single}) {
                dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
                    System.out.println(dispatcher + " ran a block on " + Thread.currentThread().getName());
                    ran.countDown();
                });
            }
            ran.await();

            // The bridge: a block that returns its value at once, and one that suspends and resumes
            // its completion later, on the pool that the completion's context names.
            CountDownLatch resumed = new CountDownLatch(1);
            Continuation<Object> completion = new Continuation<Object>() {
                public CoroutineContext getContext() {
                    return pool;
                }

                public void resumeWith(Object result) {
                    System.out.println("completion got " + result + " on " + Thread.currentThread().getName());
                    resumed.countDown();
                }
            };
            Function2<Object, Continuation<Object>, Object> doubled = (receiver, continuation) -> (Integer) receiver * 2;
            Function2<Object, Continuation<Object>, Object> later = (receiver, continuation) -> {
                new Thread(() -> continuation.resumeWith(receiver + " resumed")).start();
                return CoroutineBridge.suspendMarker();
            };
            System.out.println("resumeWithValue(doubled, 21) returned " + CoroutineBridge.resumeWithValue(doubled, 21, completion));
            System.out.println("resumeWithValue(later, \"card\") returned "
                    + CoroutineBridge.resumeWithValue(later, "card", CoroutineBridge.interceptContinuation(completion)));
            resumed.await();

            // app/random/: ints below 100 from a java.util.Random seeded with 42.
            Random seeded = new Random(42);
            RandomIntSource source = new RandomIntSource() {
                public Random getRandom() {
                    return seeded;
                }
            };
            System.out.println("random ints below 100: " + source.nextBounded(100) + " " + source.nextBounded(100) + " "
                    + source.nextBounded(100));

            // The first Smart PIN service: Marie's card of stubs/pindelivery/cards.txt, with the
            // SHA-256 of its expiry date as control value.
            ILogs.initialize(new MonitoringManager(), new DebugManager(), new ExceptionManager(), new MemoryManager());
            PinDeliveryServer server = new PinDeliveryServer(0, Paths.get("stubs/pindelivery/cards.txt"));
            SmartPinService service = new SmartPinService(RuntimeEnvironment.getApplication());
            service.setCustomer(new CustomerSecure("0123456789ABCDEFFEDCBA98765432100011223344556677"), "GroupeUp");
            service.setHttpParameters("http://127.0.0.1:" + server.getPort() + "/FE_PinDelivery/");
            System.out.println("processRequestCardholder returned "
                    + service.processRequestCardholder("4970101234567890", "GUP", "Marie", service.getHashControlValue("1228")));
            server.stop();
        }
    }
}
