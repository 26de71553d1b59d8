package com.torvato.sdk.framework.callback;

/**
 * Data the server hands back with a result, shown to the player by DataCleaner.
 */
public class CallbackInfo {
}
