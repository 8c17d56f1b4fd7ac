/*
 * One gallery image record: its own id, company and image ids, the source path with middle and
 * thumb variants, and type and size kept as strings. It is read-only through getters, and size is
 * text, so any numeric use needs parsing.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;

public class GalleryDetails implements Serializable {
    int id;
    int company_id;
    int image_id;
    String src;
    String type;
    String size;
    String middle;
    String thumb;

    public int getId() {
        return id;
    }

    public int getCompany_id() {
        return company_id;
    }

    public int getImage_id() {
        return image_id;
    }

    public String getSrc() {
        return src;
    }

    public String getType() {
        return type;
    }

    public String getSize() {
        return size;
    }

    public String getMiddle() {
        return middle;
    }

    public String getThumb() {
        return thumb;
    }

}
