/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.peldetro.lightsaber;

public final class Manifest
{
    public final static class permission
    {
        public final static java.lang.String C2D_MESSAGE = "com.peldetro.lightsaber.permission.C2D_MESSAGE";
    }
}
