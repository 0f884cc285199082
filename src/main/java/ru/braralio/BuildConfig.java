package ru.braralio;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.braralio";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "0.4.3";
  public static final String API_PATH = "";
  public static final String UPDATE_HOST = "https://android0.update.example/version.json";
}
