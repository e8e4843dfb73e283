/*
 * Declares accessors for a label string and a description string.
 */
package app.model;

public class LabelProvider {
    public String getLabel() {
        throw null;
    }

    public String getDescription() {
        throw null;
    }
}
