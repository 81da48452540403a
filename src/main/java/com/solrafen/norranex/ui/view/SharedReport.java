package com.solrafen.norranex.ui.view;

import com.google.gson.annotations.SerializedName;

/**
 * A report the server made from a submitted form: its name, the link to the file and the file's
 * kind. Read from submitForm's "data" list and from the "report" object of pdfFormSubmit.
 */
public class SharedReport {

    public enum Type {
        @SerializedName("pdf")
        PDF("pdf"),
        @SerializedName("xls")
        XLS("xls"),
        @SerializedName("word")
        WORD("word");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Matches the server's content type without regard to case; an unknown one gives null.
         */
        public static Type fromValue(String value) {
            for (Type type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    @SerializedName("name")
    public String name;
    @SerializedName("url")
    public String url;
    @SerializedName("type")
    public Type type;
    public boolean isComplete = true;
    public String reportId;
    public String formId;
}
