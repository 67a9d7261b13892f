// Stand-in for Firebase Realtime Database: Validation (a = characters a key may not hold).
package k6;

import java.util.regex.Pattern;

public final class i_2 {
    public static final Pattern a = Pattern.compile("[\\[\\]\\.#$]");

    private i_2() {
    }
}
