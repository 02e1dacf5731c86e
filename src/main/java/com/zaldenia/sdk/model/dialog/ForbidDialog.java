package com.zaldenia.sdk.model.dialog;
public class ForbidDialog extends android.app.Activity {}
