// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * A query condition on a property path. and/or add terms that are read left to right, each added
 * filter counting as one parenthesised term. Values compare by meaning: numbers numerically,
 * booleans against "1"/"0", data entities by id, dates by time.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * Evaluates the filter, reading each property path through valueOf.
     */
    boolean test(Function<String, Object> valueOf) {
        boolean result = compare(valueOf.apply(property));
        for (Object[] nest : nests) {
            if ("and".equals(nest[0])) {
                result = ((QFilter) nest[1]).test(valueOf) && result;
            } else {
                result = ((QFilter) nest[1]).test(valueOf) || result;
            }
        }
        return result;
    }

    void collectProperties(Collection<String> properties) {
        properties.add(property);
        for (Object[] nest : nests) {
            ((QFilter) nest[1]).collectProperties(properties);
        }
    }

    private boolean compare(Object fieldValue) {
        switch (cp) {
            case "=":
                return same(fieldValue, value);
            case "!=":
            case "<>":
                return !same(fieldValue, value);
            case "<=":
                return plain(fieldValue) != null && value != null && order(fieldValue, value) <= 0;
            case ">=":
                return plain(fieldValue) != null && value != null && order(fieldValue, value) >= 0;
            case "<":
                return plain(fieldValue) != null && value != null && order(fieldValue, value) < 0;
            case ">":
                return plain(fieldValue) != null && value != null && order(fieldValue, value) > 0;
            case "in":
                return values().stream().anyMatch(v -> same(fieldValue, v));
            case "not in":
                return values().stream().noneMatch(v -> same(fieldValue, v));
            case "like":
                return fieldValue != null && likePattern().matcher(plain(fieldValue).toString()).matches();
            // Any operator not listed above throws here, while the platform's QFilter accepts more
            // of them.
            default:
                throw new UnsupportedOperationException("operator " + cp + " is not supported by this stand-in");
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return value == null ? List.of() : List.of(value);
    }

    private Pattern likePattern() {
        StringBuilder regex = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof LocaleString) {
            return value.toString();
        }
        return value;
    }

    private static boolean same(Object left, Object right) {
        left = plain(left);
        right = plain(right);
        if (left == null || right == null) {
            return left == right;
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return bool(left) == bool(right);
        }
        if (left instanceof Number || right instanceof Number) {
            BigDecimal l = number(left);
            BigDecimal r = number(right);
            return l != null && r != null ? l.compareTo(r) == 0 : left.toString().equals(right.toString());
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).getTime() == ((Date) right).getTime();
        }
        return left.toString().equals(right.toString());
    }

    /**
     * Ordering of two present values for <, <=, >, >=, and for sorting query rows.
     */
    static int order(Object left, Object right) {
        left = plain(left);
        right = plain(right);
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        BigDecimal l = number(left);
        BigDecimal r = number(right);
        if (l != null && r != null) {
            return l.compareTo(r);
        }
        return left.toString().compareTo(right.toString());
    }

    private static boolean bool(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(" + property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return text.append(')').toString();
    }
}
