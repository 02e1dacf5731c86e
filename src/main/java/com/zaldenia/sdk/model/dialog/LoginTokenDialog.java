package com.zaldenia.sdk.model.dialog;
public class LoginTokenDialog extends android.app.Activity {}
