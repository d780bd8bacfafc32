// Stand-in for Agora RTM: a channel attribute (only named in RtmChannelListener; the hub keeps none).
package io.agora.rtm;

public class RtmChannelAttribute {
}
