/*
 * Receives the status values that Signaler derives from USB service broadcasts.
 */
package br.com.alvonia.easylayer.sgnaler;

public interface SignalerCallback {
    void status(SignalerStatus status);
}
