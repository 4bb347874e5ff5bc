package com.android.objects;

import java.io.Serializable;

/**
 * One challan of a lookup; it travels to ChallanDataActivity as an Intent extra.
 */
public class ChallanData implements Serializable {
    public String challan_no;
    public String date;
    public String place;
    public String violation;
    public String fine_amount;
    public String status;
    public String image_url;
}
