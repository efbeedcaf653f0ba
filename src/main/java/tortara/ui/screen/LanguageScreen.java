/*
 * Offers each code from Lang.getAvailableLanguages as an exclusive choice labelled by its
 * translated name, with the saved code preselected; Save stores the chosen code and returns to the
 * previous screen with a confirmation, while a failed save leaves the form open under an error
 * alert.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tortara.store.SettingsManager;
import tortara.ui.BaseForm;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.util.Lang;

/**
 * Settings: the language choice. The saved code is applied by the MIDlet at the next start, since
 * labels and shared commands are fixed when they are built.
 */
public final class LanguageScreen extends BaseForm {
	private final String[] codes = Lang.getAvailableLanguages();
	private final ChoiceGroup languages;

	public LanguageScreen(Navigator navigator) {
		super(Lang.tr("menu.settings"), navigator);
		languages = new ChoiceGroup(Lang.tr("settings.language"), ChoiceGroup.EXCLUSIVE);
		String saved = SettingsManager.getInstance().getLanguage();
		for (int i = 0; i < codes.length; i++) {
			languages.append(Lang.tr("language." + codes[i]), null);
			// Rows are appended in the order of codes, so a row's index is also its code's index,
			// which Save relies on.
			if (codes[i].equals(saved)) languages.setSelectedIndex(i, true);
		}
		append(languages);
		addCommand(Commands.formSave());
	}

	protected void handleCommand(Command command, Displayable screen) {
		if (command != Commands.formSave()) return;
		try {
			SettingsManager.getInstance().saveLanguage(codes[languages.getSelectedIndex()]);
			navigator.backAndShowAlert(Lang.tr("settings.status.saved"), AlertType.CONFIRMATION);
		} catch (Exception e) {
			navigator.showAlert(Lang.tr("settings.error.save_failed"), AlertType.ERROR);
		}
	}
}
