package com.drabenex.crackme;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
