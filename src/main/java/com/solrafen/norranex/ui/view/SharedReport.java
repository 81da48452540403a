package com.solrafen.norranex.ui.view;

import com.google.gson.annotations.SerializedName;

/**
 * A report the server made from a submitted form: its name, the link to it and its content type.
 * Read from submitForm's "data" (Gson) and from pdfFormSubmit's "report" (JsonResponseParser).
 * The submitting task adds the id of the form it came from.
 */
public class SharedReport {

    /**
     * The report's content type, as the server names it (an extension or a MIME type).
     */
    public enum Type {
        @SerializedName(value = "pdf", alternate = {"PDF", "application/pdf"})
        PDF("pdf", "application/pdf"),
        @SerializedName(value = "xls", alternate = {"XLS", "xlsx", "application/vnd.ms-excel"})
        XLS("xls", "application/vnd.ms-excel"),
        UNKNOWN("", "");

        private final String extension;
        private final String mimeType;

        Type(String extension, String mimeType) {
            this.extension = extension;
            this.mimeType = mimeType;
        }

        /**
         * @return the type whose extension or MIME type the value names (case aside; "xlsx" counts
         * as XLS), UNKNOWN for anything else
         */
        public static Type fromValue(String value) {
            if (value != null) {
                String lower = value.trim().toLowerCase(java.util.Locale.US);
                for (Type type : values()) {
                    if (type != UNKNOWN && (type.extension.equals(lower) || type.mimeType.equals(lower)
                            || (type == XLS && "xlsx".equals(lower)))) {
                        return type;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    @SerializedName("name")
    public String name;
    @SerializedName("url")
    public String url;
    @SerializedName("type")
    public Type type;
    /**
     * False while the server is still building the report; reports that do not say are complete.
     */
    @SerializedName("isComplete")
    public boolean isComplete = true;
    @SerializedName("reportId")
    public String reportId;
    /**
     * Set by the app, not the server.
     */
    public transient String formId;
}
