package com.zaldenia.sdk.model.dialog;
public class InviteDialogActivity extends android.app.Activity {}
