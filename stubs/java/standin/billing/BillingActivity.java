// Stand-in for the Google Play purchase screen: asks the billing stand-in to buy the product and
// returns its answer as the activity result, without showing anything.
package standin.billing;

import android.app.Activity;
import android.os.Bundle;

public class BillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, BillingService.get().buy(getIntent().getStringExtra(BillingService.EXTRA_SKU),
                getIntent().getStringExtra(BillingService.EXTRA_PAYLOAD)));
        finish();
    }
}
