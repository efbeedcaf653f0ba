/*
 * Edits the Reddit settings: API URL, image proxy, posts per page, path and an auto-translate
 * toggle. The stored values are captured once at construction and used both to prefill the fields
 * and to detect edits. Saving writes only the values that differ from that snapshot and then
 * navigates back. Going back with unsaved edits asks for confirmation instead.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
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

import unnamed.DiscardChangesListener;

public final class RedditSettingsScreen extends BaseForm {
  private final SettingsManager settings = SettingsManager.getInstance();
  private final TextField apiUrlField;
  private final TextField imageProxyField;
  private final TextField postsField;
  private final TextField pathField;
  private final ChoiceGroup autoTranslateGroup;
  private final String savedApiUrl;
  private final String savedImageProxy;
  private final int savedPosts;
  private final String savedPath;
  /**
   * Stored as an int where 1 means enabled; the checkbox is shown checked only for exactly 1, and
   * it is written back as 1 or 0.
   */
  private final int savedAutoTranslate;

  public RedditSettingsScreen(Navigator navigator) {
    super(Lang.tr("reddit.settings_title"), navigator);

    savedApiUrl = settings.getRedditApiUrl();
    savedImageProxy = settings.getRedditImageProxy();
    savedPosts = settings.getRedditPostsPerPage();
    savedPath = settings.getRedditPath();
    savedAutoTranslate = settings.getRedditAutoTranslate();

    apiUrlField = new TextField(Lang.tr("reddit.settings_api_url"), savedApiUrl, 256, TextField.URL);
    append(apiUrlField);

    imageProxyField = new TextField(Lang.tr("reddit.settings_image_proxy"), savedImageProxy, 256, TextField.URL);
    append(imageProxyField);

    postsField = new TextField(Lang.tr("reddit.settings_posts_per_page"),
        Integer.toString(savedPosts), 2, TextField.NUMERIC);
    append(postsField);

    pathField = new TextField(Lang.tr("reddit.settings_path"), savedPath, 256, TextField.URL);
    append(pathField);

    autoTranslateGroup = new ChoiceGroup(Lang.tr("settings.options"), ChoiceGroup.MULTIPLE);
    autoTranslateGroup.append(Lang.tr("reddit.settings_auto_translate"), null);
    autoTranslateGroup.setSelectedIndex(0, savedAutoTranslate == 1);
    append(autoTranslateGroup);

    addCommand(Commands.formSave());
    addCommand(Commands.playerNowPlaying());
  }

  public void handleCommand(Command cmd, Displayable displayable) {
    if (cmd == Commands.formSave()) {
      save();
    } else if (cmd == Commands.playerNowPlaying()) {
      PlayerNavHelper.showNowPlaying(navigator);
    }
  }

  /**
   * Returns false when nothing differs from the snapshot; otherwise it shows a discard
   * confirmation and returns true.
   */
  public boolean onBackPressed() {
    if (!isDirty()) {
      return false;
    }
    navigator.showConfirmationAlert(Lang.tr("confirm.discard_changes"),
        new DiscardChangesListener(this), AlertType.WARNING);
    return true;
  }

  private boolean isDirty() {
    return !savedApiUrl.equals(apiUrlField.getString().trim())
        || !savedImageProxy.equals(imageProxyField.getString().trim())
        || savedPosts != parsePosts(postsField.getString())
        || !savedPath.equals(pathField.getString().trim())
        || savedAutoTranslate != currentAutoTranslate();
  }

  private int currentAutoTranslate() {
    return autoTranslateGroup.isSelected(0) ? 1 : 0;
  }

  private void save() {
    String apiUrl = apiUrlField.getString().trim();
    String imageProxy = imageProxyField.getString().trim();
    int posts = parsePosts(postsField.getString());
    String path = pathField.getString().trim();

    // Writes happen one at a time with no rollback, so if a later write throws, earlier ones stay
    // written while the screen remains open with an error alert.
    try {
      if (!apiUrl.equals(savedApiUrl)) {
        settings.saveRedditApiUrl(apiUrl);
      }
      if (!imageProxy.equals(savedImageProxy)) {
        settings.saveRedditImageProxy(imageProxy);
      }
      if (posts != savedPosts) {
        settings.saveRedditPostsPerPage(posts);
      }
      if (!path.equals(savedPath)) {
        settings.saveRedditPath(path);
      }
      if (currentAutoTranslate() != savedAutoTranslate) {
        settings.saveRedditAutoTranslate(currentAutoTranslate());
      }
      // Reached only after every changed value has been written without an exception.
      navigator.back();
    } catch (RecordStoreException e) {
      navigator.showAlert(Lang.tr("settings.error.save_failed"), AlertType.ERROR);
    }
  }

  /**
   * Clamps to the range 1 to 25; for example "0" gives 1, "40" gives 25, and empty or non-numeric
   * text gives 20.
   */
  private static int parsePosts(String value) {
    try {
      int parsed = Integer.parseInt(value.trim());
      if (parsed < 1) {
        return 1;
      }
      if (parsed > 25) {
        return 25;
      }
      return parsed;
    } catch (Exception e) {
      return 20;
    }
  }
}
