/*
 * Declares an empty class with no fields or methods.
 */
package dalnovel.database;

public class DB_iot_device_location {
}
