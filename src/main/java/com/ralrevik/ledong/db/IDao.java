/*
 * Contract for database access objects; it requires only closeDb, which releases the open
 * database.
 */
package com.ralrevik.ledong.db;

public interface IDao {

    void closeDb();
}
