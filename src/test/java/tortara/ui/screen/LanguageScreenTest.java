/*
 * Checks that saving the language screen stores the chosen code, and that Lang then gives
 * translated labels. It resets the setting afterwards.
 */
package tortara.ui.screen;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

import tortara.EmulatorSupport;
import tortara.store.SettingsManager;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.util.Lang;

public class LanguageScreenTest {
    @Test
    public void savesTheChosenLanguage() throws Exception {
        Navigator nav = EmulatorSupport.navigator();
        LanguageScreen screen = new LanguageScreen(nav);
        nav.forward(screen);
        ChoiceGroup group = (ChoiceGroup) screen.get(0);
        try {
            assertEquals("English", group.getString(group.getSelectedIndex()));
            group.setSelectedIndex(4, true); // "tr" in Lang.getAvailableLanguages()
            screen.commandAction(Commands.formSave(), screen);
            assertEquals("tr", SettingsManager.getInstance().getLanguage());
            // The test applies the stored code to Lang itself before it reads a translated label.
            Lang.setLang(SettingsManager.getInstance().getLanguage());
            assertEquals("Geri", Lang.tr("action.back"));
        } finally {
            // This restores English, so later tests that compare against Lang.tr strings still see
            // English labels.
            SettingsManager.getInstance().saveLanguage("en");
            Lang.setLang("en");
        }
    }
}
