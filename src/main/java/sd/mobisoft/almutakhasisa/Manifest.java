/*
 * Holds this app's C2D_MESSAGE permission name as a string constant.
 */
package sd.mobisoft.almutakhasisa;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "sd.mobisoft.almutakhasisa.permission.C2D_MESSAGE";
  }
}
