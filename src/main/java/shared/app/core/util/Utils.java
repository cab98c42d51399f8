package shared.app.core.util;

/**
 * Shared constants of the app core.
 */
public class Utils {
    public static final String[] VALUES = new String[0];
}
