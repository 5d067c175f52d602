// Stand-in for the MQTT client library (not available from a registry): a type only, for an unused field.
package com.ibm.mqtt;

public interface IMqttClient {
}
