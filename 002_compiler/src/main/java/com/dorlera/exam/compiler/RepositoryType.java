package com.dorlera.exam.compiler;

import java.util.NoSuchElementException;

/**
 * The kind of exam file a compile writes; its id is stored in the file.
 */
public enum RepositoryType {
    CENTER("CENTER");

    private final String id;

    RepositoryType(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    /**
     * @throws NoSuchElementException for an unknown id
     */
    public static RepositoryType fromID(String id) {
        for (RepositoryType type : values()) {
            if (type.id.equalsIgnoreCase(id))
                return type;
        }
        throw new NoSuchElementException("Unknown repository type: " + id);
    }
}
