/*
 * One comparison of two arbitrary objects, answered as an int.
 */
package unnamed;

public interface ItemComparator
{
    int compare(Object left, Object right);
}
