package cn.m4399.operate;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JsonChecker checks a {@link JSONObject} with some rules. Rules can be
 * combined to check {@link JSONObject} deeper.
 */
public class JsonChecker {

    /**
     * A set of rules which will execute one by one when {@link #check(JSONObject)}
     * is called.
     */
    private List<Rule> rules = new ArrayList<>();

    /**
     * Add a rule to make sure keys exist.
     * <p>You can check the the longest keys like a path,
     * eg:requireExists("user", "accounts") means JSONObject contains "user" and
     * "user" contains "accounts".</p>
     *
     * @param keys The keys to check whether they exist.
     * @return self
     */
    public JsonChecker requireExists(String... keys) {
        rules.add(new ExistsRule(keys));
        return this;
    }

    /**
     * Add a rule to make sure the keys both exists and not empty. The empty
     * condition is that {@link JSONObject} doesn't contain the keys, the
     * value of `key` is null or an empty string. If the class type of `key` is {@link JSONArray},
     * while it's length > 0 it is not empty.
     *
     * @param keys The keys to check whether they exist and not empty.
     * @return self
     */
    public JsonChecker requireNotEmpty(String... keys) {
        rules.add(new NotEmptyRule(keys));
        return this;
    }

    /**
     * Add a rule to make sure the value of `key` is an instance of `clazz`.
     *
     * @param clazz The class for check.
     * @param keys  The keys to check whether they exist.
     * @return self
     */
    public JsonChecker requireInstance(Class<?> clazz, String... keys) {
        rules.add(new TypeRule(clazz, keys));
        return this;
    }

    /**
     * Add a rule to make sure the value of `key` is equal to `expected`.
     *
     * @param expected The value which is expected.
     * @param keys     The keys to identify the value.
     * @return self
     */
    public JsonChecker requireValue(Object expected, String... keys) {
        rules.add(new ValueRule(expected, keys));
        return this;
    }

    /**
     * Perform a check on the `data`.
     *
     * @param data The data to check.
     * @return true if `data` passed all the rules, or false.
     */
    public boolean check(JSONObject data) {
        // With no rules, any data passes, null included.
        if (rules.size() > 0) {
            for (Rule rule : rules) {
                // Walks all keys but the last; the last key is read by the rule itself.
                JSONObject dataPath = resolvePath(data, rule.keys);
                // Null when keys is empty or an intermediate key is missing or not an object.
                if (dataPath == null) {
                    Logger.warn("Retrieve '%s' on src failed", Arrays.toString(rule.keys));
                    return false;
                }
                if (!rule.matches(dataPath)) {
                    Logger.warn("Check '%s' not passed, expect %s",
                        Arrays.toString(rule.keys), rule.getClass().getSimpleName()
                    );
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Get data recursively according to `keys`.
     *
     * @param src  The data to be retrieved.
     * @param keys The keys to identify the target value.
     * @return The root JSONObject of data.
     * @see JSONObject#optJSONObject(String)
     */
    private JSONObject resolvePath(JSONObject src, String... keys) {
        if (keys == null || keys.length <= 0) {
            return null;
        }
        // For example, keys ("user", "accounts") resolve data.user, and the rule then checks
        // "accounts" inside it.
        for (int i = 0; i < keys.length - 1; i++) {
            if (src == null) {
                break;
            }
            src = src.optJSONObject(keys[i]);
        }
        return src;
    }

    private static abstract class Rule {
        String[] keys;

        Rule(String[] keys) {
            this.keys = keys;
        }

        String getKey() {
            return keys[keys.length - 1];
        }

        abstract boolean matches(JSONObject data);
    }

    private static class ExistsRule extends Rule {

        ExistsRule(String[] keys) {
            super(keys);
        }

        @Override
        public boolean matches(JSONObject data) {
            // JSONObject.opt returns JSONObject.NULL, not null, for an explicit JSON null, so an
            // explicit null counts as existing.
            return data.opt(getKey()) != null;
        }
    }

    private static class NotEmptyRule extends Rule {

        NotEmptyRule(String[] keys) {
            super(keys);
        }

        @Override
        public boolean matches(JSONObject data) {
            Object value = data.opt(getKey());
            if (value == null) {
                return false;
            } else if (value instanceof String) {
                // Only an empty string counts as empty; a whitespace-only string passes.
                return !TextUtils.isEmpty(String.valueOf(value));
            } else if (value instanceof JSONArray) {
                return ((JSONArray) value).length() > 0;
            }
            // Numbers, booleans, objects and JSONObject.NULL all count as non-empty.
            return true;
        }
    }

    private static class TypeRule extends Rule {

        private Class<?> type;

        TypeRule(Class<?> type, String[] keys) {
            super(keys);
            this.type = type;
        }

        @Override
        public boolean matches(JSONObject data) {
            Object value = data.opt(getKey());
            return type.isInstance(value);
        }
    }

    private static class ValueRule extends Rule {

        Object expected;

        ValueRule(Object expected, String... keys) {
            super(keys);
            this.expected = expected;
        }

        @Override
        boolean matches(JSONObject data) {
            Object value = data.opt(getKey());
            // A string value is compared with the string form of the expected value.
            return (value instanceof String)
                ? value.equals(String.valueOf(expected))
                : (expected == null && value == null || expected != null && expected.equals(value));
        }
    }
}
