// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.Selector (not served by any registry):
// names the entity class a DbUtils query reads and its conditions (column, operator, value).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Selector {

    private static final List<String> OPERATORS =
            Arrays.asList("=", "==", "!=", "<>", "<", ">", "<=", ">=", "like", "not like", "is", "is not");

    private final Class<?> entityType;
    private final List<Object[]> conditions = new ArrayList<>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        if (!OPERATORS.contains(op.trim().toLowerCase())) {
            throw new IllegalArgumentException("operator " + op);
        }
        conditions.add(new Object[]{columnName, op.trim(), value});
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The conditions as {column, operator, value}, joined with AND. */
    public List<Object[]> getConditions() {
        return conditions;
    }
}
