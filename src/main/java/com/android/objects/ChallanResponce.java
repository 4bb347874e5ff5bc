/*
 * The challan-lookup reply: a status code, a message, and a detail block with the list of challans
 * and the total and remaining fine strings.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * The challan-lookup reply of the app's server.
 */
public class ChallanResponce {
    public int statuscode;
    public String message;
    public ChallanDetail challanDetail;

    public static class ChallanDetail {
        public ArrayList<ChallanData> challan_table;
        public String total_fine;
        public String remained_fine;
    }
}
