// Stand-in for Realm (only what this app calls), not Realm.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field that identifies a stored object: createObject(Class, key) refuses a key already
 * stored, and insertOrUpdate replaces the object stored under the same key. Kept at run time,
 * because the stand-in reads it by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
