package com.zaldenia.sdk.model.dialog;
public class NetErrorDialog extends android.app.Activity {}
