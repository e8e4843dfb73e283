/*
 * Mutable holder that pairs a text string with an int count, read and written through getters and
 * setters.
 */
package app.model;

public class Item {

    public String text;
    public int count;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSubtitle(String subtitle) {
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
