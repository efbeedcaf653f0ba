/*
 * Shows a Pinterest user's profile. The constructor puts up a loading alert and starts an HTTP
 * text load of the profile. The public static bridges give the callback classes access to the
 * username, loading flag, content text, profile array, share command and avatar item. The pins and
 * boards commands start a list load for the same user, gated by the shared loading flag so they
 * cannot start a second request while one is marked in progress. Sharing builds a text message
 * from the profile and the user's web URL.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import tortara.TortaRa;
import tortara.net.BinaryImageLoadOperation;
import tortara.net.HttpTextOperation;
import tortara.net.PinterestApi;
import tortara.ui.BaseForm;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.ui.Sharing;
import tortara.util.Lang;

import unnamed.ProfileLoadCallback;
import unnamed.AvatarLoadCallback;
import unnamed.LoadingCancelCallback;
import unnamed.ItemsLoadCallback;

public final class PinterestUserScreen extends BaseForm {
	private final String username;
	private final ImageItem avatarItem = new ImageItem(null, null, Item.LAYOUT_CENTER, null);
	private final StringItem content = new StringItem(null, "");
	private final Command pinsCommand;
	private final Command boardsCommand;
	private final Command shareCommand;
	/**
	 * Profile fields as passed to setProfile; share reads element 1 as a display name and copes
	 * with the array or that element being null.
	 */
	private String[] profile;
	/**
	 * Set true by loadProfile and loadItems; loadItems does nothing while it is true, so it must
	 * be cleared through setLoading before pins or boards can load.
	 */
	private boolean loading;

	public PinterestUserScreen(Navigator navigator, String username) {
		super(Lang.tr("pinterest.user"), navigator);
		// Null becomes "" so the URL builders and share never receive a null username.
		this.username = username != null ? username : "";
		append(avatarItem);
		append(content);
		content.setText(Lang.tr("pinterest.loading"));
		pinsCommand = new Command(Lang.tr("pinterest.pins"), Command.SCREEN, 1);
		boardsCommand = new Command(Lang.tr("pinterest.boards"), Command.SCREEN, 2);
		// Created but not added to the form here; it is reachable through shareCommandOf.
		shareCommand = new Command(Lang.tr("pinterest.share"), Command.SCREEN, 3);
		addCommand(pinsCommand);
		addCommand(boardsCommand);
		addCommand(Commands.playerNowPlaying());
		loadProfile();
	}

	public void handleCommand(Command command, Displayable nextDisplayable) {
		if (command == Commands.playerNowPlaying()) {
			PlayerNavHelper.showNowPlaying(navigator);
		} else if (command == pinsCommand) {
			loadItems(false);
		} else if (command == boardsCommand) {
			loadItems(true);
		} else if (command == shareCommand) {
			share();
		}
	}

	private void share() {
		String displayName = username;
		// With element 1 "Sample Name" and username "sample", the text becomes "Sample Name
		// (@sample)", then a newline and the web URL; otherwise the bare username is used.
		if (profile != null && profile[1] != null && profile[1].length() > 0) {
			displayName = new StringBuffer().append(profile[1]).append(" (@").append(username).append(")").toString();
		}
		Sharing.toMPGram(this, new StringBuffer().append(displayName).append("\n").append(PinterestApi.userWebUrl(username)).toString());
	}

	private void loadProfile() {
		loading = true;
		navigator.showLoadingAlert(Lang.tr("pinterest.loading"));
		// Unlike loadItems, this loading alert is shown without a cancel callback.
		TortaRa.startOperation(new HttpTextOperation(PinterestApi.userUrl(username), new ProfileLoadCallback(this)));
	}

	private void loadAvatar(String imageUrl) {
		// A missing avatar URL leaves the image item empty; otherwise the URL is passed through
		// PinterestApi.imageUrl before loading.
		if (imageUrl == null || imageUrl.length() == 0) {
			return;
		}
		TortaRa.startOperation(new BinaryImageLoadOperation(PinterestApi.imageUrl(imageUrl), new AvatarLoadCallback(this)));
	}

	private void loadItems(boolean boards) {
		if (loading) {
			return;
		}
		loading = true;
		navigator.showLoadingAlert(Lang.tr("pinterest.loading"), new LoadingCancelCallback(this));
		String url = boards ? PinterestApi.userBoardsUrl(username, "") : PinterestApi.userPinsUrl(username, "");
		TortaRa.startOperation(new HttpTextOperation(url, new ItemsLoadCallback(this, boards)));
	}

	/** Bridges for the callback classes. */
	public static String usernameOf(PinterestUserScreen screen) {
		return screen.username;
	}

	/**
	 * Returns the value it was given so a caller can use the assignment inline.
	 */
	public static boolean setLoading(PinterestUserScreen screen, boolean loading) {
		screen.loading = loading;
		return loading;
	}

	public static StringItem contentOf(PinterestUserScreen screen) {
		return screen.content;
	}

	public static String[] setProfile(PinterestUserScreen screen, String[] profile) {
		screen.profile = profile;
		return profile;
	}

	public static Command shareCommandOf(PinterestUserScreen screen) {
		return screen.shareCommand;
	}

	public static void loadAvatar(PinterestUserScreen screen, String imageUrl) {
		screen.loadAvatar(imageUrl);
	}

	public static ImageItem avatarItemOf(PinterestUserScreen screen) {
		return screen.avatarItem;
	}
}
