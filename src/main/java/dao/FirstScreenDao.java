package dao;

/**
 * Room DAO of the first_screen table.
 */
public interface FirstScreenDao {
}
