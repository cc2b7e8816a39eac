package com.jalrolix.bankplus.core.connector.encapsulation;

/**
 * Message framing handed to the socket factories; the codec does the framing, so nothing is
 * called on it.
 */
public abstract class AbstractEncapsulation {
}
