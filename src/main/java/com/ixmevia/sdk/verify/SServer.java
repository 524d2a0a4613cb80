package com.ixmevia.sdk.verify;

/**
 * A type of the SDK that no job of this project creates.
 */
public class SServer {
}
