/*
 * Holds the fields of a service reply, each exposed by a getter: a code string, a success flag, a
 * message, a nested Data result and an untyped item list. Data nests Entry records made of id,
 * title, subtitle and url strings.
 */
package app.model;

import java.util.List;

public class ApiResponse {
    public String code;
    public boolean success;
    public String message;
    public Data result;
    /**
     * Elements are typed as Object, so each item must be cast before use.
     */
    public List<Object> items;

    public Data getResult() {
        return result;
    }

    public List<Object> getItems() {
        return items;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public static class Data {

        public List<Entry> getEntries() {
            throw null;
        }

        public static class Entry {
            public String id;
            public String title;
            public String subtitle;
            public String url;

            public String getId() {
                return id;
            }

            public String getSubtitle() {
                return subtitle;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }
        }

    }
}
