/*
 * Stand-in for the Android-OrmLiteContentProvider library (com.tojc.ormlite.android), which no
 * registry serves: the MIME type of a registered URI pattern.
 */
package com.tojc.ormlite.android.framework;

public class MimeTypeVnd {

    public enum SubType {
        DIRECTORY("vnd.android.cursor.dir"),
        ITEM("vnd.android.cursor.item");

        private final String prefix;

        SubType(String prefix) {
            this.prefix = prefix;
        }

        public String getPrefix() {
            return prefix;
        }
    }

    private final SubType subType;
    private final String type;
    private final String name;

    public MimeTypeVnd(SubType subType, String type, String name) {
        this.subType = subType;
        this.type = type;
        this.name = name;
    }

    public SubType getSubType() {
        return subType;
    }

    /**
     * For example "vnd.android.cursor.item/vnd.ae.solsanex.dmat.capitalguide.provider.venues".
     */
    public String getMimeTypeString() {
        return subType.getPrefix() + "/vnd." + type + "." + name;
    }
}
