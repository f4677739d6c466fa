/*
 * Stand-in for the LitePal ORM, written for this project: the static entry points (initialize,
 * where/order/find, deleteAll, count) over the SQLite store in org.litepal.crud.Store.
 */
package org.litepal;

import android.content.Context;

import org.litepal.crud.Store;

import java.util.List;

public class LitePal {

    public static void initialize(Context context) {
        Store.init(context);
    }

    /**
     * LitePal style conditions: the first element is a where clause with ? placeholders, the rest
     * are its parameters.
     */
    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    public static Query order(String column) {
        return new Query(null).order(column);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Store.delete(modelClass, conditions);
    }

    public static int count(Class<?> modelClass) {
        return Store.count(modelClass);
    }

    public static class Query {
        private final String[] conditions;
        private String orderBy;

        Query(String[] conditions) {
            this.conditions = conditions;
        }

        public Query order(String column) {
            orderBy = column;
            return this;
        }

        public <T> List<T> find(Class<T> modelClass) {
            return Store.find(modelClass, conditions, orderBy);
        }
    }
}
