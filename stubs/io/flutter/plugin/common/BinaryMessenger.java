// Stand-in for the Flutter engine's messenger (not served): plain, with only the members this app
// calls. Messages are handed on as objects; the engine's byte codecs are not rebuilt.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Hands the message to the handler that the other side set for the channel. */
    void send(String channel, Object message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
