/**
 * The texts of one language; text id i is entry i.
 */
public class StringTable {
   private String[] strings;

   StringTable(String[] strings) {
      this.strings = strings;
   }

   /** The text with this id, or "" for an unknown id. */
   public String getString(int id) {
      return id >= 0 && id < strings.length && strings[id] != null ? strings[id] : "";
   }

   public String get(int id) {
      return getString(id);
   }
}
