/*
 * Abstract base type whose only state is a public int index for subclasses.
 */
package unnamed;

public abstract class Element {
    public int index;
}
