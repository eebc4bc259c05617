package app.call2;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

/**
 * Receives the events of the MQTT link: the connect result (onSuccess/onFailure), a lost
 * connection, a delivered publish and each arriving message as text.
 */
public interface CallEventListener extends IMqttActionListener {
    void connectionLost(Throwable cause);

    void deliveryComplete(IMqttDeliveryToken token);

    void onMessageArrived(String topic, String message, int qos);
}
