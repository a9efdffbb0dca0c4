/*
 * Holds two permission name strings as constants, reached through the nested class as
 * Manifest.permission.C2D_MESSAGE or Manifest.permission.MAPS_RECEIVE.
 */
package ixdebex.co.centrocomercial;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ixdebex.co.centrocomercial.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="co.ixdebex.centrocomercial.permission.MAPS_RECEIVE";
    }
}
