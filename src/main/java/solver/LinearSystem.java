// Stand-in for constraintlayout-core's LinearSystem; only the type is used here.
package solver;

/**
 * Holds no state. The ArrayRow methods that take it never read it.
 */
public class LinearSystem {
}
