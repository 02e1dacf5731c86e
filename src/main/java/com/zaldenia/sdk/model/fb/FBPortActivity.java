package com.zaldenia.sdk.model.fb;

/**
 * The Facebook tasks screen for a portrait game: the same screen, held in portrait by its
 * manifest entry.
 */
public class FBPortActivity extends FBMainAcitivty {
}
