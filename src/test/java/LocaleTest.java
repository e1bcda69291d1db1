import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A Locale code in the JAD starts the game in that language. */
public class LocaleTest {

    @Test
    public void startsInTheJadsLanguage() throws Exception {
        Host host = Host.start("Locale: de");
        assertTrue(host.waitState(18, 200));
        assertEquals(3, host.canvas.localeIndex);
        assertEquals("SPIELEN", host.canvas.texts.getString(2));
    }
}
