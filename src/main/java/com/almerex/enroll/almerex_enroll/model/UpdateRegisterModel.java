/*
 * Response model for the update register request, adding the server's modified date string to the
 * shared result fields.
 */
package com.almerex.enroll.almerex_enroll.model;

public class UpdateRegisterModel extends ResultModel {
    public String modified_date;

    public String getModified_date() {
        return modified_date;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }
}
