package com.ixmevia.sdk;

/**
 * A type of the SDK that no job of this project creates.
 */
public class SodaOrder {
}
