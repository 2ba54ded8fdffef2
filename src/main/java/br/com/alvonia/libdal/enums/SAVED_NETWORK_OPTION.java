/*
 * Numbers fifteen saved network detail entries from 0 to 14 in declaration order, so getValue
 * equals ordinal() for every constant while that order holds.
 */
package br.com.alvonia.libdal.enums;

public enum SAVED_NETWORK_OPTION {
    FORGET(0),
    DISCONNECT(1),
    SIGNAL_STRENGTH(2),
    FREQUENCY(3),
    SECURITY(4),
    NETWORK_USAGE(5),
    PRIVACY(6),
    AUTO_CONNECT(7),
    RANDOMIZED_MAC_ADDRESS(8),
    IP_ADDRESS(9),
    GATEWAY(10),
    SUBNET_MASK(11),
    DNS(12),
    TRANSMIT_LINK_SPEED(13),
    IPV6_ADDRESSES(14)
;

    private int value;

    SAVED_NETWORK_OPTION(int value) { this.value = value; }
    public int getValue() { return this.value; }
}
