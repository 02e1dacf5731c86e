package com.zaldenia.sdk.model.listener;

/**
 * Held by the SDK; nothing implements or calls it.
 */
public interface ISPLife {
}
