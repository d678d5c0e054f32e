/*
 * Holds the connection type names "TCP" and "BIS" as constants.
 */
package unnamed;

public interface ConnectionTypes {
    public static final Object TCP_NAME = "TCP";
    public static final Object BIS_NAME = "BIS";
}
