// Stand-in for the Flutter engine's DartExecutor (not served): plain, called members only. It is
// one end of a pair of messengers; what one end sends reaches the handlers set on the other, so
// the Dart side (getDartSide) and the platform side talk as they do through the engine.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private final DartExecutor other;

    public DartExecutor() {
        other = new DartExecutor(this);
    }

    private DartExecutor(DartExecutor other) {
        this.other = other;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** The Dart side's end: it sends to the handlers the platform side set, and back. */
    public DartExecutor getDartSide() {
        return other;
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        // The handler runs at once on the sending thread and may reply before send returns; the
        // real engine passes the message across and runs the handler later on the other side's
        // thread.
        BinaryMessageHandler handler = other.handlers.get(channel);
        BinaryReply reply = callback == null ? r -> { } : callback;
        // As the engine does, a message to a channel with no handler gets an empty reply.
        if (handler == null) reply.reply(null);
        else handler.onMessage(message, reply);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }
}
