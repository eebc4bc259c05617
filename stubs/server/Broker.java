// Stand-in for the app's MQTT server: a moquette broker on 127.0.0.1:1883, anonymous, in memory.
package server;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The broker the clients subscribe to; the server publishes each user's messages and notices to
 * that user's topic.
 */
final class Broker {

    static final int PORT = 1883;
    static final String TOPIC_PREFIX = "ajchat/p2p/umqtt_";

    static Server server;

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
        s.startServer(new MemoryConfig(p));
        server = s;
    }

    static synchronized void stop() {
        if (server != null) {
            server.stopServer();
            server = null;
        }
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
