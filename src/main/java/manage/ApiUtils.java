package manage;

/**
 * Reads loosely typed values of JSON maps (numbers may come as Integer, Double or String).
 */
public class ApiUtils {

    public static String getString(Object value) {
        if (value == null)
            return null;
        // Gson reads every number as a Double: 5.0 is given back as "5"
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && !((Double) value).isInfinite())
            return String.valueOf(((Double) value).longValue());
        return value.toString();
    }

    /**
     * Null or a non-numeric string throws here, unlike getInt.
     */
    public static Double getDouble(Object value) {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        return Double.parseDouble(getString(value));
    }

    // Null or an empty or non numeric string gives 0
    public static Integer getInt(Object value) {
        if (value instanceof Number)
            return ((Number) value).intValue();
        try {
            // Parsed as a double and then truncated: "3.9" gives 3 and "-3.9" gives -3.
            return (int) Double.parseDouble(getString(value));
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    public static Boolean getBoolean(Object value) {
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return ((Number) value).intValue() != 0;
        String s = getString(value);
        // Only "true" in any case, or "1", is true; "yes", "2" and null are false.
        return s != null && (s.equalsIgnoreCase("true") || s.equals("1"));
    }
}
