package com.zaldenia.sdk.model.dialog;
public class NoticeDialog extends android.app.Activity {}
