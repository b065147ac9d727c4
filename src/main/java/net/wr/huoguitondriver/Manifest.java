package net.wr.huoguitondriver;

/** Automatically generated file. DO NOT MODIFY **/
public final class Manifest {
  /**
   * Generated constant. The permission name is prefixed with the app's package name.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE="net.wr.huoguitondriver.permission.JPUSH_MESSAGE";
  }
}
