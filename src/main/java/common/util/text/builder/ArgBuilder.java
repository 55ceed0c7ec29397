/*
 * Wraps a StringBuilder so pieces can be chained and read back as one string.
 */
package common.util.text.builder;

/**
 * Chained string building: ArgBuilder.of("a").append("b").toString() gives "ab".
 */
public class ArgBuilder {
    public final StringBuilder text;

    public ArgBuilder(String start) {
        // A null start makes StringBuilder throw at once.
        text = new StringBuilder(start);
    }

    public static ArgBuilder of(String start) {
        return new ArgBuilder(start);
    }

    public ArgBuilder append(String more) {
        // A null piece is added as the text "null", as StringBuilder does.
        text.append(more);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
