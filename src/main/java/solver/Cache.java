// Stand-in for constraintlayout-core's Cache; only the type is used here.
package solver;

/**
 * Holds no state. ArrayRow's constructor takes it and ignores it.
 */
public class Cache {
}
