// Stand-in for the Flutter engine's MethodChannel (not served): plain, called members only.
// A reply travels as a list: [value] for success, [code, message, details] for an error, and
// null when the method is not implemented.
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            Result result = new Result() {
                @Override
                public void success(Object value) {
                    reply.reply(Collections.singletonList(value));
                }

                @Override
                public void error(String code, String message, Object details) {
                    reply.reply(Arrays.asList(code, message, details));
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            };
            // The real channel answers with e.getMessage() and a stack trace; this one sends
            // e.toString() and no details.
            try {
                handler.onMethodCall((MethodCall) message, result);
            } catch (RuntimeException e) {
                // As the engine does: an exception the handler lets out is answered as an error.
                result.error("error", e.toString(), null);
            }
        });
    }

    /** Calls the method on the other side; its answer reaches the callback. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), reply -> deliver(reply, callback));
    }

    /** Hands a reply list, as it travels, to the callback. */
    public static void deliver(Object reply, Result callback) {
        if (callback == null) return;
        List<?> envelope = (List<?>) reply;
        // An exception from the callback reaches the sender here; the real channel logs it
        // instead.
        if (envelope == null) callback.notImplemented();
        else if (envelope.size() == 1) callback.success(envelope.get(0));
        else callback.error((String) envelope.get(0), (String) envelope.get(1), envelope.get(2));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
