package tortara.util;

/**
 * converte html em texto exibível, sem fazer parse completo do documento.
 * <p>
 * sem css, sem imagens, sem formatacao inline. mantemos so' a estrutura de blocos:
 * parágrafos, quebras de linha, listas.
 */
public final class HtmlText {

    private HtmlText() {
        // util class
    }

    /**
     * converte html em texto puro, removendo os blocos script e style.
     */
    public static String toText(final String html) {
        if(html == null || html.length() == 0) {
            return "";
        }

        // Script and style bodies are removed first, so their code never reaches the tag scanner
        // or the output text.
        String withoutScript = removeBlocks(html, "script");

        String withoutStyle = removeBlocks(withoutScript, "style");

        StringBuffer out = new StringBuffer(withoutStyle.length());

        int len = withoutStyle.length();

        int i = 0;

        while(i < len) {
            char c = withoutStyle.charAt(i);

            // Every tag is dropped; block tags, opening or closing, leave a '\n', so "<p>a</p>"
            // becomes "\na\n" before collapsing.
            if(c == '<') {
                int end = withoutStyle.indexOf('>', i);

                if(end < 0) {
                    break; // tag nao fechada: descarta resto
                }

                // Includes attributes and any leading '/'; isBlockTag strips both.
                String tag = withoutStyle.substring(i + 1, end);

                if(isBlockTag(tag)) {
                    out.append('\n');
                }

                i = end + 1;
            } else if(c == '\r') {
                i++;
            } else if(c == '\n') {
                out.append('\n');

                i++;
            } else {
                out.append(c);

                i++;
            }
        }

        // Order matters: entities are decoded after tags are removed, so "&lt;b&gt;" survives as
        // the text "<b>"; sanitize runs after decoding so numeric entities cannot bring back
        // control characters; collapse runs last to merge the spaces both steps add.
        String decoded = decodeEntities(out.toString());

        String cleaned = sanitize(decoded);

        return collapse(cleaned);
    }

    private static boolean isBlockTag(final String tag) {
        // Only the name up to the first white space or '/' after it counts and case is ignored,
        // so "<BR>", "<br/>" and "</Div\nclass=x>" all match.
        String t = tag.trim().toLowerCase();

        int nameEnd = t.startsWith("/") ? 1 : 0;

        while(nameEnd < t.length() && " \t\r\n/".indexOf(t.charAt(nameEnd)) < 0) {
            nameEnd++;
        }

        t = t.substring(0, nameEnd);

        if(t.startsWith("/")) {
            t = t.substring(1);
        }

        return t.equals("p") || t.equals("br") || t.equals("div") || t.equals("li") || t.equals("tr") ||
                t.equals("h1") || t.equals("h2") || t.equals("h3") || t.equals("blockquote") || t.equals("pre");
    }

    private static String decodeEntities(final String text) {
        int amp = text.indexOf('&');

        if(amp < 0) {
            // caminho rápido: nenhuma entidade.
            return text;
        }

        StringBuffer out = new StringBuffer(text.length());

        int i = 0;

        while(i < text.length()) {
            char c = text.charAt(i);

            if(c != '&') {
                out.append(c);

                i++;
            } else {
                int semi = text.indexOf(';', i + 1);

                // The name may have at most 9 characters before ';' ("hellip" has 6); a farther
                // ';' leaves the '&' as text.
                if(semi < 0 || semi - i > 10) {
                    // sem ';' próximo: o '&' é texto literal.
                    out.append(c);

                    i++;
                } else {
                    String name = text.substring(i + 1, semi);

                    String replacement = entity(name);

                    // An unknown name keeps the '&' and scanning resumes at the next character, so
                    // the name and ';' stay as text.
                    if(replacement == null) {
                        out.append(c);

                        i++;
                    } else {
                        out.append(replacement);

                        i = semi + 1;
                    }
                }
            }
        }

        return out.toString();
    }

    private static String entity(final String name) {
        if(name.equals("amp")) {
            return "&";
        } else if(name.equals("lt")) {
            return "<";
        } else if(name.equals("gt")) {
            return ">";
        } else if(name.equals("quot")) {
            return "\"";
        } else if(name.equals("apos")) {
            return "'";
        } else if(name.equals("nbsp")) {
            return " ";
        } else if(name.equals("hellip")) {
            return "...";
        } else if(name.equals("mdash")) {
            return "--";
        } else if(name.equals("ndash")) {
            return "-";
        } else if(name.equals("lsquo") || name.equals("rsquo")) {
            return "'";
        } else if(name.equals("ldquo") || name.equals("rdquo")) {
            return "\"";
        } else if(name.equals("laquo")) {
            return "<<";
        } else if(name.equals("raquo")) {
            return ">>";
        } else if(name.length() > 1 && name.charAt(0) == '#') {
            try {
                char second = name.charAt(1);

                int code;

                if(second == 'x' || second == 'X') {
                    code = Integer.parseInt(name.substring(2), 16);
                } else {
                    code = Integer.parseInt(name.substring(1));
                }

                // código nulo é inválido; fora do BMP ou surrogate vira espaço.
                if(code <= 0) {
                    return null;
                }

                if(code > 0xFFFF) {
                    return " ";
                }

                if(code >= 0xD800 && code <= 0xDFFF) {
                    return " ";
                }

                return "" + (char) code;
            } catch (Exception e) {
                return null;
            }
        } else {
            // entidade desconhecida: mantida como texto.
            return null;
        }
    }

    /**
     * remove pares surrogate (emoji) e variation selectors seguintes, trocando-os
     * por um espaço, e descarta caracteres de controle.
     */
    private static String sanitize(final String text) {
        StringBuffer out = new StringBuffer(text.length());

        int i = 0;

        while(i < text.length()) {
            char c = text.charAt(i);

            // A lone high surrogate also becomes a space; variation selectors are skipped only
            // after a full pair.
            if(c >= 0xD800 && c <= 0xDBFF) {
                // high surrogate: descarta-se junto com a low surrogate seguinte.
                boolean highLow = (i + 1 < text.length() && text.charAt(i + 1) >= 0xDC00 &&
                        text.charAt(i + 1) <= 0xDFFF);

                if(highLow) {
                    i++;

                    // tambem remove variation selectors VS-15 (FE0E) / VS-16 (FE0F)
                    // que costumam seguir um emoji.
                    while((i + 1 < text.length()) && (text.charAt(i + 1) == 0xFE0E || text.charAt(i + 1) == 0xFE0F)) {
                        i++;
                    }
                }

                // emoji entre duas palavras vira um espaço.
                if(out.length() > 0) {
                    char prev = out.charAt(out.length() - 1);

                    // A space is added only if the previous output is not whitespace, so several
                    // emoji in a row give one space.
                    if(prev != ' ' && prev != '\n' && prev != '\t') {
                        out.append(' ');
                    }
                }
            } else if(c >= 0xDC00 && c <= 0xDFFF) {
                // low surrogate órfã: descarta silenciosamente.
            } else if(c == '\n' || c == '\t' || c >= 0x20 && c != 0x7F && !(c >= 0x80 && c <= 0x9F)) {
                // descarta controles C0/C1, exceto '\n' e '\t'.
                out.append(c);
            }

            i++;
        }

        return out.toString();
    }

    /**
     * The result has no leading or trailing whitespace, no runs of spaces, and at most one blank
     * line in a row: "a  \n\n\n b" becomes "a\n\nb".
     */
    private static String collapse(final String text) {
        StringBuffer out = new StringBuffer(text.length());

        int i = 0;

        while(i < text.length()) {
            char c = text.charAt(i);

            int outLen = out.length();

            if(c == ' ' || c == '\t') {
                // colapsa runs de espaços em um espaço. ignoramos espaços logo
                // após '\n' ou no início.
                if(outLen == 0) {
                    i++;

                    continue;
                }

                char prev = out.charAt(outLen - 1);

                if(prev != ' ' && prev != '\n') {
                    out.append(' ');
                }

                i++;
            } else if(c == '\n') {
                // colapsa '\n' consecutivos em no máximo uma linha em branco.
                if(outLen == 0) {
                    i++;

                    continue;
                }

                // Counts the '\n' already at the end of out; a third one in a row is dropped.
                int trailingNewlines = 0;

                for(int j = outLen - 1; j >= 0; j--) {
                    if(out.charAt(j) == '\n') {
                        trailingNewlines++;
                    } else {
                        break;
                    }
                }

                if(trailingNewlines < 2) {
                    // A space before a line break is turned into the break, so lines never end
                    // with a space.
                    if(out.charAt(outLen - 1) == ' ') {
                        out.setCharAt(outLen - 1, '\n');
                    } else {
                        out.append('\n');
                    }
                }

                i++;
            } else {
                out.append(c);

                i++;
            }
        }

        // remove espacos e newlines do final.
        int end = out.length();

        while(end > 0) {
            char c = out.charAt(end - 1);

            if(c == ' ' || c == '\n' || c == '\t') {
                end--;
            } else {
                break;
            }
        }

        out.setLength(end);

        return out.toString();
    }

    /**
     * remove blocos <code>&lt;name ...&gt;...&lt;/name&gt;</code>, incluindo as
     * próprias tags, sem diferenciar maiúsculas de minúsculas.
     */
    private static String removeBlocks(final String html, final String name) {
        // Matching ignores case, and the search for the closing tag starts at the opening tag.
        String openNeedle = "<" + name;

        String closeNeedle = "</" + name;

        StringBuffer out = new StringBuffer(html.length());

        int i = 0;

        while(true) {
            int open = indexOfIgnoreCase(html, openNeedle, i);

            if(open < 0) {
                out.append(html.substring(i));

                break;
            }

            int close = indexOfIgnoreCase(html, closeNeedle, open);

            if(close < 0) {
                // bloco nao fechado: descarta do inicio do bloco em diante
                out.append(html.substring(i, open));

                break;
            }

            // Without a '>' after the closing tag, everything after it is dropped as well.
            int end = html.indexOf('>', close);

            out.append(html.substring(i, open));

            i = (end < 0) ? html.length() : end + 1;
        }

        return out.toString();
    }

    /**
     * A negative from starts at 0; a needle longer than hay gives -1.
     */
    private static int indexOfIgnoreCase(final String hay, final String needle, final int from) {
        int needleLen = needle.length();

        int limit = hay.length() - needleLen;

        for(int i = Math.max(from, 0); i <= limit; i++) {
            if(hay.regionMatches(true, i, needle, 0, needleLen)) {
                return i;
            }
        }

        return -1;
    }
}
