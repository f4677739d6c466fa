/*
 * Stand-in for the LitePal ORM, written for this project: the base class of stored entities. Its
 * id is the row's primary key, known once the object was saved or loaded.
 */
package org.litepal.crud;

public class LitePalSupport {
    long id;

    /**
     * Inserts the object, or updates its row when it was saved or loaded before. False when the
     * database refuses the row (e.g. a unique or not-null column).
     */
    public boolean save() {
        return Store.save(this);
    }

    /**
     * Updates the rows matching the conditions (where clause, then its parameters) with this
     * object's values; inserts it when none match.
     */
    public boolean saveOrUpdate(String... conditions) {
        return Store.saveOrUpdate(this, conditions);
    }
}
