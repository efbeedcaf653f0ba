package tortara.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * copia/move em lote de arquivos do fileconnection. a lógica aqui não conhece a tela,
 * apenas a origem e o diretório-destino.
 * <p>
 * quando move, copiamos para o destino e só depois removemos a origem.
 * <p>
 * cancelamento é cooperativo: ele é verificado entre os arquivos e entre os blocos
 * copiados. item já concluído não é desfeito.
 */
public final class FileTransfer {

    private static final int BUFFER_SIZE = 4096;

    private FileTransfer() {
    }

    /**
     * copia uma lista de paths para um diretório.
     */
    public static Result copyMany(final String[] sources, final String targetDirectory, final CancelSignal cancel) {
        return transfer(sources, targetDirectory, false, cancel);
    }

    /**
     * move uma lista de paths para um diretório.
     */
    public static Result moveMany(final String[] sources, final String targetDirectory, final CancelSignal cancel) {
        return transfer(sources, targetDirectory, true, cancel);
    }

    /**
     * monta uma mensagem resumida do resultado de uma transferência.
     */
    public static String describe(final Result result, final boolean move) {
        if(result == null) {
            return "";
        }

        // Placeholders are {0} done, {1} failed and {2} skipped; the cancel notice goes on a line
        // above.
        String message = Lang.tr(move ? "files.move_result" : "files.copy_result");

        message = Utils.replace(message, "{0}", Integer.toString(result.done));

        message = Utils.replace(message, "{1}", Integer.toString(result.failed));

        message = Utils.replace(message, "{2}", Integer.toString(result.skipped));

        if(result.cancelled) {
            message = Lang.tr("files.transfer_cancelled") + "\n" + message;
        }

        return message;
    }

    private static Result transfer(final String[] sources, final String targetDirectory, final boolean move,
            final CancelSignal cancel) {
        Result result = new Result();

        // Null or empty input yields an all-zero result.
        if(sources == null || sources.length == 0) {
            return result;
        }

        // The destination always ends with '/', since uniqueTarget appends file names to it
        // directly.
        String destination = normalizeDirectory(targetDirectory);

        for(int i = 0; i < sources.length; i++) {
            // Checked before each file; sources not yet reached are not counted in any field.
            if(cancel != null && cancel.isCancelled()) {
                result.cancelled = true;
                break;
            }

            String source = sources[i];

            // A null or empty path counts as failed without touching the file system.
            if(source == null || source.length() == 0) {
                result.failed++;

                continue;
            }

            // origem já está no diretório de destino: ignora.
            if(sameDirectory(parentOf(source), destination)) {
                result.skipped++;

                continue;
            }

            String target;

            try {
                // Throws when the name and "(1)" through "(998)" all exist; counted as failed
                // before any file is opened.
                target = uniqueTarget(source, destination);
            } catch (Exception e) {
                result.failed++;

                continue;
            }

            try {
                boolean copied = copyFile(source, target, cancel);

                // copyFile has already deleted the partial target; files finished earlier stay in
                // place and this source is not counted.
                if(!copied) {
                    // a cópia foi cancelada.
                    result.cancelled = true;

                    return result;
                }

                // The source is deleted only after the full copy; if that delete fails, both files
                // remain and the item counts as failed.
                if(move && !deleteFile(source)) {
                    // o destino existe, mas a origem ficou.
                    result.failed++;

                    continue;
                }

                result.done++;
            } catch (Exception e) {
                // a cópia falhou no meio do caminho: remove o arquivo parcial.
                deleteQuietly(target);

                result.failed++;
            }
        }

        return result;
    }

    /**
     * copia um arquivo em blocos via FileConnection. retorna false se for cancelado.
     */
    private static boolean copyFile(final String source, final String target, final CancelSignal cancel) throws Exception {
        FileConnection input = null;

        FileConnection output = null;

        InputStream in = null;

        OutputStream out = null;

        boolean completed = false;

        try {
            input = (FileConnection) Connector.open(source, Connector.READ);

            // Only existing plain files are copied; directories and missing sources throw and end
            // up counted as failures.
            if(!input.exists() || input.isDirectory()) {
                throw new IOException("not a file: " + source);
            }

            output = (FileConnection) Connector.open(target, Connector.READ_WRITE);

            // The target was picked as not existing, but a file created since then is removed so
            // create() does not fail.
            if(output.exists()) {
                output.delete();
            }

            output.create();

            in = input.openInputStream();

            out = output.openOutputStream();

            byte[] buffer = new byte[BUFFER_SIZE];

            int read;

            while((read = in.read(buffer)) != -1) {
                if(read > 0) {
                    out.write(buffer, 0, read);
                }

                // checamos o cancelamento a cada bloco.
                if(cancel != null && cancel.isCancelled()) {
                    // Leaves through finally with completed still false, so the partial target is
                    // deleted; at most one block is written after a cancel.
                    return false;
                }
            }

            out.flush();

            // Set only after the flush, so any exception above leaves it false and triggers the
            // delete below.
            completed = true;

            return true;
        } finally {
            // Streams are closed before the connections that opened them.
            Utils.closeQuietly(in);

            Utils.closeQuietly(out);

            close(output);

            close(input);

            if(!completed) {
                // não mantém o arquivo de saída se a cópia não terminou.
                deleteQuietly(target);
            }
        }
    }

    /**
     * cria um nome de destino que ainda não existe. se "task.txt" já existir, usa "task (1).txt" e assim por diante.
     */
    private static String uniqueTarget(final String source, final String directory) throws IOException {
        String name = fileName(source);

        int dot = name.lastIndexOf('.');

        // dot > 0 keeps names like ".profile" whole; "a.tar.gz" becomes "a.tar (1).gz".
        String base = (dot > 0) ? name.substring(0, dot) : name;

        String extension = (dot > 0) ? name.substring(dot) : "";

        String candidate = directory + name;

        int n = 1;

        while(exists(candidate)) {
            candidate = directory + base + " (" + n + ")" + extension;

            n++;

            if(n > 999) {
                throw new IOException("too many copies");
            }
        }

        return candidate;
    }

    /**
     * Any error while opening the path counts as not existing.
     */
    private static boolean exists(final String path) {
        FileConnection conn = null;

        try {
            conn = (FileConnection) Connector.open(path, Connector.READ);

            return conn.exists();
        } catch (Exception e) {
            return false;
        } finally {
            close(conn);
        }
    }

    /**
     * A missing file counts as deleted; false only when opening or deleting throws.
     */
    private static boolean deleteFile(final String path) {
        FileConnection conn = null;

        try {
            conn = (FileConnection) Connector.open(path, Connector.READ_WRITE);

            if(conn.exists()) {
                conn.delete();
            }

            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(conn);
        }
    }

    private static void deleteQuietly(final String path) {
        deleteFile(path);
    }

    /**
     * Trailing slashes are stripped first, so "/a/b/" gives "/a/"; a path without '/' gives "/".
     */
    private static String parentOf(final String path) {
        if(path == null) {
            return "";
        }

        String value = path;

        while(value.length() > 1 && value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }

        int slash = value.lastIndexOf('/');

        return (slash >= 0) ? value.substring(0, slash + 1) : "/";
    }

    /**
     * "/a/b/" gives "b"; a path without '/' is returned as it is.
     */
    private static String fileName(final String path) {
        if(path == null) {
            return "";
        }

        String value = path;

        while(value.length() > 1 && value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }

        int slash = value.lastIndexOf('/');

        return (slash >= 0) ? value.substring(slash + 1) : value;
    }

    private static String normalizeDirectory(final String path) {
        // Null and empty stay empty rather than becoming "/".
        if(path == null || path.length() == 0) {
            return "";
        }

        return path.endsWith("/") ? path : path + "/";
    }

    private static boolean sameDirectory(final String a, final String b) {
        return normalizeDirectory(a).equals(normalizeDirectory(b));
    }

    private static void close(final FileConnection connection) {
        if(connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
                // best-effort cleanup
            }
        }
    }

    /**
     * cancelamento cooperativo.
     */
    public static final class CancelSignal {

        /**
         * Accessed only under the lock, so a cancel from another thread is seen by the copying
         * thread.
         */
        private boolean cancelled;

        public synchronized void cancel() {
            cancelled = true;
        }

        public synchronized boolean isCancelled() {
            return cancelled;
        }
    }

    /**
     * resumo de uma operacao de transferencia em lote.
     */
    public static final class Result {

        /**
         * Each processed source lands in exactly one of done, failed or skipped; the one being
         * copied when cancelled, and those after it, land in none.
         */
        public int done;

        public int failed;

        public int skipped;

        public boolean cancelled;
    }
}
