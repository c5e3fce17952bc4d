/*
 * Response model for the register list request: the shared result fields from ResultModel plus the
 * list of matching registrations.
 */
package com.almerex.enroll.almerex_enroll.model;

import java.util.ArrayList;

public class RegisterListModel extends ResultModel {
    public ArrayList<RegisterGetData> data_list;

    public ArrayList<RegisterGetData> getData_list() {
        return data_list;
    }

    public void setData_list(ArrayList<RegisterGetData> data_list) {
        this.data_list = data_list;
    }

}
