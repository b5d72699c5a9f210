/*
 * The same single permission name constant, declared in the input package.
 */
package com.drabenex.nativeInput;

public final class Manifest
{
   public static final class permission
   {
	   public static final String C2D_MESSAGE = "com.drabenex.orbital1.permission.C2D_MESSAGE";
   }
}
