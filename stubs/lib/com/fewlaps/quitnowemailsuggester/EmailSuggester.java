// Stand-in for com.fewlaps.quitnowemailsuggester:quitnowemailsuggester (EmailSuggester), which the
// Maven registry does not serve. Written from this app's calls only; it is not the library's code.
// Suggests a fix for a mistyped domain of a common mail provider: "mario@gmial.con" gives
// "mario@gmail.com". An address that looks right comes back unchanged.
package com.fewlaps.quitnowemailsuggester;

import java.util.Locale;

public class EmailSuggester {

    private static final String[] KNOWN_DOMAINS = {
            "gmail.com", "googlemail.com", "yahoo.com", "yahoo.it", "ymail.com", "hotmail.com",
            "hotmail.it", "outlook.com", "outlook.it", "live.com", "live.it", "icloud.com",
            "libero.it", "virgilio.it", "alice.it", "tiscali.it", "fastwebnet.it", "inwind.it",
            "protonmail.com"
    };

    /** Wrong endings typed for ".com". */
    private static final String[] COM_TYPOS = {".con", ".cmo", ".cpm", ".ocm", ".comm", ".vom", ".xom"};

    public EmailSuggester() {
    }

    /**
     * Returns the address with its domain corrected, or the address itself, unchanged, when there
     * is nothing to correct. Null gives null.
     */
    public String getSuggestedEmail(String email) {
        if (email == null) {
            return null;
        }
        String trimmed = email.trim();
        int at = trimmed.lastIndexOf('@');
        if (at <= 0 || at == trimmed.length() - 1) {
            return email;
        }
        String local = trimmed.substring(0, at);
        String domain = trimmed.substring(at + 1).toLowerCase(Locale.ROOT);
        if (domain.endsWith(".")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        // First the ending, then the name: "gmial.con" becomes "gmial.com", then "gmail.com".
        String fixed = domain;
        for (String typo : COM_TYPOS) {
            if (fixed.endsWith(typo)) {
                fixed = fixed.substring(0, fixed.length() - typo.length()) + ".com";
                break;
            }
        }
        for (String known : KNOWN_DOMAINS) {
            if (known.equals(fixed)) {
                return fixed.equals(domain) ? email : local + "@" + fixed;
            }
        }
        // Closest known domain: at most one edit away, or two for domains of 10 letters or more.
        String best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (String known : KNOWN_DOMAINS) {
            int d = distance(fixed, known);
            int allowed = known.length() >= 10 ? 2 : 1;
            if (d <= allowed && d < bestDistance) {
                bestDistance = d;
                best = known;
            }
        }
        if (best != null) {
            return local + "@" + best;
        }
        return fixed.equals(domain) ? email : local + "@" + fixed;
    }

    /** Edit distance (insert, delete, replace, swap of neighbours). */
    private static int distance(String a, String b) {
        int[][] d = new int[a.length() + 1][b.length() + 1];
        for (int i = 0; i <= a.length(); i++) d[i][0] = i;
        for (int j = 0; j <= b.length(); j++) d[0][j] = j;
        for (int i = 1; i <= a.length(); i++) {
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                int v = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
                if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1)) {
                    v = Math.min(v, d[i - 2][j - 2] + 1);
                }
                d[i][j] = v;
            }
        }
        return d[a.length()][b.length()];
    }
}
