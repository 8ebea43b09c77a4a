/*
 * Exposes one permission name as a string constant inside a nested class.
 */
package belsator.interbus;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "belsator.interbus.permission.C2D_MESSAGE";
    }
}
