/*
 * Checks the game's four string tables in both languages: for each language flag it loads each
 * table through the private loadResourceFile by reflection, builds it, and asserts that every id
 * up to the highest the code asks for gives a non-empty string, except in the credits table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringsTest {

    @Test
    public void everyTableInBothLanguagesHoldsEveryIdTheGameAsksFor() throws Throwable {
        Phone.run(StringsTest.class, "tables");
    }

    public static void tables() throws Exception {
        // The highest id the code asks of tables 0 to 3 (the language code, credits, help, endings).
        int[] highest = { 245, 75, 26, 7 };
        String[] language = { "EN", "FR" };
        java.lang.reflect.Method load = GameCanvas.class.getDeclaredMethod("loadResourceFile", new Class[] { String.class });
        load.setAccessible(true);
        for (int french = 0; french < 2; french++) {
            // Pass 0 sets useAltLanguage and expects EN as id 245 of table 0; pass 1 clears it and
            // expects FR.
            GameCanvas.useAltLanguage = french == 0;
            for (int table = 0; table < 4; table++) {
                load.invoke(null, new Object[] { "/" + table });
                GameCanvas.loadStringTable(table, 0);
                for (int id = 0; id <= highest[table]; id++) {
                    // Only the credits leave empty lines, as gaps.
                    String text = GameCanvas.getString(table, id);
                    assertTrue(language[french] + " table " + table + " id " + id, table == 1 || text.length() > 0);
                }
            }
            assertEquals(language[french], GameCanvas.getString(0, 245));
        }
    }
}
