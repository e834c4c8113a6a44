package com.framework.ui.file_viewer.webview;

import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;

import com.framework.core.logging.Logger;
import com.framework.ui.file_viewer.activity.alert_message.AlertAttachmentSet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

public final class ContentDecorator {
    private final Logger logger;

    public ContentDecorator(Logger logger) {
        this.logger = logger;
    }

    public final AlertAttachmentSet decorate(String attachmentContent) {
        try {
            String body = attachmentContent;
            // getBytes and InputStreamReader both use the platform default charset, so the round
            // trip keeps the characters only while the two agree.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(body.getBytes());
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;

            StringBuilder content = new StringBuilder();
            final Set<String> links = new HashSet<>();

            // readLine strips line terminators, so each line is re-terminated with "\n" when
            // appended below.
            while ((line = reader.readLine()) != null) {
                // Lines that already carry href or src attributes are skipped so that existing
                // markup is not wrapped a second time.
                if ((line.contains("http") || line.contains("https")) && !line.contains("href") && !line.contains("src")) {

                    if (line.contains("http")) {
                        int indexOf = line.indexOf("http");
                        line = line.substring(indexOf);
                        links.add(line);
                    } else if (line.contains("https")) {
                        int indexOf = line.indexOf("https");
                        line = line.substring(indexOf);
                        links.add(line);
                    }

                    SpannableString spannableString = new SpannableString(line);
                    Linkify.addLinks(spannableString, Linkify.WEB_URLS);
                    // toHtml wraps the linkified line in paragraph markup, and the result still
                    // goes through linkifyLines below.
                    line = Html.toHtml(spannableString);
                }
                line = linkifyLines(line);
                content.append(line);
                content.append("\n");
            }
            return new AlertAttachmentSet(content.toString(), links);
        } catch (Exception e) {
            logger.error(getClass().getSimpleName(), "Error decorate content", e);
            return new AlertAttachmentSet(attachmentContent, new HashSet<>());
        }
    }

    /**
     * Splits on "<br>" and appends "<br>" after every segment, so the output always ends with one.
     * For example, "a<br>b" gives "a<br>b<br>" and "a" gives "a<br>". Because String.split drops
     * trailing empty strings, a trailing "<br>" in the input is not doubled.
     */
    private static String linkifyLines(String showbuftext) {
        StringBuilder result = new StringBuilder();
        for (final String string : showbuftext.split("<br>")) {
            String res = string;
            if (res.contains("http://") || res.contains("https://")) {
                StringBuilder temp = new StringBuilder();
                // Tokens are split on single spaces and rejoined with a space after each one, so a
                // processed segment gains a trailing space.
                for (final String part : res.split(" ")) {
                    String temp2 = part;
                    if (temp2.startsWith("http://") || temp2.startsWith("https://")) {
                        SpannableString spannableString = new SpannableString(temp2);
                        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
                        // The paragraph tags that toHtml adds are removed so that the anchor stays
                        // inline within the sentence.
                        temp2 = Html.toHtml(spannableString)
                                .replace("<p dir=ltr>", "")
                                .replace("</p>", "");
                    }
                    temp.append(temp2).append(" ");
                }
                res = temp.toString();
            }
            result.append(res).append("<br>");
        }
        return result.toString();
    }
}
