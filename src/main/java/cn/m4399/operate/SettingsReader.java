package cn.m4399.operate;

public class SettingsReader {

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * @return the value as an int, or defValue when it is blank or not a number.
     */
    public static int readInt(String value, int defValue) {
        try {
            return isBlank(value) ? defValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
