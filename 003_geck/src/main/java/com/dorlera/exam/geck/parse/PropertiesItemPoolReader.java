package com.dorlera.exam.geck.parse;

import com.dorlera.exam.geck.item.ContentArea;
import com.dorlera.exam.geck.item.DefaultItem;
import com.dorlera.exam.geck.item.Item;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Reads info from a text file into {@link Item}.  Example format:
 * <pre>
 * [Item A]
 * contentAreaMemberships=B,X
 * p-value=0.70
 * point-biserial=0.26
 * </pre>
 */
public class PropertiesItemPoolReader
   implements ItemPoolReader {
   private static String newline = System.getProperty("line.separator");
   public static final String CONTENT_AREA_MEMBERSHIPS = "contentAreaMemberships";
   private static final String ENEMY_ITEMS = "enemyItems";
   /**
    * Filled by each readItems call and replaced on the next one; stays null until the first read.
    */
   private Map<Item,List<Item>> enemyItems;
   private final static Logger LOG = Logger.getLogger(PropertiesItemPoolReader.class);

   @Override
   public ItemPoolParseResult readItemPool(InputStream is) throws IOException {
      // Java evaluates arguments left to right, so readItems fills enemyItems before getEnemyItems
      // reads it. Swapping the two arguments would pass null or the previous read's enemies.
      return new ItemPoolParseResult(readItems(is), getEnemyItems());
   }

   private Map<Item,List<Item>> getEnemyItems() {
      return enemyItems;
   }

   public static void describeItemFileFormat() {   
      String description = "The file specified by itemPoolFileName should contain item descriptions.  Each item description will have this format:" +
         getNewline()+
         getNewline();
      String itemFormat = "\t[<item name>]" + getNewline() +
         "\t" + CONTENT_AREA_MEMBERSHIPS + "=<content area 1>,<content area 2>,[...],<content area n>" + getNewline() +
         "\t<metadata name 1>=<metadata value 1>"  + getNewline() +
         "\t<metadata name 2>=<metadata value 2>"  + getNewline();
      description+= itemFormat+getNewline();         
      description+="Here is an example item:"+getNewline()+getNewline();
      String example = 
         "\t[My Item]"+getNewline()+
         "\tcontentAreaMemberships=B,X"+getNewline()+
         "\tp-value=0.70"+getNewline()+
         "\tpoint-biserial=0.26";
      description+=example;
      System.out.println(description);
   }

   public static String getNewline() {
      return newline;
   }

   /**
    * Reads info from a text file into {@link Item}.
    * @param stream the stream of data to read
    * @return a set of items
    * @throws java.io.IOException
    */
   public Set<Item> readItems(InputStream stream) throws IOException {
      BufferedReader in = new BufferedReader(new InputStreamReader(stream));
      try { return readItems(in); }
      catch (FileNotFoundException ex) { System.err.println("File not found: "+ex); throw ex; }
      catch (IOException ex) { System.err.println("Input/output error: "+ex); throw ex; }
   }

   /**
    * An item is only built when the next header or the end of input is reached. Property lines
    * before the first header collect into lists that the first header throws away, so they never
    * reach any item.
    */
   private Set<Item> readItems(BufferedReader in) throws IOException {
      Set<Item> items = new HashSet<Item>();
      Map<Item,List<String>> itemsToEnemyItemsNames = new HashMap<Item,List<String>>();
      Map<String,Item> itemNameToItem = new HashMap<String,Item>();
      try {
         String identity = null;
         List<ContentArea> memberships = new ArrayList<ContentArea>();
         List<String> enemyItemNames = new ArrayList<String>();
         Map<String,String> metadata = new HashMap<String,String>();
         String s;
         while ((s = in.readLine()) != null) {
            s = s.trim();
            // ignore blank lines
            if (s.length() == 0) continue;
            // line starts with a "[" and ends with a "]" --> this is the beginning of a new item
            if (s.startsWith("[") && s.endsWith("]")) {
               // There was a previous item being parsed, so add it.
               if (identity != null)
                  addItem(items, itemsToEnemyItemsNames, itemNameToItem, identity, memberships, enemyItemNames, metadata);
               identity = s.substring(1,s.length()-1).trim();
               // New collections rather than clear(): addItem stores the previous item's
               // enemy-name list by reference, and its memberships and metadata went to its
               // DefaultItem.
               memberships = new ArrayList<ContentArea>();
               metadata = new HashMap<String,String>();
               enemyItemNames = new ArrayList<String>();
               continue;
            }
            // line starts with "contentAreaMemberships": signifies content area membership property of an item
            if (s.startsWith(CONTENT_AREA_MEMBERSHIPS)) {
               int equalsPos = s.indexOf('=');
               String contentAreaMembershipsStr = s.substring(equalsPos + 1).trim();
               String[] parts = contentAreaMembershipsStr.split(",");
               for (String part : parts) {
                  memberships.add(new ContentArea(part.trim()));
               }
               continue;
            }
            // line starts with "enemyItems": signifies a list of items that couldn't appear on the same form as this one
            if (s.startsWith(ENEMY_ITEMS)) {
               int equalsPos = s.indexOf('=');
               String enemyItemsStr = s.substring(equalsPos + 1).trim();
               String[] parts = enemyItemsStr.split(",");
               for (String part : parts) {
                  enemyItemNames.add(part.trim());
               }
               continue;
            }
            // line doesn't start with "contentAreaMemberships" or "enemyItems": should have the format of a metadata property
            int equalsPos = s.indexOf('=');
            if (equalsPos == -1) {
               String errMsg = String.format("The following line has the incorrect format for a GECK item pool file:" + newline + "\t%s", s);
               LOG.error(errMsg);
               // RuntimeException is not caught by the IOException handlers below, so the whole
               // read aborts. The finally block still closes the reader.
               throw new RuntimeException(errMsg);
            }
            String key = s.substring(0, equalsPos).trim();
            String val = s.substring(equalsPos + 1).trim();
            metadata.put(key, val);
         }
         if (identity != null)
            addItem(items, itemsToEnemyItemsNames, itemNameToItem, identity, memberships, enemyItemNames, metadata);
      } catch (FileNotFoundException ex) {
         System.err.println("File not found: " + ex);
         throw ex;
      } catch (IOException ex) {
         System.err.println("Input/output error: " + ex);
         throw ex;
      } finally {
         // Closing the reader also closes the caller's stream.
         if (in != null) in.close();
      }

      // Enemy names are resolved only after the whole file is read, so an item may name enemies
      // defined further down. A name that matches no item is logged and skipped. With duplicate item
      // names, the last one read wins the name lookup.
      enemyItems = new HashMap<Item,List<Item>>(items.size());
      for (Item item : items) {
         List<Item> enemyItemsList = new ArrayList<Item>();
         for (String enemyItemName : itemsToEnemyItemsNames.get(item)) {
            Item enemy = itemNameToItem.get(enemyItemName);
            if (enemy == null) {
               LOG.warn("Unknown enemy item name: " + enemyItemName);
               continue;
            }
            enemyItemsList.add(enemy);
         }
         enemyItems.put(item,enemyItemsList);
      }
      return items;
   }

   private static void addItem(Set<Item> items, Map<Item,List<String>> itemsToEnemyItemsNames, Map<String,Item> itemNameToItem, String
      identity, List<ContentArea> memberships, List<String> enemyItemNames, Map<String, String> metadata) {
      Item item = new DefaultItem(identity, memberships, metadata);
      items.add(item);
      itemsToEnemyItemsNames.put(item,enemyItemNames);
      itemNameToItem.put(identity,item);
   }
}
