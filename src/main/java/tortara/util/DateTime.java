/*
 * Converts between millisecond timestamps and day/month/year hour:minute text, using the default
 * Calendar and time zone. The formatters build each string from a fresh Calendar set to the
 * instant and zero-pad fields with pad. parse splits user input into a date part and a time part,
 * fills missing fields from today, checks ranges and rejects days that roll into the next month.
 * NONE marks an unset value: parse returns it on empty or invalid input, formatRelative turns it
 * into an empty string and isOverdue never counts it.
 */
package tortara.util;

import java.util.Calendar;
import java.util.Date;

/**
 * converte datas/horas para strings e vice-versa.
 */
public final class DateTime {

    /** valor que indica que não foi preenchido. */
    public static final long NONE = -1;

    public static final int PRESET_HOUR = 23;

    public static final int PRESET_MINUTE = 59;

    private DateTime() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * calcula a data/hora de hoje + offsetDays, com a hora e o minuto informados.
     */
    public static long preset(final int offsetDays, final int hour, final int minute) {
        // Starts from the current instant and then overwrites the time fields, so seconds and
        // milliseconds are always zero.
        Calendar calendar = Calendar.getInstance();

        int startDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.set(Calendar.HOUR_OF_DAY, hour);

        calendar.set(Calendar.MINUTE, minute);

        calendar.set(Calendar.SECOND, 0);

        calendar.set(Calendar.MILLISECOND, 0);

        if(offsetDays != 0) {
            // A lenient Calendar carries an overflowing day into the next month: on the 31st of a
            // 31-day month, offset 1 sets day 32, which becomes the 1st of the following month.
            calendar.set(Calendar.DAY_OF_MONTH, startDay + offsetDays);
        }

        return calendar.getTime().getTime();
    }

    /**
     * longo formatado como "dd/MM/yyyy HH:mm".
     */
    public static String format(final long dateTime) {
        return formatDate(dateTime) + " " + formatTime(dateTime);
    }

    /**
     * longo formatado como "dd/MM/yyyy".
     */
    public static String formatDate(final long dateTime) {
        Calendar instance = calendar(dateTime);

        // Calendar.MONTH is zero-based, so March (2) is shown as 03; the year is not padded.
        return pad(instance.get(Calendar.DAY_OF_MONTH), 2) + "/" + pad(instance.get(Calendar.MONTH) + 1, 2)
                                                           + "/" + instance.get(Calendar.YEAR);
    }

    /**
     * longo formatado como "HH:mm".
     */
    public static String formatTime(final long dateTime) {
        Calendar instance = calendar(dateTime);

        return pad(instance.get(Calendar.HOUR_OF_DAY), 2) + ":" + pad(instance.get(Calendar.MINUTE), 2);
    }

    /**
     * longo formatado para listas como "dd/MM HH:mm".
     * omite o ano quando é o ano corrente.
     */
    public static String formatShort(final long dateTime) {
        Calendar now = Calendar.getInstance();
        Calendar date = calendar(dateTime);

        StringBuffer b = new StringBuffer();

        b.append(pad(date.get(Calendar.DAY_OF_MONTH), 2)).append('/').append(pad(date.get(Calendar.MONTH) + 1,
                2));

        // A year other than the current one is shown with two digits, so 2031 becomes 31 and 2005
        // becomes 05.
        if(date.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            b.append('/').append(pad(date.get(Calendar.YEAR) % 100, 2));
        }

        b.append(' ').append(formatTime(dateTime));

        return b.toString();
    }

    /**
     * prazo relativo ao dia atual: "hoje HH:mm", "amanhã HH:mm" ou o formato curto.
     */
    public static String formatRelative(final long dateTime) {
        if(dateTime == NONE) {
            return "";
        }

        Calendar date = calendar(dateTime);

        Calendar now = Calendar.getInstance();

        // This is checked before tomorrow, so a time later today still reads as today.
        if(sameDay(now, date)) {
            return Lang.tr("task.today") + " " + formatTime(dateTime);
        }

        // This is midnight tomorrow; sameDay compares only year, month and day, so any time on
        // that date matches.
        Calendar tomorrow = calendar(preset(1, 0, 0));

        if(sameDay(tomorrow, date)) {
            return Lang.tr("task.tomorrow") + " " + formatTime(dateTime);
        }

        return formatShort(dateTime);
    }

    /**
     * converte uma string digitada pelo usuário para seu equivalente longo.
     * <p>
     * se a string for nula ou vazia, função retorna "NONE".
     * <p>
     * formatos aceitos: "dd/MM/yyyy HH:mm", "dd/MM HH:mm" (ano corrente), "dd/MM/yyyy",
     * "dd/MM" (ano corrente) e "HH:mm" (dia e mês atuais).
     * <p>
     * se a string for inválida, função retorna "NONE".
     */
    public static long parse(final String text) {
        if(text == null) {
            return NONE;
        }

        String s = text.trim();

        if(s.length() == 0) {
            return NONE;
        }

        String datePart = null;

        String timePart = null;

        // Splits on the first space, so "05/03 14:30" gives the date "05/03" and the time "14:30";
        // with no space, a colon means time only and anything else means date only.
        int spaceIndex = s.indexOf(' ');

        if(spaceIndex >= 0) {
            datePart = s.substring(0, spaceIndex).trim();

            timePart = s.substring(spaceIndex + 1).trim();
        } else if(s.indexOf(':') >= 0) {
            timePart = s;
        } else {
            datePart = s;
        }

        // Missing date fields default to today and missing time fields to 00:00, so "05/03" means
        // midnight on 5 March of this year.
        Calendar now = Calendar.getInstance();

        int year = now.get(Calendar.YEAR);

        int month = now.get(Calendar.MONTH) + 1;

        int day = now.get(Calendar.DAY_OF_MONTH);

        int hour = 0;

        int minute = 0;

        if(datePart != null && datePart.length() > 0) {
            int[] parts = parseDate(datePart);

            if(parts == null) {
                return NONE;
            }

            year = parts[0];
            month = parts[1];
            day = parts[2];
        }

        if(timePart != null && timePart.length() > 0) {
            int[] parts = parseTime(timePart);

            if(parts == null) {
                return NONE;
            }

            hour = parts[0];
            minute = parts[1];
        }

        // The day range ignores the month, so 31/04 passes here and is caught by the day
        // comparison below.
        if(!inRange(year, 1970, 2100) || !inRange(month, 1, 12) || !inRange(day, 1, 31) || !inRange(hour, 0, 23) ||
                !inRange(minute, 0, 59)) {
            return NONE;
        }

        // Every field is set before getTime, so nothing of the current time remains except what
        // the defaults copied.
        Calendar target = Calendar.getInstance();

        target.set(Calendar.YEAR, year);

        target.set(Calendar.MONTH, month - 1);

        target.set(Calendar.DAY_OF_MONTH, day);

        target.set(Calendar.HOUR_OF_DAY, hour);

        target.set(Calendar.MINUTE, minute);

        target.set(Calendar.SECOND, 0);

        target.set(Calendar.MILLISECOND, 0);

        long millis = target.getTime().getTime();

        // A day past the month's end, such as 31/4, would roll into the next month: NONE instead.
        return calendar(millis).get(Calendar.DAY_OF_MONTH) == day ? millis : NONE;
    }

    /**
     * Finished tasks and unset deadlines are never overdue; any other deadline is overdue once its
     * time is earlier than now.
     */
    public static boolean isOverdue(final long dueAt, final boolean done) {
        return !done && dueAt != NONE && dueAt < now();
    }

    /**
     * parseia "d/m" ou "d/m/aa(aa)". gera nulo em caso de formato inválido.
     */
    private static int[] parseDate(final String text) {
        int first = text.indexOf('/');

        // first <= 0 rejects both a missing slash and a leading one such as "/05".
        if(first <= 0) {
            return null;
        }

        int second = text.indexOf('/', first + 1);

        String dayText = text.substring(0, first);

        String monthText = (second < 0) ? text.substring(first + 1) : text.substring(first + 1, second);

        // A trailing slash, as in "05/03/", leaves an empty year, which keeps the current year.
        String yearText = (second < 0) ? null : text.substring(second + 1);

        // Only ASCII digits pass here, so signs and inner spaces are rejected before parseInt.
        if(!isDigits(dayText) || !isDigits(monthText)) {
            return null;
        }

        int day = Integer.parseInt(dayText);

        int month = Integer.parseInt(monthText);

        int year = Calendar.getInstance().get(Calendar.YEAR);

        if(yearText != null && yearText.length() > 0) {
            if(!isDigits(yearText)) {
                return null;
            }

            year = Integer.parseInt(yearText);

            // Years below 100 are read as 20xx, so "26" becomes 2026; a three-digit year such as
            // 199 is kept and later fails the 1970 to 2100 check.
            if(year < 100) {
                year += 2000;
            }
        }

        return new int[] { year, month, day };
    }

    /**
     * parseia "h:m". gera nulo em caso de formato inválido.
     */
    private static int[] parseTime(final String text) {
        int colon = text.indexOf(':');

        // As with dates, an empty hour is rejected here; an empty minute, as in "14:", fails
        // isDigits.
        if(colon <= 0) {
            return null;
        }

        String hourText = text.substring(0, colon);

        String minuteText = text.substring(colon + 1);

        if(!isDigits(hourText) || !isDigits(minuteText)) {
            return null;
        }

        return new int[] { Integer.parseInt(hourText), Integer.parseInt(minuteText) };
    }

    /**
     * A new instance is made on each call, so callers may modify it freely.
     */
    private static Calendar calendar(final long dateTime) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(new Date(dateTime));

        return calendar;
    }

    private static boolean sameDay(final Calendar a, final Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH)
                && a.get(Calendar.DAY_OF_MONTH) == b.get(Calendar.DAY_OF_MONTH);
    }

    private static boolean isDigits(final String value) {
        if(value == null || value.length() == 0) {
            return false;
        }

        for(int i = 0; i < value.length(); i++) {
            if(value.charAt(i) < '0' || value.charAt(i) > '9') {
                return false;
            }
        }

        return true;
    }

    private static boolean inRange(final int value, final int min, final int max) {
        return value >= min && value <= max;
    }

    /**
     * Left-pads with zeros up to length and never truncates: pad(7, 2) is "07", while pad(2024, 2)
     * stays "2024".
     */
    private static String pad(final int n, final int length) {
        String text = String.valueOf(n);

        StringBuffer b = new StringBuffer();

        for(int i = text.length(); i < length; i++) {
            b.append('0');
        }

        b.append(text);

        return b.toString();
    }
}
