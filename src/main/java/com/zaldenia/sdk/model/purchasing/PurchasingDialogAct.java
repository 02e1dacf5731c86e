package com.zaldenia.sdk.model.purchasing;
public class PurchasingDialogAct extends android.app.Activity {}
