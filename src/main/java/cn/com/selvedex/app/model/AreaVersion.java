/*
 * Holds one int version with no getter, so toString is the only code here that reads it.
 */
package cn.com.selvedex.app.model;

/**
 * Version of the server's area list.
 */
public class AreaVersion {

    private int version;

    @Override
    public String toString() {
        return "AreaVersion{" +
                "version=" + version +
                '}';
    }
}
