/*
 * Tests a MessageLooper router with two EchoModule instances that share one single-thread
 * executor. Before each test a RalrorixBus index entry maps the event name requestEcho to
 * EchoModule's String method. A synchronous send returns the handler's result, or null when no
 * module handles the name. A callback send hands the result back on the sending module's looper
 * thread.
 */
package com.ralrorix.stream.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.ralrorix.stream.module.BaseModule;
import com.ralrorix.yunxibus.RalrorixBus;
import com.ralrorix.yunxibus.SubscriberInfo;
import com.ralrorix.yunxibus.SubscriberMethodInfo;
import com.ralrorix.yunxibus.ThreadMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Modules talk only through the router: a request finds the module whose bus entry names the
 * event, runs on that module's own thread, and its answer comes back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageLooperTest {

    public static class EchoModule extends BaseModule {
        /**
         * Written on the thread that handles the event and read by the test thread; volatile makes
         * that write visible to the later check.
         */
        volatile Thread handledOn;

        public EchoModule(IMessageRouter router, String name) {
            super(router, name, false);
        }

        /**
         * Found by this exact name through the bus index; for the module named echo and text hello
         * it returns echo:hello.
         */
        public String requestEcho(String text) {
            handledOn = Thread.currentThread();
            return getName() + ":" + text;
        }

        @Override
        public void handleModuleInternalMesssage(IMessageRouter.InternalMessage msg) {
        }
    }

    private final MessageLooper router = new MessageLooper();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private EchoModule echo;
    private EchoModule caller;

    @Before
    public void startModules() {
        // Added again before every test; the entry for EchoModule lists one method, requestEcho,
        // taking a String in POSTING mode.
        RalrorixBus.INSTANCE.addIndex("com.ralrorix.stream", clazz -> clazz == EchoModule.class
                ? new SubscriberInfo(EchoModule.class, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("requestEcho", String.class, ThreadMode.POSTING)})
                : null);
        echo = new EchoModule(router, "echo");
        echo.startModule(executor);
        caller = new CallerModule(router);
        caller.startModule(executor);
    }

    /** Registered under another class, so requests for requestEcho reach only the echo module. */
    public static class CallerModule extends EchoModule {
        public CallerModule(IMessageRouter router) {
            super(router, "caller");
        }
    }

    @After
    public void stopModules() {
        echo.stopModule(true);
        caller.stopModule(true);
        executor.shutdown();
    }

    @Test
    public void requestRunsOnTheModuleThreadAndAnswers() {
        // The message names caller as sender by its id; echo is the module the index resolves, so
        // its name prefixes the answer.
        Object answer = router.sendMessageSync(new IMessageRouter.EventMessage("requestEcho", caller.getId(), "hello"));
        assertEquals("echo:hello", answer);
        assertTrue(echo.handledOn != Thread.currentThread());
        // No index entry names requestNothing, so the synchronous send yields null.
        assertNull("no module takes it", router.sendMessageSync(new IMessageRouter.EventMessage("requestNothing", caller.getId(), null)));
    }

    @Test
    public void answerComesBackOnTheSendersThread() throws InterruptedException {
        // The callback runs on another thread: the atomics carry its result and thread back, and
        // the latch lets the test wait for it.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Object> result = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        router.sendMessageWithCallback(new IMessageRouter.EventMessage("requestEcho", caller.getId(), "hi"),
                new IMessageRouter.MessageCallback() {
                    @Override
                    public void onResult(Object r) {
                        result.set(r);
                        thread.set(Thread.currentThread());
                        done.countDown();
                    }
                });
        // await returns false after 5 seconds without a callback, so the test fails instead of
        // blocking forever.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("echo:hi", result.get());
        // The callback thread must equal the looper thread of caller, the module whose id the
        // message carries.
        assertEquals(caller.getModuleHandler().getLooper().getThread(), thread.get());
    }
}
