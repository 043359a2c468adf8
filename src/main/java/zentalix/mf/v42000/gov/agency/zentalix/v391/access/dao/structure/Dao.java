package zentalix.mf.v42000.gov.agency.zentalix.v391.access.dao.structure;

/**
 * A data access object that answers one kind of lookup.
 *
 * @param <K> the key looked up
 * @param <V> the answer
 */
public interface Dao<K, V> {
    V getData(K key);
}
