package com.talravia.jtchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talravia.jtchat.base.util.UserSession;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.HandlerPoster;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.call2.CallManager;
import common.util.ApiClient;
import server.StubServer;

/**
 * What the app's tests share: the stand-in server, a clean session, and waiting for replies that
 * arrive on other threads.
 */
public abstract class AppTestSupport {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void cleanSession() throws Exception {
        freeMainThreadPoster();
        UserSession.clearSession();
        CallManager.InstanceHolder.instance.reset();
        // The launcher registers the device with the push service before any log-in.
        ApiClient.initPush(RuntimeEnvironment.getApplication());
    }

    /**
     * Robolectric empties the main looper after each test. A delivery to the main thread that a
     * test left waiting there would keep EventBus's main poster marked busy for good, and no later
     * event from another thread would reach a screen: the poster drops the old test's events and is freed.
     */
    static void freeMainThreadPoster() throws Exception {
        // Private EventBus fields are read by name. If one is absent, getDeclaredField throws
        // NoSuchFieldException and every test's setup fails.
        Field posterField = EventBus.class.getDeclaredField("mainThreadPoster");
        posterField.setAccessible(true);
        HandlerPoster poster = (HandlerPoster) posterField.get(EventBus.getDefault());
        Field active = HandlerPoster.class.getDeclaredField("handlerActive");
        active.setAccessible(true);
        // Locks the poster itself, the monitor its enqueue takes, so no event is added while the
        // queue is emptied.
        synchronized (poster) {
            // Acts only on the stuck state: marked active with no message 0 left to drain the
            // queue. With a message pending, the looper still delivers it.
            if (active.getBoolean(poster) && !poster.hasMessages(0)) {
                Field queueField = HandlerPoster.class.getDeclaredField("queue");
                queueField.setAccessible(true);
                Object queue = queueField.get(poster);
                // The queue's class is not public, so poll is reached by reflection. The loop
                // drops every event left waiting.
                Method poll = queue.getClass().getDeclaredMethod("poll");
                poll.setAccessible(true);
                while (poll.invoke(queue) != null) {
                }
                // Cleared so the next event sent sends a fresh message to the main looper.
                active.setBoolean(poster, false);
            }
        }
    }

    /**
     * Runs the main looper until the condition holds (replies come from OkHttp's threads).
     */
    public static void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline of 10 s, whatever the looper's clock says.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Replies are posted to the main looper, so they only land once it runs.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline, so one that holds on the last round
            // still passes.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Lets the network and MQTT threads move on between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app's MQTT link is connected and the broker has its subscription to the user's topic. */
    public static void waitForMqttLink() {
        // mqttClient is checked for null before its link is read.
        waitFor(() -> CallManager.InstanceHolder.instance.mqttClient != null
                && CallManager.InstanceHolder.instance.mqttClient.client.isConnected()
                && StubServer.listening(UserSession.getCurrentUser().getId()));
    }

    /**
     * Connects another device's client and subscribes it to its user's topic. A busy machine's
     * first connection to the broker is sometimes dropped: it tries again.
     */
    static void listen(MqttClient mqtt, long userId, IMqttMessageListener listener) throws MqttException {
        // At most three tries, with no pause between them. Only an MqttException is retried, and
        // the third one is rethrown.
        for (int attempt = 1; ; attempt++) {
            try {
                mqtt.connect();
                mqtt.subscribe("ajchat/p2p/umqtt_" + userId, 1, listener);
                return;
            } catch (MqttException e) {
                if (attempt == 3) {
                    throw e;
                }
            }
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /**
     * The next screen the activity started, once it has started one.
     */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda keeps it in the array.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The screens the activity started, newest first, once it has started one.
     */
    public static List<Intent> allStarted(Activity activity) {
        List<Intent> started = new ArrayList<>();
        // Waits for the first intent only, then takes the rest already queued.
        started.add(nextStarted(activity));
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        return started;
    }

    public static List<String> classNames(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        for (Intent intent : intents) {
            // Keeps what follows the last dot: ".activity.MainActivity" becomes "MainActivity".
            names.add(intent.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        }
        return names;
    }

    /**
     * The texts the user sees on the screen.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
