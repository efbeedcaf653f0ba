package tortara.util;

import java.util.Vector;

public final class Pager {
	private Pager() {
	}

	/**
	 * Uzun metni basit ekranlar için kırpar. null için boş metin döndürür.
	 */
	public static String truncate(String text, int maxChars) {
		if (text == null)
			return "";
		if (text.length() <= maxChars)
			return text;
		return new StringBuffer().append(text.substring(0, maxChars)).append("\n\n[...]").toString();
	}

	/**
	 * Büyük metni sayfalara böler. Kesme noktaları satır/boşluk sınırlarını
	 * tercih eder.
	 */
	public static String[] paginate(String text, int maxChars) {
		if (maxChars < 1)
			maxChars = 2000;
		int len = text.length();
		if (len <= maxChars) {
			return new String[] { text };
		}
		Vector pages = new Vector();
		int start = 0;
		while (start < len) {
			int end = start + maxChars;
			if (end >= len) {
				end = len;
			} else {
				// Kesmeyi son satır/boşluk sınırına çekmek için geriye doğru tara
				int searchFloor = start + (end - start) / 2;
				int cut = end;
				for (int i = end - 1; i >= searchFloor; i--) {
					char c = text.charAt(i);
					if (c == '\n' || c == ' ') {
						cut = i + 1;
						break;
					}
				}
				end = cut;
			}
			pages.addElement(text.substring(start, end));
			start = end;
		}
		String[] result = new String[pages.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (String) pages.elementAt(i);
		}
		return result;
	}

}
