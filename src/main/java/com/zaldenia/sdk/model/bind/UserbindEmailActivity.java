package com.zaldenia.sdk.model.bind;
public class UserbindEmailActivity extends android.app.Activity {}
