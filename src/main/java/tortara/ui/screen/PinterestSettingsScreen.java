/*
 * Edits four Pinterest settings held by SettingsManager. The values read when the form is built
 * serve as a baseline: they prefill the text fields and are compared with the trimmed field text.
 * That comparison decides whether leaving needs a discard confirmation and which settings get
 * written back. A successful save returns to the previous screen, while a record store failure
 * shows an error alert and keeps the form open so the edits survive.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

import tortara.store.SettingsManager;
import tortara.ui.BaseForm;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.util.Lang;

import unnamed.ConfirmDiscardCallback;

public final class PinterestSettingsScreen extends BaseForm {
	private final SettingsManager settings = SettingsManager.getInstance();
	private final TextField apiUrlField;
	private final TextField imageProxyField;
	private final TextField pinsField;
	private final TextField pathField;
	/**
	 * Baseline snapshot taken once at construction; isDirty and save compare against these fields,
	 * not against fresh reads from settings.
	 */
	private final String savedApiUrl = settings.getPinterestApiUrl();
	private final String savedImageProxy = settings.getPinterestImageProxy();
	private final int savedPins = settings.getPinterestPinsPerPage();
	private final String savedPath = settings.getPinterestPath();

	public PinterestSettingsScreen(Navigator navigator) {
		super(Lang.tr("pinterest.settings_title"), navigator);
		apiUrlField = new TextField(Lang.tr("pinterest.settings_api_url"), savedApiUrl, 256, TextField.URL);
		append(apiUrlField);
		imageProxyField = new TextField(Lang.tr("pinterest.settings_image_proxy"), savedImageProxy, 256, TextField.URL);
		append(imageProxyField);
		// The two-character NUMERIC field keeps entry short, but parsePins still clamps whatever
		// text it holds.
		pinsField = new TextField(Lang.tr("pinterest.settings_pins_per_page"), Integer.toString(savedPins), 2, TextField.NUMERIC);
		append(pinsField);
		pathField = new TextField(Lang.tr("pinterest.settings_path"), savedPath, 256, TextField.URL);
		append(pathField);
		addCommand(Commands.formSave());
		addCommand(Commands.playerNowPlaying());
	}

	public void handleCommand(Command command, Displayable nextDisplayable) {
		if (command == Commands.formSave()) {
			save();
		} else if (command == Commands.playerNowPlaying()) {
			PlayerNavHelper.showNowPlaying(navigator);
		}
	}

	public boolean onBackPressed() {
		// Returning false when nothing changed lets the back action proceed without a prompt; true
		// means the confirmation alert has taken over.
		if (!isDirty()) {
			return false;
		}
		navigator.showConfirmationAlert(Lang.tr("confirm.discard_changes"), new ConfirmDiscardCallback(this), AlertType.WARNING);
		return true;
	}

	private boolean isDirty() {
		// Pins are compared after clamping, so with a saved 25, typing 30 parses to 25 and does
		// not count as a change.
		return !savedApiUrl.equals(apiUrlField.getString().trim())
				|| !savedImageProxy.equals(imageProxyField.getString().trim())
				|| savedPins != parsePins(pinsField.getString())
				|| !savedPath.equals(pathField.getString().trim());
	}

	private void save() {
		String api = apiUrlField.getString().trim();
		String proxy = imageProxyField.getString().trim();
		int pins = parsePins(pinsField.getString());
		String path = pathField.getString().trim();
		try {
			// Each setting is written only when it differs from the baseline, so saving an
			// unchanged form writes no records.
			if (!api.equals(savedApiUrl)) {
				settings.savePinterestApiUrl(api);
			}
			if (!proxy.equals(savedImageProxy)) {
				settings.savePinterestImageProxy(proxy);
			}
			if (pins != savedPins) {
				settings.savePinterestPinsPerPage(pins);
			}
			if (!path.equals(savedPath)) {
				settings.savePinterestPath(path);
			}
			// Reached only after every write succeeds; an exception from a later write skips it,
			// though writes already made in this sequence stay stored.
			navigator.back();
		} catch (RecordStoreException e) {
			navigator.showAlert(Lang.tr("settings.error.save_failed"), AlertType.ERROR);
		}
	}

	// Clamps the value to 1..25; unparsable input falls back to 20.
	private static int parsePins(String value) {
		// Empty or non-numeric text, or a null string (trim throws), raises an exception inside
		// the try, so all of them map to 20.
		try {
			int pins = Integer.parseInt(value.trim());
			if (pins < 1) {
				return 1;
			}
			if (pins > 25) {
				return 25;
			}
			return pins;
		} catch (Exception e) {
			return 20;
		}
	}
}
