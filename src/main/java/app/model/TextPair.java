package app.model;

/**
 * A data entry with text as first item and secondary text as second item.
 */
public class TextPair {

    public String first;
    public String second;

    public TextPair() {
    }

    /**
     * The icon argument is not stored; title becomes first and subtitle second.
     */
    public TextPair(int icon, String title, String subtitle) {
        this.first = title;
        this.second = subtitle;
    }
}
