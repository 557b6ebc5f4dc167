package dao;

/**
 * Room DAO of the popout table.
 */
public interface PopoutDao {
}
