/*
 * Connects Flutter to the native serial port: registrar binds a new plugin to the channel, and
 * onMethodCall maps each method name to the matching SerialPortHandler call, passing the arguments
 * by name and handing the Result along.
 */
package com.fenvotec.sammi_touch_tectoy;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Dispatches the sammi_touch_tectoy channel's calls to SerialPortHandler. */
public class SammiTouchTectoyPlugin implements MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "sammi_touch_tectoy";

    /**
     * One handler per plugin instance, so all calls on one channel share its state.
     */
    private final SerialPortHandler handler = new SerialPortHandler();

    public static void registrar(BinaryMessenger messenger) {
        new MethodChannel(messenger, CHANNEL).setMethodCallHandler(new SammiTouchTectoyPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "openSerialPort":
                // Arguments are looked up by key in the map sent from Dart; a key that Dart leaves
                // out arrives as null.
                handler.openSerialPort(call.argument("path"), call.<Integer>argument("baudRate"),
                        call.<Integer>argument("flags"), result);
                break;
            case "writeData":
                handler.writeData(call.argument("data"), result);
                break;
            case "readData":
                handler.readData(result);
                break;
            case "closeSerialPort":
                handler.closeSerialPort(result);
                break;
            case "listAvailablePorts":
                handler.listAvailablePorts(result);
                break;
            default:
                // An unknown method name gets notImplemented instead of an error.
                result.notImplemented();
        }
    }
}
