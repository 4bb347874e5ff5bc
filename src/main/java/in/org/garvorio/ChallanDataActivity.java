package in.org.garvorio;

import android.os.Bundle;
import android.widget.TextView;

import com.android.objects.ChallanData;

import in.org.garvorio.ap.andhra.pradesh.R;
import in.org.garvorio.adapter.ChallanAdapter;

/**
 * One challan of a lookup, opened from a row of ChallanDetailsActivity with the extras
 * challanData, challanDetail (the whole reply) and vehicle_no.
 */
public class ChallanDataActivity extends BaseAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challan_data);
        String vehicleNo = getIntent().getStringExtra("vehicle_no");
        ChallanData challanData = (ChallanData) getIntent().getSerializableExtra("challanData");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(vehicleNo);
        }
        ((TextView) findViewById(R.id.tvVehicleNo)).setText(getString(R.string.vehicle_no, vehicleNo));
        if (challanData != null) {
            ChallanAdapter.bind(findViewById(android.R.id.content), challanData);
        }
    }
}
