package com.zaldenia.sdk.model.update;
public class UpdateActivity extends android.app.Activity {}
