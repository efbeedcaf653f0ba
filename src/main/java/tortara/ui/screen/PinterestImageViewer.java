/*
 * Shows one image full-screen on a black canvas, centered and scaled to fit, with Back and
 * Download commands. The constructor starts loading the image in the background at once and hands
 * a callback object this viewer. Until an image is stored through setOriginal and scaled, paint
 * shows either a loading text or the text stored through setError. Scaling runs again whenever the
 * canvas size changes or the canvas is shown, and it repaints only while the canvas is visible.
 * Download saves the image under a name taken from the URL, and the downloading flag blocks a
 * repeat until setDownloading resets it.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tortara.TortaRa;
import tortara.net.BinaryImageLoadOperation;
import tortara.net.PinterestApi;
import tortara.net.PinterestImageDownloadOperation;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.util.Lang;
import tortara.util.Utils;

import unnamed.DownloadAlertCancelListener;
import unnamed.ImageDownloadCallback;
import unnamed.ImageLoadCallback;

/**
 * Full-screen viewer for a Pinterest image: the image is scaled to fit the
 * canvas, and a "Download" command saves it to a file.
 */
public final class PinterestImageViewer extends Canvas implements CommandListener {

    private final Navigator navigator;
    /**
     * Never null, because a null URL becomes an empty string; load and download both treat that
     * empty string as an error.
     */
    private final String imageUrl;
    private final Command downloadCommand;
    /**
     * Image as loaded, kept so it can be scaled again for each new canvas size; scaled holds the
     * copy that paint draws.
     */
    private Image original;
    private Image scaled;
    /**
     * Message drawn in place of the image; null means the image is still loading.
     */
    private String error;
    /**
     * Starts true. While it is false, scaleToCanvas still updates the scaled image but does not
     * ask for a repaint.
     */
    private boolean visible = true;
    private boolean downloading;

    public PinterestImageViewer(Navigator navigator, String title, String url) {
        this.navigator = navigator;
        this.imageUrl = url == null ? "" : url;
        setTitle(title == null ? Lang.tr("pinterest.pin") : title);
        downloadCommand = new Command(Lang.tr("pinterest.download"),
                Command.SCREEN, 2);
        addCommand(Commands.back());
        addCommand(downloadCommand);
        setCommandListener(this);
        // Loading starts before the canvas may have a size, so scaleToCanvas returns early until
        // both the image and a size exist.
        load();
    }

    public void commandAction(Command c, Displayable s) {
        // Compares by identity, so Commands.back() must return the same Command object on each
        // call for Back to match.
        if (c == Commands.back()) {
            navigator.back();
        } else if (c == downloadCommand) {
            download();
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0x000000);
        // Clears the whole canvas first, so the margins around a scaled image smaller than the
        // canvas stay black.
        g.fillRect(0, 0, getWidth(), getHeight());
        if (scaled != null) {
            g.drawImage(scaled, getWidth() / 2, getHeight() / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.setColor(0xFFFFFF);
            // Without an image, the error text takes precedence over the loading text.
            String message = (error == null) ? Lang.tr("pinterest.image_loading") : error;
            g.drawString(message, getWidth() / 2, getHeight() / 2,
                    Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    protected void sizeChanged(int w, int h) {
        scaleToCanvas();
    }

    protected void showNotify() {
        visible = true;
        scaleToCanvas();
    }

    protected void hideNotify() {
        visible = false;
    }

    private void download() {
        // Ignores a second Download while one is running. The flag is cleared from outside through
        // setDownloading.
        if (downloading) return;
        // An empty URL, including one from a null constructor argument, is reported instead of
        // starting an operation.
        if (imageUrl.length() == 0) {
            navigator.showAlert(Lang.tr("pinterest.download_error"), AlertType.ERROR);
            return;
        }
        // Set before the alert and the operation start, so a quick second Download is ignored; the
        // cancel listener and the callback both receive this viewer.
        downloading = true;
        navigator.showLoadingAlert(Lang.tr("pinterest.downloading"),
                new DownloadAlertCancelListener(this));
        TortaRa.startOperation(new PinterestImageDownloadOperation(imageUrl, fileName(),
                new ImageDownloadCallback(this)));
    }

    /** Last path segment of the URL without its query, or a default name. */
    private String fileName() {
        // Example: a/b/photo.jpg?w=1 is cut at the '?' to a/b/photo.jpg, and then after the last
        // slash to photo.jpg.
        String name = imageUrl;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        int slash = name.lastIndexOf('/');
        // A URL that ends in a slash, such as a/b/, keeps its whole text here; it still contains
        // '/', so the check below falls back to the default name.
        if (slash >= 0 && slash + 1 < name.length()) {
            name = name.substring(slash + 1);
        }
        // Rejects empty names, names that still hold a separator, and the . and .. entries, so the
        // result is a single plain path segment.
        if (name.length() == 0 || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
                || name.equals(".") || name.equals("..")) {
            name = "pinterest.jpg";
        }
        return name;
    }

    private void load() {
        if (imageUrl.length() == 0) {
            error = Lang.tr("pinterest.image_error");
            return;
        }
        // The raw URL goes through PinterestApi.imageUrl before loading, while download passes the
        // raw URL unchanged.
        TortaRa.startOperation(new BinaryImageLoadOperation(PinterestApi.imageUrl(imageUrl),
                new ImageLoadCallback(this)));
    }

    private void scaleToCanvas() {
        // Does nothing until both the image and a real canvas size exist. It runs again on
        // sizeChanged, on showNotify and via scaleToCanvas(viewer).
        if (original == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Always scales from the original rather than from the previous scaled copy, so repeated
        // size changes do not compound quality loss.
        scaled = Utils.resizeImageToFitInside(original, getWidth(), getHeight());
        if (visible) {
            repaint();
        }
    }

    /**
     * Each static setter below returns its argument, so a caller can use the assignment as an
     * expression.
     */
    public static boolean setDownloading(PinterestImageViewer viewer, boolean downloading) {
        viewer.downloading = downloading;
        return downloading;
    }

    /**
     * These static members give code outside the class access to the viewer's private state and
     * its scaling step.
     */
    public static Navigator navigatorOf(PinterestImageViewer viewer) {
        return viewer.navigator;
    }

    public static Image setOriginal(PinterestImageViewer viewer, Image original) {
        viewer.original = original;
        return original;
    }

    public static void scaleToCanvas(PinterestImageViewer viewer) {
        viewer.scaleToCanvas();
    }

    public static String setError(PinterestImageViewer viewer, String error) {
        viewer.error = error;
        return error;
    }
}
