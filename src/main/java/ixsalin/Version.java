/*
 * Supplies the version string through a static getter; the class is never instantiated.
 */
package ixsalin;

public class Version {
    private static String version = "3";
        
    private Version() {

    }
    
    public static String getVersion() {
        return version;
    }
}
