/*
 * Flutter host screen that, once the base class has set up the engine, registers the serial-port
 * channel and the AlvoniaSk210 channels on the engine's Dart messenger.
 */
package com.fenvotec.sammiautopre;

import androidx.annotation.NonNull;

import com.fenvotec.sammi_touch_tectoy.SammiTouchTectoyPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

/** Tela do app Flutter; registra os canais nativos no motor. */
public class MainActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // Calling super first keeps the default plugin registration in place before the custom
        // channels are added.
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        SammiTouchTectoyPlugin.registrar(messenger);
        new AlvoniaSk210(this).registrar(messenger);
    }
}
