package com.zaldenia.sdk.model.update;
public class UpdateDownloadActivity extends android.app.Activity {}
