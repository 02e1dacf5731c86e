package com.zaldenia.sdk.model.user;
public class SettingDataAct extends android.app.Activity {}
