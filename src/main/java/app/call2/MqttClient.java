package app.call2;

import android.content.Context;

import common.util.ApiClient;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The app's MQTT link over Paho: connects as soon as it is built and hands the connect result,
 * lost connections, deliveries and each message (as UTF-8 text) to its listener. Without a
 * listener the call manager's own MqttCallManager gets them.
 */
public class MqttClient implements MqttCallbackExtended {

    /** Connection settings; the server URI goes through the hosts setting. */
    public static class Config {
        public Context context;
        public String serverUri;
        public String clientId;
        /**
         * In seconds, as Paho's keep-alive interval.
         */
        public int keepAlive = 60;
        /**
         * With a clean session the broker keeps no subscriptions or queued messages between
         * connections.
         */
        public boolean cleanSession = true;
        /**
         * Off by default, so a lost link is not reopened.
         */
        public boolean autoReconnect;
    }

    public final Config config;
    public final CallEventListener listener;
    public MqttAsyncClient client;

    public MqttClient(Config config, CallEventListener listener) {
        this.config = config;
        // The fallback is read when this object is built, so the call manager's sessionCallback
        // must exist by then.
        this.listener = listener != null ? listener : CallManager.InstanceHolder.instance.sessionCallback;
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(config.autoReconnect);
        options.setCleanSession(config.cleanSession);
        options.setKeepAliveInterval(config.keepAlive);
        try {
            // MemoryPersistence keeps in-flight messages in memory only, so they are lost with the
            // process.
            client = new MqttAsyncClient(ApiClient.withHost(config.serverUri), config.clientId, new MemoryPersistence());
            // Set before connect so that no early message or connection loss is missed.
            client.setCallback(this);
            // Asynchronous. The listener, acting as the action listener, gets the connect result
            // later.
            client.connect(options, null, this.listener);
        } catch (MqttException e) {
            e.printStackTrace();
            // A construction failure reaches the same listener as a failed connect, with a null
            // token.
            this.listener.onFailure(null, e);
        }
    }

    public void subscribe(String topic, int qos) {
        try {
            // Returns before the broker confirms. Only errors raised at once are caught and
            // logged.
            client.subscribe(topic, qos);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void unsubscribe(String topic) {
        try {
            client.unsubscribe(topic);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void publish(String message, String topic, int qos, boolean retained) {
        try {
            // The payload is UTF-8, matching how messageArrived decodes it.
            client.publish(topic, message.getBytes(StandardCharsets.UTF_8), qos, retained);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects and frees the link; it is not used again after this. Paho forbids disconnecting
     * from its own callback thread (a log-out notice arrives there), so this runs on its own.
     */
    public void close() {
        new Thread(() -> {
            try {
                if (client.isConnected()) {
                    // A quiesce of 0 means pending work is not drained, with a wait of at most
                    // 1000 ms.
                    client.disconnectForcibly(0, 1000);
                }
                // close(true) forces the close even when not fully disconnected.
                client.close(true);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }, "mqtt-close").start();
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
    }

    @Override
    public void connectionLost(Throwable cause) {
        listener.connectionLost(cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // An exception thrown back into Paho would drop the connection, so it stops here.
        try {
            listener.onMessageArrived(topic, new String(message.getPayload(), StandardCharsets.UTF_8), message.getQos());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        listener.deliveryComplete(token);
    }
}
