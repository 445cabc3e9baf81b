package manage;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;

/**
 * String.format for spans: each %s is replaced, in order, by the next argument with its spans
 * kept. More placeholders than arguments throws ArrayIndexOutOfBoundsException.
 */
public class SpanFormatter {
    public static SpannableString format(String format, SpannableString... args) {
        SpannableStringBuilder out = new SpannableStringBuilder(format);
        int next = 0;
        int at = out.toString().indexOf("%s");
        while (at >= 0) {
            SpannableString arg = args[next++];
            out.replace(at, at + 2, arg);
            // The search resumes after the inserted text, so a %s inside an argument is kept:
            // "%s!" with "a%s" gives "a%s!". Extra arguments are ignored.
            at = out.toString().indexOf("%s", at + arg.length());
        }
        return new SpannableString(out);
    }
}
