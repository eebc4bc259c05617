// Stand-in for the app's MQTT server: a moquette broker on 127.0.0.1:1883, anonymous, in memory.
package server;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The broker the clients subscribe to; the server publishes each user's messages and notices to
 * that user's topic.
 */
final class Broker {

    static final int PORT = 1883;
    static final String TOPIC_PREFIX = "ajchat/p2p/umqtt_";

    static Server server;

    /** The topics that clients have subscribed to; the app's session keeps them across reconnects. */
    static final Set<String> subscriptions = ConcurrentHashMap.newKeySet();

    static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        Properties p = new Properties();
        p.setProperty("host", StubServer.HOST);
        p.setProperty("port", String.valueOf(PORT));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.mqtt.message_size", String.valueOf(256 * 1024));
        Server s = new Server();
        s.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "subscriptions";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage message) {
                subscriptions.add(message.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        }));
        server = s;
    }

    static synchronized void stop() {
        if (server != null) {
            server.stopServer();
            server = null;
        }
    }

    static boolean subscribed(String topic) {
        return subscriptions.contains(topic);
    }

    /** Publishes the JSON payload at QoS 1, not retained; queued for subscribed clients that are offline. */
    static synchronized void publish(String topic, String json) {
        if (server == null) {
            return;
        }
        server.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(json.getBytes(StandardCharsets.UTF_8)))
                .build(), "stub-server");
    }
}
