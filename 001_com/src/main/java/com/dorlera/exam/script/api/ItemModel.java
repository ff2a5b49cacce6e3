package com.dorlera.exam.script.api;

/**
 * Value object  representing an item that is delivered
 * to an exam taker. This provides and exposes the scripting
 * objects ability view and introspect an item.
 */
public interface ItemModel {


    /**
     * Is the item scored
     * @return is scored
     */
    public boolean isScored();
}
