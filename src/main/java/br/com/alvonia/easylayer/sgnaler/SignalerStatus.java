/*
 * Statuses sent to SignalerCallback, chosen by Signaler from USB service broadcast actions.
 */
package br.com.alvonia.easylayer.sgnaler;

public enum SignalerStatus {
    SIGNALER_READY,
    SIGNALER_CONNECTING,
    SIGNALER_DISCONNECTED,
    ACTION_SERIAL_RECONNECTING,
    DEVICE_NOT_SUPPORTED,
}
