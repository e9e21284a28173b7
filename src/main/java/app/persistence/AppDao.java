/*
 * DAO interface that declares no queries.
 */
package app.persistence;

public interface AppDao {
}
