/*
 * A String-to-String map whose iteration follows the keys' natural sorted order.
 */
package app.chat.helper;

import java.util.TreeMap;

public class ParamsTreeMap extends TreeMap<String, String> {
}
