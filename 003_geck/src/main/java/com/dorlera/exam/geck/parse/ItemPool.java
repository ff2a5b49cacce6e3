/*
 * Builds the item pool from a delimited text table in two passes. The first pass turns each data
 * row into a DefaultItem carrying its content-area memberships, its metadata and its raw enemy
 * IDs. The second pass resolves those IDs against the items from the first pass and attaches them.
 * The constructor only stores its arguments, so getItems and getItemToEnemyItems return null until
 * initialize has run. getItemPoolFileHeaders reuses the header row, or parses the file itself if
 * initialize has not run.
 */
package com.dorlera.exam.geck.parse;

import com.dorlera.exam.geck.item.ContentArea;
import com.dorlera.exam.geck.item.DefaultItem;
import com.dorlera.exam.geck.item.Item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Reads in the item pool for an assessment
 *
 */
public class ItemPool {
    private static final Category LOG = Logger.getLogger(ItemPool.class);
    public final static String[] EMPTY_STRINGS = new String[0];
    private Set<Item> items;
    private Map<Item, List<Item>> itemToEnemyItems;
    private CharacterDelimitedTextFile characterDelimitedTextFile;
    /**
     * Header row of the file, set by initialize or loaded lazily by getItemPoolFileHeaders.
     */
    private String[] itemPoolFileHeaders;
    private String itemIDColumnName;
    private String enemyItemColumnName;

    public ItemPool(final CharacterDelimitedTextFile characterDelimitedTextFile, String itemIDColumnName, String enemyItemColumnName) {
        this.characterDelimitedTextFile = characterDelimitedTextFile;
        this.itemIDColumnName = itemIDColumnName;
        this.enemyItemColumnName = enemyItemColumnName;
    }


    /**
     * Initialize the item pool.
     *
     */
    public void initialize(List<String> contentAreas) throws IOException, CharacterDelimitedFormatException {
        // Row 0 is the header and every later row is one item, so a file that parses to no rows
        // fails on the array access below.
        String[][] parsedFile = characterDelimitedTextFile.parseFile();
        this.itemPoolFileHeaders = parsedFile[0]; //first row of the item pool file is the header
        int itemNameIndex = getItemNameIndex(itemPoolFileHeaders);
        if (itemNameIndex == -1) {
            throw new CharacterDelimitedFormatException("The item column is not specified.  It should be specified in the project options.");
        }
        // Only header names that exactly match an entry in contentAreas are kept; a listed area
        // with no matching column is ignored rather than reported.
        Map<String, Integer> contentAreaIndices = getContentAreaIndices(contentAreas);
        items = new HashSet<Item>();
        itemToEnemyItems = new HashMap<Item, List<Item>>();
        Map<String, Item> itemIDToItem = new HashMap<String, Item>();
        Map<Item, String[]> itemToEnemyItemIDs = new HashMap<Item, String[]>();

        //each row in the item pool is an item.
        for (int i = 1; i < parsedFile.length; i++) {
            String[] row = parsedFile[i]; //get one row at a time from the item pool
            if (itemNameIndex >= row.length) {
                final String message = "The item is not specified in row " + i + ".";
                LOG.error(message);
                throw new CharacterDelimitedFormatException(message);
            }
            String identity = row[itemNameIndex]; //get the name of the item
            // A cell such as "Math,,Algebra" yields the two areas "Math" and "Algebra"; empty
            // pieces are dropped, but the pieces are not trimmed, unlike enemy IDs.
            List<ContentArea> memberships = new ArrayList<ContentArea>(contentAreaIndices.size()); //get the list of content areas that the item belongs to
            for (final String contentAreaName : contentAreaIndices.keySet()) {
                final Integer index = contentAreaIndices.get(contentAreaName);
                // A row too short to reach any content-area column aborts the whole load, whereas
                // short rows merely skip metadata columns below.
                if (index < row.length) { //a value for the content area is specified
                    final String contentAreaValue = row[index];
                    String[] contentAreaValues = contentAreaValue.split(",");
                    for (final String cAV : contentAreaValues) {
                        if (!cAV.isEmpty())
                            memberships.add(new ContentArea(cAV));
                    }
                } else {
                    final String message = "The content area is not specified for item " + identity + ".";
                    LOG.error(message);
                    throw new CharacterDelimitedFormatException(message);
                }
            }
            Map<String, String> metadata = new HashMap<String, String>();
            // Items with no enemy cell keep this shared empty array, so the second pass finds zero
            // IDs for them.
            String[] enemyItemIDs = EMPTY_STRINGS;
            for (int j = 0; j < this.itemPoolFileHeaders.length; j++) {
                final String name = this.itemPoolFileHeaders[j];
                if (j < row.length) {
                    if (isEnemyItemsColumn(name)) {
                        String enemyItemsStr = row[j];
                        enemyItemsStr = enemyItemsStr.trim();
                        if (!enemyItemsStr.isEmpty()) {
                            // For example, "A12, B7 ,A12" splits into "A12", " B7 " and "A12",
                            // which trim and then deduplicate to A12 and B7.
                            enemyItemIDs = enemyItemsStr.split(",");  //store the enemy items away so that we can find the corresponding item when all the items have been encountered.
                            for (int k = 0; k < enemyItemIDs.length; k++) {
                                enemyItemIDs[k] = enemyItemIDs[k].trim();
                            }
                            enemyItemIDs = removeDups(enemyItemIDs);
                        }
                    } else {
                        // Metadata takes every column except the ID column, the content-area
                        // columns and the enemy column.
                        if (isMetadataColumn(name, itemNameIndex, contentAreaIndices)) {
                            metadata.put(name, row[j]);
                        }
                    }
                }
            }
            Item item = new DefaultItem(identity, memberships, metadata);
            // These maps are keyed by the Item itself; if two rows share an ID, the later row's
            // item is the one that enemy IDs resolve to.
            itemToEnemyItemIDs.put(item, enemyItemIDs);
            items.add(item);
            itemIDToItem.put(identity, item);
        }

        // The map created before the loop is still empty at this point, so replacing it loses
        // nothing.
        itemToEnemyItems = new HashMap<Item, List<Item>>();
        // Resolution waits until every row is built so that an ID can refer to an item that
        // appears later in the file.
        for (final Item item : items) {
            final String[] enemyItemIDs = itemToEnemyItemIDs.get(item);
            List<Item> enemyItems = new ArrayList<Item>(enemyItemIDs.length);
            for (final String enemyItemID : enemyItemIDs) {
                // The lookup is exact and case-sensitive; an unknown ID is logged and skipped
                // instead of failing the load.
                final Item enemyItem = itemIDToItem.get(enemyItemID);
                if (enemyItem != null) {
                    enemyItems.add(enemyItem);
                } else {
                    final String errMsg = String.format("%s is listed as an enemy item of %s.  However, could not find %s in the item pool.", enemyItemID, item.getIdentity(), enemyItemID);
                    LOG.error(errMsg);
                }
            }
            this.itemToEnemyItems.put(item, enemyItems);
            // The resolved list is both stored in the pool's map and pushed onto the item itself.
            item.addEnemies(enemyItems);
        }
    }

    /**
     * Going through a HashSet drops duplicates but does not keep the input order.
     */
    private static String[] removeDups(final String[] strings) {
        final Set<String> stringSet = new HashSet<String>(strings.length);
        java.util.Collections.addAll(stringSet, strings);
        return stringSet.toArray(new String[stringSet.size()]);
    }

    public Set<Item> getItems() {
        return items;
    }

    private boolean isEnemyItemsColumn(String columnName) {
        // This is an exact comparison, while the ID column is matched ignoring case.
        return columnName.equals(enemyItemColumnName);
    }


    private boolean isMetadataColumn(final String name, final int itemNameIndex, final Map<String, Integer> contentAreaIndices) {
        return !itemPoolFileHeaders[itemNameIndex].equals(name) && !contentAreaIndices.keySet().contains(name);
    }

    private Map<String, Integer> getContentAreaIndices(final List<String> contentAreas) {
        final Map<String, Integer> contentAreaIndices = new HashMap<String, Integer>();
        for (int i = 0; i < itemPoolFileHeaders.length; i++) {
            String name = itemPoolFileHeaders[i];
            if (contentAreas.contains(name)) contentAreaIndices.put(name, i);
        }
        return contentAreaIndices;
    }


    /**
     * Returns the first header that matches the configured ID column ignoring case, or -1 when
     * none does.
     */
    private int getItemNameIndex(String[] header) {
        for (int i = 0; i < header.length; i++) {
            String name = header[i];
            if (itemIDColumnName.equalsIgnoreCase(name)) return i;
        }
        return -1;
    }

    /**
     * Returns the internal map itself, which stays null until initialize has run.
     */
    public Map<Item, List<Item>> getItemToEnemyItems() {
        return itemToEnemyItems;
    }

    /**
     * Lazy path that parses the whole file just to read its first row.
     */
    public String[] getItemPoolFileHeaders() throws IOException {
        if (this.itemPoolFileHeaders == null) {
            String[][] parsedFile = characterDelimitedTextFile.parseFile();
            itemPoolFileHeaders = parsedFile[0]; //first row of the item pool file is the header
        }
        return itemPoolFileHeaders;
    }
}
