package com.evnozo.Interlocution.utils.text;

/**
 * Text for a TextView or for Html.fromHtml. Callers pass text that may hold HTML markup which a
 * later Html.fromHtml must still see (QuestionDetailActivity joins formatted parts into one), so
 * the text is kept as it is; null becomes "".
 */
public class HtmlFormatter {

    public static String format(String text) {
        return text == null ? "" : text;
    }
}
