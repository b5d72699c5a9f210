package com.drabenex.orbital1;

public final class Manifest {
  public static final class permission {
    /**
     * Permission to be used to register in Google C2DM
     */
    public static final String C2D_MESSAGE="com.drabenex.orbital1.permission.C2D_MESSAGE";
  }
}
