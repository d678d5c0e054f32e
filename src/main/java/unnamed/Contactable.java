/*
 * Declares an interface with no members, which types can implement without obligations.
 */
package unnamed;

public interface Contactable {
}
