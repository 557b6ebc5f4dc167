package helper;

/**
 * Account work that AccountManager holds on to; nothing calls it beyond its construction yet.
 */
public class AccountHelper {
}
