// Stand-in for kotlin-stdlib's package-private file-facade base of the sequence helpers.
package helpers;

/**
 * Declares no members. Subclasses inherit only Object's behavior.
 */
public class BaseHelpers {
}
