// Stand-in for the unserved library PatternedTextWatcher (package com.szagurskii.patternedtextwatcher): only the members this app calls.
package com.szagurskii.patternedtextwatcher;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats the text after each change by a pattern: '#' is a slot for one character of the text,
 * every other pattern character is inserted. With "### ### ###", "123456789" shows as
 * "123 456 789". Inserted characters already in the text are dropped before formatting again, a
 * literal is only added when a text character follows it, and characters beyond the pattern are
 * kept at the end unformatted.
 */
public class PatternedTextWatcher implements TextWatcher {

    private static final char SLOT = '#';

    private final String pattern;
    /** True while this watcher rewrites the text, so its own change does not format again. */
    private boolean formatting;

    public PatternedTextWatcher(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        String formatted = format(s.toString());
        if (formatted.equals(s.toString())) return;
        formatting = true;
        try {
            s.replace(0, s.length(), formatted);
        } finally {
            formatting = false;
        }
    }

    private String format(String text) {
        StringBuilder raw = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == SLOT || pattern.indexOf(c) < 0) raw.append(c);
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length() && next < raw.length(); i++) {
            char p = pattern.charAt(i);
            out.append(p == SLOT ? raw.charAt(next++) : p);
        }
        out.append(raw, next, raw.length());
        return out.toString();
    }
}
