/*
 * Empty interface with no members, usable only as a type marker.
 */
package com.talravia.webrtc.inter;

public interface ILogEvent {
}
