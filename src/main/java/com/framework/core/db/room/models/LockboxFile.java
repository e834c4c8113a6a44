/*
 * A file entry made of an id and a path, with value equality over both.
 */
package com.framework.core.db.room.models;

import java.util.Objects;

public final class LockboxFile {

    /**
     * Both fields start as empty strings, so a new instance is never null in either field. A null
     * set later is still handled, because Objects.equals and Objects.hash accept null.
     */
    public String id = "";

    public String path = "";

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof LockboxFile) {

            LockboxFile other = (LockboxFile) obj;

            return Objects.equals(this.id, other.id) &&
                    Objects.equals(this.path, other.path);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal files hash alike.
        return Objects.hash(id, path);
    }

    @Override
    public String toString() {
        return "LockboxFile{" +
                "id='" + id + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
