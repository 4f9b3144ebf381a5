package com.torveto.solis;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.torveto.solis";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 90200001;
  public static final String VERSION_NAME = "5.4.10";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
  public static final String SMOOCH_INTEGRATION_ID = "solis-support";
  public static final String ZENDESK_CHAT_ACCOUNT_KEY = "solis-chat";
}
