/*
 * Edits the Wattpad page size, storage path, HTTP proxy, search language and mature-content
 * toggle. The constructor stores each current setting in a saved* field and fills the widgets from
 * it. isDirty and save both compare widget values against these stored copies, so only changed
 * settings are written, and back asks for confirmation only when something differs. If any write
 * throws a RecordStoreException, an error alert appears and the form stays open; settings written
 * before the failure stay written.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

import tortara.net.WattpadApi;
import tortara.store.SettingsManager;
import tortara.ui.BaseForm;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.util.Lang;

import unnamed.DiscardChangesCallback;

public final class WattpadSettingsScreen extends BaseForm {
	private final SettingsManager settings;
	private final TextField pageField;
	private final TextField pathField;
	private final String savedPath;
	private final TextField proxyField;
	private final String savedProxy;
	private final ChoiceGroup languageGroup;
	/**
	 * Popup index 0 is the "any language" entry, and index i + 1 maps to languageIds[i].
	 */
	private final int[] languageIds;
	private final ChoiceGroup toggles;
	/**
	 * Holds the index returned by append, because selection in the MULTIPLE group is read by
	 * index.
	 */
	private final int matureIndex;

	/**
	 * Values loaded at construction, used both to detect edits and to skip writes of unchanged
	 * settings.
	 */
	private final int savedPage;
	private final int savedLanguage;
	private final int savedMature;

	public WattpadSettingsScreen(Navigator navigator) {
		super(Lang.tr("wattpad.settings_title"), navigator);

		settings = SettingsManager.getInstance();
		savedPage = settings.getWattpadPageChars();
		savedPath = settings.getWattpadPath();
		savedProxy = settings.getCurrentHttpProxy();
		savedLanguage = settings.getWattpadLanguage();
		savedMature = settings.getCurrentWattpadMature();

		// A numeric field of at most 6 characters; parsePage clamps whatever is typed.
		pageField = new TextField(Lang.tr("settings.wattpad_page_chars"),
				Integer.toString(savedPage), 6, TextField.NUMERIC);
		append(pageField);

		pathField = new TextField(Lang.tr("settings.wattpad_path"), savedPath, 256, TextField.URL);
		append(pathField);

		proxyField = new TextField(Lang.tr("settings.http_proxy"), savedProxy, 256, TextField.URL);
		append(proxyField);

		languageIds = WattpadApi.getLanguageIds();
		// One extra slot at the front for the "any language" entry.
		String[] languageNames = new String[languageIds.length + 1];
		languageNames[0] = Lang.tr("wattpad.language_any");
		for (int i = 0; i < languageIds.length; i++) {
			languageNames[i + 1] = WattpadApi.getLanguageName(languageIds[i]);
		}
		languageGroup = new ChoiceGroup(Lang.tr("settings.wattpad_language"),
				ChoiceGroup.POPUP, languageNames, null);
		// A stored language id that is not in the list selects index 0, "any".
		languageGroup.setSelectedIndex(languageIndex(savedLanguage), true);
		append(languageGroup);

		toggles = new ChoiceGroup(Lang.tr("settings.options"), ChoiceGroup.MULTIPLE);
		matureIndex = toggles.append(Lang.tr("settings.wattpad_mature"), null);
		toggles.setSelectedIndex(matureIndex, savedMature == 1);
		append(toggles);

		addCommand(Commands.formSave());
		addCommand(Commands.playerNowPlaying());
	}

	public void handleCommand(Command command, Displayable source) {
		if (command == Commands.formSave()) {
			save();
		} else if (command == Commands.playerNowPlaying()) {
			PlayerNavHelper.showNowPlaying(navigator);
		}
	}

	public boolean onBackPressed() {
		// Returning false lets the default back navigation run; true means the confirmation
		// callback decides whether to leave.
		if (!isDirty()) {
			return false;
		}
		navigator.showConfirmationAlert(Lang.tr("confirm.discard_changes"),
				new DiscardChangesCallback(this), AlertType.WARNING);
		return true;
	}

	private boolean isDirty() {
		// The page check compares the clamped value, so typing 100 when 500 is saved does not
		// count as a change; path and proxy are trimmed, so edits to surrounding spaces are
		// ignored too.
		return savedPage != parsePage(pageField.getString())
				|| !savedPath.equals(pathField.getString().trim())
				|| !savedProxy.equals(proxyField.getString().trim())
				|| savedLanguage != selectedLanguage()
				|| savedMature != selectedMature();
	}

	private void save() {
		int page = parsePage(pageField.getString());
		int language = selectedLanguage();
		int mature = selectedMature();

		try {
			if (page != savedPage) {
				settings.saveWattpadPageChars(page);
			}
			String path = pathField.getString().trim();
			if (!path.equals(savedPath)) {
				settings.saveWattpadPath(path);
			}
			String proxy = proxyField.getString().trim();
			if (!proxy.equals(savedProxy)) {
				settings.saveHttpProxy(proxy);
			}
			if (language != savedLanguage) {
				settings.saveWattpadLanguage(language);
			}
			if (mature != savedMature) {
				settings.saveWattpadMature(mature);
			}
			// The form goes back only after every changed value has been written without an
			// exception.
			navigator.back();
		} catch (RecordStoreException e) {
			navigator.showAlert(Lang.tr("settings.error.save_failed"), AlertType.ERROR);
		}
	}

	private int languageIndex(int languageId) {
		for (int i = 0; i < languageIds.length; i++) {
			if (languageIds[i] == languageId) {
				return i + 1;
			}
		}
		return 0;
	}

	private int selectedLanguage() {
		int index = languageGroup.getSelectedIndex();
		// An index of -1 or one past the list gives 0, the same id used for "any language".
		if (index <= 0 || index > languageIds.length) {
			return 0;
		}
		return languageIds[index - 1];
	}

	private int selectedMature() {
		return toggles.isSelected(matureIndex) ? 1 : 0;
	}

	/**
	 * Clamps to the range 500 to 20000 and returns 2000 for empty, null or non-numeric input; for
	 * example, "100" gives 500, "30000" gives 20000 and "abc" gives 2000.
	 */
	private static int parsePage(String value) {
		try {
			int page = Integer.parseInt(value.trim());
			if (page < 500) {
				return 500;
			}
			if (page > 20000) {
				return 20000;
			}
			return page;
		} catch (Exception e) {
			return 2000;
		}
	}
}
